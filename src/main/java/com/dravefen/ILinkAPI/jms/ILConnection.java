/*
 * Keeps the host, port and credentials handed over by the factory, and creates ILSession objects
 * that share this connection. Each session connects as soon as it is created and is added to
 * sessionList only after that connect succeeds. The mIsStarted flag and that list are the shared
 * state: start() sets the flag and starts every listed session, stop() clears it and waits until
 * each session reports it has stopped, and close() closes the sessions from last to first. The
 * other Connection and QueueConnection entry points either return stored values or throw
 * UnsupportedOperationException.
 */
package com.dravefen.ILinkAPI.jms;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.jms.Connection;
import javax.jms.ConnectionConsumer;
import javax.jms.ConnectionMetaData;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.ServerSessionPool;
import javax.jms.Session;
import javax.jms.Topic;

public class ILConnection implements Connection, QueueConnection {
    protected static final int    CLOSED                 = 0;
    protected static final int    STARTED                = 1;
    protected static final int    STOPEED                = 2;


    //////////////////////////////////////////////////////////////////////////////
    // Field Variables
    //////////////////////////////////////////////////////////////////////////////
    
	// JMSConnectionFactory
	protected String	 ipAddress 	 = "";
	/**
	 * Of these settings, only ipAddress and port are passed on to each ILSession in the code shown
	 * here.
	 */
	protected int		 port 		 = 0;
	protected String 	 userName	 = "";
	protected String 	 passwd 	 = "";
	
	// Connection
	protected boolean			mIsStarted		    = false;
	
	/**
	 * When this is null, giveExceptionToHandler drops the exception without reporting it anywhere.
	 */
	protected ExceptionListener	mExceptionListener  = null; 
		
	protected String	clientID		= "";

	// Handed to each session: its createQueue checks the cached queue list
	protected boolean	queueListCached	= false;
	
	// Connection Have Session List
	protected Object    sessionListLock     = new Object(); // Lock guarding the session list
	/**
	 * The list is synchronized, but the loops in start, stop and close read size() and then
	 * get(i), so they take sessionListLock too; holding it keeps adds and removes from shifting
	 * indexes between those calls.
	 */
	protected List 	sessionList							  = Collections.synchronizedList(new LinkedList()); 
	
    protected ILConnection(String ipAddress, int port) 	{
        this( ipAddress , port, "" , ""); 
		/* Connection without user credentials */
    }
	
	//////////////////////////////////////////////////////////////////////////////
    // Constructor & Destroy
    //////////////////////////////////////////////////////////////////////////////
    protected ILConnection(String ipAddress, int port, 
							String userName, String passwd) {
		this.ipAddress = ipAddress;
		this.port      = port;
		this.userName  = userName; 
		this.passwd    = passwd;
    }	
	
    /**
     * This reports the started flag only and does not probe any network link, so a connection that
     * has not been started returns false.
     */
    public boolean isConnected() {		
        return this.isStarted();
	}

    protected boolean isStarted() { 
		return mIsStarted;
	}

	//////////////////////////////////////////////////////////////////////////////
    // Internal helpers
    //////////////////////////////////////////////////////////////////////////////
	protected void giveExceptionToHandler(JMSException e){
		if(mExceptionListener != null)
			mExceptionListener.onException( e );
	}

	/**
	 * This takes the same lock as the loops that walk the list. The lock is reentrant, so a
	 * session that removes itself while close() holds the lock on the same thread does not block.
	 */
	protected void removeSessionFromList(Object session){
		synchronized(this.sessionListLock){
			sessionList.remove(session);
		}		
	}

    /**
     * Creates a Session object.
     */
    public Session createSession(boolean transacted, int acknowledgeMode) throws JMSException{
		// The acknowledge mode is checked only when the session is not transacted. For example,
		// createSession(false, 0) throws because 0 is none of the three JMS modes, while
		// createSession(true, 0) is accepted.
		if( transacted == false && acknowledgeMode != Session.AUTO_ACKNOWLEDGE &&
			acknowledgeMode != Session.CLIENT_ACKNOWLEDGE && 
			acknowledgeMode != Session.DUPS_OK_ACKNOWLEDGE ){
			throw new JMSException("Please check the acknowledgeMode field value.", new Integer(152).toString()); 
		}
	
		// The session connects before it is listed, so a failed connect never leaves an entry
		// behind. connect() starts the session, which delivers while the connection is started.
		ILSession newILSession = new ILSession(this, ipAddress, port, transacted, acknowledgeMode );
		// The flag is copied before connect(), so it is already set when the session is first
		// used.
		newILSession.QUEUE_LIST_CACHED = queueListCached;
		try{
			newILSession.connect();
		}catch(Exception e){
			// Any failure, checked or not, is wrapped here; the cause's message is appended and
			// the original is kept as the linked exception.
			JMSException jmse = new JMSException("Cannot create the session: " + e.getMessage(), new Integer(153).toString()); 
			jmse.setLinkedException(e);
			throw jmse;
		}
			
		synchronized(sessionListLock){
			sessionList.add(newILSession);
		}
		return newILSession;
	}
	
	/*
	 * return clientId.
	 */
	public String getClientID() throws JMSException{
		return clientID;	
	}

	/*
	 * set clientId.
	 */
	public void setClientID(String clientID) throws JMSException {
		this.clientID = clientID;
	}


	public ConnectionMetaData getMetaData() throws JMSException {
		return new ILConnectionMetaData();
	}

	/**
	 * The listener's getter and setter lock on the connection object itself, not on
	 * sessionListLock.
	 */
	public synchronized ExceptionListener getExceptionListener() throws JMSException {
		return mExceptionListener;
	}

	public synchronized void setExceptionListener(ExceptionListener listener) throws JMSException {
		mExceptionListener = listener;
	}

	/**
	 * Only the change from stopped to started does anything, and a second call while started is a
	 * no-op. The flag is set before the sessions are started.
	 */
	public void start() throws JMSException{
		if(mIsStarted == false){
			mIsStarted = true;
			int i, sessionCount = 0;
			ILSession currentSession = null;
			synchronized(sessionListLock){
				sessionCount = sessionList.size();
				for( i = 0; i < sessionCount; i++ ){
					currentSession = (ILSession) sessionList.get(i);
					currentSession.start();					
				}
			}
		} 
	}

	public void stop() throws JMSException{
		if(mIsStarted == true){
			int i = 0, sessionCount = 0;
			ILSession currentSession = null;
			// The flag is cleared before polling, so isStarted() returns false while sessions are
			// still winding down.
			mIsStarted = false;			
			boolean success = true;

			// Poll until every session reports it has stopped
			while(true){
				success = true;
				synchronized(sessionListLock){
					sessionCount = sessionList.size();
					for( i = sessionCount - 1; i >= 0; i-- ){
						currentSession = (ILSession) sessionList.get(i);				
						if ( currentSession.isStopped() == false ){
							success = false;
							break;						
						}
					}
				}
				try{
					Thread.sleep(300);
				}catch(InterruptedException ie){}	
				
				if(success == true){
					break;
				}

			}
		}
	}

	/**
	 * The sessions are closed whether or not the connection was started. This method does not
	 * clear the list itself.
	 */
	public void close() throws JMSException {
		synchronized(sessionListLock){
			int		  sessionCount = sessionList.size();
			// Walking from the end keeps the lower indexes valid if a session removes itself
			// during close(). Failures are ignored so the remaining sessions still get closed.
			mIsStarted = false;
			for( int i = sessionCount - 1; i >= 0; i-- ){
				try{
					ILSession currentSession = (ILSession) sessionList.get(i);
					currentSession.close();
				}catch(JMSException ecall){}
			}
		}
	}
	
	/////////////////////////////////////////////////////////////////////////////////////
	//	Methods implemented only in other interface types. Return or Exception
	/////////////////////////////////////////////////////////////////////////////////////	
	public ConnectionConsumer createConnectionConsumer(Destination destination, 
	    String messageSelector, ServerSessionPool sessionPool, 
	    int maxMessages) throws JMSException{
		// These throw an unchecked exception rather than a JMSException, so callers that catch
		// only JMSException will not catch them.
		throw new UnsupportedOperationException();	
	}

	public ConnectionConsumer createDurableConnectionConsumer(Topic topic, 
			String subscriptionName, String messageSelector, 
			ServerSessionPool sessionPool, int maxMessages)
				throws JMSException{
		throw new UnsupportedOperationException();	
	}
	
    
	/**
	 * This follows createSession step for step: the same acknowledge-mode check, connect before
	 * listing, and a wrapped failure. Only the error message text differs.
	 */
	public QueueSession createQueueSession(boolean transacted, int acknowledgeMode) throws JMSException{
		if( transacted == false && acknowledgeMode != Session.AUTO_ACKNOWLEDGE &&
		acknowledgeMode != Session.CLIENT_ACKNOWLEDGE && 
		acknowledgeMode != Session.DUPS_OK_ACKNOWLEDGE ){
			throw new JMSException("Please check the acknowledgeMode field value.", new Integer(152).toString()); 
		}
	
		ILSession newILQueueSession = new ILSession(this, ipAddress, port,  transacted, acknowledgeMode);
		newILQueueSession.QUEUE_LIST_CACHED = queueListCached;
	
		try{
			newILQueueSession.connect();
		}catch(Exception e){
			JMSException jmse = new JMSException("Cannot create the session. cause:" + e.getMessage(), new Integer(153).toString()); 
			jmse.setLinkedException(e);
			throw jmse;
		}
			
		synchronized(sessionListLock){
			sessionList.add(newILQueueSession);
		}
		return newILQueueSession;
	}
	
	public ConnectionConsumer createConnectionConsumer(Queue queue, String messageSelector, 
	                                    ServerSessionPool sessionPool, int maxMessages) throws JMSException{
		throw new UnsupportedOperationException();	
	}
		
} // End of ILConnection class
