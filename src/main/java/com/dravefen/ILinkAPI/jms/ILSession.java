package com.dravefen.ILinkAPI.jms;

import com.dravefen.ILinkAPI.manager.QProperty;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.LinkedList;

import javax.jms.BytesMessage;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.StreamMessage;
import javax.jms.TemporaryQueue;
import javax.jms.TemporaryTopic;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicSubscriber;
import javax.jms.TransactionRolledBackException;

import org.doomdark.uuid.UUIDGenerator;

/**
 * Implements both Session and QueueSession, so one object hands out generic consumers and
 * producers as well as queue receivers and senders. Topic, temporary-destination,
 * durable-subscription, unsubscribe, session-listener, run and noLocal-consumer operations all
 * throw UnsupportedOperationException.
 */
public class ILSession implements Session, QueueSession {

	///////////////////////////////////////////////////////////////////////////////////
	//Static variables
	///////////////////////////////////////////////////////////////////////////////////	
	public static final int DEFAULT_READ_TIMEOUT = 300000; // 5 min
	/**
	 * Event code acted on by event(int); any other value passed there is ignored.
	 */
	public static final int EVT_CONNECTION_IS_BROKEN = 1000;
	
	/**
	 * Prefix that constructMessageID puts before the random UUID, so every generated message ID
	 * starts with this text.
	 */
	protected final static String MOCOMSYSMI5 = "MOCOMSYSMI5";
	/**
	 * Values for the state field, which starts at CLOSED.
	 */
	protected final static int CLOSED = 0, STARTED = 1, STOPPED = 2;
	

	///////////////////////////////////////////////////////////////////////////////////
	//Constructor, Initialize
	///////////////////////////////////////////////////////////////////////////////////
	protected ILSession() {
		// createQueue synchronizes on this lock when the queue list is cached, so it must exist
		// before any lookup; the full constructor calls this() so the lock is set on both
		// construction paths.
		mQueueListLock = new Object();
	}	
	
	/**
	 * Only stores the connection parameters; no socket is opened until connect() runs, and the
	 * session ID stays -1 until the connect handshake succeeds.
	 */
	protected ILSession(ILConnection parentConnection,String ipAddress,int port,boolean transacted,int acknowledgeMode) {
		this();
		this.ipAddress = ipAddress;
		this.port = port;
		this.transacted = transacted;
		this.acknowledgeMode = acknowledgeMode;
		mParentConnection = parentConnection;
	}
	
    protected void startListenerHandlerThread() {
		if (mListenerHandlerThread != null) {
			mListenerHandlerThread.stopThread();
		}
		// Any previous listener thread is stopped before it is replaced, so calling start() again
		// does not leave the old handler running alongside the new one.
		mListenerHandlerThread = new ILListenerHandlerThread(this);
        mListenerHandlerThread.start(); 
    }
	
	/**
	 * Called at the end of a successful connect(), after the session ID has been set.
	 */
	protected void start() {
            startListenerHandlerThread();
	}

	protected int ping() throws JMSException {
		
		// Sends request 3029 and returns 0 only when the reply is a frame of type 2002 whose
		// report code is 4036; any other reply type or code yields -1. Transport failures and
		// unexpected content, such as contents that are not a report message (ClassCastException),
		// are wrapped in a JMSException whose message is the trace text, with the cause linked.
		trace = new ILTrace("ILSession.ping()");
		
		try {
			//Create a MIMQMessage
			ILinkMessage mimqMessage = new ILinkMessage(2001);
			//Create and set a request message
			ILinkRequestMessage requestMessage = new ILinkRequestMessage(3029,"","","");
			mimqMessage.setInnerMessage(requestMessage);
			
			byte[] header = mimqMessage.getHeaderByteArray();
			byte[] body = requestMessage.toByteArray();

			// Send and read happen under the session monitor, so no other thread can slip a
			// request in between or consume this reply from the shared channel.
			synchronized(this) {
				// Send Message
				trace.append("ILSession.sendILMessage","Try to send ping request.");
				sendILMessage(header, body);
				trace.succeed();
				// Read Message
				trace.append("ILSession.readILMessage","Try to recv ping report.");
				readILMessage(mimqMessage);
				trace.succeed();
			}
			if (mimqMessage.getMessageType() != 2002) return -1;
			ILinkReportMessage reportMessage = (ILinkReportMessage) mimqMessage.getContents();
			if (reportMessage.getReportCode() != 4036) return -1;
		
		} catch (Exception e) {
			trace.failure();
			JMSException je = new JMSException(trace.getTraceMessage());
			je.setLinkedException(e);
			throw je;
			
		}
		return 0;
	}
	
	public boolean isConnected() throws JMSException {
		try {
			// Turns ping's -1 into false. Exceptions from ping still propagate, so a broken socket
			// surfaces as a JMSException rather than as false.
			if (ping() != 0) {
				return false;
			}
		} catch (JMSException je) {
			throw je;
		}
		return true;
	}
	
	protected void connect() throws Exception {
		
		// Any failure in the steps below closes the session before it is reported. Resources
		// created here (channel, selectors, keys, threads) are released by close() and
		// internalSocketClose().
		trace = new ILTrace("ILSession.connect()");
		
		try {
			//Connect to the server and prepare
			trace.append(null,"Open socket channel.");
			sc = SocketChannel.open();
			
			trace.append(null,"Configure to non-blocking.");
			// Non-blocking mode is required because every later read and write waits through a
			// selector with an explicit timeout instead of blocking on the socket.
			sc.configureBlocking(false);
			
			trace.append("SocketChannel.connect","Try to connect, IP:"+ipAddress+", Port:"+port);
			sc.connect(new InetSocketAddress(ipAddress, port));
			trace.succeed();
			
			// A non-blocking connect can return before the TCP handshake completes. The code then
			// waits up to DEFAULT_READ_TIMEOUT (300000 ms) for OP_CONNECT readiness and calls
			// finishConnect, or throws IOException when select returns with no ready key.
			if ( sc.isConnectionPending() ) {
				trace.append(null,"SocketChannel.isConnectionPending() == true");
				Selector selector = null;
				try {
					trace.append(null,"Prepare selection.");
					selector = Selector.open();
					sc.register( selector, SelectionKey.OP_CONNECT );
					trace.append(null,"Select... waiting for connect signal. Timeout:"+DEFAULT_READ_TIMEOUT);
					if ( selector.select( DEFAULT_READ_TIMEOUT ) <= 0 ) {
						trace.failure();
						throw new IOException("socket connection failed."+trace.getTraceMessage());
					} 
					sc.finishConnect();
				} finally {
					// The temporary selector is closed whether or not the connect succeeded, which
					// also cancels its OP_CONNECT key.
					selector.close();
				}
			} 

			trace.append(null,"Set socket configuration.");
			// TCP_NODELAY lets small frames such as the one-byte delimiter go out without being
			// held back; SO_LINGER of 1 second bounds how long closing the socket waits for unsent
			// data; keep-alive is switched off.
			sc.socket().setTcpNoDelay(true);
			sc.socket().setSoLinger(true, 1);
			sc.socket().setKeepAlive(false);

			int localPort = 0;
			// The local port is captured only so that it can be quoted in the connect failure
			// messages below.
			localPort = sc.socket().getLocalPort();
			
			trace.append(null,"Prepare R/W selectors.");
			// Separate selectors for write and read readiness let sendBytes and readBytes each
			// wait on one direction without touching the other's selected-key set.
			ws = Selector.open();
			wsk = sc.register ( ws, SelectionKey.OP_WRITE );
			rs = Selector.open();
			rsk = sc.register ( rs, SelectionKey.OP_READ );
			
			//Create a MIMQMessage
			ILinkMessage connectMessage = new ILinkMessage(2001);
			
			//Create and set a connect message
			String connectionModeString = null;
			// The mode argument sent to the server is Session.SESSION_TRANSACTED for a transacted
			// session and otherwise the stored acknowledgeMode; for example, AUTO_ACKNOWLEDGE is
			// sent as "1".
			if ( getTransacted() ) {
				connectionModeString = Integer.toString(Session.SESSION_TRANSACTED);
			} else {
				connectionModeString = Integer.toString(acknowledgeMode);
			}
			// The parent connection's client ID travels as the second argument of the connect
			// request.
			ILinkRequestMessage requestMessage = new ILinkRequestMessage(3003,connectionModeString,mParentConnection.getClientID(),"");
			connectMessage.setInnerMessage(requestMessage);
			
			byte[] header = connectMessage.getHeaderByteArray();
			byte[] body = requestMessage.toByteArray();

			synchronized(this) {
				
				// Send Message
				trace.append("ILSession.sendILMessage","Try to send connect request. ClientID:"+mParentConnection.getClientID());
				// The connect request is the first frame on the new channel, and its reply must
				// arrive within the default timeout.
				sendILMessage(header, body);
				trace.succeed();
				
				// Read Message
				trace.append("ILSession.readILMessage","Try to recv connect report.");
				readILMessage(connectMessage);
				trace.succeed();
			}
			//Get the report
			ILinkReportMessage reportMessage = (ILinkReportMessage) connectMessage.getContents();
			// Report code 4000 is the only accepted result. Code 4126 raises a service-denied
			// JMSException with error code "4126"; any other code raises one with error code
			// "4001". Both are caught below and re-wrapped.
			if (reportMessage.getReportCode() != 4000) {
			
				if (reportMessage.getReportCode() == 4126) {
					trace.append(null,"Service denied, cause of queue manager memory limit");
					throw new JMSException("Service denied (MIMQ_NOT_SUCCESSFUL_ACCEPT_SERVICE). detail:localport("+localPort+")"+trace.getTraceMessage(), (new Integer(4126).toString()));				
				}
				
				trace.append(null,"Fail to connect.");
				throw new JMSException("Cannot connect to the destination(MIMQ_NOT_SUCCESSFUL_CONNECTION). detail:localport("+localPort+")"+trace.getTraceMessage(), (new Integer(4001).toString()));				
			}
			//Set a session id
			sessionId = Integer.parseInt(reportMessage.getArgument1());
			
			// The session ID comes from the first argument of the accept report. A non-numeric
			// value raises NumberFormatException, which the generic catch turns into a
			// JMSException. The checker and listener threads start only after the ID is set.
			trace.append(null,"Connect successfully, start connection checker. SessionID:"+sessionId);
			mConnectionCheckerThread = new ILSessionConnectionCheckerThread(this);
			mConnectionCheckerThread.start();
			start();
			
		} catch ( JMSException e ) {
			// Failures, including the rejections above, are rethrown as a new JMSException
			// carrying the trace text, with the original exception and its error code linked.
			// close() is attempted first so that threads, selectors, the channel and the
			// parent-list entry are released, and errors from that close are discarded.
			trace.failure();
			JMSException je = new JMSException(trace.getTraceMessage());
			je.setLinkedException(e);
			try {
				close();
			} catch (Exception e1) {
			}
			throw je;
		} catch ( Exception e ) {
			trace.failure();
			JMSException je = new JMSException(trace.getTraceMessage());
			je.setLinkedException(e);
			try {
				close();
			} catch (Exception e1) {
			}
			throw je;
		}
	}

	protected void registerListener(ILMessageConsumer consumer) { 
		// Removing before adding keeps each consumer in the list at most once and moves a
		// re-registered consumer to the tail. notify wakes one thread waiting on the list's
		// monitor so it sees the change.
		synchronized(mListenerConsumerList) {
			mListenerConsumerList.remove(consumer); // To be safe
			mListenerConsumerList.add(consumer);
			mListenerConsumerList.notify();
		}
	}
	

	protected void cleanListener(ILMessageConsumer consumer)	  {
		// Removing a consumer that is not in the list changes nothing. notify still wakes one
		// waiter so it can re-check the list.
		synchronized(mListenerConsumerList) {
			mListenerConsumerList.remove(consumer);
			mListenerConsumerList.notify();
		}
	}
	
	protected void cleanBrowser(ILQueueBrowser browser) {
		// Uses the same list monitor that createBrowser holds while adding browsers.
		synchronized( mBrowserList ) {
			mBrowserList.remove(browser);
		}
	}
	
	protected LinkedList getListenerConsumerList() {
		// Returns the live list, not a copy. Code that iterates it needs to hold its monitor,
		// since registerListener and cleanListener modify it under that lock.
		return mListenerConsumerList;
	}
	
    protected boolean isStarted () {
		// The started flag belongs to the parent connection; this method does not consult the
		// session's own state field.
		return mParentConnection.isStarted();
    }
    
    protected boolean isStopped () {
		// Reports the listener-handler thread's state, so it needs that thread to have been
		// created by start() and not yet cleared by close().
		if ( mListenerHandlerThread.isStopped() == false ) {
    		return false;
    	} 
		return true;
    }
	
	///////////////////////////////////////////////////////////////////////////////////
	//	javax.jms.Session interface
	///////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Create BytesMessage
	 */
	public BytesMessage createBytesMessage() throws JMSException {
		// Each factory returns a new, unsent message after calling initialize(). None of them
		// touches the socket or needs the session to be connected.
		ILBytesMessage message = new ILBytesMessage();
		message.initialize();
		return message;
	}
	
	public MapMessage createMapMessage() throws JMSException {
		ILMapMessage message = new ILMapMessage();
		message.initialize();
    	return message;
	}
	
	
	
	public Message createMessage() throws JMSException {
		ILMessage message = new ILMessage();
		message.initialize();
    	return message;
	}
	
	
	
	public ObjectMessage createObjectMessage() throws JMSException {
		try {
			ILObjectMessage message = new ILObjectMessage();
			message.initialize();
    		return message;
		} catch (IOException e) {			
			// An IOException raised while constructing or initializing an object message is
			// reported as a JMSException with error code "54".
			throw new JMSException("Cannot create the object message: "+e.toString(),(new Integer(54).toString()));
		}
	}
	
	
	
	public ObjectMessage createObjectMessage(Serializable object) throws JMSException {
		try {
			ILObjectMessage message = new ILObjectMessage();
			message.initialize();
			// The object is stored only after initialize() has run. An IOException from storing it
			// is also reported with error code "54".
			message.setObject(object);
    		return message;
		} catch (IOException e) {			
			throw new JMSException("Cannot create the object message: "+e.toString(),(new Integer(54).toString()));
			
		}
	}
	
	
	
	public StreamMessage createStreamMessage() throws JMSException {
		ILStreamMessage message = new ILStreamMessage();
		message.initialize();
    	return message;
	}
	
	
	
	public TextMessage createTextMessage() throws JMSException {
		ILTextMessage message = new ILTextMessage();
		message.initialize();
    	return message;
  	}
	
	
	
	public TextMessage createTextMessage(String text) throws JMSException {
		ILTextMessage message = new ILTextMessage(text);
		message.initialize();
    	return message;
	}
	
	
	/**
	 * Get the transaction mode for the session
	 */
	public boolean getTransacted() throws JMSException {
		return this.transacted;
	}
	
	
	/**
	 * Get the acknowledgement mode for the session
	 */
	public int getAcknowledgeMode() throws JMSException {
		// A transacted session reports SESSION_TRANSACTED whatever acknowledgeMode was passed to
		// the constructor.
		if ( getTransacted() == true ) {
			return Session.SESSION_TRANSACTED;
		}
		return acknowledgeMode;
	}
	
	
	/**
	 * Commits all messages done in this transaction.
	 */
	public void commit() throws JMSException {
		if ( getTransacted() != true ) {
			// Error code "147" marks a mode mismatch. Commit and rollback on a non-transacted
			// session and recover on a transacted session all use it.
			throw new javax.jms.IllegalStateException("This session is not transacted", (new Integer(147)).toString());
		} 
		commitHelper();
	}
	
	
	protected void commitHelper() throws JMSException {
		
		// Sends request 3008 and waits for the reply with the default timeout; only a 2002 frame
		// with report code 4005 counts as committed. Any other reply raises
		// TransactionRolledBackException with code "38", and an IOException raises the same type
		// with code "146". A JMSException from sending or reading passes through unchanged.
		trace = new ILTrace("ILSession.commitHelper()");
		try {
			//Create a MIMQMessage
			ILinkMessage messageBuffer = new ILinkMessage(2001);
			
			//Create and a set request message
			ILinkRequestMessage requestMessage = new ILinkRequestMessage(3008,"","","");
			messageBuffer.setInnerMessage(requestMessage);
			
			byte[] header = messageBuffer.getHeaderByteArray();
			byte[] body = requestMessage.toByteArray();

			synchronized (this) {
				// Send message
				trace.append("ILSession.sendILMessage","Try to send commit request");
				sendILMessage(header, body);
				trace.succeed();
				// Read message
				trace.append("ILSession.readILMessage","Try to send commit report");
				readILMessage(messageBuffer);	
				trace.succeed();
			}
			boolean success = false;
			// A reply of any other frame type leaves success false, so it is treated the same as a
			// refusing report code.
			if (messageBuffer.getMessageType() == 2002) {
				ILinkReportMessage reportMessage = (ILinkReportMessage) messageBuffer.getContents();
				if(reportMessage.getReportCode() == 4005) {
					trace.append(null,"Check report message: Succeed");
					success = true;
				} else {
					trace.append(null,"Check report message: Failure");
				}
			}
			if (success == false) {
				trace.failure();
				throw new TransactionRolledBackException("Error while committing. Rolled back the transaction."+trace.getTraceMessage(), (new Integer(38)).toString());
			}
		} catch (IOException e) {
			trace.failure();
			TransactionRolledBackException tre = new TransactionRolledBackException("Check the connection with the server: "+e.toString()+trace.getTraceMessage(), (new Integer(146)).toString());
			tre.setLinkedException(e);
			throw tre;
			
		}
	}
	
	
	/**
	 * Rollback all messages done in this transaction and release the lock
	 * they hold.
	 */
	public void rollback() throws JMSException {
		if ( getTransacted() != true ) {
			throw new javax.jms.IllegalStateException("This session is not transacted.", (new Integer(147)).toString());
		}
		rollbackHelper();
	}

	/**
	 * Sends the rollback request; rollback() and recover() check the session mode first.
	 */
	protected void rollbackHelper() throws JMSException {
		
		// Uses request 3009 for both rollback() and recover(). The reply is read with the default
		// timeout.
		trace = new ILTrace("ILSession.rollbackHelper()");
		
		try {
			//Create a MIMQMessage
			ILinkMessage messageBuffer = new ILinkMessage(2001);
			
			//Create and a set request message
			ILinkRequestMessage requestMessage = new ILinkRequestMessage(3009,"","","");
			messageBuffer.setInnerMessage(requestMessage);
			
			byte[] header = messageBuffer.getHeaderByteArray();
			byte[] body = requestMessage.toByteArray();

			synchronized (this) {
				// Send message
				trace.append("ILSession.sendILMessage","Try to send rollback request");
				sendILMessage(header, body);
				trace.succeed();
				// Read message
				trace.append("ILSession.readILMessage","Try to recv rollback report");
				readILMessage(messageBuffer);	
				trace.succeed();
			}
			// Success requires a 2002 frame with report code 4006; anything else raises a plain
			// JMSException with code "53" rather than a rollback-specific exception type.
			boolean success = false;
			if (messageBuffer.getMessageType() == 2002) {
				ILinkReportMessage reportMessage = (ILinkReportMessage) messageBuffer.getContents();
				if(reportMessage.getReportCode() == 4006) {
					trace.append(null,"Check report message: Succeed");
					success = true;
				} else {
					trace.append(null,"Check report message: Failure");
				}
			}
		
			if (success == false) {
				throw new JMSException("Cannot rollback the transaction.", (new Integer(53)).toString());
			}
		} catch (IOException e) {
			trace.failure();
			JMSException je = new JMSException("Check the connection with the server: "+e.toString()+trace.getTraceMessage(), (new Integer(146)).toString());
			je.setLinkedException(e);
			throw je;
			
		}
	}

	
	/**
	 * Close the the session.
	 */
	public void close() throws JMSException {
		
		trace = new ILTrace("ILSession.close()");
		
		// Both helper threads are stopped and their fields cleared first, before the disconnect
		// exchange uses the channel.
		if ( mListenerHandlerThread != null ) {
			trace.append(null,"Call 'mListenerHandlerThread.stopThread()'");
			mListenerHandlerThread.stopThread();
			mListenerHandlerThread = null;
		}
		if ( mConnectionCheckerThread != null ) {
			mConnectionCheckerThread.stopThread();
			mConnectionCheckerThread = null;
		}
		
		//Create a MIMQMessage
		ILinkMessage messageBuffer = new ILinkMessage(2001);
		
		//Create and a set request message
		ILinkRequestMessage requestMessage = new ILinkRequestMessage(3004,"","","");
		messageBuffer.setInnerMessage(requestMessage);
		
		byte[] header = messageBuffer.getHeaderByteArray();
		byte[] body = requestMessage.toByteArray();

		synchronized (this) {
			try {
				// Send Message
				trace.append("ILSession.sendILMesssage","Try to send disconnect request.");
				// Disconnect uses a 5000 ms limit for the send and for each idle wait while
				// reading, instead of the 300000 ms default, so closing an unresponsive session
				// fails within seconds rather than minutes.
				sendILMessage(header, body, 5000L);
				trace.succeed();
				try {
					// Read Message
					trace.append("ILSession.readILMessage","Try to recv disconnect report.");
					readILMessage(messageBuffer, 5000L);
					trace.succeed();
				} catch( Exception e ) {
					// A read failure is wrapped here and then wrapped again by the outer catch, so
					// the original cause ends up two linked exceptions deep.
					trace.failure();
					JMSException je = new JMSException(trace.getTraceMessage());
					je.setLinkedException(e);
					throw je;
				}
			} catch (Exception ie) {
				trace.failure();
				JMSException je = new JMSException(trace.getTraceMessage());
				je.setLinkedException(ie);
				throw je;
			
			} finally {
				// The finally block runs even when the disconnect exchange fails, so the channel
				// is always released and the session is removed from its parent. A second close()
				// finds sc null, so its send fails and the error is thrown after the finally block
				// finds nothing left to release.
				if (sc != null) {
					internalSocketClose();
				}
				if (mParentConnection != null) {
					mParentConnection.removeSessionFromList(this);
					mParentConnection = null;
				}
			}
		}
	}

	private void internalSocketClose() throws JMSException {
		
		trace = new ILTrace("ILSession.internalSocketClose()");
		
		// Each key is cancelled before its selector is closed, and the channel is closed last. The
		// finally block nulls all five fields even when a close throws, so a later sendILMessage
		// sees sc == null and reports a broken socket.
		try {
			if ( rsk != null ) {
				trace.append(null,"Cancel read selection.");
				rsk.cancel();
			}
			if ( rs != null ) {
				trace.append(null,"Close read selector.");
				rs.close();
			}
			if ( wsk != null ) {
				trace.append(null,"Cancel write selection.");
				wsk.cancel();
			}				
			if ( ws != null ) {
				trace.append(null,"Close write selector.");
				ws.close();
			}
			
			trace.append(null,"Close socket channel.");
			sc.close();
			
		} catch (IOException ie) {
			trace.failure();
			JMSException je = new JMSException(trace.getTraceMessage());
			je.setLinkedException(ie);
			throw je;
		
		} finally {
			rs = null;
			rsk = null;
			ws = null;
			wsk = null;
			sc = null;
		}
	}
	
	/**
	 * Recover a non-transacted session by rolling it back.
	 */
	public void recover() throws JMSException {
		// Recover reuses the rollback request and its reply check through rollbackHelper, and is
		// allowed only for a non-transacted session.
		if ( getTransacted() == true ) {
			throw new javax.jms.IllegalStateException("This session is transacted", (new Integer(147)).toString());
		}
		rollbackHelper();
	}
	
	
	/**
	 * Not supported.
	 */
	public MessageListener getMessageListener() throws JMSException {
		throw new UnsupportedOperationException();
	}
	
	
	
	/**
	 * Not supported.
	 */
	public void setMessageListener(MessageListener listener) throws JMSException {
		throw new UnsupportedOperationException();		
	}
	
	
	/**
	 * Not supported.
	 */
    public void run() {
   		throw new UnsupportedOperationException();
    }
	
    
	/**
	 * Create a producer for a distination
	 */
    public MessageProducer createProducer(Destination destination) throws JMSException {
        // Each call creates a new producer bound to this session; the session keeps no list of
        // producers.
        return new ILMessageProducer(this, destination);
    }
	

	/**
	 * Create a consumer for a distination
	 */
    public MessageConsumer createConsumer(Destination destination) throws JMSException {
        // The consumer is not added to mListenerConsumerList here; that happens through
        // registerListener.
        return new ILMessageConsumer(this, destination);
    }
    
	/**
	 * Create a consumer for a distination with the message selector.
	 */
	public MessageConsumer createConsumer(Destination destination, String messageSelector) throws JMSException {
        return new ILMessageConsumer(this, destination, messageSelector);
    }
	
	
	
	/**
	 * Not supported.
	 */
	public MessageConsumer createConsumer(Destination destination, String messageSelector, boolean NoLocal) throws JMSException {
        throw new UnsupportedOperationException();
    }
	
	
	
	// It`s possible to get queule name
	private LinkedList getQueueList() throws Exception {
		
		// Sends request 3017 and parses the queue-list reply. The reply is read with
		// readManagerILMessage because it arrives as type 2003, which readILMessage does not
		// parse. Returns queue names in reply order, or null for any other reply type.
		LinkedList queueList = new LinkedList();
		
		//Create a MIMQMessage
		ILinkMessage mimqMessage = new ILinkMessage(2001);
		
		//Create and a set request message
		ILinkRequestMessage requestMessage = new ILinkRequestMessage(3017,"","","");
		mimqMessage.setInnerMessage(requestMessage);
		
		byte[] header = mimqMessage.getHeaderByteArray();
		byte[] body = requestMessage.toByteArray();
		
		synchronized (this) {
			// Send a request message
			sendILMessage(header, body);
			
			// Read response message
			readManagerILMessage(mimqMessage);
		}
		
		// A 2002 reply, or any type other than 2003, falls through to the null return, which
		// createQueue treats as "queue list not available".
		if(mimqMessage.getMessageType() == 2003) {
			if (QUEUE_LIST_CACHED) {
				ILBytesMessage dataMessage = (ILBytesMessage)mimqMessage.getContents();
			
				byte[] resultArray = new byte[(int)dataMessage.getBodyLength()];
			
				dataMessage.readBytes(resultArray);
			
				// Get a number byte array
				int currentPosition = 0;
				// The payload starts with a 5-byte count field holding a C-style string.
				// truncateCString trims it before Integer.parseInt, and the records follow at
				// offset 5.
				byte[] numberByteArray = new byte[5];
				System.arraycopy(resultArray,currentPosition,numberByteArray,0,numberByteArray.length);
				currentPosition += numberByteArray.length;
			
				// Get a queue number
				int queueNum = Integer.parseInt(ILinkMessage.truncateCString(new String(numberByteArray)));
			
				// Get Queue properties
				byte[] queuePropertyBArray = null;
				int currentPropertySize = 0;
				// In the cached mode every record is taken to be QProperty.getByteArrayLength()
				// bytes long, and the records are read back to back after the count.
				for(int i=0; i < queueNum; i++) {
				
					// First property length fixed..
					currentPropertySize = QProperty.getByteArrayLength();
					queuePropertyBArray = new byte[currentPropertySize];
				
					// Get a one queue property
					System.arraycopy(resultArray,currentPosition,queuePropertyBArray,0,queuePropertyBArray.length);
			   
					// Add to current position
					currentPosition += queuePropertyBArray.length;
			   
					// Make a Queue Property Object
					QProperty queueProperty = new QProperty(queuePropertyBArray);
			   
					// Add to list
					queueList.addLast( new String( queueProperty.getQueueName() ) );
					
				}// for
				
				return queueList;
			} else {
				// Get the data message
				ILBytesMessage dataMessage = (ILBytesMessage)mimqMessage.getContents();

				//Set Result byte array
				byte[] resultArray = new byte[(int)dataMessage.getBodyLength()];

				dataMessage.readBytes(resultArray);
			
				// Get a number byte array
				int currentPosition = 0;
				byte[] numberByteArray = new byte[5];
				System.arraycopy(resultArray,currentPosition,numberByteArray,0,numberByteArray.length);
				currentPosition += numberByteArray.length;

				// Get a queue number
				int queueNum = Integer.parseInt(ILinkMessage.truncateCString(new String(numberByteArray)));

				// Only this branch checks the count. With zero queues an empty list is returned
				// and the division below is never reached.
				if (queueNum > 0) {
					// Property size is derived from the remaining payload
					int currentPropertySize = (resultArray.length - numberByteArray.length) / queueNum;
					// The record size is the payload minus the 5-byte count, divided by the count.
					// A 305-byte payload with count 3 gives (305 - 5) / 3 = 100 bytes per record,
					// read at offsets 5, 105 and 205; bytes left over from an uneven division are
					// ignored. One buffer is refilled for each record and passed to QProperty
					// together with the record size.
					byte[] queuePropertyBArray = new byte[currentPropertySize];
					for(int i=0; i < queueNum; i++) {
					
						// Get a one queue property
						System.arraycopy(resultArray,currentPosition,queuePropertyBArray,0,currentPropertySize);
				   
						// Add to current position
						currentPosition += currentPropertySize;
				   
						// Make a Queue Property Object
						QProperty queueProperty = new QProperty(queuePropertyBArray, currentPropertySize);
					
						// Add to list
						queueList.addLast( new String( queueProperty.getQueueName() ) );
					}// for
				}
					
				return queueList;
			}
		} else if (mimqMessage.getMessageType() == 2002) {
			//Invalid response
		}
		return null;
	}
	
	/**
	 * Sends request 3018 carrying the queue name. The whole body of a 2003 reply is parsed into
	 * one QProperty; any other reply type, including a report, yields null, which createQueue
	 * treats as "queue not found".
	 */
	private QProperty getQProperty(String queueName) throws Exception {
		
		//Create a MIMQMessage
		ILinkMessage mimqMessage = new ILinkMessage(2001);
		
		//Create and a set request message
		ILinkRequestMessage requestMessage = new ILinkRequestMessage(3018,queueName,"","");
		mimqMessage.setInnerMessage(requestMessage);
		
		byte[] header = mimqMessage.getHeaderByteArray();
		byte[] body = requestMessage.toByteArray();
		
		synchronized (this) {
			//Send a request message
			sendILMessage(header, body);
			
			//Read response message
			readManagerILMessage(mimqMessage);
		}
		
		if(mimqMessage.getMessageType() == 2003) {
			// Get the data message
			ILBytesMessage dataMessage = (ILBytesMessage)mimqMessage.getContents();

			//Set Result byte array
			byte[] resultArray = new byte[(int)dataMessage.getBodyLength()];

			dataMessage.readBytes(resultArray);
			
			QProperty queueProperty = new QProperty(resultArray);
		
			return queueProperty;
			
		} else if (mimqMessage.getMessageType() == 2002) {
				//Invalid response
			return null;
		} else {
			return null;
		}
	}
	

	/**
	 * Create a queue
	 */
	public Queue createQueue(String queueName) throws JMSException {
		
		try {
			
			// The connection is pinged first, and a non-zero result gives error code "146". The
			// cached path then loads the full queue list under mQueueListLock and searches it; the
			// uncached path pings again and asks the server for that one queue's properties.
			if (ping() != 0)  {
				throw new JMSException("Connection is broken.", (new Integer(146)).toString());				
			}
			
			boolean found = false;
			if (QUEUE_LIST_CACHED) {

				synchronized(mQueueListLock) {
					// The list is fetched only while queueList is still null, so later calls reuse
					// it. If getQueueList returns null, the next createQueue call tries again.
					if ((queueList == null)  && (ping() == 0)) {
						queueList = getQueueList();
					}
				}
				if (queueList != null) {
					found = queueList.contains(queueName);
				}
			} else {
				if (ping() != 0)  {
					throw new JMSException("Connection is broken.", (new Integer(146)).toString());				
				}
				
				QProperty queueProperty = getQProperty(queueName);
				if (queueProperty != null) {
					found = true;
				}
			}
		
			// A missing queue gives error code "143". JMSExceptions pass through as thrown; other
			// exceptions are wrapped with the original linked.
			if (found == false) {
				JMSException jmse = new JMSException("The queue does not exist : " + queueName, (new Integer(143).toString()));
				throw jmse;
			}
		} catch (JMSException e) {
			throw e;
		} catch (Exception e) {
			// some other exceptions may have occurred
			JMSException jmse = new JMSException (e.toString());
			jmse.setLinkedException(e);
			throw jmse;
		}
		
		// A new ILQueue is built on each call; the session does not keep it.
		return new ILQueue(queueName);
	}
	
	/**
	 * Not supported.
	 */
	public Topic createTopic(String topicName) throws JMSException {
		throw new UnsupportedOperationException();
	}

	
	/**
	 * Not supported.
	 */
	public TopicSubscriber createDurableSubscriber(Topic topic, String name) throws JMSException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported.
	 */
	public TopicSubscriber createDurableSubscriber(Topic topic, String name, String messageSelector, boolean noLocal) throws JMSException {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Create a queue browser to peek at the messages on the specified queue.
	 */
	public QueueBrowser createBrowser(Queue queue) throws JMSException {
		
		try {
			// The browser is registered in mBrowserList before it is returned, and cleanBrowser
			// removes it later. This overload passes a null selector. An IOException from
			// construction becomes error code "149".
			QueueBrowser browser = new ILQueueBrowser(this,queue,null);
			synchronized(mBrowserList) {
				mBrowserList.add(browser);
			}
			return browser;
		} catch (IOException e) {
			throw new JMSException("Unable to create the browser: "+e.toString(),(new Integer(149).toString()));
		}
	}
	
	
	/**
	 * Create a queue browser to peek at the messages on the specified queue.
	 */
	public QueueBrowser createBrowser(Queue queue, String messageSelector) throws JMSException {
		
		try {
			// Same registration as the overload above, with the caller's selector passed through.
			QueueBrowser browser = new ILQueueBrowser(this,queue,messageSelector);
			synchronized(mBrowserList) {
				mBrowserList.add(browser);
			}
			return browser;
		} catch (IOException e) {
			throw new JMSException("Unable to create the browser: "+e.toString(),(new Integer(149).toString()));
		}
	}
	
	/**
	 * Not supported.
	 */
	public TemporaryQueue createTemporaryQueue() throws JMSException {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Not supported.
	 */
	public TemporaryTopic createTemporaryTopic() throws JMSException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported.
	 */
	public void unsubscribe(String name) throws JMSException {
		throw new UnsupportedOperationException();
	}
	
	
	
	///////////////////////////////////////////////////////////////////////////////////
	//	Internal
	///////////////////////////////////////////////////////////////////////////////////	
	protected int getSessionID() {
		// Returns -1 until connect() has parsed the ID from the accept report.
		return sessionId;
	}



	/**
	 * Write data to socket
	 */
	private void sendBytes( byte[] data, int length, long timeout ) throws IOException {
		
		// The timeout limits idle time, not total time. start is reset after every write that
		// moves data, so a large frame may take longer than timeout overall as long as no single
		// wait exceeds it.
		long start = System.currentTimeMillis();
		
		ByteBuffer bb = null;
		try {
			
			bb = ByteBuffer.wrap(data);
			// selectNow fills the selected-key set without blocking, so the first pass can write
			// at once if the channel is already writable.
			ws.selectNow();
			
			for ( ; bb.hasRemaining(); ) {
				
				int result = 0;
				
				// The selected-key set is not cleared in this loop. Once the key has been
				// selected, later passes go straight to write, and a zero-byte write is handled by
				// waiting on the selector for the rest of the timeout.
				if ( !ws.selectedKeys().isEmpty() && wsk.isWritable() ) {
					if ( (result = sc.write(bb)) < 0 ) {
						throw new IOException("writing to socket failed.");
					} 
					if ( result == 0 ) {
						long waiting = timeout - (System.currentTimeMillis() - start);
						if ( waiting > 0 ) {
							result = ws.select(waiting);
							if ( Thread.currentThread().isInterrupted() ) {
								throw new InterruptedIOException("Interrupted while waiting to write to socket channel.");
							}
							if ( result < 0 ) {
								throw new IOException("writing to socket timed out.");
							}
							continue;
						}
						throw new IOException("writing to socket timed out.");
					}
					// writing data to output buffer should be flushed
					sc.socket().getOutputStream().flush();
					// The timer restarts only after a write that moved bytes. This gives each
					// chunk the full timeout, e.g. 300000 ms by default.
					start = System.currentTimeMillis();
					
				} else {
					// When there is no write readiness yet, the loop waits on the write selector
					// for whatever remains of the timeout and fails as soon as that budget reaches
					// zero. An interrupt seen after select becomes InterruptedIOException, leaving
					// the thread's interrupt flag set.
					long waiting = timeout - (System.currentTimeMillis() - start);
					if ( waiting <= 0 ) {
						throw new IOException("writing to socket timed out.");
					}
					result = ws.select(waiting);
					if ( Thread.currentThread().isInterrupted() ) {
						throw new InterruptedIOException("Interrupted while waiting to write to socket channel.");
					}
					if ( result < 0 ) {
						throw new IOException("writing to socket timed out.");
					}
					continue;
				}					
			}
		} finally {
			bb = null;
		}
	}
	
	
	/**
	 * Send a message to queue manager
	 */
	protected void sendILMessage(byte[] header, byte[] body, long timeout)  throws IOException, JMSException {
		// Writes the frame as three sendBytes calls: header, body, then a single '\n' byte that
		// the reader checks as the frame delimiter. Each part gets the full timeout as its idle
		// limit.
		trace = new ILTrace("ILSession.sendILMessage(byte[] header, byte[] body, long timeout)");
		try {
			
			//This is for the end of sending data
			final byte[] NEWLINE = new byte[1];
			NEWLINE[0] = '\n';
		
			// A missing or disconnected channel reaches the parent's exception handler twice:
			// first with the JMSException built here, and again when the IOException thrown below
			// is converted by the catch block. Both use error code "32".
			if ( sc == null || sc.isConnected() == false ) {
				trace.append(null, "Checking session status: disconnected");
				JMSException exception = new JMSException("Failed to send data to the server: "+" Socket is not connected.", (new Integer(32).toString()));
				if ( mParentConnection != null ) {
					mParentConnection.giveExceptionToHandler(exception);
				}
				throw new IOException("Socket connection is broken");
			}
		
			trace.append("ILSession.sendBytes","Try to send header.");
			sendBytes(header, header.length, timeout);
			trace.succeed();
			trace.append("ILSession.sendBytes","Try to send body.");
			sendBytes(body, body.length, timeout);
			trace.succeed();
			trace.append("ILSession.sendBytes","Try to send delimeter.");
			sendBytes(NEWLINE, NEWLINE.length, timeout);
			trace.succeed();
		} catch (IOException e){
			trace.failure();
			JMSException exception = new JMSException("Failed to send data to the server: "+e.toString()+trace.getTraceMessage(), (new Integer(32).toString()));
			if ( mParentConnection != null ) {
				mParentConnection.giveExceptionToHandler(exception);
			}
			exception.setLinkedException(e);
			throw exception;
		}
	}
	
	
	/**
	 * Send a message to queue manager
	 */
	protected void sendILMessage(byte[] header, byte[] body)  throws IOException, JMSException {
		// Same framing as the timed overload, with DEFAULT_READ_TIMEOUT (300000 ms) as the idle
		// limit for each of the three parts.
		trace = new ILTrace("ILSession.sendILMessage(byte[] header, byte[] body)");
		try {
			//This is for the end of sending data
			final byte[] NEWLINE = new byte[1];
			NEWLINE[0] = '\n';
		
			if ( sc == null || sc.isConnected() == false ) {
				trace.append(null, "Checking session status: disconnected");
				JMSException exception = new JMSException("Failed to send data to the server: "+" Socket is not connected.", (new Integer(32).toString()));
				if ( mParentConnection != null ) {
					mParentConnection.giveExceptionToHandler(exception);
				}
				throw new IOException("Socket connection is broken");
			}
		
			trace.append("ILSession.sendBytes","Try to send header.");
			sendBytes(header, header.length, DEFAULT_READ_TIMEOUT);
			trace.succeed();
			trace.append("ILSession.sendBytes","Try to send body.");
			sendBytes(body, body.length, DEFAULT_READ_TIMEOUT);
			trace.succeed();
			trace.append("ILSession.sendBytes","Try to send delimeter.");
			sendBytes(NEWLINE, NEWLINE.length, DEFAULT_READ_TIMEOUT);
			trace.succeed();
		} catch (IOException e){
			trace.failure();
			JMSException exception = new JMSException("Failed to send data to the server: "+e.toString()+trace.getTraceMessage(), (new Integer(32).toString()));
			exception.setLinkedException(e);
			if ( mParentConnection != null ) {
				mParentConnection.giveExceptionToHandler(exception);
			}
			throw exception;
		}
	}
	
	/**
	 * Reads one reply frame with the default timeout. Unlike readILMessage, it also parses type
	 * 2003 frames (logged as LONG_REPORT) with the data-frame layout, so that getQueueList and
	 * getQProperty can read their replies. IOException and JMSException are both rewrapped as a
	 * JMSException carrying the trace text.
	 */
	private void readManagerILMessage(ILinkMessage linkMessage) throws IOException ,JMSException {
		
		trace = new ILTrace("ILSession.readManagerILMessage(ILinkMessage msg)");
		
		try {
			int ret = 0;
			
			// The header length comes from linkMessage itself. The header is read in full and
			// applied before its message type decides how much body follows.
			byte[] tempByteArray = new byte[linkMessage.getHeaderLength()];
			
			trace.append("ILSession.readBytes","Try to reading msg header.");
			ret = readBytes(tempByteArray, linkMessage.getHeaderLength());
			trace.succeed();
			linkMessage.setHeader(tempByteArray);
			
			trace.append(null, "Message type:[" + linkMessage.getMessageType() + "]");
			
			if ( linkMessage.getMessageType() == 2002) {
				
				trace.append(null, "Message type is REPORT.");
				
				// Report bodies have a fixed length of 215 bytes; no length field precedes them.
				int reportMessageLength = 215;
				tempByteArray = new byte[reportMessageLength];
				
				trace.append("ILSession.readBytes","Try to reading report msg body.");
				ret = readBytes(tempByteArray, reportMessageLength);
				trace.succeed();
				
				ILinkReportMessage reportMessage = new ILinkReportMessage(tempByteArray);
				linkMessage.setInnerMessage(reportMessage);
				
			} else if (linkMessage.getMessageType() == 2000 || linkMessage.getMessageType() == 2003) {
				
				trace.append(null, "Message type is DATA or LONG_REPORT.");
				
				// Data frames begin with a fixed-size message header of
				// ILMessage.getStaticLength() bytes. It is parsed into a plain ILMessage so that
				// its inner type can be read before the typed message is built.
				tempByteArray = new byte[ILMessage.getStaticLength()];
				
				trace.append("ILSession.readBytes","Try to reading data msg body.");
				ret = readBytes(tempByteArray, ILMessage.getStaticLength());
				trace.succeed();
				
				ILMessage tempMessage = new ILMessage();
				tempMessage.initialize();
				
				tempMessage.setHeader(tempByteArray);

				byte[] propertyLengthArray = new byte[ILMessage.messagePropertyLengthLength];
				
				trace.append("ILSession.readBytes","Try to reading data msg property length.");
				ret = readBytes(propertyLengthArray,propertyLengthArray.length);
				trace.succeed();
				
				// The property length is a fixed-width C-string field. A field that truncates to
				// empty means zero, and then no property bytes are read; a field such as "42"
				// makes the next read take 42 bytes.
				String propertyLengthString = new String(propertyLengthArray,0,ILMessage.messagePropertyLengthLength);

				propertyLengthString = ILMessage.truncateCString(propertyLengthString);

				int propertyLength = 0;
				if (propertyLengthString.length() > 0) {
					propertyLength = Integer.parseInt(propertyLengthString);
				}
				
				trace.append(null,"Length of property:[" + propertyLength + "]");
				
				byte[] propertyArray = null;
				if(propertyLength != 0) {
					trace.append("ILSession.readBytes","Try to reading data msg property.");
					// Property bytes go through readSizedBytes, which rejects a negative length
					// and grows its buffer only as bytes arrive.
					propertyArray = readSizedBytes(propertyLength, DEFAULT_READ_TIMEOUT);
					trace.succeed();
				}
				
				trace.append(null,"Inner message type:[" + tempMessage.getMessageType() + "]");

				// The inner type picks the concrete message class. Each typed branch applies the
				// static header, still held in tempByteArray, to the new object and copies the
				// property bytes; it then reads a dataLengthLength-wide length field followed by
				// that many payload bytes. An inner type matching no branch leaves linkMessage
				// without an inner message, with its property bytes already consumed.
				if ( tempMessage.getMessageType() == 2008) {
				
					trace.append(null,"Inner message type is BASIC.");
					
					if(propertyArray != null) {
						tempMessage.setProperty(propertyArray);
					}
					linkMessage.setInnerMessage(tempMessage);
				
				} else if ( tempMessage.getMessageType() == 2009) {
				
					trace.append(null,"Inner message type is TEXT.");
					
					ILTextMessage tempTextMessage = new ILTextMessage();
					tempTextMessage.initialize();
					tempTextMessage.setHeader(tempByteArray);
					if(propertyArray != null) {
						tempTextMessage.setProperty(propertyArray);
					}
					
					tempByteArray = new byte[ILTextMessage.dataLengthLength];
					ret = readBytes(tempByteArray,tempByteArray.length);
					// The text message parses its own length from the raw field. The payload is
					// decoded with the platform default charset by new String.
					tempTextMessage.setDataLength(tempByteArray);
					tempByteArray = readSizedBytes(tempTextMessage.getDataLength(), DEFAULT_READ_TIMEOUT);
					tempTextMessage.setText(new String(tempByteArray,0,tempTextMessage.getDataLength()));
					
					linkMessage.setInnerMessage(tempTextMessage);
					
				} else if ( tempMessage.getMessageType() == 2010 ) {
					
					trace.append(null,"Inner message type is BYTES.");
					
					ILBytesMessage tempBytesMessage = new ILBytesMessage();
					tempBytesMessage.initialize();
					tempBytesMessage.setHeader(tempByteArray);
					
					if(propertyArray != null) {
						tempBytesMessage.setProperty(propertyArray);
					}
					
					tempByteArray = new byte[ILTextMessage.dataLengthLength];
					ret = readBytes(tempByteArray,tempByteArray.length);
					String dataLengthString = new String(tempByteArray);
					// For bytes, stream, map and object bodies the length field is parsed here. A
					// field that is not a number throws NumberFormatException, which neither catch
					// block below handles.
					dataLengthString = ILMessage.truncateCString(dataLengthString);				
					
					tempByteArray = readSizedBytes(Integer.parseInt(dataLengthString), DEFAULT_READ_TIMEOUT);
					tempBytesMessage.setData(tempByteArray);
					// reset() follows setData so that the received body reads from its start, in
					// the JMS sense of switching the message to read-only mode.
					tempBytesMessage.reset();
		
					linkMessage.setInnerMessage(tempBytesMessage);
					
				} else if ( tempMessage.getMessageType() == 2014 ) {
					
					trace.append(null,"Inner message type is BYTES_DATALESS.");
					
					ILBytesMessage tempBytesMessage = new ILBytesMessage();
					tempBytesMessage.initialize();
					tempBytesMessage.setHeader(tempByteArray);
					
					if(propertyArray != null) {
						tempBytesMessage.setProperty(propertyArray);
					}
					
					tempByteArray = new byte[ILTextMessage.dataLengthLength];
					ret = readBytes(tempByteArray,tempByteArray.length);
					String dataLengthString = new String(tempByteArray);
					dataLengthString = ILMessage.truncateCString(dataLengthString);				
					
					// The dataless variant reads the length field but no payload. The message gets
					// an empty array together with the announced length as a long; a field of
					// "1048576" stores zero bytes and declares a length of 1048576.
					tempByteArray = new byte[0];
					tempBytesMessage.setData(tempByteArray,Integer.valueOf(dataLengthString).longValue());
					tempBytesMessage.reset();
		
					linkMessage.setInnerMessage(tempBytesMessage);
					
				} else if ( tempMessage.getMessageType() == 2011 ) {
				
					trace.append(null,"Inner message type is STREAM.");
					
					ILStreamMessage tempStreamMessage = new ILStreamMessage();
					tempStreamMessage.initialize();
					tempStreamMessage.setHeader(tempByteArray);
					
					if(propertyArray != null) {
						tempStreamMessage.setProperty(propertyArray);
					}
					
					tempByteArray = new byte[ILTextMessage.dataLengthLength];
					ret = readBytes(tempByteArray,tempByteArray.length);
					String dataLengthString = new String(tempByteArray);
					dataLengthString = ILMessage.truncateCString(dataLengthString);				
					
					tempByteArray = readSizedBytes(Integer.parseInt(dataLengthString), DEFAULT_READ_TIMEOUT);
					tempStreamMessage.setData(tempByteArray);
					tempStreamMessage.reset();
							
					linkMessage.setInnerMessage(tempStreamMessage);
					
				} else if ( tempMessage.getMessageType() == 2012 ) {
				
					trace.append(null,"Inner message type is MAP.");
					
					ILMapMessage tempMapMessage = new ILMapMessage();
					tempMapMessage.initialize();
					tempMapMessage.setHeader(tempByteArray);
					
					if(propertyArray != null) {
						tempMapMessage.setProperty(propertyArray);
					}
					
					tempByteArray = new byte[ILTextMessage.dataLengthLength];
					ret = readBytes(tempByteArray,tempByteArray.length);
					String dataLengthString = new String(tempByteArray);
					dataLengthString = ILMessage.truncateCString(dataLengthString);				
					
					tempByteArray = readSizedBytes(Integer.parseInt(dataLengthString), DEFAULT_READ_TIMEOUT);
					tempMapMessage.setData(tempByteArray);
					tempMapMessage.reset();
		
					linkMessage.setInnerMessage(tempMapMessage);
					
				} else if ( tempMessage.getMessageType() == 2013 ) {
				
					trace.append(null,"Inner message type is OBJECT.");
					
					ILObjectMessage tempObjectMessage = new ILObjectMessage();
					tempObjectMessage.initialize();
					tempObjectMessage.setHeader(tempByteArray);
					
					if(propertyArray != null) {
						tempObjectMessage.setProperty(propertyArray);
					}
					
					tempByteArray = new byte[ILTextMessage.dataLengthLength];
					ret = readBytes(tempByteArray,tempByteArray.length);
					String dataLengthString = new String(tempByteArray);
					dataLengthString = ILMessage.truncateCString(dataLengthString);				
					
					tempByteArray = readSizedBytes(Integer.parseInt(dataLengthString), DEFAULT_READ_TIMEOUT);
					tempObjectMessage.setData(tempByteArray);
					tempObjectMessage.reset();
					
					linkMessage.setInnerMessage(tempObjectMessage);			
				}
				
				trace.append(null,"Complete message settings.");
												
			}
			
			// Every frame ends with one byte that must be '\n', including header-only frames of
			// other types. Anything else means reader and server have lost step; this is reported
			// with error code "150" and wrapped once more by the catch below.
			tempByteArray = new byte[1];
			
			trace.append("ILSession.readBytes","Try to reading delimeter");
			ret = readBytes(tempByteArray,1);
			trace.succeed();
			
			if ( ret > 0 ) {
				char delimeter = (char)tempByteArray[0];
				if (delimeter != '\n')
					throw new JMSException("Data sync error" + trace, (new Integer(150).toString()));
			}
		} catch (IOException ioe) {
			trace.failure();
			JMSException je = new JMSException(trace.getTraceMessage());
			je.setLinkedException(ioe);
			throw je;
			
		} catch (JMSException je) {
			trace.failure();
			JMSException j = new JMSException(trace.getTraceMessage());
			j.setLinkedException(je);
			throw j;
		}
	}

	/**
	 * Receive message from a server, and make a message by ILinkMessage
	 */
	protected void readILMessage(ILinkMessage linkMessage, long timeout) throws IOException, JMSException {
		// Same frame layout as readManagerILMessage, but only types 2002 and 2000 get a body read,
		// and every read, including property and payload reads, uses the caller's timeout. close()
		// passes 5000 ms here.
		trace = new ILTrace("ILSession.readILMessage(ILinkMessage msg, long timeout)");
		try {
			int ret = 0;
			
			byte[] tempByteArray = new byte[linkMessage.getHeaderLength()];
			
			trace.append("ILSession.readBytes","Try to reading msg header.");
			ret = readBytes(tempByteArray, linkMessage.getHeaderLength(), timeout);
			trace.succeed();
			linkMessage.setHeader(tempByteArray);
			
			trace.append(null,"Message type:[" + linkMessage.getMessageType() + "]");
			
			if (linkMessage.getMessageType() == 2002) {
				trace.append(null,"Message type is REPORT.");
				
				// The report body is the same fixed 215 bytes, read under the caller's timeout.
				int reportMessageLength = 215;
				tempByteArray = new byte[reportMessageLength];
				
				trace.append("ILSession.readBytes","Try to reading report msg body.");
				ret = readBytes(tempByteArray, reportMessageLength, timeout);
				trace.succeed();
				
				ILinkReportMessage reportMessage = new ILinkReportMessage(tempByteArray);
				linkMessage.setInnerMessage(reportMessage);
			
			} else if (linkMessage.getMessageType() == 2000) {
				trace.append(null,"Message type is DATA.");

				// Only type 2000 is parsed as a data frame in this method. For any other type
				// besides 2002, only the header and the one-byte delimiter are read.
				tempByteArray = new byte[ILMessage.getStaticLength()];
			
				trace.append("ILSession.readBytes","Try to reading data msg body.");
				ret = readBytes(tempByteArray, ILMessage.getStaticLength(), timeout);
				trace.succeed();
				
				ILMessage tempMessage = new ILMessage();
				tempMessage.initialize();
				
				tempMessage.setHeader(tempByteArray);

				byte[] propertyLengthArray = new byte[ILMessage.messagePropertyLengthLength];
				
				trace.append("ILSession.readBytes","Try to reading data msg property length.");
				ret = readBytes(propertyLengthArray,propertyLengthArray.length, timeout);
				trace.succeed();
				
				String propertyLengthString = new String(propertyLengthArray,0,ILMessage.messagePropertyLengthLength);

				propertyLengthString = ILMessage.truncateCString(propertyLengthString);

				int propertyLength = 0;
				if (propertyLengthString.length() > 0) {
					propertyLength = Integer.parseInt(propertyLengthString);
				}

				trace.append(null,"Length of property:[" + propertyLength + "]");
				
				byte[] propertyArray = null;
				if(propertyLength != 0) {
					trace.append("ILSession.readBytes","Try to reading data msg property.");
					// Unlike the other readers, property and payload bytes here also honour the
					// caller's timeout instead of the default.
					propertyArray = readSizedBytes(propertyLength, timeout);
					trace.succeed();
				}
				
				trace.append(null,"Inner message type:[" + tempMessage.getMessageType() + "]");

				if ( tempMessage.getMessageType() == 2008) {
					
					trace.append(null,"Inner message type is BASIC.");
					
					if(propertyArray != null) {
						tempMessage.setProperty(propertyArray);
					}
					linkMessage.setInnerMessage(tempMessage);
				
				} else if ( tempMessage.getMessageType() == 2009) {
					
					trace.append(null,"Inner message type is TEXT.");
					
					ILTextMessage tempTextMessage = new ILTextMessage();
					tempTextMessage.initialize();
					tempTextMessage.setHeader(tempByteArray);
					if( propertyArray != null ) {
						tempTextMessage.setProperty(propertyArray);
					}
					
					tempByteArray = new byte[ILTextMessage.dataLengthLength];
					ret = readBytes(tempByteArray,tempByteArray.length, timeout);
					tempTextMessage.setDataLength(tempByteArray);
					tempByteArray = readSizedBytes(tempTextMessage.getDataLength(), timeout);
					tempTextMessage.setText(new String(tempByteArray,0,tempTextMessage.getDataLength()));
					
					linkMessage.setInnerMessage(tempTextMessage);
					
				} else if ( tempMessage.getMessageType() == 2010) {
					
					trace.append(null,"Inner message type is BYTES.");
					
					ILBytesMessage tempBytesMessage = new ILBytesMessage();
					tempBytesMessage.initialize();
					tempBytesMessage.setHeader(tempByteArray);
					
					if( propertyArray != null ) {
						tempBytesMessage.setProperty(propertyArray);
					}
					
					
					tempByteArray = new byte[ILTextMessage.dataLengthLength];
					ret = readBytes(tempByteArray,tempByteArray.length, timeout);
					String dataLengthString = new String(tempByteArray);
					dataLengthString = ILMessage.truncateCString(dataLengthString);				
					
					tempByteArray = readSizedBytes(Integer.parseInt(dataLengthString), timeout);
					tempBytesMessage.setData(tempByteArray);
					tempBytesMessage.reset();
		
					linkMessage.setInnerMessage(tempBytesMessage);
					
				} else if ( tempMessage.getMessageType() == 2014) {
					
					trace.append(null,"Inner message type is BYTES_DATALESS.");
					
					ILBytesMessage tempBytesMessage = new ILBytesMessage();
					tempBytesMessage.initialize();
					tempBytesMessage.setHeader(tempByteArray);
					
					if( propertyArray != null ) {
						tempBytesMessage.setProperty(propertyArray);
					}
					
					tempByteArray = new byte[ILTextMessage.dataLengthLength];
					ret = readBytes(tempByteArray,tempByteArray.length, timeout);
					String dataLengthString = new String(tempByteArray);
					dataLengthString = ILMessage.truncateCString(dataLengthString);				
					
					// As in the other readers, the dataless type consumes only its length field
					// and declares that length on an empty body.
					tempByteArray = new byte[0];
					tempBytesMessage.setData(tempByteArray,Integer.valueOf(dataLengthString).longValue());
					tempBytesMessage.reset();
		
					linkMessage.setInnerMessage(tempBytesMessage);
					
				} else if ( tempMessage.getMessageType() == 2011 ) {
					
					trace.append(null,"Inner message type is STREAM.");
					
					ILStreamMessage tempStreamMessage = new ILStreamMessage();
					tempStreamMessage.initialize();
					tempStreamMessage.setHeader(tempByteArray);
					
					if( propertyArray != null ) {
						tempStreamMessage.setProperty(propertyArray);
					}
					
					tempByteArray = new byte[ILTextMessage.dataLengthLength];
					ret = readBytes(tempByteArray,tempByteArray.length, timeout);
					String dataLengthString = new String(tempByteArray);
					dataLengthString = ILMessage.truncateCString(dataLengthString);				
					
					tempByteArray = readSizedBytes(Integer.parseInt(dataLengthString), timeout);
					tempStreamMessage.setData(tempByteArray);
					tempStreamMessage.reset();
							
					linkMessage.setInnerMessage(tempStreamMessage);
					
				} else if ( tempMessage.getMessageType() == 2012 ) {
					
					trace.append(null,"Inner message type is MAP.");
					
					ILMapMessage tempMapMessage = new ILMapMessage();
					tempMapMessage.initialize();
					tempMapMessage.setHeader(tempByteArray);
					
					if( propertyArray != null ) {
						tempMapMessage.setProperty(propertyArray);
					}
					
					tempByteArray = new byte[ILTextMessage.dataLengthLength];
					ret = readBytes(tempByteArray,tempByteArray.length, timeout);
					String dataLengthString = new String(tempByteArray);
					dataLengthString = ILMessage.truncateCString(dataLengthString);				
					
					tempByteArray = readSizedBytes(Integer.parseInt(dataLengthString), timeout);
					tempMapMessage.setData(tempByteArray);
					tempMapMessage.reset();
		
					linkMessage.setInnerMessage(tempMapMessage);
					
				} else if ( tempMessage.getMessageType() == 2013 ) {
					
					trace.append(null,"Inner message type is OBJECT.");
					
					ILObjectMessage tempObjectMessage = new ILObjectMessage();
					tempObjectMessage.initialize();
					tempObjectMessage.setHeader(tempByteArray);
					
					if( propertyArray != null ) {
						tempObjectMessage.setProperty(propertyArray);
					}
					
					tempByteArray = new byte[ILTextMessage.dataLengthLength];
					ret = readBytes(tempByteArray,tempByteArray.length, timeout);
					String dataLengthString = new String(tempByteArray);
					dataLengthString = ILMessage.truncateCString(dataLengthString);				
					
					tempByteArray = readSizedBytes(Integer.parseInt(dataLengthString), timeout);
					tempObjectMessage.setData(tempByteArray);
					tempObjectMessage.reset();
					
					linkMessage.setInnerMessage(tempObjectMessage);			
				}
			
				trace.append(null,"Complete message settings.");
			}
			
			tempByteArray = new byte[1];
			
			trace.append("ILSession.readBytes","Try to reading delimeter");
			ret = readBytes(tempByteArray,1, timeout);
			trace.succeed();
			
			// The delimiter check matches the other readers: a byte other than '\n' gives error
			// code "150".
			if ( ret > 0 ) {
				char delimeter = (char)tempByteArray[0];
				if (delimeter != '\n')
					throw new JMSException("Data sync error" + trace, (new Integer(150).toString()));
			}
		} catch (IOException ioe) {
			trace.failure();
			JMSException je = new JMSException(trace.getTraceMessage());
			je.setLinkedException(ioe);
			throw je;
			
		} catch (JMSException je) {
			trace.failure();
			JMSException j = new JMSException(trace.getTraceMessage());
			j.setLinkedException(je);
			throw j;
		}
	}
	
	
	/**
	 * Receive message from a server, and make a message by ILinkMessage
	 */
	protected void readILMessage(ILinkMessage linkMessage) throws JMSException {
		// Default-timeout reader used by ping, connect, commit and rollback, with the same layout
		// as the timed overload. Every failure is rethrown as a JMSException, so callers never
		// receive an IOException from it.
		trace = new ILTrace("ILSession.readILMessage(ILinkMessage msg)");
		try {
			int ret = 0;
			
			byte[] tempByteArray = new byte[linkMessage.getHeaderLength()];
			
			trace.append("ILSession.readBytes","Try to reading msg header.");
			ret = readBytes(tempByteArray, linkMessage.getHeaderLength());
			trace.succeed();
			
			trace.append(null,"Message type:[" + linkMessage.getMessageType() + "]");
			
			linkMessage.setHeader(tempByteArray);
			
			if (linkMessage.getMessageType() == 2002) {
				
				trace.append(null,"Message type is REPORT.");
				
				// Report replies, which carry the codes checked by ping, connect, commit and
				// rollback, are parsed into ILinkReportMessage from these 215 bytes.
				int reportMessageLength = 215;
				tempByteArray = new byte[reportMessageLength];
			
				trace.append("ILSession.readBytes","Try to reading report msg body.");
				ret = readBytes(tempByteArray, reportMessageLength);
				trace.succeed();
			
				ILinkReportMessage reportMessage = new ILinkReportMessage(tempByteArray);
				linkMessage.setInnerMessage(reportMessage);
			
			} else if (linkMessage.getMessageType() == 2000) {
				
				trace.append(null,"Message type is DATA.");

				tempByteArray = new byte[ILMessage.getStaticLength()];
			
				trace.append("ILSession.readBytes","Try to reading data msg body.");
				ret = readBytes(tempByteArray, ILMessage.getStaticLength());
				trace.succeed();
				
				ILMessage tempMessage = new ILMessage();
				tempMessage.initialize();
			
				tempMessage.setHeader(tempByteArray);
				
				byte[] propertyLengthArray = new byte[ILMessage.messagePropertyLengthLength];
				
				trace.append("ILSession.readBytes","Try to reading data msg property length.");
				ret = readBytes(propertyLengthArray,propertyLengthArray.length);
				trace.succeed();
				
				String propertyLengthString = new String(propertyLengthArray,0,ILMessage.messagePropertyLengthLength);

				propertyLengthString = ILMessage.truncateCString(propertyLengthString);

				int propertyLength = 0;
				if (propertyLengthString.length() > 0) {
					propertyLength = Integer.parseInt(propertyLengthString);
				}

				trace.append(null,"Length of property:[" + propertyLength + "]");
				
				byte[] propertyArray = null;            
				// A zero property length skips the read, leaving propertyArray null so that no
				// branch below calls setProperty.
				if(propertyLength != 0) {
					trace.append("ILSession.readBytes","Try to reading data msg property.");
					propertyArray = readSizedBytes(propertyLength, DEFAULT_READ_TIMEOUT);
					trace.succeed();
				}
				
				trace.append(null,"Inner message type:[" + tempMessage.getMessageType() + "]");

				if ( tempMessage.getMessageType() == 2008) {
					
					trace.append(null,"Inner message type is BASIC.");
					
					if(propertyArray != null) {
						tempMessage.setProperty(propertyArray);
					}
					linkMessage.setInnerMessage(tempMessage);
				
				} else if ( tempMessage.getMessageType() == 2009) {
					
					trace.append(null,"Inner message type is TEXT.");
					
					ILTextMessage tempTextMessage = new ILTextMessage();
					tempTextMessage.initialize();
					tempTextMessage.setHeader(tempByteArray);
					if( propertyArray != null ) {
						tempTextMessage.setProperty(propertyArray);
					}
					
					tempByteArray = new byte[ILTextMessage.dataLengthLength];
					ret = readBytes(tempByteArray,tempByteArray.length);
					tempTextMessage.setDataLength(tempByteArray);
					tempByteArray = readSizedBytes(tempTextMessage.getDataLength(), DEFAULT_READ_TIMEOUT);
					tempTextMessage.setText(new String(tempByteArray,0,tempTextMessage.getDataLength()));
					
					linkMessage.setInnerMessage(tempTextMessage);
					
				} else if ( tempMessage.getMessageType() == 2010) {
					
					trace.append(null,"Inner message type is BYTES.");
					
					ILBytesMessage tempBytesMessage = new ILBytesMessage();
					tempBytesMessage.initialize();
					tempBytesMessage.setHeader(tempByteArray);
					
					if( propertyArray != null ) {
						tempBytesMessage.setProperty(propertyArray);
					}
					
					tempByteArray = new byte[ILTextMessage.dataLengthLength];
					ret = readBytes(tempByteArray,tempByteArray.length);
					String dataLengthString = new String(tempByteArray);
					dataLengthString = ILMessage.truncateCString(dataLengthString);				
					
					tempByteArray = readSizedBytes(Integer.parseInt(dataLengthString), DEFAULT_READ_TIMEOUT);
					tempBytesMessage.setData(tempByteArray);
					tempBytesMessage.reset();
		
					linkMessage.setInnerMessage(tempBytesMessage);
					
				} else if ( tempMessage.getMessageType() == 2014) {
					
					trace.append(null,"Inner message type is BYTES_DATALESS.");
					
					ILBytesMessage tempBytesMessage = new ILBytesMessage();
					tempBytesMessage.initialize();
					tempBytesMessage.setHeader(tempByteArray);

					if( propertyArray != null ) {
						tempBytesMessage.setProperty(propertyArray);
					}
					
					tempByteArray = new byte[ILTextMessage.dataLengthLength];
					ret = readBytes(tempByteArray,tempByteArray.length);
					String dataLengthString = new String(tempByteArray);
					dataLengthString = ILMessage.truncateCString(dataLengthString);				
					
					tempByteArray = new byte[0];
					// The announced length is stored as a long next to an empty array; no payload
					// bytes are taken from the channel.
					tempBytesMessage.setData(tempByteArray,Integer.valueOf(dataLengthString).longValue());
					tempBytesMessage.reset();
		
					linkMessage.setInnerMessage(tempBytesMessage);
					
				} else if ( tempMessage.getMessageType() == 2011 ) {
					
					trace.append(null,"Inner message type is STREAM.");
					
					ILStreamMessage tempStreamMessage = new ILStreamMessage();
					tempStreamMessage.initialize();
					tempStreamMessage.setHeader(tempByteArray);
					
					if( propertyArray != null ) {
						tempStreamMessage.setProperty(propertyArray);
					}
					
					tempByteArray = new byte[ILTextMessage.dataLengthLength];
					ret = readBytes(tempByteArray,tempByteArray.length);
					String dataLengthString = new String(tempByteArray);
					dataLengthString = ILMessage.truncateCString(dataLengthString);				
					
					tempByteArray = readSizedBytes(Integer.parseInt(dataLengthString), DEFAULT_READ_TIMEOUT);
					tempStreamMessage.setData(tempByteArray);
					tempStreamMessage.reset();
							
					linkMessage.setInnerMessage(tempStreamMessage);
					
				} else if ( tempMessage.getMessageType() == 2012 ) {
					
					trace.append(null,"Inner message type is MAP.");
					
					ILMapMessage tempMapMessage = new ILMapMessage();
					tempMapMessage.initialize();
					tempMapMessage.setHeader(tempByteArray);
					
					if( propertyArray != null ) {
						tempMapMessage.setProperty(propertyArray);
					}
					
					tempByteArray = new byte[ILTextMessage.dataLengthLength];
					ret = readBytes(tempByteArray,tempByteArray.length);
					String dataLengthString = new String(tempByteArray);
					dataLengthString = ILMessage.truncateCString(dataLengthString);				
					
					tempByteArray = readSizedBytes(Integer.parseInt(dataLengthString), DEFAULT_READ_TIMEOUT);
					tempMapMessage.setData(tempByteArray);
					tempMapMessage.reset();
		
					linkMessage.setInnerMessage(tempMapMessage);
					
				} else if ( tempMessage.getMessageType() == 2013 ) {
					
					trace.append(null,"Inner message type is OBJECT.");
					
					ILObjectMessage tempObjectMessage = new ILObjectMessage();
					tempObjectMessage.initialize();
					tempObjectMessage.setHeader(tempByteArray);

					if( propertyArray != null ) {
						tempObjectMessage.setProperty(propertyArray);
					}
					
					tempByteArray = new byte[ILTextMessage.dataLengthLength];
					ret = readBytes(tempByteArray,tempByteArray.length);
					String dataLengthString = new String(tempByteArray);
					dataLengthString = ILMessage.truncateCString(dataLengthString);				
					
					tempByteArray = readSizedBytes(Integer.parseInt(dataLengthString), DEFAULT_READ_TIMEOUT);
					tempObjectMessage.setData(tempByteArray);
					tempObjectMessage.reset();

					linkMessage.setInnerMessage(tempObjectMessage);			
				}
				
				trace.append(null,"Complete message settings.");
			}
			
			tempByteArray = new byte[1];

			trace.append("ILSession.readBytes","Try to reading delimeter");
			// The delimiter read uses the default timeout like every other read in this method.
			ret = readBytes(tempByteArray,1);
			trace.succeed();
			
			if ( ret > 0 ) {
				char delimeter = (char)tempByteArray[0];
				if (delimeter != '\n')
					throw new JMSException("Data sync error" + trace, (new Integer(150).toString()));
			}

		} catch (IOException ioe) {
			trace.failure();
			JMSException je = new JMSException(trace.getTraceMessage());
			je.setLinkedException(ioe);
			throw je;
			
		} catch (JMSException je) {
			trace.failure();
			JMSException j = new JMSException(trace.getTraceMessage());
			j.setLinkedException(je);
			throw j;
		}
	}
	
	
	/**
	 * Each ID is the MOCOMSYSMI5 prefix followed by the text of a new random-based UUID from the
	 * shared generator instance.
	 */
	protected String constructMessageID() {
		// It`s unique id
		return new StringBuffer().append(MOCOMSYSMI5).append(UUIDGenerator.getInstance().generateRandomBasedUUID().toString()).toString();
	}

	
	/**
	 * Fills the first length bytes of byteArray and returns the number read, which equals length
	 * whenever the method returns normally. The timeout is an idle limit, reset whenever a read
	 * makes progress; with the default 300000 ms, a frame whose bytes arrive once a minute never
	 * times out.
	 */
	private int readBytes(byte[] byteArray,int length, long timeout) throws IOException {
		
		int totalBytesReceived = 0;
		int tempRet = 0;
		long start = System.currentTimeMillis();
		
		try {
			
			ByteBuffer bb = null;
			bb = ByteBuffer.wrap(byteArray, 0, length);
			rs.selectNow();
			
			for (; bb.hasRemaining(); ) {
				// As in sendBytes, the selected-key set is not cleared, so after the first
				// readiness the loop reads directly and handles a zero-byte read by waiting on the
				// selector.
				if ( !rs.selectedKeys().isEmpty() && rsk.isReadable() ) {
					tempRet = sc.read(bb);
					if (tempRet > 0) {
						totalBytesReceived += tempRet;
						start = System.currentTimeMillis();
						continue;
					} else if (tempRet == 0) {
						long waiting = timeout - (System.currentTimeMillis() - start);
						if ( waiting > 0 ) {
							tempRet = rs.select(waiting);
							if ( Thread.currentThread().isInterrupted() ) {
								throw new InterruptedIOException("INTERRUPTED: Interrupted while waiting to read from socket channel.");
							} 
							if ( tempRet >= 0 ) {
								continue;
							}
							throw new IOException("SELECT_FAILURE: Reading from failure of socket select. selecting result=[" + tempRet + "]");
						}
						throw new IOException("TIMED_OUT: Reading from selection timed out. remain time=[" + waiting + "]");
					} else {
						// A negative read means the peer closed its end of the stream; it is
						// reported as READ_FAILURE.
						throw new IOException("READ_FAILURE: Reading from broken pipe. reading result=[" + tempRet + "]");
					}
				} else {
					// When there is no read readiness yet, the loop waits on the read selector for
					// the rest of the timeout and throws TIMED_OUT once none is left. An interrupt
					// seen after select becomes InterruptedIOException.
					long waiting = timeout - (System.currentTimeMillis() - start);
					if ( waiting <= 0 ) {								
						throw new IOException("TIMED_OUT: Reading from selection timed out.");
					}
					tempRet = rs.select(waiting);
					if ( Thread.currentThread().isInterrupted() ) {
						throw new InterruptedIOException("INTERRUPTED: Interrupted while waiting to read from socket channel.");
					} 
					if ( tempRet < 0 ) {
						throw new IOException("SELECT_FAILURE: Reading from failure of socket select. selecting result=[" + tempRet + "]");
					}
					continue;
				}
			}
		} catch (IOException ie) {
			// Both catch blocks rethrow the exception unchanged and add nothing to the failure.
			throw ie;
		} catch (Throwable e) {
			throw e;
			
		}
		return totalBytesReceived;
	}
	
	private int readBytes(byte[] byteArray,int length) throws IOException {
		// Default-timeout variant used by readManagerILMessage and the untimed readILMessage.
		return readBytes(byteArray, length, DEFAULT_READ_TIMEOUT);
	}
	
	/**
	 * Read a block whose length is announced by the peer; the buffer grows
	 * with the bytes actually received rather than with the announced length.
	 */
	private byte[] readSizedBytes(int length, long timeout) throws IOException {
		// A length of 20000 gives an 8192-byte chunk that is read three times, as 8192 + 8192 +
		// 3616 bytes, each appended to the output stream. Memory therefore grows only as data
		// arrives, and a length of 0 returns an empty array without reading.
		if ( length < 0 ) {
			throw new IOException("INVALID_LENGTH: Received data length is negative. length=[" + length + "]");
		}
		byte[] chunk = new byte[Math.min(length, 8192)];
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
		int remaining = length;
		while ( remaining > 0 ) {
			int size = Math.min(remaining, chunk.length);
			readBytes(chunk, size, timeout);
			out.write(chunk, 0, size);
			remaining -= size;
		}
		return out.toByteArray();
	}
	
	
	public void event(int events) {
		// Only EVT_CONNECTION_IS_BROKEN is acted on. It becomes a JMSException with code "146"
		// handed to the parent connection's exception handler, if a parent is still set; close()
		// clears the parent, so events after closing are dropped.
		if ( events == EVT_CONNECTION_IS_BROKEN ) {
			JMSException je = new JMSException("EVT_CONNECTION_IS_BROKEN. Socket connection is broken. Session : " + this.toString(), (new Integer(146).toString()));
			if ( mParentConnection != null ) {
				mParentConnection.giveExceptionToHandler(je);
			}
		}
	}

	
	
	///////////////////////////////////////////////////////////////////////////////////
	//	javax.jms.QueueSession interface
	///////////////////////////////////////////////////////////////////////////////////
	public QueueReceiver createReceiver(Queue destination) throws JMSException {
		// The QueueSession methods reuse the same consumer and producer classes as createConsumer
		// and createProducer, so both APIs behave alike.
		return new ILMessageConsumer(this, destination);
	}

	
	public QueueReceiver createReceiver(Queue destination, String messageSelector) throws JMSException  {
		return new ILMessageConsumer(this, destination, messageSelector);
	}

	
	public QueueSender createSender(Queue queue) throws JMSException {
		return new ILMessageProducer(this, queue);
	}
	
	
	
	///////////////////////////////////////////////////////////////////////////////////
	//	Local Variabls
	///////////////////////////////////////////////////////////////////////////////////

	// Channel for NIO support
	private SocketChannel sc = null;
	/**
	 * The write and read selectors each hold one key for sc: wsk for OP_WRITE and rsk for OP_READ.
	 * All four are created in connect() and nulled by internalSocketClose() together with sc.
	 */
	private Selector ws = null;
	private Selector rs = null;
	private SelectionKey wsk = null;
	private SelectionKey rsk = null;
	
	/**
	 * Server address and port, used only by connect().
	 */
	protected String	ipAddress 	= "";
	protected int 	port 		= 0;
	
	// Standard JMS details
	protected boolean transacted 		= false;
	/**
	 * Stored as given; getAcknowledgeMode hides it when transacted is true.
	 */
	protected int		acknowledgeMode = 0;
	
	
	// Receiver list
	protected LinkedList mListenerConsumerList = new LinkedList();

	
	// Notedown the states
	protected int state	= CLOSED;
	
	
	// used to allocate IDs to producers/consumers
    protected int sessionId	= -1;
	
	
	// The object that created this session. Used for tidy cleanup
    protected ILConnection mParentConnection = null;
    
	
	
	// used to maintain a list of browsers created by this session
    protected LinkedList mBrowserList = new LinkedList();

    // used to handle asynchronous receive
    protected ILListenerHandlerThread mListenerHandlerThread = null;

    // pings the server and reports a broken connection to the exception listener
    protected ILSessionConnectionCheckerThread mConnectionCheckerThread = null;

	// List of queues
    private LinkedList queueList = null;

	// Lock Object
    private Object mQueueListLock = null;

	// Queue list cached or not
	protected boolean QUEUE_LIST_CACHED = false;

	/**
	 * Trace of the current operation. Each traced method replaces it on entry, and its text
	 * becomes the message of the exceptions that method wraps.
	 */
	private ILTrace trace = null;
      
    // Initialize the UUID generator used for generating unique message IDs
    static {
    	// The first UUID is generated when the class loads rather than on the first
    	// constructMessageID call.
    	UUIDGenerator.getInstance().generateRandomBasedUUID();
    }
    
}
