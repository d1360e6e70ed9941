package com.dravefen.ILinkAPI.jms;

import java.util.Enumeration;

import javax.jms.JMSException;
import javax.jms.QueueBrowser;

public class ILQueueBrowser implements QueueBrowser {

	private javax.jms.Queue mQueue = null;
	private javax.jms.Session mParentSession = null;
	private String mBrowserID = null;
	// message selector sent with each browse request
	private String mSelectorExpression = null;

	public ILQueueBrowser(javax.jms.Session parentSession,
			javax.jms.Queue queue, String selectorExpression)
			throws javax.jms.JMSException, java.io.IOException {
		super();
		mParentSession = parentSession;
		mQueue = queue;
		mSelectorExpression = selectorExpression;

		ILinkMessage browserCreationMessage = new ILinkMessage(2001);
		ILinkRequestMessage requestMessage = new ILinkRequestMessage(
				3010, mQueue.getQueueName(),
				"", "");
		browserCreationMessage.setInnerMessage(requestMessage);

		byte[] header = browserCreationMessage.getHeaderByteArray();
		byte[] body = requestMessage.toByteArray();

		synchronized (mParentSession) {
			((ILSession) mParentSession).sendILMessage(header, body);
			((ILSession) mParentSession).readILMessage(browserCreationMessage);
		}
		ILinkReportMessage reportMessage = (ILinkReportMessage) browserCreationMessage
				.getContents();

		if (reportMessage.getReportCode() == 4007) {
			mBrowserID = reportMessage.getArgument1();
		} else {
			throw new JMSException("Unable to create the browser.",
					(new Integer(149))
							.toString());
		}

	}

	/**
	 * Determines whether or not all of the messages have been enumerated.
	 * 
	 * @return true if there are more elements in the message queue enumeration;
	 *         false if all elements have been retrieved or an error occurred.
	 */
	public boolean hasMoreElements() {
		try {
			ILinkMessage browserMessage = new ILinkMessage(2001);
			ILinkRequestMessage requestMessage = new ILinkRequestMessage(
					3011, mQueue
							.getQueueName(), mBrowserID, "");
			if (mSelectorExpression != null) {
				requestMessage.setExtension(mSelectorExpression.getBytes());
			}
			browserMessage.setInnerMessage(requestMessage);

			byte[] header = browserMessage.getHeaderByteArray();
			byte[] body = requestMessage.toByteArray();

			synchronized (mParentSession) {
				((ILSession) mParentSession).sendILMessage(header, body);
				((ILSession) mParentSession).readILMessage(browserMessage);
			}
			ILinkReportMessage reportMessage = (ILinkReportMessage) browserMessage
					.getContents();
			if (reportMessage.getReportCode() != 3011) {
				return false;
			} else {
				return true;
			}

		} catch (java.io.IOException e) {
			return false;
		} catch (javax.jms.JMSException e) {
			return false;
		}
	}

	/**
	 * Returns the next element in the message queue enumeration. The iterator
	 * may be used to retrieve the next object in the queue sequence.
	 * 
	 * @return object The next object (Message) in the queue, or null if there
	 *         is none or an error occurred.
	 */
	public Object nextElement() {
		try {
			ILinkMessage browserMessage = new ILinkMessage(2001);
			ILinkRequestMessage requestMessage = new ILinkRequestMessage(
					3012, mQueue
							.getQueueName(), mBrowserID, "");
			if (mSelectorExpression != null) {
				requestMessage.setExtension(mSelectorExpression.getBytes());
			}
			browserMessage.setInnerMessage(requestMessage);

			byte[] header = browserMessage.getHeaderByteArray();
			byte[] body = requestMessage.toByteArray();

			synchronized (mParentSession) {
				((ILSession) mParentSession).sendILMessage(header, body);
				((ILSession) mParentSession).readILMessage(browserMessage);
			}
			if (browserMessage.getMessageType() == 2002) {
				return null;
			} else if (browserMessage.getMessageType() != 2000) {
				return null;
			} else {
				return browserMessage.getContents();
			}
		} catch (java.io.IOException e) {
			return null;
		} catch (javax.jms.JMSException e) {
			return null;
		}
	}

	
	/**
	 * Returns the next element in the message queue enumeration without its
	 * body content.
	 * 
	 * @return The next message in the queue, or null if there is none or an
	 *         error occurred.
	 */
	public Object nextElementDataless() {
		try {
			ILinkMessage browserMessage = new ILinkMessage(2001);
			ILinkRequestMessage requestMessage = new ILinkRequestMessage(
					3077, mQueue
							.getQueueName(), mBrowserID, "");
			if (mSelectorExpression != null) {
				requestMessage.setExtension(mSelectorExpression.getBytes());
			}
			browserMessage.setInnerMessage(requestMessage);

			byte[] header = browserMessage.getHeaderByteArray();
			byte[] body = requestMessage.toByteArray();

			synchronized (mParentSession) {
				((ILSession) mParentSession).sendILMessage(header, body);
				((ILSession) mParentSession).readILMessage(browserMessage);
			}
			if (browserMessage.getMessageType() == 2002) {
				return null;
			} else if (browserMessage.getMessageType() != 2000) {
				return null;
			} else {
				return browserMessage.getContents();
			}
		} catch (java.io.IOException e) {
			return null;
		} catch (javax.jms.JMSException e) {
			return null;
		}
	}

	
	/**
	 * Skip elements in the queue browser
	 * 
	 * @return reportCode The report code by the server itself.
	 */
	public int skipElement(int count) {
		try {
			ILinkMessage browserMessage = new ILinkMessage(2001);
			ILinkRequestMessage requestMessage = new ILinkRequestMessage(
					3088, mQueue
							.getQueueName(), mBrowserID, Integer.toString(count));
			if (mSelectorExpression != null) {
				requestMessage.setExtension(mSelectorExpression.getBytes());
			}
			browserMessage.setInnerMessage(requestMessage);

			byte[] header = browserMessage.getHeaderByteArray();
			byte[] body = requestMessage.toByteArray();

			synchronized (mParentSession) {
				((ILSession) mParentSession).sendILMessage(header, body);
				((ILSession) mParentSession).readILMessage(browserMessage);
			}
			if (browserMessage.getMessageType() != 2002) {
				return 0;
			} else {
				ILinkReportMessage reportMessage = (ILinkReportMessage) browserMessage
						.getContents();
				return reportMessage.getReportCode();
			}
		} catch (java.io.IOException e) {
			return 0;
		} catch (javax.jms.JMSException e) {
			return 0;
		}
	}
	
	
	/**
	 * Returns the queue associated with this queue browser.
	 * 
	 * @return queue The queue from which the messages are selected.
	 * @exception javax.jms.JMSException
	 *                Thrown due to JMS internal error.
	 */
	public javax.jms.Queue getQueue() throws javax.jms.JMSException {
		return mQueue;
	}

	/**
	 * Returns this queue browser's message selector.
	 * 
	 * @return messageSelector The message selector string.
	 * @exception javax.jms.JMSException
	 *                Thrown due to JMS internal error.
	 */
	public String getMessageSelector() throws javax.jms.JMSException {
		return mSelectorExpression;
	}

	/**
	 * @return enumeration
	 * @exception javax.jms.JMSException
	 */
	public Enumeration getEnumeration() throws javax.jms.JMSException {
		return new ILQueueEnumeration(this);
	}

	/**
	 * Closes the queue browser.
	 * 
	 * @exception javax.jms.JMSException
	 *                Thrown due to JMS internal error.
	 */
	public void close() throws javax.jms.JMSException {
		try {
			ILinkMessage browserDeletionMessage = new ILinkMessage(2001);

			ILinkRequestMessage requestMessage = new ILinkRequestMessage(
					3013, mQueue
							.getQueueName(), mBrowserID, "");

			browserDeletionMessage.setInnerMessage(requestMessage);
			byte[] header = browserDeletionMessage.getHeaderByteArray();
			byte[] body = requestMessage.toByteArray();

			synchronized (mParentSession) {
				((ILSession) mParentSession).sendILMessage(header, body);
				((ILSession) mParentSession)
						.readILMessage(browserDeletionMessage);
			}
			// remove this browser from the session
			((ILSession) mParentSession).cleanBrowser(this);

			ILinkReportMessage reportMessage = (ILinkReportMessage) browserDeletionMessage
					.getContents();
			if (reportMessage.getReportCode() != 4045) {
				throw new JMSException(
						"Unable to close the queue browser.",
						(new Integer(4046))
								.toString());
			}
			mParentSession = null; // now this session is cleared.
		} catch (java.io.IOException e) {
			throw new JMSException(
					"Unable to close the queue browser: " + e.toString(),
					(new Integer(4046))
							.toString());
		}
	}

}
