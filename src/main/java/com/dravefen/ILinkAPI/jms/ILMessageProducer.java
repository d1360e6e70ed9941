package com.dravefen.ILinkAPI.jms;

import java.io.IOException;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;

/**
 * This class implements the message producer functions.
 */
public class ILMessageProducer implements MessageProducer, javax.jms.QueueSender {
	private boolean mDisableMessageID = false;
	private boolean mDisableMessageTimestamp = false;
	private int mDeliveryMode = javax.jms.DeliveryMode.PERSISTENT;
	private int mPriority = javax.jms.Message.DEFAULT_PRIORITY;
	private long mTimeToLive = javax.jms.Message.DEFAULT_TIME_TO_LIVE;
	private javax.jms.Destination mDestination = null;
	/*
	 * the parent session; if null, this producer is closed.
	 */
	private Session mParentSession = null;

	/**
	 * Constructor without parameter.
	 */
	protected ILMessageProducer() {
		super();
	}
	/**
	 * ILMessageProducer constructor
	 * 
	 * @param parentSession
	 * @param destination
	 */
	protected ILMessageProducer(Session parentSession, Destination destination) {
		super();

		mParentSession = parentSession;
		mDestination = destination;
	}

	/**
	 * Set the message id disable mode. If this mode is set true, no message id
	 * will be provided. If false, the message id will be provided.
	 * 
	 * @param value
	 *            The disable mode boolean. Defaults to false.
	 * @exception javax.jms.JMSException
	 */
	public void setDisableMessageID(boolean value) throws javax.jms.JMSException {
		mDisableMessageID = value;
	}

	/**
	 * Get the message id disable mode.
	 * 
	 * @return The boolean representing the message id disable mode.
	 * @exception javax.jms.JMSException
	 *                Thrown due to JMS internal error.
	 */
	public boolean getDisableMessageID() throws javax.jms.JMSException {
		return mDisableMessageID;
	}

	/**
	 * Set the message timestamp disable mode. If this mode is set true,
	 * message send time data will not be provided. If false, it will be
	 * provided.
	 * 
	 * @param value
	 *            The disable mode boolean. Defaults to false.
	 * @exception javax.jms.JMSException
	 *                Thrown due to JMS internal error.
	 */
	public void setDisableMessageTimestamp(boolean value) throws javax.jms.JMSException {
		mDisableMessageTimestamp = value;
	}

	/**
	 * Get the message timestamp disable mode.
	 * 
	 * @return disablemessageTimestamp The disable mode boolean.
	 * @exception javax.jms.JMSException
	 *                Thrown due to JMS internal error.
	 */
	public boolean getDisableMessageTimestamp() throws javax.jms.JMSException {
		return mDisableMessageTimestamp;
	}

	/**
	 * Set the delivery mode of messages. The delivery mode can be either
	 * javax.jms.NON_PERSISTENT or javax.jms.PERSISTENT.
	 * 
	 * @param deliveryMode
	 *            Integer indicates delivery mode.
	 * @exception javax.jms.JMSException
	 *                Thrown due to JMS internal error.
	 */
	public void setDeliveryMode(int deliveryMode) throws javax.jms.JMSException {
		mDeliveryMode = deliveryMode;
	}

	/**
	 * Get the delivery mode. This is the default delivery mode for messages
	 * sent by this producer.
	 * 
	 * @return deliveryMode Integer indicates delivery mode.
	 * @exception javax.jms.JMSException
	 *                Thrown due to JMS internal error.
	 */
	public int getDeliveryMode() throws javax.jms.JMSException {
		return mDeliveryMode;
	}

	/**
	 * Set the default priority of a messages sent by this producer.
	 * 
	 * @param defaultPriority
	 *            Integer indicating default priority.
	 * @exception javax.jms.JMSException
	 *                Thrown due to JMS internal error.
	 */
	public void setPriority(int defaultPriority) throws javax.jms.JMSException {
		mPriority = defaultPriority;
	}

	/**
	 * Get the default priority. This is the default priority for messages sent
	 * by this producer.
	 * 
	 * @return priority Integer indicating default priority.
	 * @exception javax.jms.JMSException
	 *                Thrown due to JMS internal error.
	 */
	public int getPriority() throws javax.jms.JMSException {
		return mPriority;
	}

	/**
	 * Set the default time to live for messages sent by this producer.
	 * Default time-to-live is zero. The time-to-live value is represented by
	 * long.
	 * 
	 * @param timeToLive
	 *            Long indicating the time to live for the message.
	 * @exception javax.jms.JMSException
	 *                Thrown due to JMS internal error.
	 * 
	 */
	public void setTimeToLive(long timeToLive) throws javax.jms.JMSException {
		mTimeToLive = timeToLive;
	}

	/**
	 * Get the default time to live for messages sent by this producer.
	 * 
	 * @return timeToLive Long indicating the time to live for the message.
	 * @exception javax.jms.JMSException
	 *                Thrown due to JMS internal error.
	 */
	public long getTimeToLive() throws javax.jms.JMSException {
		return mTimeToLive;
	}

	/**
	 * Get the default destination ( which can be null ).
	 * 
	 * @return destination The default destination for this message producer.
	 * @exception javax.jms.JMSException
	 *                Thrown due to JMS internal error.
	 */
	public javax.jms.Destination getDestination() throws javax.jms.JMSException {
		return mDestination;
	}

	/**
	 * Close the message producer by detaching it from its parent session. If
	 * this producer is already closed, the subsequent attempt to close this
	 * producer is ignored.
	 * 
	 * @exception javax.jms.JMSException
	 *                Thrown due to JMS internal error.
	 */
	public void close() throws javax.jms.JMSException {
		mParentSession = null; // this will be used to examine if it it closed
								// or not.
	}

	/**
	 * Send a message to the message producer's default destination.
	 * 
	 * @param message
	 *            The message to send.
	 * @exception javax.jms.JMSException
	 *                Thrown due to JMS internal error.
	 */
	public void send(javax.jms.Message message) throws javax.jms.JMSException {
		send(mDestination, message, mDeliveryMode, mPriority, mTimeToLive);
	}

	/**
	 * Send a message to the message producer's default destination, with the
	 * specified delivery mode, priority, and time to live.
	 * 
	 * @param message
	 *            The message to send.
	 * @param deliveryMode
	 *            The delivery mode for the message.
	 * @param priority
	 *            The priority for the message.
	 * @param timeToLive
	 *            The message's lifetime in milliseconds.
	 * @exception javax.jms.JMSException
	 *                Thrown due to JMS internal error.
	 */
	public void send(javax.jms.Message message, int deliveryMode, int priority,
			long timeToLive) throws javax.jms.JMSException {
		send(mDestination, message, deliveryMode, priority, timeToLive);
	}

	/**
	 * Send a message to the destination specified as a parameter.
	 * 
	 * @param destination
	 *            The destination to send the message.
	 * @param message
	 *            The message to send.
	 * @exception javax.jms.JMSException
	 *                Thrown due to JMS internal error.
	 */
	public void send(javax.jms.Destination destination, javax.jms.Message message)
			throws javax.jms.JMSException {
		send(destination, message, mDeliveryMode, mPriority, mTimeToLive);
	}

	/**
	 * Send a message to the destination specified as a parameter.
	 * 
	 * @param destination
	 *            The destination to send the message.
	 * @param message
	 *            The message to send.
	 * @param deliveryMode
	 *            The delivery mode for the message.
	 * @param priority
	 *            The priority for the message.
	 * @param timeToLive
	 *            The message's lifetime in milliseconds.
	 * @exception javax.jms.JMSException
	 *                Thrown due to JMS internal error.
	 */
	public void send(javax.jms.Destination destination,
			javax.jms.Message message, int deliveryMode, int priority,
			long timeToLive) throws javax.jms.JMSException {

		try {

			if (mParentSession == null) {
				throw new JMSException("This producer is closed.",
						(new Integer(161))
								.toString());
			}

			if (mParentSession instanceof ILSession
					&& !((ILSession) mParentSession).isConnected()) {
				throw new JMSException("This session is closed.",
						(new Integer(161))
								.toString());
			}

			ILinkMessage tempMessage = new ILinkMessage(2000);
			// set the destination
			message.setJMSDestination(destination);

			// set the delivery mode
			message.setJMSDeliveryMode(deliveryMode);

			// set the priority
			message.setJMSPriority(priority);

			// if needed, set the message id.
			if (mDisableMessageID == false) {
				String messageID = ((ILSession) mParentSession)
						.constructMessageID();
				message.setJMSMessageID(messageID);
			}

			long time = System.currentTimeMillis();

			// if needed, set the message timestamp
			if (mDisableMessageTimestamp == false) {
				message.setJMSTimestamp(time);
			}

			((ILMessage) message).setInternalTimeStamp(time);

			// if needed, set the message time to live.
			if (timeToLive > 0) {
				message.setJMSExpiration(timeToLive);
				((ILMessage) message).setInternalExpiration(timeToLive);
			}

			// if the message has an expiration, copy it to the internal one.
			if (message.getJMSExpiration() > 0) {
				((ILMessage) message).setInternalExpiration(message
						.getJMSExpiration());
			}

			tempMessage.setInnerMessage((ILMessage) message);

			byte[] header = tempMessage.getHeaderByteArray();
			byte[] body = ((ILMessage) message).toByteArray();
			synchronized (mParentSession) {
				((ILSession) mParentSession).sendILMessage(header, body);
			}
		} catch (IOException e) {
			JMSException jmse = new JMSException(
					"Cannot send the message:" + e.getMessage(),
					new Integer(32).toString());
			jmse.setLinkedException(e);
			throw jmse;
		}

	}

	/**
	 * @see javax.jms.MessageProducer#send(javax.jms.Destination,
	 *      javax.jms.Message)
	 */

	public void send(javax.jms.Queue queue, javax.jms.Message message)
			throws javax.jms.JMSException {
		send((javax.jms.Destination) queue, message);
	}

	/**
	 * @see javax.jms.MessageProducer#send(javax.jms.Destination,
	 *      javax.jms.Message, int, int, long)
	 */
	public void send(javax.jms.Queue queue, javax.jms.Message message,
			int deliveryMode, int priority, long timeToLive)
			throws javax.jms.JMSException {
		send((javax.jms.Destination) queue, message, deliveryMode, priority,
				timeToLive);
	}

	/**
	 * @see javax.jms.QueueSender#getQueue()
	 */
	public javax.jms.Queue getQueue() throws javax.jms.JMSException {
		return (javax.jms.Queue) mDestination;
	}

}
