/*
 * Keeps one TCP socket to a queue manager and offers each administrative operation as a blocking
 * request and reply over it. Each network operation locks the object, clears the last error and
 * checks for a live connection. It then wraps a numbered request in an ILinkMessage and writes it
 * with sendILMessage. Except in stopManager, it reads the reply back into the same message object
 * with readILMessage, which replaces that object's header and contents. Type 2002 replies carry a
 * report code that is compared with the one expected for that operation, and type 2003 replies
 * carry a byte body parsed into property objects or lists. connect must succeed first; any failing
 * report, unexpected reply type or exception closes the socket, so the caller must connect again
 * and can read the reason from the last error code and message.
 */
package com.dravefen.ILinkAPI.manager;

import com.dravefen.ILinkAPI.jms.ILBytesMessage;
import com.dravefen.ILinkAPI.jms.ILMapMessage;
import com.dravefen.ILinkAPI.jms.ILMessage;
import com.dravefen.ILinkAPI.jms.ILObjectMessage;
import com.dravefen.ILinkAPI.jms.ILStreamMessage;
import com.dravefen.ILinkAPI.jms.ILTextMessage;
import com.dravefen.ILinkAPI.jms.ILinkMessage;
import com.dravefen.ILinkAPI.jms.ILinkReportMessage;
import com.dravefen.ILinkAPI.jms.ILinkRequestMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.LinkedList;

/*
 *  Connection Class
 */
public class QMgrConnection{
    /**
     * Host name or address and port are set only by the constructor and read only by connect,
     * which opens a new socket to them on each call.
     */
    private String mIpAddress;
    /**
     * Manager name sent as the first request argument by disconnect and getProperty; no request
     * here changes it.
     */
    private String mQMgrName;
    private int mPortNumber; 
    /**
     * Null whenever no connection is open: close sets it back to null, so isConnected reports
     * false after any close.
     */
    private Socket mSocket;
    /**
     * Both streams are taken from the socket in connect; every send and read in the class goes
     * through them, and close leaves them set.
     */
    private InputStream mInStream;
    private OutputStream mOutStream;
    /**
     * Becomes true only when the connect handshake gets report 4000. Both it and a non-null socket
     * are needed for isConnected to return true.
     */
    private boolean mConnected;
    
    /**
     * Held only for callers through setClientName and getClientName; no request built in this
     * class reads it.
     */
    private String mClientName;
    
    /**
     * Cleared at the start of each network operation. It is then set either locally to 4001 with a
     * fixed text, or from a failing report's first argument (parsed as an int) and second
     * argument.
     */
    private int mLastErrorCode = 0;
    private String mLastErrorMessage = "";
    
    /**
     * Only stores the settings and marks the object as not connected; no socket is opened until
     * connect is called.
     */
    public QMgrConnection(String ipAddress, int port, String QMgrName)
    {
    	mLastErrorCode = 0;
        mLastErrorMessage = "";
             
    	// Initialize class 
        mIpAddress = ipAddress;
        mPortNumber = port;
        
        mQMgrName = QMgrName;
        
        mSocket = null;
        mOutStream = null;
        mInStream = null;
        mConnected = false;
        
        
        mClientName = "" ;
    }
    
    /**
     * Tears down the socket and marks the object as disconnected; callers reach this after every
     * failure, so the next operation finds isConnected false and must connect again.
     */
    private void close() throws Exception{
    	
    	
		if(mSocket != null){
	    	// Linger off means the socket close returns at once instead of blocking while unsent
	    	// data drains, so error paths holding the lock do not stall on a dead peer.
	    	mSocket.setSoLinger(false, 0);
	    	mSocket.close();
	    	// Nulling the reference is what isConnected checks first, so this alone makes the
	    	// object report as disconnected.
	    	mSocket = null;
		}
		
		mConnected = false;
    }
    
    /**
	 * 
	 * @return 0:success -1:failure
	 * @throws Exception
	 */
	public int stopManager() throws Exception
	{
		// Every network operation locks the same object, so one request and its reply finish
		// before another thread can write to the shared streams; the lock is reentrant, so the
		// nested isConnected and readBytes locks do not block.
		synchronized(this)
		{
			clearLastError();
			
			// The not-connected check only records error 4001 and returns -1; it does not touch
			// the socket.
			if(!this.isConnected())
			{
				mLastErrorCode = 4001;
				mLastErrorMessage = "Not connected to the manager.";
				
				return -1;
			}
			
			try
			{
				// Request code 3002 with three empty arguments.
				ILinkRequestMessage requestMessage = new ILinkRequestMessage(3002, "", "", "");
			
				ILinkMessage message = new ILinkMessage(2001);
				message.setInnerMessage(requestMessage);
				
				// No reply is read: the socket is closed right after the request is written, and 0
				// means only that the write succeeded.
				sendILMessage(message);
				close();
				
				return 0;
			}
			catch(Exception e)
			{
				// Any write failure still closes the socket before the exception reaches the
				// caller.
				mConnected = false;
				close();
				
				throw e;
			}
		}
	}
	
	/**
	 * 
	 * @return 0:success -1:failure
	 * @throws Exception
	 */
	public int commit() throws Exception
	{
		synchronized(this)
		{
			clearLastError();
			
			if(!this.isConnected())
			{
				mLastErrorCode = 4001;
				mLastErrorMessage = "Not connected to the manager.";
				
				return -1;
			}
			
			try
			{
				ILinkRequestMessage requestMessage = null;
			
				requestMessage = new ILinkRequestMessage(3008, "", "", "");
			
				ILinkMessage message = new ILinkMessage(2001);
				message.setInnerMessage(requestMessage);
				
				sendILMessage(message);
				
				// The reply is cast straight to a report without checking its type, so a
				// non-report reply raises ClassCastException. The catch below turns that into a
				// closed connection and a rethrow.
				readILMessage(message);
				ILinkReportMessage reportMessage = (ILinkReportMessage)message.getContents();
				// Report 4005 is the only success; the connection stays open.
				if(reportMessage.getReportCode() == 4005)
					return 0;
				
				// For a failing report the server's first argument must be a decimal number;
				// otherwise parseInt throws NumberFormatException, which the catch handles by
				// closing and rethrowing.
				mLastErrorCode = Integer.parseInt(reportMessage.getArgument1());
				mLastErrorMessage = reportMessage.getArgument2();
				
				mConnected = false;
				close();
				
				return -1;
			}
			catch(Exception e)
			{
				mConnected = false;
				close();
				
				throw e;
			}
		}
	}
	
	/**
	 * A timeout of 0 makes socket reads wait without limit, so with this overload any later reply
	 * read blocks until data arrives or the peer closes.
	 */
	public int connect() throws Exception
	{
		return connect(0);
	}
	
	/**
	 * 
	 * @param soTimeout
	 * @return 0:success -1:failure
	 * @throws Exception
	 */
	public int connect(int soTimeout) throws Exception
	{
		synchronized(this)
		{
			clearLastError();
			
			// Reconnecting an open connection is refused with error 4001 rather than replacing the
			// socket.
			if(isConnected())
			{
				mLastErrorCode = 4001;
				mLastErrorMessage = "Already connected to the manager.";
				
				return -1;
			}
			
			// Stays -1 and is only returned when the handshake report carries a code other than
			// 4000 or 4001.
			int ret = -1;
			try 
	        {
				// The Socket constructor resolves the host and completes the TCP connect before
				// returning, blocking the caller meanwhile; soTimeout does not limit this step.
				mSocket = new Socket(mIpAddress, mPortNumber);
				
				// soTimeout limits each later read. For example 5000 makes a read give up after
				// five seconds with SocketTimeoutException, an IOException that reaches callers
				// through readILMessage.
				mSocket.setSoTimeout(soTimeout);
				// Disabling Nagle's algorithm sends the separately flushed header and body at once
				// instead of holding small writes back.
				mSocket.setTcpNoDelay(true);
				
				mOutStream = mSocket.getOutputStream();
				mInStream = mSocket.getInputStream();
				
	        }
	        catch (UnknownHostException e)
	        {
	        	mLastErrorCode = 4001;
				mLastErrorMessage = "Unknown host address.";
				
				mConnected = false;
				
				return -1;
	        } 
	        catch (IOException e)
	        {
	        	mLastErrorCode = 4001;
				mLastErrorMessage = "Cannot get I/O for the connection.";
				
				mConnected = false;
				
				return -1;
	        }
	        
	        // Request code 3003 is written directly through sendILMessage because isConnected is
	        // still false at this point and a normal operation would refuse to run.
	        ILinkRequestMessage requestMessage = new ILinkRequestMessage(3003, "", "", "");
	        
			ILinkMessage message = new ILinkMessage(2001);
			message.setInnerMessage(requestMessage);
			
			try
			{
				sendILMessage(message);
				
				readILMessage(message);
			}
			catch(Exception e)
			{
				// An I/O failure during the handshake closes the new socket and propagates the
				// exception instead of returning -1, so callers must handle both outcomes.
				close();
				
				throw e;
			}
			
			// The handshake reply must be a report (type 2002); any other type ends with error
			// 4001 and a closed socket.
			if(message.getMessageType() != 2002)
			{
				mLastErrorCode = 4001;
				mLastErrorMessage = "Cannot connect to the manager.";
				
				mConnected = false;
				close();
				
				return -1;
			}
			
			ILinkReportMessage reportMessage = (ILinkReportMessage)message.getContents();
			
			// Report 4000 is the only path that sets mConnected, so from here on isConnected
			// returns true and the other operations are allowed.
			if(reportMessage.getReportCode() == 4000)
			{
				mConnected = true;
				
				return 0;
			}
			else if(reportMessage.getReportCode() == 4001)
			{
			    mLastErrorCode = Integer.parseInt(reportMessage.getArgument1());
				mLastErrorMessage = reportMessage.getArgument2();
				
				mConnected = false;
				close();
				
				return -1;
			}
			
			// Any other report code closes the socket and returns -1 with the last error still
			// cleared, so getLastErrorCode returns 0 for this case.
			close();
			return ret;
		}
		
		
	}
	
	/**
	 * 
	 * @return 0:success -1:failure
	 * @throws Exception
	 */
	public int disconnect() throws Exception
	{
		synchronized(this)
		{
			clearLastError();
			
			if(!this.isConnected())
			{
				mLastErrorCode = 4001;
				mLastErrorMessage = "Not connected to the manager.";
				
				return -1;
			}
			
			
			try 
			{
				// Request code 3004 names the manager given to the constructor.
				ILinkRequestMessage requestMessage = new ILinkRequestMessage(3004, mQMgrName, "", "");
				
				ILinkMessage message = new ILinkMessage(2001);
				message.setInnerMessage(requestMessage);
				
				sendILMessage(message);
				
				readILMessage(message);
				
				// Every outcome of disconnect closes the socket; only report 4004 returns 0, and
				// anything else returns -1 or rethrows.
				if(message.getMessageType() == 2002)
				{
					ILinkReportMessage reportMessage = (ILinkReportMessage)message.getContents();
					
					if(reportMessage.getReportCode() == 4004)
					{
						mConnected = false;
						close();
						return 0;
					}
					else
					{
						mLastErrorCode = Integer.parseInt(reportMessage.getArgument1());
						mLastErrorMessage = reportMessage.getArgument2();
						
						mConnected = false;
						close();
						
						return -1;
					}
				}
				else
				{
					mConnected = false;
					close();
					
					return -1;
				}
			}
	        catch (Exception e) 
			{
	        	mConnected = false;
	        	close();
	        	
	            throw e;
			}
		}
	}
	
	/**
	 * 
	 * @return true:connected false:not connected
	 */
	public boolean isConnected()
	{
		// Both the object flag and a live socket reference are needed; close clears both, connect
		// sets the flag last.
		synchronized(this)
		{
			if(mSocket == null)
				return false;
	
			return mConnected;
		}
	}
	
	/**
	 * 
	 * @return number of log files
	 * @throws Exception
	 */ 
	public int getNumberOfLogs() throws Exception
	{
		synchronized(this)
		{
			clearLastError();
			
			
			try
			{
				// The check sits inside the try here, but it throws nothing, so a not-connected
				// call returns -1 without closing anything.
				if(!isConnected())
				{
					mLastErrorCode = 4001;
					mLastErrorMessage = "Not connected to the manager.";
					
					return -1;
				}
				
				ILinkMessage mimqMessage = new ILinkMessage(2001);			
				
				// Request code 3046 with no arguments.
				ILinkRequestMessage requestMessage = new ILinkRequestMessage(3046, "", "", "");
	
				mimqMessage.setInnerMessage(requestMessage);
				
				sendILMessage(mimqMessage);
				
				readILMessage(mimqMessage);
				
				if(mimqMessage.getMessageType() == 2002)
				{
					ILinkReportMessage reportMessage = (ILinkReportMessage)mimqMessage.getContents();
					
					// On report 4049 the first argument is passed through truncateCString and
					// parsed as the count; if it isn't numeric, NumberFormatException goes to the
					// catch.
					if(reportMessage.getReportCode() == 4049)
						return Integer.parseInt(ILinkMessage.truncateCString(reportMessage.getArgument1()));
					
					// Any other report is a failure: the server's error is recorded and the
					// connection closed.
					mLastErrorCode = Integer.parseInt(reportMessage.getArgument1());
					mLastErrorMessage = reportMessage.getArgument2();
					
					mConnected = false;
					close();
					
					return -1;
				}
				else
				{	
					// Reply types other than a report leave the last error at 0 but still close
					// the connection.
					mConnected = false;
					close();
					
					return -1;
				}
			}
			catch(Exception e)
			{
				mConnected = false;
				close();
				
				throw e;
			}
		}
	}
	
	/**
	 * 
	 * @param number : log file number 
	 * @return : log file
	 * @throws Exception
	 */
	public byte[] getLogFile(int number) throws Exception
	{
		synchronized(this)
		{
			clearLastError();
			
			
			try
			{
				if(!isConnected())
				{
					mLastErrorCode = 4001;
					mLastErrorMessage = "Not connected to the manager.";
					
					return null;
				}
				
				ILinkMessage message = new ILinkMessage(2001);
				
				// The file number goes as a decimal string, for example 3 becomes "3", in request
				// code 3047.
				ILinkRequestMessage requestMessage = new ILinkRequestMessage(3047, Integer.toString(number), "", "");
	
				message.setInnerMessage(requestMessage);
				
				sendILMessage(message);
				
				readILMessage(message);
				
				// A type 2003 reply carries the file as the body of an ILBytesMessage built by
				// readILMessage.
				if(message.getMessageType() == 2003)
				{
					ILBytesMessage logMessage = (ILBytesMessage)message.getContents();
					// An empty body returns null with the last error still 0, while failures
					// return null with an error set (or 0 for a wrong reply type), so
					// getLastErrorCode is the only way to tell these cases apart.
					if(logMessage.getBodyLength() == 0)
						return null;
						
					// The long body length is narrowed to int to size the buffer; readBytes then
					// fills it from the message body.
					byte[] bufferArray = new byte[(int)logMessage.getBodyLength()];
					logMessage.readBytes(bufferArray);
	
					return bufferArray;
				}
				else if(message.getMessageType() == 2002)
				{
					// A report reply is always treated as failure here; there is no success report
					// code for this request.
					ILinkReportMessage reportMessage = (ILinkReportMessage)message.getContents();
					
					mLastErrorCode = Integer.parseInt(reportMessage.getArgument1());
					mLastErrorMessage = reportMessage.getArgument2();
					
					mConnected = false;
					close();
					
					return null;
				}
				else
				{	
					mConnected = false;
					close();
					
					return null;
				}
			}
			catch(Exception e)
			{
				mConnected = false;
				close();
				
				throw e;
			}
		}
	}
	
	
	
	
	/**
	 * 
	 * @return log file size
	 * @throws Exception
	 */ 
	public int getLogFileSize() throws Exception
	{
		synchronized(this)
		{
			clearLastError();
			
			try
			{
				if(!isConnected())
				{
					mLastErrorCode = 4001;
					mLastErrorMessage = "Not connected to the manager.";
					
					return -1;
				}
				
		
				ILinkMessage mimqMessage = new ILinkMessage(2001);			
				
				// Request code 3048; success is report 4053 with the size in the first argument.
				ILinkRequestMessage requestMessage = new ILinkRequestMessage(3048, "", "", "");
	
				mimqMessage.setInnerMessage(requestMessage);
				
				sendILMessage(mimqMessage);
				
				readILMessage(mimqMessage);
				
				if(mimqMessage.getMessageType() == 2002)
				{
					ILinkReportMessage reportMessage = (ILinkReportMessage)mimqMessage.getContents();
					
					// The size text goes through truncateCString before parsing; a failure returns
					// -1, so a real size of -1 cannot be told apart.
					if(reportMessage.getReportCode() == 4053)
						return Integer.parseInt(ILinkMessage.truncateCString(reportMessage.getArgument1()));
					
					mLastErrorCode = Integer.parseInt(reportMessage.getArgument1());
					mLastErrorMessage = reportMessage.getArgument2();
					
					mConnected = false;
					close();
					
					return -1;
				}
				else
				{	
					mConnected = false;
					close();
					
					return -1;
				}
			}
			catch(Exception e)
			{
				mConnected = false;
				close();
				
				throw e;
			}
		}
	}
	
	
	
	/**
	 * 
	 * @param startPosition
	 * @param length
	 * @return
	 * @throws Exception
	 */
	public byte[] getLogFileBytes(int startPosition, int length) throws Exception
	{
		synchronized(this)
		{
			clearLastError();
			
			
			try
			{
				if(!isConnected())
				{
					mLastErrorCode = 4001;
					mLastErrorMessage = "Not connected to the manager.";
					
					return null;
				}
				
				ILinkMessage message = new ILinkMessage(2001);
				
				// Start and length go as decimal strings in request code 3049, for example (1024,
				// 512) becomes "1024" and "512".
				ILinkRequestMessage requestMessage = new ILinkRequestMessage(3049, Integer.toString(startPosition), Integer.toString(length), "");
	
				message.setInnerMessage(requestMessage);
				
				sendILMessage(message);
				
				readILMessage(message);
				
				if(message.getMessageType() == 2003)
				{
					ILBytesMessage logMessage = (ILBytesMessage)message.getContents();
					// As in getLogFile, an empty body returns null with no error recorded.
					if(logMessage.getBodyLength() == 0)
						return null;
						
					byte[] bufferArray = new byte[(int)logMessage.getBodyLength()];
					logMessage.readBytes(bufferArray);
	
					return bufferArray;
				}
				else if(message.getMessageType() == 2002)
				{
					ILinkReportMessage reportMessage = (ILinkReportMessage)message.getContents();
					
					mLastErrorCode = Integer.parseInt(reportMessage.getArgument1());
					mLastErrorMessage = reportMessage.getArgument2();
					
					mConnected = false;
					close();
					
					return null;
				}
				else
				{	
					mConnected = false;
					close();
					
					return null;
				}
			}
			catch(Exception e)
			{
				mConnected = false;
				close();
				
				throw e;
			}
		}
	}
	
	
	
	/**
	 * 
	 * @param channelName
	 * @return
	 * @throws Exception
	 */
	public ReceiverChannelProperty getReceiverChannelProperty(String channelName) throws Exception
	{
		synchronized(this)
		{
			clearLastError();
			
			
			try
			{
				if(!isConnected())
				{
					mLastErrorCode = 4001;
					mLastErrorMessage = "Not connected to the manager.";
					
					return null;
				}
				
				ILinkMessage message = new ILinkMessage(2001);
				
				// Request code 3041 with the channel name as the only argument.
				ILinkRequestMessage requestMessage = new ILinkRequestMessage(3041, channelName, "", "");
	
				message.setInnerMessage(requestMessage);
				
				sendILMessage(message);
				
				readILMessage(message);
				
				if(message.getMessageType() == 2003)
				{
					ILBytesMessage channelMessage = (ILBytesMessage)message.getContents();
						
					// Unlike the log methods there is no empty-body check, so a zero-length body
					// reaches the property constructor as an empty array.
					byte[] bufferArray = new byte[(int)channelMessage.getBodyLength()];
					channelMessage.readBytes(bufferArray);
	
					ReceiverChannelProperty channelProperty = new ReceiverChannelProperty(bufferArray);
	
					return channelProperty;
				}
				else if(message.getMessageType() == 2002)
				{
					ILinkReportMessage reportMessage = (ILinkReportMessage)message.getContents();
					
					mLastErrorCode = Integer.parseInt(reportMessage.getArgument1());
					mLastErrorMessage = reportMessage.getArgument2();
					
					mConnected = false;
					close();
					
					return null;
				}
				else
				{	
					mConnected = false;
					close();
					
					return null;
				}
			}
			catch(Exception e)
			{
				mConnected = false;
				close();
				
				throw e;
			}
		}
	}
	
	
	
	/**
	 * 
	 * @param channelName
	 * @return
	 * @throws Exception
	 */
	public TransmitterChannelProperty getTransmitterChannelProperty(String channelName) throws Exception
	{
		synchronized(this)
		{
			clearLastError();
			
			
			try
			{
				if(!isConnected())
				{
					mLastErrorCode = 4001;
					mLastErrorMessage = "Not connected to the manager.";
					
					return null;
				}
				
				ILinkMessage message = new ILinkMessage(2001);
				
				// Request code 3022; the reply body is handed whole to the
				// TransmitterChannelProperty constructor.
				ILinkRequestMessage requestMessage = new ILinkRequestMessage(3022, channelName, "", "");
	
				message.setInnerMessage(requestMessage);
				
				sendILMessage(message);
				
				readILMessage(message);
				
				if(message.getMessageType() == 2003)
				{
					ILBytesMessage channelMessage = (ILBytesMessage)message.getContents();
						
					byte[] bufferArray = new byte[(int)channelMessage.getBodyLength()];
					channelMessage.readBytes(bufferArray);
	
					TransmitterChannelProperty channelProperty = new TransmitterChannelProperty(bufferArray);
	
					return channelProperty;
				}
				else if(message.getMessageType() == 2002)
				{
					ILinkReportMessage reportMessage = (ILinkReportMessage)message.getContents();
					
					mLastErrorCode = Integer.parseInt(reportMessage.getArgument1());
					mLastErrorMessage = reportMessage.getArgument2();
					
					mConnected = false;
					close();
					
					return null;
				}
				else
				{	
					mConnected = false;
					close();
					
					return null;
				}
			}
			catch(Exception e)
			{
				mConnected = false;
				close();
				
				throw e;
			}
		}
	}
	
	/**
	 * 
	 * @return
	 * @throws Exception
	 */
	public QMgrProperty getProperty() throws Exception
	{
		synchronized(this)
		{
			clearLastError();
			
			try
			{
				if(!isConnected())
				{
					mLastErrorCode = 4001;
					mLastErrorMessage = "Not connected to the manager.";
					
					return null;
				}
				
		
				ILinkMessage mimqMessage = new ILinkMessage(2001);			
	
				// Request code 3026 with the manager name held by this object, not a caller
				// argument.
				ILinkRequestMessage requestMessage = new ILinkRequestMessage(3026, mQMgrName, "", "");
	
				mimqMessage.setInnerMessage(requestMessage);
				
				sendILMessage(mimqMessage);
				
				readILMessage(mimqMessage);
	
				if(mimqMessage.getMessageType() == 2003)
				{
					ILBytesMessage responseMessage = (ILBytesMessage)mimqMessage.getContents();
	
					// The body length sizes the buffer exactly, so the QMgrProperty constructor
					// sees just the reply bytes.
					byte[] resultArray = new byte[(int)responseMessage.getBodyLength()];
					responseMessage.readBytes(resultArray);
				
					
					QMgrProperty managerProperty = new QMgrProperty(resultArray);
					
	
					return managerProperty;
				}
				else if(mimqMessage.getMessageType() == 2002)
				{
					ILinkReportMessage reportMessage = (ILinkReportMessage)mimqMessage.getContents();
					
					mLastErrorCode = Integer.parseInt(reportMessage.getArgument1());
					mLastErrorMessage = reportMessage.getArgument2();
					
					mConnected = false;
					close();
					
					return null;
				}
				else
				{	
					mConnected = false;
					close();
					
					return null;
				}
			}
			catch(Exception e)
			{
				mConnected = false;
				close();
				
				throw e;
			}
		}
	}
	
	/**
	 * 
	 * @param queueName queue name to get QProperty
	 * @return QProperty object
	 * @throws Exception
	 */
	public QProperty getQProperty(String queueName) throws Exception
	{
		synchronized(this)
		{
			clearLastError();
			
			try
			{
				if(!isConnected())
				{
					mLastErrorCode = 4001;
					mLastErrorMessage = "Not connected to the manager.";
					
					return null;
				}
				
		
				ILinkMessage mimqMessage = new ILinkMessage(2001);			
	
				// Request code 3018 with the queue name; the whole reply body becomes one
				// QProperty.
				ILinkRequestMessage requestMessage = new ILinkRequestMessage(3018, queueName, "", "");
	
				mimqMessage.setInnerMessage(requestMessage);
				
				sendILMessage(mimqMessage);
				
				readILMessage(mimqMessage);
	
				if(mimqMessage.getMessageType() == 2003)
				{
					ILBytesMessage dataMessage = (ILBytesMessage)mimqMessage.getContents();
	
					byte[] resultArray = new byte[(int)dataMessage.getBodyLength()];
					dataMessage.readBytes(resultArray);
				
					
	                QProperty queueProperty = new QProperty(resultArray);
					
	
					return queueProperty;
				}
				else if(mimqMessage.getMessageType() == 2002)
				{ 
					ILinkReportMessage reportMessage = (ILinkReportMessage)mimqMessage.getContents();
					
					mLastErrorCode = Integer.parseInt(reportMessage.getArgument1());
					mLastErrorMessage = reportMessage.getArgument2();
					
					mConnected = false;
					close();
					
					return null;
				}
				else
				{	
					mConnected = false;
					close();
					
					return null;
				}
			}
			catch(Exception e)
			{
				mConnected = false;
				close();
				
				throw e;
			}
		}
	}
	
	/**
	 * 
	 * @param queueName queue name to get QProperty
	 * @param maxValue
	 * @return QueueDepth
	 * @throws Exception
	 */
	public long getQueueDepthQ(String queueName, long maxValue) throws Exception
	{
		synchronized(this)
		{
			clearLastError();
		
			try
			{
				if(!isConnected())
				{
					mLastErrorCode = 4001;
					mLastErrorMessage = "Not connected to the manager.";
					
					return -1;
				}
				
				
				ILinkMessage mimqMessage = new ILinkMessage(2001);			
	
				// The limit goes as a decimal string, for example 1000 becomes "1000", as the
				// second argument of request code 3016.
				String maxValueString = new Long(maxValue).toString();
				ILinkRequestMessage requestMessage = new ILinkRequestMessage(3016, queueName, maxValueString, "");
	
				mimqMessage.setInnerMessage(requestMessage);
				
				sendILMessage(mimqMessage);
				
				readILMessage(mimqMessage);
	
				if(mimqMessage.getMessageType() == 2002)
				{
					ILinkReportMessage reportMessage = (ILinkReportMessage)mimqMessage.getContents();
					
				    // Report 4018 carries the depth in the first argument, parsed with
				    // Long.parseLong directly, without the truncateCString step used for the log
				    // count.
				    if(reportMessage.getReportCode() == 4018)
						return Long.parseLong(reportMessage.getArgument1());
					
					mLastErrorCode = Integer.parseInt(reportMessage.getArgument1());
					mLastErrorMessage = reportMessage.getArgument2();
					
					mConnected = false;
					close();
					
					// -1 is returned both for local and server failures; getLastErrorCode
					// separates them only when an error was recorded.
					return -1;
				}
				else
				{	
					mConnected = false;
					close();
					
					return -1;
				}
			}
			catch(Exception e)
			{
				mConnected = false;
				close();
	
				throw e;
			}
		}
	}
	
	public long getQueueDepth(String queueName) throws Exception
	{
		synchronized(this)
		{
			clearLastError();
		
			try
			{
				if(!isConnected())
				{
					mLastErrorCode = 4001;
					mLastErrorMessage = "Not connected to the manager.";
					
					return -1;
				}		
				
				
				ILinkMessage mimqMessage = new ILinkMessage(2001);			
	
				// Same request code 3016 as getQueueDepthQ, but with an empty second argument.
				ILinkRequestMessage requestMessage = new ILinkRequestMessage(3016, queueName, "", "");
	
				mimqMessage.setInnerMessage(requestMessage);
				
				sendILMessage(mimqMessage);
				
				readILMessage(mimqMessage);
	
				if(mimqMessage.getMessageType() == 2002)
				{
					ILinkReportMessage reportMessage = (ILinkReportMessage)mimqMessage.getContents();
					
				    if(reportMessage.getReportCode() == 4018)
						return Long.parseLong(reportMessage.getArgument1());
					
					mLastErrorCode = Integer.parseInt(reportMessage.getArgument1());
					mLastErrorMessage = reportMessage.getArgument2();
					
					mConnected = false;
					close();
					
					return -1;
				}
				else
				{	
					mConnected = false;
					close();
					
					return -1;
				}	
			}
			catch(Exception e)
			{
				mConnected = false;
				close();
	
				throw e;
			}
		}
	}
	
	/**
	 * 
	 * @return LinkedList object which contains MISocketConnectionInfo
	 * @throws Exception
	 * @see MISocketConnectionInfo
	 */
	public LinkedList getConnectionInfoList() throws Exception
	{
		synchronized(this)
		{
			clearLastError();
			
			
			try
			{
				if(!isConnected())
				{
					mLastErrorCode = 4001;
					mLastErrorMessage = "Not connected to the manager.";
					
					return null;
				}
				
				// The list is created before the request but is only returned on the type 2003
				// path; every other path returns null.
				LinkedList connectionList = new LinkedList();
		
				ILinkMessage mimqMessage = new ILinkMessage(2001);			
	
				// Request code 3037 with no arguments.
				ILinkRequestMessage requestMessage = new ILinkRequestMessage(3037, "", "", "");
	
				mimqMessage.setInnerMessage(requestMessage);
				
				sendILMessage(mimqMessage);
				
				readILMessage(mimqMessage);
	
				if(mimqMessage.getMessageType() == 2003)
				{
					ILBytesMessage connectionMessage = (ILBytesMessage)mimqMessage.getContents();
	
					byte[] resultArray = new byte[(int)connectionMessage.getBodyLength()];
					connectionMessage.readBytes(resultArray);
				
					// The body starts with a 5-byte count field. For example, a field holding "3"
					// followed by padding yields three records read after offset 5.
					byte[] numberByteArray = new byte[5];
					int currentPosition = 0;
					
					System.arraycopy(resultArray, currentPosition, numberByteArray, 0, numberByteArray.length);
					currentPosition += 5;
					String numberString = new String(numberByteArray);
	
					numberString = ILinkMessage.truncateCString(numberString);
	
					// A count that isn't a decimal number throws NumberFormatException, which the
					// catch turns into a closed connection and a rethrow.
					int connectionCount = Integer.parseInt(numberString);
	
					// Each record is taken with the width from
					// TransmitterChannelProperty.getByteArrayLength(), and this one buffer is
					// refilled for each record in turn.
					byte[] connectionInfoBArray = new byte[TransmitterChannelProperty.getByteArrayLength()];
					for(int i=0; i<connectionCount; i++)
					{
						// If the count promises more records than the body holds, arraycopy throws
						// IndexOutOfBoundsException, which ends in the catch below.
						System.arraycopy(resultArray, currentPosition, connectionInfoBArray, 0, connectionInfoBArray.length);
						currentPosition += TransmitterChannelProperty.getByteArrayLength();
					
						MISocketConnectionInfo connectionInfo = new MISocketConnectionInfo(connectionInfoBArray);
						
						connectionList.addLast(connectionInfo);
					}
	
					return connectionList;
	
				}
				else if(mimqMessage.getMessageType() == 2002)
				{
					ILinkReportMessage reportMessage = (ILinkReportMessage)mimqMessage.getContents();
					
					mLastErrorCode = Integer.parseInt(reportMessage.getArgument1());
					mLastErrorMessage = reportMessage.getArgument2();
					
					mConnected = false;
					close();
					
					return null;
				}
				else
				{	
					mConnected = false;
					close();
					
					return null;
				}
			}
			catch(Exception e)
			{
				mConnected = false;
				close();
				
				throw e;
			}
		}
	}

	/**
	 * 
	 * @return Linked List object which contains TransmitterChannelProperty object
	 * @throws Exception
	 * @see TransmitterChannelProperty
	 */
	public LinkedList getTransmitterChannelList() throws Exception
	{
		synchronized(this)
		{
			clearLastError();
			
			
			try
			{
				if(!isConnected())
				{
					mLastErrorCode = 4001;
					mLastErrorMessage = "Not connected to the manager.";
					
					return null;
				}
				
				LinkedList channelList = new LinkedList();
	
				ILinkMessage mimqMessage = new ILinkMessage(2001);			
	
				// Request code 3070 is also used by getTransmitterChannelFullList; the two differ
				// only in how they split the body.
				ILinkRequestMessage requestMessage = new ILinkRequestMessage(3070, "", "", "");
	
				mimqMessage.setInnerMessage(requestMessage);
				
				sendILMessage(mimqMessage);
				
				readILMessage(mimqMessage);
	
				if(mimqMessage.getMessageType() == 2003)
				{
					ILBytesMessage channelMessage = (ILBytesMessage)mimqMessage.getContents();
						
					byte[] resultArray = new byte[(int)channelMessage.getBodyLength()];
	
					channelMessage.readBytes(resultArray);
				
					// Same 5-byte count prefix as the other list replies.
					byte[] numberByteArray = new byte[5];
					int currentPosition = 0;
					
					System.arraycopy(resultArray, currentPosition, numberByteArray, 0, numberByteArray.length);
					currentPosition += 5;
					String channelNumString = new String(numberByteArray);
	
					channelNumString = ILinkMessage.truncateCString(channelNumString);
	
					int channelCount = Integer.parseInt(channelNumString);
	
					// A zero count skips the loop, which also avoids dividing by zero below; the
					// empty list is still returned.
					if(channelCount > 0)
					{	
						// Record width is derived from the body rather than fixed. For example a
						// 1005-byte body with count 4 gives (1005 - 5) / 4 = 250 bytes per record;
						// integer division drops any remainder bytes at the end.
						int currentPropertySize = (resultArray.length - numberByteArray.length) / channelCount;
						byte[] channelPropertyBArray = new byte[currentPropertySize];
						
						for(int i=0; i<channelCount; i++)
						{
							System.arraycopy(resultArray, currentPosition, channelPropertyBArray, 0, currentPropertySize);
							currentPosition += currentPropertySize;
							// The derived width goes to the constructor along with the bytes,
							// since it may differ from the fixed length used by the full list.
							TransmitterChannelProperty channelProperty = new TransmitterChannelProperty(channelPropertyBArray, currentPropertySize);
							
							channelList.addLast(channelProperty);
						}
					}
	
					return channelList;
	
				}
				else if(mimqMessage.getMessageType() == 2002)
				{
					ILinkReportMessage reportMessage = (ILinkReportMessage)mimqMessage.getContents();
					
					mLastErrorCode = Integer.parseInt(reportMessage.getArgument1());
					mLastErrorMessage = reportMessage.getArgument2();
					
					mConnected = false;
					close();
					
					return null;
				}
				else
				{	
					mConnected = false;
					close();
					
					return null;
				}
			}
			catch(Exception e)
			{
				mConnected = false;
				close();
				
				throw e;
			}
		}
	}
	
	/**
	 * 
	 * @return LinkedList object which contains TransmitterChannelProperty. This list contains all details.
	 * @throws Exception
	 */
	public LinkedList getTransmitterChannelFullList() throws Exception
	{
		synchronized(this)
		{
			clearLastError();
			
			try
			{
				if(!isConnected())
				{
					mLastErrorCode = 4001;
					mLastErrorMessage = "Not connected to the manager.";
					
					return null;
				}
				
				LinkedList channelList = new LinkedList();
		
	
				ILinkMessage mimqMessage = new ILinkMessage(2001);			
	
				// Same request code 3070 as getTransmitterChannelList, but each record here has
				// the fixed width from getByteArrayLength.
				ILinkRequestMessage requestMessage = new ILinkRequestMessage(3070, "", "", "");
	
				mimqMessage.setInnerMessage(requestMessage);
				
				sendILMessage(mimqMessage);
				
				readILMessage(mimqMessage);
	
				if(mimqMessage.getMessageType() == 2003)
				{
					ILBytesMessage channelMessage = (ILBytesMessage)mimqMessage.getContents();
						
					byte[] resultArray = new byte[(int)channelMessage.getBodyLength()];
	
					channelMessage.readBytes(resultArray);
				
					byte[] numberByteArray = new byte[5];
					int currentPosition = 0;
					
					System.arraycopy(resultArray, currentPosition, numberByteArray, 0, numberByteArray.length);
					currentPosition += 5;
					String channelNumString = new String(numberByteArray);
	
					channelNumString = ILinkMessage.truncateCString(channelNumString);
	
					// A zero count leaves the loop unrun, so no guard is needed before it, unlike
					// the derived-width lists.
					int channelCount = Integer.parseInt(channelNumString);
	
					byte[] channelPropertyBArray = new byte[TransmitterChannelProperty.getByteArrayLength()];
	
					for(int i=0; i<channelCount; i++)
					{
						System.arraycopy(resultArray, currentPosition, channelPropertyBArray, 0, channelPropertyBArray.length);
						currentPosition += channelPropertyBArray.length;
	
						// Single-argument constructor, meaning a record of the full fixed length.
						TransmitterChannelProperty channelProperty = new TransmitterChannelProperty(channelPropertyBArray);
						channelList.addLast(channelProperty);
	
					}
	
					return channelList;
	
				}
				else if(mimqMessage.getMessageType() == 2002)
				{
					ILinkReportMessage reportMessage = (ILinkReportMessage)mimqMessage.getContents();
					
					mLastErrorCode = Integer.parseInt(reportMessage.getArgument1());
					mLastErrorMessage = reportMessage.getArgument2();
						
					mConnected = false;
					close();
					
					return null;
				}
				else
				{	
					mConnected = false;
					close();
					
					return null;
				}
			}
			catch(Exception e)
			{
				mConnected = false;
				close();
				
				throw e;
			}
		}
	}
	
	/**
	 * 
	 * @return LinkedList object which contains ReceiverChannelProperty object.
	 * @throws Exception
	 * @see ReceiverChannelProperty
	 */
	public LinkedList getReceiverChannelList() throws Exception
	{
		synchronized(this)
		{
			clearLastError();
			
			try
			{
				if(!isConnected())
				{
					mLastErrorCode = 4001;
					mLastErrorMessage = "Not connected to the manager.";
					
					return null;
				}
				
				LinkedList channelList = new LinkedList();
		
	
				ILinkMessage mimqMessage = new ILinkMessage(2001);			
	
				// Request code 3071, shared with getReceiverChannelFullList.
				ILinkRequestMessage requestMessage = new ILinkRequestMessage(3071, "", "", "");
	
				mimqMessage.setInnerMessage(requestMessage);
				
				sendILMessage(mimqMessage);
				
				readILMessage(mimqMessage);
	
				if(mimqMessage.getMessageType() == 2003)
				{
					ILBytesMessage dataMessage = (ILBytesMessage)mimqMessage.getContents();
	
					byte[] resultArray = new byte[(int)dataMessage.getBodyLength()];
					dataMessage.readBytes(resultArray);
				
					byte[] numberByteArray = new byte[5];
					int currentPosition = 0;
					
					System.arraycopy(resultArray, currentPosition, numberByteArray, 0, numberByteArray.length);
					
					currentPosition += numberByteArray.length;
					
					String channelNumString = new String(numberByteArray);
	
					channelNumString = ILinkMessage.truncateCString(channelNumString);
	
					int channelNum = Integer.parseInt(channelNumString);
	
					// A count of 0 returns an empty list and avoids a divide by zero in the width
					// calculation.
					if(channelNum > 0)
					{
						// Same derivation as the transmitter list: (body length - 5) / count bytes
						// per record.
						int currentPropertySize = (resultArray.length - numberByteArray.length) / channelNum;
						byte[] channelPropertyBArray = new byte[currentPropertySize];
						
						for(int i=0; i<channelNum; i++)
						{
							System.arraycopy(resultArray, currentPosition, channelPropertyBArray, 0, currentPropertySize);
							currentPosition += currentPropertySize;
							
							ReceiverChannelProperty channelProperty = new ReceiverChannelProperty(channelPropertyBArray, currentPropertySize);
							
							channelList.addLast(channelProperty);
						}
					}
	
					return channelList;
				}
				else if(mimqMessage.getMessageType() == 2002)
				{
					ILinkReportMessage reportMessage = (ILinkReportMessage)mimqMessage.getContents();
					
					mLastErrorCode = Integer.parseInt(reportMessage.getArgument1());
					mLastErrorMessage = reportMessage.getArgument2();
					
					mConnected = false;
					close();
					
					return null;
				}
				else
				{	
					mConnected = false;
					close();
					
					return null;
				}
			}
			catch(Exception e)
			{
				mConnected = false;
				close();
				
				throw e;
			}
		}
	}
	
	/**
	 * 
	 * @return LinkedList object which contains ReceiverChannelProperty. this list contains all details.
	 * @throws Exception
	 * @see ReceiverChannelProperty
	 */
	public LinkedList getReceiverChannelFullList() throws Exception
	{
		synchronized(this)
		{
			clearLastError();
			
			try
			{
				if(!isConnected())
				{
					mLastErrorCode = 4001;
					mLastErrorMessage = "Not connected to the manager.";
					
					return null;
				}
				
				LinkedList channelList = new LinkedList();
		
				
				ILinkMessage mimqMessage = new ILinkMessage(2001);			
	
				// Same request code 3071 as getReceiverChannelList; records here are read at the
				// fixed ReceiverChannelProperty length.
				ILinkRequestMessage requestMessage = new ILinkRequestMessage(3071, "", "", "");
	
				mimqMessage.setInnerMessage(requestMessage);
				
				sendILMessage(mimqMessage);
				
				readILMessage(mimqMessage);
				
				
				
	
				if(mimqMessage.getMessageType() == 2003)
				{
					ILBytesMessage dataMessage = (ILBytesMessage)mimqMessage.getContents();
						
					
								
					byte[] resultArray = new byte[(int)dataMessage.getBodyLength()];
	
					dataMessage.readBytes(resultArray);
				
					byte[] numberByteArray = new byte[5];
					int currentPosition = 0;
					
					
					
					System.arraycopy(resultArray, currentPosition, numberByteArray, 0, numberByteArray.length);
					
					currentPosition += numberByteArray.length;
					
					String channelNumString = new String(numberByteArray);
	
					channelNumString = ILinkMessage.truncateCString(channelNumString);
	
					int channelNum = Integer.parseInt(channelNumString);
	
					
					
	
					// One buffer of the fixed width is refilled for each record.
					byte[] channelPropertyBArray = new byte[ReceiverChannelProperty.getByteArrayLength()];
	
					for(int i=0; i<channelNum; i++)
					{
						System.arraycopy(resultArray, currentPosition, channelPropertyBArray, 0, channelPropertyBArray.length);
						currentPosition += channelPropertyBArray.length;
	
						ReceiverChannelProperty channelProperty = new ReceiverChannelProperty(channelPropertyBArray);
						channelList.addLast(channelProperty);
	
					}
	
					return channelList;
	
				}
				else if(mimqMessage.getMessageType() == 2002)
				{
					ILinkReportMessage reportMessage = (ILinkReportMessage)mimqMessage.getContents();
					
					mLastErrorCode = Integer.parseInt(reportMessage.getArgument1());
					mLastErrorMessage = reportMessage.getArgument2();
					
					mConnected = false;
					close();
					
					return null;
				}
				else
				{	
					mConnected = false;
					close();
					
					return null;
				}
			}
			catch(Exception e)
			{
				mConnected = false;
				close();
				
				throw e;
			}
		}
	}
	
	/**
	 * 
	 * @return LinkedList object which contains QProperty object.
	 * @throws Exception
	 * @see QProperty
	 */
	public LinkedList getQueueList() throws Exception
	{
		synchronized(this)
		{
			clearLastError();
			
			try
			{
				if(!isConnected())
				{
					mLastErrorCode = 4001;
					mLastErrorMessage = "Not connected to the manager.";
					
					return null;
				}
				
				LinkedList queueList = new LinkedList();
		
	
				ILinkMessage mimqMessage = new ILinkMessage(2001);			
	
				// Request code 3017; note the full queue list uses a different code, 3069.
				ILinkRequestMessage requestMessage = new ILinkRequestMessage(3017, "", "", "");
	
				mimqMessage.setInnerMessage(requestMessage);
				
				sendILMessage(mimqMessage);
				
				readILMessage(mimqMessage);
	
				if(mimqMessage.getMessageType() == 2003)
				{
					ILBytesMessage dataMessage = (ILBytesMessage)mimqMessage.getContents();
						
					byte[] resultArray = new byte[(int)dataMessage.getBodyLength()];
					dataMessage.readBytes(resultArray);
				
					byte[] numberByteArray = new byte[5];
					int currentPosition = 0;
					
					System.arraycopy(resultArray, currentPosition, numberByteArray, 0, numberByteArray.length);
					
					currentPosition += numberByteArray.length;
					
					String queueNumString = new String(numberByteArray);
	
					queueNumString = ILinkMessage.truncateCString(queueNumString);
	
					int queueNum = Integer.parseInt(queueNumString);
	
					// A zero count returns the empty list and keeps the division below from
					// dividing by zero.
					if(queueNum > 0)
					{
						// Record width = (body length - 5) / count, for example 2 queues in a
						// 605-byte body gives 300 bytes each.
						int currentPropertySize = (resultArray.length - numberByteArray.length) / queueNum;
						byte[] queuePropertyBArray = new byte[currentPropertySize];
						
						for(int i=0; i<queueNum; i++)
						{
							System.arraycopy(resultArray, currentPosition, queuePropertyBArray, 0, currentPropertySize);
							currentPosition += currentPropertySize;
							
							QProperty queueProperty = new QProperty(queuePropertyBArray, currentPropertySize);
							queueList.addLast(queueProperty);
						}
					}
	
					return queueList;
				}
				else if(mimqMessage.getMessageType() == 2002)
				{
					ILinkReportMessage reportMessage = (ILinkReportMessage)mimqMessage.getContents();
					
					mLastErrorCode = Integer.parseInt(reportMessage.getArgument1());
					mLastErrorMessage = reportMessage.getArgument2();
					
					mConnected = false;
					close();
					
					return null;
				}
				else
				{	
					mConnected = false;
					close();
					
					return null;
				}
			}
			catch(Exception e)
			{
				mConnected = false;
				close();
				
				throw e;
			}
		}
	}
	
	/**
	 * 
	 * @return LinkedList object which contains QProperty Object. This list contains all details.
	 * @throws Exception
	 */
	public LinkedList getQueueFullList() throws Exception
	{
		synchronized(this)
		{
			clearLastError();
			
			try
			{
				if(!isConnected())
				{
					mLastErrorCode = 4001;
					mLastErrorMessage = "Not connected to the manager.";
					
					return null;
				}
				
				LinkedList queueList = new LinkedList();
	
				ILinkMessage mimqMessage = new ILinkMessage(2001);			
	
				// Request code 3069, read with the fixed QProperty record length.
				ILinkRequestMessage requestMessage = new ILinkRequestMessage(3069, "", "", "");
	
				mimqMessage.setInnerMessage(requestMessage);
				
				sendILMessage(mimqMessage);
				
				readILMessage(mimqMessage);
	
				if(mimqMessage.getMessageType() == 2003)
				{
					ILBytesMessage dataMessage = (ILBytesMessage)mimqMessage.getContents();
	
					byte[] resultArray = new byte[(int)dataMessage.getBodyLength()];
					dataMessage.readBytes(resultArray);
					
					byte[] numberByteArray = new byte[5];
					
					int currentPosition = 0;
					
					System.arraycopy(resultArray, currentPosition, numberByteArray, 0, numberByteArray.length);
					
					currentPosition += numberByteArray.length;
					
					String queueNumString = new String(numberByteArray);
	
					queueNumString = ILinkMessage.truncateCString(queueNumString);
	
					int queueNum = Integer.parseInt(queueNumString);
	
					// Fixed width from QProperty.getByteArrayLength(); a shorter body than count
					// times this width makes arraycopy throw.
					byte[] queuePropertyBArray = new byte[QProperty.getByteArrayLength()];
					for(int i=0; i<queueNum; i++)
					{
						System.arraycopy(resultArray, currentPosition, queuePropertyBArray, 0, queuePropertyBArray.length);
						currentPosition += queuePropertyBArray.length;
					
						QProperty queueProperty = new QProperty(queuePropertyBArray);
						queueList.addLast(queueProperty);
					}
	
					return queueList;
				}
				else if(mimqMessage.getMessageType() == 2002)
				{
					ILinkReportMessage reportMessage = (ILinkReportMessage)mimqMessage.getContents();
					
					mLastErrorCode = Integer.parseInt(reportMessage.getArgument1());
					mLastErrorMessage = reportMessage.getArgument2();
					
					mConnected = false;
					close();
					
					return null;
				}
				else
				{	
					mConnected = false;
					close();
					
					return null;
				}
			}
			catch(Exception e)
			{
				mConnected = false;
				close();
				
				throw e;
			}
		}
	}
	
	/**
	 * 
	 * @param queueName queue name to flush.
	 * @return 0:success -1:failure
	 * @throws Exception
	 */
	public int flushQueue(String queueName) throws Exception
	{
		synchronized(this)
		{
			clearLastError();
			
			try
			{
				if(!isConnected())
				{
					mLastErrorCode = 4001;
					mLastErrorMessage = "Not connected to the manager.";
					
					return -1;
				}
				
		
				ILinkMessage mimqMessage = new ILinkMessage(2001);			
	
				// Request code 3014 with the queue name; report 4012 is the only success.
				ILinkRequestMessage requestMessage = new ILinkRequestMessage(3014, queueName, "", "");
	
				mimqMessage.setInnerMessage(requestMessage);
				
				sendILMessage(mimqMessage);
				
				readILMessage(mimqMessage);
				
				if(mimqMessage.getMessageType() == 2002)
				{
					ILinkReportMessage reportMessage = (ILinkReportMessage)mimqMessage.getContents();
					
					if(reportMessage.getReportCode() == 4012)
						return 0;
					
					mLastErrorCode = Integer.parseInt(reportMessage.getArgument1());
					mLastErrorMessage = reportMessage.getArgument2();
					
					mConnected = false;
					close();
					
					return -1;
				}
				else
				{	
					mConnected = false;
					close();
					
					return -1;
				}
			}
			catch(Exception e)
			{
				mConnected = false;
				close();
				
				throw e;
			}
		}
	}
	
	/**
	 * 
	 * @param channelName Transmitter Channel name to stop
	 * @return 0:success -1:failure
	 * @throws Exception
	 */
	public int stopTransmitterChannel(String channelName) throws Exception
	{
		synchronized(this)
		{
			clearLastError();
			
			
			try
			{
				if(!isConnected())
				{
					mLastErrorCode = 4001;
					mLastErrorMessage = "Not connected to the manager.";
					
					return -1;
				}
				
				ILinkMessage mimqMessage = new ILinkMessage(2001);			
				
				// Request code 3024; report 4030 is the only success.
				ILinkRequestMessage requestMessage = new ILinkRequestMessage(3024, channelName, "", "");
	
				mimqMessage.setInnerMessage(requestMessage);
				
				sendILMessage(mimqMessage);
				
				readILMessage(mimqMessage);
				
				if(mimqMessage.getMessageType() == 2002)
				{
					ILinkReportMessage reportMessage = (ILinkReportMessage)mimqMessage.getContents();
					
					if(reportMessage.getReportCode() == 4030)
						return 0;
					
					mLastErrorCode = Integer.parseInt(reportMessage.getArgument1());
					mLastErrorMessage = reportMessage.getArgument2();
					
					mConnected = false;
					close();
					
					return -1;
				}
				else
				{	
					mConnected = false;
					close();
					
					return -1;
				}
			}
			catch(Exception e)
			{
				mConnected = false;
				close();
				
				throw e;
			}
		}
	}
	
	/**
	 * 
	 * @param channelName Receiver Channel name to remove
	 * @return 0:success -1:failure
	 * @throws Exception
	 */
	public int removeReceiverChannel(String channelName) throws Exception
	{
		synchronized(this)
		{
			clearLastError();
			
			
			try
			{
				if(!isConnected())
				{
					mLastErrorCode = 4001;
					mLastErrorMessage = "Not connected to the manager.";
					
					return -1;
				}
				
				ILinkMessage mimqMessage = new ILinkMessage(2001);			
				
				// Request code 3039; success is report 4026, the same code
				// removeTransmitterChannel accepts.
				ILinkRequestMessage requestMessage = new ILinkRequestMessage(3039, channelName, "", "");
	
				mimqMessage.setInnerMessage(requestMessage);
				
				sendILMessage(mimqMessage);
				
				readILMessage(mimqMessage);
				
				if(mimqMessage.getMessageType() == 2002)
				{
					ILinkReportMessage reportMessage = (ILinkReportMessage)mimqMessage.getContents();
					
					if(reportMessage.getReportCode() == 4026)
						return 0;
					
					mLastErrorCode = Integer.parseInt(reportMessage.getArgument1());
					mLastErrorMessage = reportMessage.getArgument2();
					
					mConnected = false;
					close();
					
					return -1;
				}
				else
				{	
					mConnected = false;
					close();
					
					return -1;
				}
			}
			catch(Exception e)
			{
				mConnected = false;
				close();
				
				throw e;
			}
		}
	}
	
	/**
	 * 
	 * @param channelName Transmitter Channel name to remove
	 * @return 0:success -1:failure
	 * @throws Exception
	 */
	public int removeTransmitterChannel(String channelName) throws Exception
	{
		synchronized(this)
		{
			clearLastError();
			
			
			try
			{
				if(!isConnected())
				{
					mLastErrorCode = 4001;
					mLastErrorMessage = "Not connected to the manager.";
					
					return -1;
				}
				
				ILinkMessage mimqMessage = new ILinkMessage(2001);			
				
				// Request code 3025; success is report 4026.
				ILinkRequestMessage requestMessage = new ILinkRequestMessage(3025, channelName, "", "");
	
				mimqMessage.setInnerMessage(requestMessage);
				
				sendILMessage(mimqMessage);
				
				readILMessage(mimqMessage);
				
				if(mimqMessage.getMessageType() == 2002)
				{
					ILinkReportMessage reportMessage = (ILinkReportMessage)mimqMessage.getContents();
					
					if(reportMessage.getReportCode() == 4026)
						return 0;
					
					mLastErrorCode = Integer.parseInt(reportMessage.getArgument1());
					mLastErrorMessage = reportMessage.getArgument2();
					
					mConnected = false;
					close();
					
					return -1;
				}
				else
				{	
					mConnected = false;
					close();
					
					return -1;
				}
			}
			catch(Exception e)
			{
				mConnected = false;
				close();
				
				throw e;
			}
		}
	}
	
	/**
	 * 
	 * @param queueName queue name to remove.
	 * @return
	 * @throws Exception
	 */
	public int removeQueue(String queueName) throws Exception
	{
		synchronized(this)
		{
			clearLastError();
			
			try
			{
				if(!isConnected())
				{
					mLastErrorCode = 4001;
					mLastErrorMessage = "Not connected to the manager.";
					
					return -1;
				}
				
				
				ILinkMessage mimqMessage = new ILinkMessage(2001);			
	
				// Request code 3015; returns 0 on report 4016 and -1 otherwise.
				ILinkRequestMessage requestMessage = new ILinkRequestMessage(3015, queueName, "", "");
	
				mimqMessage.setInnerMessage(requestMessage);
				
				sendILMessage(mimqMessage);
				
				readILMessage(mimqMessage);
				
				if(mimqMessage.getMessageType() == 2002)
				{
					ILinkReportMessage reportMessage = (ILinkReportMessage)mimqMessage.getContents();
					
					if(reportMessage.getReportCode() == 4016)
						return 0;
					
					mLastErrorCode = Integer.parseInt(reportMessage.getArgument1());
					mLastErrorMessage = reportMessage.getArgument2();
					
					mConnected = false;
					close();
					
					return -1;
				}
				else
				{	
					mConnected = false;
					close();
					
					return -1;
				}
			}
			catch(Exception e)
			{
				mConnected = false;
				close();
				
				throw e;
			}
		}
	}
	
	/**
	 * 
	 * @param queueName queue name to set property
	 * @param property QProperty object to set
	 * @see QProperty
	 * @return
	 * @throws Exception
	 */
	public int setQProperty(String queueName, QProperty property) throws Exception
	{
		synchronized(this)
		{
			clearLastError();
			
			// Returned on success; a failing report returns 1 instead, and other failures return
			// -1, so callers should test for nonzero.
			int ret = 0;
			try
			{
				if(!isConnected())
				{
					mLastErrorCode = 4001;
					mLastErrorMessage = "Not connected to the manager.";
					
					return -1;
				}
				
				// Type 2004 makes sendILMessage write the body of an ILBytesMessage instead of a
				// request message, so the command is laid out by hand below.
				ILinkMessage mimqMessage = new ILinkMessage(2004);			
	
				int codeLength = 6;
				
				int setQPropertyCode = 3019;
		        
		        int currentPosition = 0;
		        
		        // command code and queue name are padded with NUL characters to fixed widths
		        String setQPropertyCodeString = Integer.toString(setQPropertyCode);
		        // The code is padded with NUL characters to the 6-character field, for example
		        // "3019" (4 characters) gets 2 NULs.
		        setQPropertyCodeString += "\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0".substring(0, codeLength - setQPropertyCodeString.length());
		        
		        String queueNameString = queueName;
		        
		        // The queue name is padded with NULs to 70 characters, for example "ORDERS" gets
		        // 64. A name longer than 70 makes the substring end negative, which throws
		        // StringIndexOutOfBoundsException, so the catch closes the connection and
		        // rethrows.
		        queueNameString += "\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0".substring(0, 70 - queueNameString.length());
				
				// Command layout: 6 bytes of code, 70 bytes of queue name, then the property bytes
				// at their fixed length.
				byte[] setQPropertyCommandBArray = new byte[codeLength + 70 + QProperty.getByteArrayLength()];
				
				System.arraycopy(setQPropertyCodeString.getBytes(), 0, setQPropertyCommandBArray, currentPosition, codeLength);
				currentPosition += codeLength;
				
				// Exactly 70 bytes of the platform-default encoding are copied, which matches the
				// 70 padded characters when each character encodes to one byte.
				System.arraycopy(queueNameString.getBytes(), 0, setQPropertyCommandBArray, currentPosition, 70);
				currentPosition += 70;
				
				// The property array must hold at least getByteArrayLength bytes, or arraycopy
				// throws and the connection is closed.
				System.arraycopy(property.getByteArray(), 0, setQPropertyCommandBArray, currentPosition, QProperty.getByteArrayLength());
				
				ILBytesMessage requestMessage = new ILBytesMessage();
				// initialize is called on the fresh message before any bytes are written into it,
				// the same order used by every hand-built command here.
				requestMessage.initialize();
				requestMessage.writeBytes(setQPropertyCommandBArray);
				
				mimqMessage.setInnerMessage(requestMessage);
				
				sendILMessage(mimqMessage);
				
				readILMessage(mimqMessage);
				
				if(mimqMessage.getMessageType() == 2002)
				{
					ILinkReportMessage reportMessage = (ILinkReportMessage)mimqMessage.getContents();
					
					// Report 4020 is success.
					if(reportMessage.getReportCode() == 4020)
						return ret;
					
					mLastErrorCode = Integer.parseInt(reportMessage.getArgument1());
					mLastErrorMessage = reportMessage.getArgument2();
					
					mConnected = false;
					close();
					
					// A failing report returns 1 while every other failure returns -1; either way
					// the connection has been closed.
					return 1;
				}
				else
				{	
					mConnected = false;
					close();
					
					return -1;
				}
			}
			catch(Exception e)
			{
				mConnected = false;
				close();
				
				throw e;
			}
		}
	}
    
	/**
	 * 
	 * @param property TransmitterChannelProperty object to create.
	 * @return 0:success -1:failure
	 * @throws Exception
	 */
    public int createTransmitterChannel(TransmitterChannelProperty property) throws Exception
	{
		synchronized(this)
		{
			clearLastError();
			
			int ret = 0;
			
			// Width of the code field at the start of the command.
			int codeLength = 6;
			int currentPosition = 0;
			int commandCode = 3021;

			try
			{
				if(!isConnected())
				{
					mLastErrorCode = 4001;
					mLastErrorMessage = "Not connected to the manager.";
					
					return -1;
				}
				
				// create transmitter channel
				byte[] commandByteArray = new byte[codeLength + TransmitterChannelProperty.getByteArrayLength()];
				
				// Only the 4 bytes of "3021" are copied, and the last 2 bytes of the field stay 0
				// from array creation, giving the same 6-byte field that setQProperty pads
				// explicitly.
				byte[] commandCodeByteArray = Integer.toString(commandCode).getBytes();
				System.arraycopy(commandCodeByteArray, 0, commandByteArray, currentPosition, commandCodeByteArray.length);
				// The position moves by the full field width, not by the number of bytes written,
				// so the property always starts at offset 6.
				currentPosition += codeLength;
				
				byte[] propertyByteArray = property.getByteArray();
				// The property is copied at its own length; an array longer than
				// getByteArrayLength would overrun the command buffer and arraycopy would throw.
				System.arraycopy(propertyByteArray, 0, commandByteArray, currentPosition, propertyByteArray.length);
	
				ILBytesMessage requestMessage = new ILBytesMessage();
				requestMessage.initialize();
		    	requestMessage.writeBytes(commandByteArray);
		    	
		    	ILinkMessage mimqMessage = new ILinkMessage(2004);
		    	mimqMessage.setInnerMessage(requestMessage);
		    	
		    	sendILMessage(mimqMessage);
		    	
				readILMessage(mimqMessage);
				
				if(mimqMessage.getMessageType() == 2002)
				{
					ILinkReportMessage reportMessage = (ILinkReportMessage)mimqMessage.getContents();
					
					// Report 4024 is success, the same code createReceiverChannel accepts.
					if(reportMessage.getReportCode() == 4024)
						return ret;
					
					mLastErrorCode = Integer.parseInt(reportMessage.getArgument1());
					mLastErrorMessage = reportMessage.getArgument2();
					
					mConnected = false;
					close();
					
					return -1;
				}
				else
				{	
					mConnected = false;
					close();
					
					return -1;
				}
			}
			catch(Exception e)
			{
				mConnected = false;
				close();
	
				throw e;
			}
		}
	}
	
    /**
     * 
     * @param queueProperty QProperty object to create.
     * @return 0:success, 1:failure
     * @throws Exception
     */
    public int createQueue(QProperty queueProperty) throws Exception
	{
		synchronized(this)
		{
			clearLastError();
			
			try
			{
				if(!isConnected())
				{
					mLastErrorCode = 4001;
					mLastErrorMessage = "Not connected to the manager.";
					
					return -1;
				}
				
				ILinkMessage mimqMessage = new ILinkMessage(2004);			
	
				int codeLength = 6;
				int currentPosition = 0;
				int createQCode = 3001;
				
				byte[] commandBArray = new byte[codeLength + QProperty.getByteArrayLength()];
				
	            // Same layout trick: the code bytes fill the start of the 6-byte field and the
	            // rest stays zero.
	            System.arraycopy(new Integer(createQCode).toString().getBytes(), 0, commandBArray, currentPosition,  new Integer(createQCode).toString().getBytes().length);
				currentPosition += codeLength;
	
				// Exactly QProperty.getByteArrayLength() bytes of the property are copied after
				// the code.
				System.arraycopy(queueProperty.getByteArray(), 0, commandBArray, currentPosition, QProperty.getByteArrayLength());
				
				ILBytesMessage requestMessage = new ILBytesMessage();
				requestMessage.initialize();
				requestMessage.writeBytes(commandBArray);
				
				mimqMessage.setInnerMessage(requestMessage);
				
				sendILMessage(mimqMessage);
				
				readILMessage(mimqMessage);
	
				if(mimqMessage.getMessageType() == 2002)
				{
					ILinkReportMessage reportMessage = (ILinkReportMessage)mimqMessage.getContents();
					
					// Report 4014 returns 0; a failing report returns 1 and other reply types -1,
					// with the connection closed in both.
					if(reportMessage.getReportCode() == 4014)
						return 0;
					
					mLastErrorCode = Integer.parseInt(reportMessage.getArgument1());
					mLastErrorMessage = reportMessage.getArgument2();
						
					mConnected = false;
					close();
					
					return 1;
				}
				else
				{	
					mConnected = false;
					close();
					
					return -1;
				}
			}
			catch(Exception e)
			{
				mConnected = false;
				close();
	
				throw e;
			}
		}
	}    

    public int setRequesterReceiverChannelExecutionMode(String channelName, String executionMode) throws Exception
	{
		synchronized(this)
		{
			clearLastError();
			
			int ret = 0;
			
			try
			{
				if(!isConnected())
				{
					mLastErrorCode = 4001;
					mLastErrorMessage = "Not connected to the manager.";
					
					return -1;
				}
				
				ILinkMessage mimqMessage = new ILinkMessage(2001);			
				
				// Request code 3042 with the channel and mode as plain string arguments; report
				// 4043 is success, shared with setTransmitterChannelExecutionMode.
				ILinkRequestMessage requestMessage = new ILinkRequestMessage(3042, channelName, executionMode, "");
				
				mimqMessage.setInnerMessage(requestMessage);
				
				sendILMessage(mimqMessage);
				
				readILMessage(mimqMessage);
				
				if(mimqMessage.getMessageType() == 2002)
				{
					ILinkReportMessage reportMessage = (ILinkReportMessage)mimqMessage.getContents();
					
					if(reportMessage.getReportCode() == 4043)
						return ret;
					
					mLastErrorCode = Integer.parseInt(reportMessage.getArgument1());
					mLastErrorMessage = reportMessage.getArgument2();
			
					mConnected = false;
					close();
					
					return -1;
				}
				else
				{	
					mConnected = false;
					close();
					
					return -1;
				}
			}
			catch(Exception e)
			{
				mConnected = false;
				close();
				
				throw e;
			}
		}
	}
    
    public int setTransmitterChannelAddress(String channelName, String ip, int port) throws Exception
	{
		synchronized(this)
		{
			clearLastError();
			
			int ret = 0;
			
			try
			{
				if(!isConnected())
				{
					mLastErrorCode = 4001;
					mLastErrorMessage = "Not connected to the manager.";
					
					return -1;
				}
				
				// The port goes as a decimal string, for example 1414 becomes "1414", in the third
				// argument of request code 3043.
				String portString = new Integer(port).toString();
				ILinkMessage mimqMessage = new ILinkMessage(2001);			
	
				ILinkRequestMessage requestMessage = new ILinkRequestMessage(3043, channelName, ip, portString);
				
				mimqMessage.setInnerMessage(requestMessage);
				
				sendILMessage(mimqMessage);
				
				readILMessage(mimqMessage);
				
				if(mimqMessage.getMessageType() == 2002)
				{
					ILinkReportMessage reportMessage = (ILinkReportMessage)mimqMessage.getContents();
					
					// Report 4047 is the only success.
					if(reportMessage.getReportCode() == 4047)
						return ret;
					
					mLastErrorCode = Integer.parseInt(reportMessage.getArgument1());
					mLastErrorMessage = reportMessage.getArgument2();
						
					mConnected = false;
					close();
					
					return -1;
				}
				else
				{	
					mConnected = false;
					close();
					
					return -1;
				}
			}
			catch(Exception e)
			{
				mConnected = false;
				close();
				
				throw e;
			}
		}
	}
    
        

    public int setTransmitterChannel_TransmissionQueue(String channelName, String qname ) throws Exception
	{
		synchronized(this)
		{
			clearLastError();
			
			int ret = 0;
			
			try
			{
				if(!isConnected())
				{
					mLastErrorCode = 4001;
					mLastErrorMessage = "Not connected to the manager.";
					
					return -1;
				}
				
				ILinkMessage mimqMessage = new ILinkMessage(2001);			
	
				// Request code 3063 with channel and queue name; report 4077 is success.
				ILinkRequestMessage requestMessage = new ILinkRequestMessage(3063, channelName, qname, "");
				
				mimqMessage.setInnerMessage(requestMessage);
				
				sendILMessage(mimqMessage);
				
				readILMessage(mimqMessage);
				
				if(mimqMessage.getMessageType() == 2002)
				{
					ILinkReportMessage reportMessage = (ILinkReportMessage)mimqMessage.getContents();
					
					if(reportMessage.getReportCode() == 4077)
						return ret;
					
					mLastErrorCode = Integer.parseInt(reportMessage.getArgument1());
					mLastErrorMessage = reportMessage.getArgument2();
						
					mConnected = false;
					close();
					
					return -1;
				}
				else
				{	
					mConnected = false;
					close();
					
					return -1;
				}
			}
			catch(Exception e)
			{
				mConnected = false;
				close();
				
				throw e;
			}
		}
	}

    public int setTransmitterChannel_ConnectionMode(String channelName, String mode) throws Exception
	{
		synchronized(this)
		{
			clearLastError();
			
			int ret = 0;
			
			try
			{
				if(!isConnected())
				{
					mLastErrorCode = 4001;
					mLastErrorMessage = "Not connected to the manager.";
					
					return -1;
				}
				
				ILinkMessage mimqMessage = new ILinkMessage(2001);			
	
				// Request code 3076; success report 4087 is also what
				// setReceiverChannel_ConnectionMode accepts.
				ILinkRequestMessage requestMessage = new ILinkRequestMessage(3076, channelName, mode, "");
				
				mimqMessage.setInnerMessage(requestMessage);
				
				sendILMessage(mimqMessage);
				
				readILMessage(mimqMessage);
				
				if(mimqMessage.getMessageType() == 2002)
				{
					ILinkReportMessage reportMessage = (ILinkReportMessage)mimqMessage.getContents();
					
					if(reportMessage.getReportCode() == 4087)
						return ret;
					
					mLastErrorCode = Integer.parseInt(reportMessage.getArgument1());
					mLastErrorMessage = reportMessage.getArgument2();
						
					mConnected = false;
					close();
					
					return -1;
				}
				else
				{	
					mConnected = false;
					close();
					
					return -1;
				}
			}
			catch(Exception e)
			{
				mConnected = false;
				close();
				
				throw e;
			}
		}
	}
    
    public int setTransmitterChannel_CryptKey(String channelName, String keyPath, int keyIndex) throws Exception
	{
		synchronized(this)
		{
			clearLastError();
			
			int ret = 0;
			
			try
			{
				if(!isConnected())
				{
					mLastErrorCode = 4001;
					mLastErrorMessage = "Not connected to the manager.";
					
					return -1;
				}
				
				ILinkMessage mimqMessage = new ILinkMessage(2001);			
	
				// Request code 3073; the key index goes as a decimal string in the second
				// argument.
				ILinkRequestMessage requestMessage = new ILinkRequestMessage(3073, channelName, String.valueOf(keyIndex), "");
				// The path travels as the request's extension bytes, encoded with the platform
				// default charset, not as a fixed-width argument.
				requestMessage.setExtension(keyPath.getBytes());
				
				mimqMessage.setInnerMessage(requestMessage);
				
				sendILMessage(mimqMessage);
				
				readILMessage(mimqMessage);
				
				if(mimqMessage.getMessageType() == 2002)
				{
					ILinkReportMessage reportMessage = (ILinkReportMessage)mimqMessage.getContents();
					
					// Report 4085 is success, shared with setReceiverChannel_CryptKey.
					if(reportMessage.getReportCode() == 4085)
						return ret;
					
					mLastErrorCode = Integer.parseInt(reportMessage.getArgument1());
					mLastErrorMessage = reportMessage.getArgument2();
						
					mConnected = false;
					close();
					
					return -1;
				}
				else
				{	
					mConnected = false;
					close();
					
					return -1;
				}
			}
			catch(Exception e)
			{
				mConnected = false;
				close();
				
				throw e;
			}
		}
	}
    
    public int setReceiverChannel_ConnectionMode(String channelName, String mode) throws Exception
	{
		synchronized(this)
		{
			clearLastError();
			
			int ret = 0;
			
			try
			{
				if(!isConnected())
				{
					mLastErrorCode = 4001;
					mLastErrorMessage = "Not connected to the manager.";
					
					return -1;
				}
				
				ILinkMessage mimqMessage = new ILinkMessage(2001);			
	
				// Request code 3075 with the channel and mode strings.
				ILinkRequestMessage requestMessage = new ILinkRequestMessage(3075, channelName, mode, "");
				
				mimqMessage.setInnerMessage(requestMessage);
				
				sendILMessage(mimqMessage);
				
				readILMessage(mimqMessage);
				
				if(mimqMessage.getMessageType() == 2002)
				{
					ILinkReportMessage reportMessage = (ILinkReportMessage)mimqMessage.getContents();
					
					if(reportMessage.getReportCode() == 4087)
						return ret;
					
					mLastErrorCode = Integer.parseInt(reportMessage.getArgument1());
					mLastErrorMessage = reportMessage.getArgument2();
						
					mConnected = false;
					close();
					
					return -1;
				}
				else
				{	
					mConnected = false;
					close();
					
					return -1;
				}
			}
			catch(Exception e)
			{
				mConnected = false;
				close();
				
				throw e;
			}
		}
	}

    
    public int setReceiverChannel_CryptKey(String channelName, String Key, String keyPath) throws Exception
	{
		synchronized(this)
		{
			clearLastError();
			
			int ret = 0;
			
			try
			{
				if(!isConnected())
				{
					mLastErrorCode = 4001;
					mLastErrorMessage = "Not connected to the manager.";
					
					return -1;
				}
				
				ILinkMessage mimqMessage = new ILinkMessage(2001);			
	
				// Request code 3074: the key string is the second argument and the path again goes
				// in the extension bytes.
				ILinkRequestMessage requestMessage = new ILinkRequestMessage(3074, channelName, Key, "");
				requestMessage.setExtension(keyPath.getBytes());
				
				mimqMessage.setInnerMessage(requestMessage);
				
				sendILMessage(mimqMessage);
				
				readILMessage(mimqMessage);
				
				if(mimqMessage.getMessageType() == 2002)
				{
					ILinkReportMessage reportMessage = (ILinkReportMessage)mimqMessage.getContents();
					
					if(reportMessage.getReportCode() == 4085)
						return ret;
					
					mLastErrorCode = Integer.parseInt(reportMessage.getArgument1());
					mLastErrorMessage = reportMessage.getArgument2();
						
					mConnected = false;
					close();
					
					return -1;
				}
				else
				{	
					mConnected = false;
					close();
					
					return -1;
				}
			}
			catch(Exception e)
			{
				mConnected = false;
				close();
				
				throw e;
			}
		}
	}
    
    /**
     * 
     * @param channelName Receiver Channel Name to start.
     * @return 0:success -1:failure
     * @throws Exception
     */
    public int startReceiverChannel(String channelName) throws Exception
	{
		synchronized(this)
		{
			clearLastError();
			
			int ret = 0;
			
			try
			{
				if(!isConnected())
				{
					mLastErrorCode = 4001;
					mLastErrorMessage = "Not connected to the manager.";
					
					return -1;
				}
				
				ILinkMessage mimqMessage = new ILinkMessage(2001);			
	
				// Request code 3044; report 4028 is success, the same code startTransmitterChannel
				// accepts.
				ILinkRequestMessage requestMessage = new ILinkRequestMessage(3044, channelName, "", "");
				
				mimqMessage.setInnerMessage(requestMessage);
				
				sendILMessage(mimqMessage);
				
				readILMessage(mimqMessage);
				
				if(mimqMessage.getMessageType() == 2002)
				{
					ILinkReportMessage reportMessage = (ILinkReportMessage)mimqMessage.getContents();
					
					if(reportMessage.getReportCode() == 4028)
						return ret;
					
					mLastErrorCode = Integer.parseInt(reportMessage.getArgument1());
					mLastErrorMessage = reportMessage.getArgument2();
						
					mConnected = false;
					close();
					
					return -1;
				}
				else
				{	
					mConnected = false;
					close();
					
					return -1;
				}
			}
			catch(Exception e)
			{
				mConnected = false;
				close();
				
				throw e;
			}
		}
	}
    
    /**
     * 
     * @param channelName Transmitter Channel Name to start
     * @return 0:success -1:failure
     * @throws Exception
     */
    public int startTransmitterChannel(String channelName) throws Exception
	{
		synchronized(this)
		{
			clearLastError();
			
			int ret = 0;
			
			try
			{
				if(!isConnected())
				{
					mLastErrorCode = 4001;
					mLastErrorMessage = "Not connected to the manager.";
					
					return -1;
				}
				
				ILinkMessage mimqMessage = new ILinkMessage(2001);			
	
				// Request code 3023; success is report 4028.
				ILinkRequestMessage requestMessage = new ILinkRequestMessage(3023, channelName, "", "");
				
				mimqMessage.setInnerMessage(requestMessage);
				
				sendILMessage(mimqMessage);
				
				readILMessage(mimqMessage);
				
				if(mimqMessage.getMessageType() == 2002)
				{
					ILinkReportMessage reportMessage = (ILinkReportMessage)mimqMessage.getContents();
					
					if(reportMessage.getReportCode() == 4028)
						return ret;
					
					mLastErrorCode = Integer.parseInt(reportMessage.getArgument1());
					mLastErrorMessage = reportMessage.getArgument2();
						
					mConnected = false;
					close();
					
					return -1;
				}
				else
				{	
					mConnected = false;
					close();
					
					return -1;
				}
			}
			catch(Exception e)
			{
				mConnected = false;
				close();
				
				throw e;
			}
		}
	}
    
    /**
     * 
     * @param level Log Level to set
     * @return 0:success, -1:failure
     * @throws Exception
     */
    public int setLogLevel(int level) throws Exception
	{
		synchronized(this)
		{
			clearLastError();
			
			if(!isConnected())
			{
				mLastErrorCode = 4001;
				mLastErrorMessage = "Not connected to the manager.";
				
				return -1;
			}
			
			
			try
			{
				// The level goes as a decimal string, for example 2 becomes "2", in request code
				// 3033.
				String logLevelString = new Integer(level).toString();
				
				ILinkRequestMessage requestMessage = new ILinkRequestMessage(3033, logLevelString, "", "");
				ILinkMessage message = new ILinkMessage(2001);
				message.setInnerMessage(requestMessage);
				
				sendILMessage(message);
				
	            readILMessage(message);
	            // The reply is cast to a report without a type check; any other type throws
	            // ClassCastException, which ends in a close and rethrow.
	            ILinkReportMessage reportMessage = (ILinkReportMessage)message.getContents();
	            // Report 4041 is success.
	            if(reportMessage.getReportCode() == 4041)
	            	return 0;
	            
	            mLastErrorCode = Integer.parseInt(reportMessage.getArgument1());
				mLastErrorMessage = reportMessage.getArgument2();
				
				mConnected = false;
				close();
				
				return -1;
				
			}
			catch(Exception e)
			{
				mConnected = false;
				close();
				
				throw e;
			}
		}
	}

    /**
     * 
     * @param interval retry time interval
     * @return 0:success -1:failure
     * @throws Exception
     */
    public int setChannelRetryTimeInterval(int interval) throws Exception
	{
		synchronized(this)
		{
			clearLastError();
			
			if(!isConnected())
			{

				mLastErrorCode = 4001;
				mLastErrorMessage = "Not connected to the manager.";
				
				return -1;
			}
			
			
			try
			{
				String intervalString = new Integer(interval).toString();
				
				// Request code 3078 with the interval as a decimal string; success is report 4089.
				ILinkRequestMessage requestMessage = new ILinkRequestMessage(3078, intervalString, "", "");
				ILinkMessage message = new ILinkMessage(2001);
				message.setInnerMessage(requestMessage);
				
				sendILMessage(message);
				
	            readILMessage(message);
	            // Unchecked cast like setLogLevel: a non-report reply surfaces as an exception
	            // after the connection is closed.
	            ILinkReportMessage reportMessage = (ILinkReportMessage)message.getContents();
	            if(reportMessage.getReportCode() == 4089)
	            	return 0;
	            
	            mLastErrorCode = Integer.parseInt(reportMessage.getArgument1());
				mLastErrorMessage = reportMessage.getArgument2();
				
				mConnected = false;
				close();
				
				return -1;
				
			}
			catch(Exception e)
			{
				mConnected = false;
				close();
				
				throw e;
			}
		}
	}
    
    public int setChannelLongRetryTimeInterval(int interval) throws Exception
	{
		synchronized(this)
		{
			clearLastError();
			
			if(!isConnected())
			{

				mLastErrorCode = 4001;
				mLastErrorMessage = "Not connected to the manager.";
				
				return -1;
			}
			
			
			try
			{
				String intervalString = new Integer(interval).toString();
				
				// Request code 3079 with the interval as a decimal string; success is report 4091.
				ILinkRequestMessage requestMessage = new ILinkRequestMessage(3079, intervalString, "", "");
				ILinkMessage message = new ILinkMessage(2001);
				message.setInnerMessage(requestMessage);
				
				sendILMessage(message);
				
	            readILMessage(message);
	            ILinkReportMessage reportMessage = (ILinkReportMessage)message.getContents();
	            if(reportMessage.getReportCode() == 4091)
	            	return 0;
	            
	            mLastErrorCode = Integer.parseInt(reportMessage.getArgument1());
				mLastErrorMessage = reportMessage.getArgument2();
				
				mConnected = false;
				close();
				
				return -1;
				
			}
			catch(Exception e)
			{
				mConnected = false;
				close();
				
				throw e;
			}
		}
	}
    
    
	public int createReceiverChannel(ReceiverChannelProperty property) throws Exception
	{
		synchronized(this)
		{
			clearLastError();
			
			if(!isConnected())
			{
				mLastErrorCode = 4001;
				mLastErrorMessage = "Not connected to the manager.";
				
				return -1;
			}
			
			try
			{
				int ret = 0;
				
				ILinkMessage mimqMessage = new ILinkMessage(2001);			
				
				// Unlike createTransmitterChannel, this uses a type 2001 request with empty
				// arguments (code 3038) and carries the property bytes as its extension.
				ILinkRequestMessage requestMessage = new ILinkRequestMessage(3038, "", "", "");
				
				byte[] propertyArray = property.getByteArray();
				
			    requestMessage.setExtension(propertyArray);
				mimqMessage.setInnerMessage(requestMessage);
	
				sendILMessage(mimqMessage);
	
				readILMessage(mimqMessage);
	
				if(mimqMessage.getMessageType() == 2002)
				{
					ILinkReportMessage reportMessage = (ILinkReportMessage)mimqMessage.getContents();
					
					// Report 4024 is success.
					if(reportMessage.getReportCode() == 4024)
						return ret;
					
					mLastErrorCode = Integer.parseInt(reportMessage.getArgument1());
					mLastErrorMessage = reportMessage.getArgument2();
						
					mConnected = false;
					close();
					
					return -1;
				}
				else
				{	
					mConnected = false;
					close();
					
					return -1;
				}
			}
			catch(Exception e)
			{
				mConnected = false;
				close();
	
				throw e;
			}
		}
	}
	
	public int rollback() throws Exception
	{
		synchronized(this)
		{
			clearLastError();
			
			if(!isConnected())
			{
				mLastErrorCode = 4001;
				mLastErrorMessage = "Not connected to the manager.";
				
				return -1;
			}
			
			try
			{
				int ret = 0;
				
				ILinkMessage mimqMessage = new ILinkMessage(2001);			
				// Request code 3009 with no arguments; report 4006 is success.
				ILinkRequestMessage requestMessage = new ILinkRequestMessage(3009, "", "", "");
				mimqMessage.setInnerMessage(requestMessage);
				
				sendILMessage(mimqMessage);
	
				readILMessage(mimqMessage);
	
				if(mimqMessage.getMessageType() == 2002)
				{
					ILinkReportMessage reportMessage = (ILinkReportMessage)mimqMessage.getContents();
					
					if(reportMessage.getReportCode() == 4006)
						return ret;
					
					mLastErrorCode = Integer.parseInt(reportMessage.getArgument1());
					mLastErrorMessage = reportMessage.getArgument2();
						
					mConnected = false;
					close();
					
					return -1;
				}
				else
				{	
					mConnected = false;
					close();
					
					return -1;
				}
			}
			catch(Exception e)
			{
				mConnected = false;
				close();
				
				throw e;
			}
		}
	}
	
    public String getQMgrName()
    {
    	return mQMgrName;
    }
    
    /**
     * Only stored; nothing in this class sends it or checks it against a connection.
     */
    public void setClientName(String clientName)
    {
    	mClientName = clientName;
    }
    
    public String getClientName()
    {
    	return mClientName;
    }
    
    public int setTransmitterChannelExecutionMode(String channelName, String executionMode) throws Exception
	{
		synchronized(this)
		{
			clearLastError();
			
			
			if(!isConnected())
			{
				mLastErrorCode = 4001;
				mLastErrorMessage = "Not connected to the manager.";
				
				return -1;
			}
			
			try
			{
				// Request code 3035 with channel and mode; the reply is cast to a report
				// unchecked, and report 4043 is success.
				ILinkRequestMessage requestMessage = new ILinkRequestMessage(3035, channelName, executionMode, "");
	            ILinkMessage message = new ILinkMessage(2001);
	            message.setInnerMessage(requestMessage);
	            
				sendILMessage(message);
				
	            readILMessage(message);
	            ILinkReportMessage reportMessage = (ILinkReportMessage)message.getContents();
	            if(reportMessage.getReportCode() == 4043)
	            	return 0;
	            
	            mLastErrorCode = Integer.parseInt(reportMessage.getArgument1());
				mLastErrorMessage = reportMessage.getArgument2();
				
				mConnected = false;
				close();
				
				return -1;
			}
			catch(Exception e)
			{
				mConnected = false;
				close();
				
				throw e;
			}
		}
	}
    
    /**
     * connection check
     * @return
     * @throws Exception
     */
    public int ping() throws Exception
	{
		synchronized(this)
		{
			clearLastError();
			
			
			try
			{
				if(!isConnected())
				{
					mLastErrorCode = 4001;
					mLastErrorMessage = "Not connected to the manager.";
					
					return -1;
				}
				
				ILinkMessage mimqMessage = new ILinkMessage(2001);			
				// Request code 3029 with no arguments; only report 4036 counts as alive, and a
				// failing ping closes the connection like any other failure.
				ILinkRequestMessage requestMessage = new ILinkRequestMessage(3029, "", "", "");
				mimqMessage.setInnerMessage(requestMessage);
				
				sendILMessage(mimqMessage);
				
				readILMessage(mimqMessage);
				
				if(mimqMessage.getMessageType() == 2002)
				{
					ILinkReportMessage reportMessage = (ILinkReportMessage)mimqMessage.getContents();
					
					if(reportMessage.getReportCode() == 4036)
						return 0;
					
					mLastErrorCode = Integer.parseInt(reportMessage.getArgument1());
					mLastErrorMessage = reportMessage.getArgument2();
			        
					mConnected = false;
					close();
					
					return -1;
				}
				else
				{	
					mConnected = false;
					close();
					
					return -1;
				}
			}
			catch(Exception e)
			{
				mConnected = false;
				close();
				
				throw e;
			}
		}
	}
	
	/**
	 * 
	 * @return Last Error code
	 */
	public int getLastErrorCode()
	{
	    // Read without taking the lock; the value describes the most recent operation until the
	    // next network operation clears it.
	    return mLastErrorCode;
	}
	
	/**
	 * 
	 * @return Last Error Message
	 */
	public String getLastErrorMessage()
	{
	    return mLastErrorMessage;
	}
	
	/**
	 * Called first under the lock in each network operation, so a stale error never survives into
	 * a new call's result.
	 */
	private void clearLastError()
	{
	    mLastErrorCode = 0;
	    mLastErrorMessage = "";
	}
	
	/**
	 * 
	 * @param message
	 * @throws IOException
	 * @see ILinkMessage
	 * @see ILMessage
	 */	 
	protected void sendILMessage(ILinkMessage message) throws IOException
	{
	    
		// The header is written and flushed before the body. Callers hold the object lock, so no
		// other request can be written in between.
		mOutStream.write(message.getHeaderByteArray());
		mOutStream.flush();
		
		// The body written depends on the message type: the request arguments for 2001, the
		// hand-built byte command for 2004, a data message for 2000. Other types send only the
		// header and the terminator.
		if(message.getMessageType() == 2001)
		{
			ILinkRequestMessage requestMessage = (ILinkRequestMessage)message.getContents();
			mOutStream.write(requestMessage.toByteArray());
		}
		else if(message.getMessageType() == 2004)
		{
			ILBytesMessage longMessage = (ILBytesMessage)message.getContents();
			mOutStream.write(longMessage.toByteArray());
		}
		else if(message.getMessageType() == 2000)
		{
			ILMessage dataMessage = (ILMessage)message.getContents();
			mOutStream.write(dataMessage.toByteArray());
		}
		
		// Every message ends with a newline, matching the delimiter that readILMessage checks
		// after each reply.
		mOutStream.write("\n".getBytes());
		mOutStream.flush();
	}
		
	/**
	 * Reads one reply into the given message, replacing its header and inner message, so callers
	 * can reuse their request object and then inspect its type and contents.
	 */
	protected void readILMessage(ILinkMessage linkMessage) throws Exception
	{
		int ret = 0;

		// The header size comes from the message object, and readBytes blocks until that many
		// bytes arrive or the stream ends.
		byte[] tempByteArray = new byte[linkMessage.getHeaderLength()];
		
		ret = readBytes(tempByteArray, linkMessage.getHeaderLength());
		
		// Setting the header here is what makes getMessageType below report the reply's type
		// instead of the request's.
		linkMessage.setHeader(tempByteArray);
		
		if(linkMessage.getMessageType() == 2002)
		{
			// Reports have a fixed 215-byte body that is read whole before parsing.
			int reportMessageLength = 215;
			tempByteArray = new byte[reportMessageLength];
			ret = readBytes(tempByteArray, reportMessageLength);
			
			ILinkReportMessage reportMessage = new ILinkReportMessage(tempByteArray);
			linkMessage.setInnerMessage(reportMessage);
		}
		else if(linkMessage.getMessageType() == 2000 || linkMessage.getMessageType() == 2003)
		{
	        // Data replies start with a fixed ILMessage header, followed by a property length
	        // field, optional property bytes, and for most kinds a data length field and data.
	        tempByteArray = new byte[ILMessage.getStaticLength()];
			ret = readBytes(tempByteArray, ILMessage.getStaticLength());
			
			ILMessage tempMessage = new ILMessage();
			tempMessage.initialize();
			tempMessage.setHeader(tempByteArray);
	 
			byte[] propertyLengthArray = new byte[ILMessage.messagePropertyLengthLength];
			
			ret = readBytes(propertyLengthArray, propertyLengthArray.length);
			
			String propertyLengthString = new String(propertyLengthArray, 0, ILMessage.messagePropertyLengthLength);
			propertyLengthString = ILMessage.truncateCString(propertyLengthString);
			
			// An empty property length field after truncation means no properties, so 0 is used
			// instead of parsing an empty string.
			int propertyLength = 0;
			if(propertyLengthString.length() > 0)
				propertyLength = Integer.parseInt(propertyLengthString);
			
			byte[] propertyArray = null;
			// Property bytes are read only when the length is nonzero, so propertyArray stays null
			// and no setProperty call happens otherwise.
			if(propertyLength != 0)
			{
				propertyArray = readData(propertyLength);
			}
	
			// For inner type 2008 there is no body; the plain message with its properties becomes
			// the contents.
			if(tempMessage.getMessageType() == 2008)
			{
				if(propertyArray != null)
					tempMessage.setProperty(propertyArray);
			
				
				linkMessage.setInnerMessage(tempMessage);
			}
			else if(tempMessage.getMessageType() == 2009)
			{
				// Text messages get their own object built from the same header bytes, then read
				// the data length field and exactly that many bytes.
				ILTextMessage tempTextMessage = new ILTextMessage();
				tempTextMessage.initialize();
				tempTextMessage.setHeader(tempByteArray);
				
				if(propertyArray != null)
					tempTextMessage.setProperty(propertyArray);
				
				tempByteArray = new byte[ILTextMessage.dataLengthLength];
				ret = readBytes(tempByteArray, tempByteArray.length);
	
				
				tempTextMessage.setDataLength(tempByteArray);
				
				tempByteArray = readData(tempTextMessage.getDataLength());
				
				// The text is decoded from the bytes with the platform default charset.
				tempTextMessage.setText(new String(tempByteArray, 0, tempTextMessage.getDataLength())); 
				
				linkMessage.setInnerMessage(tempTextMessage);
	
			}
			else if(tempMessage.getMessageType() == 2010)
			{
				// Inner type 2010 stores the body in an ILBytesMessage, which is what the property
				// and list methods cast to and read from.
				ILBytesMessage tempBytesMessage = new ILBytesMessage();
				tempBytesMessage.initialize();
				tempBytesMessage.setHeader(tempByteArray);
				
				if(propertyArray != null)
					tempBytesMessage.setProperty(propertyArray);
				
				tempByteArray = new byte[ILTextMessage.dataLengthLength];
				
				ret = readBytes(tempByteArray, tempByteArray.length);
				
				String dataLengthString = new String(tempByteArray); 
				dataLengthString = ILMessage.truncateCString(dataLengthString);
				
				// The data length field is truncated and parsed as a decimal int; a negative value
				// makes readData throw IOException.
				tempByteArray = readData(Integer.parseInt(dataLengthString));
				
				
				tempBytesMessage.setData(tempByteArray);
				tempBytesMessage.reset();
			
				linkMessage.setInnerMessage(tempBytesMessage);		
			}
			else if(tempMessage.getMessageType() == 2014)
			{
				// Inner type 2014 reads the length field but no body bytes: an empty array is
				// stored together with the parsed length as a long.
				ILBytesMessage tempBytesMessage = new ILBytesMessage();
				tempBytesMessage.initialize();
				tempBytesMessage.setHeader(tempByteArray);
				
				if(propertyArray != null)
					tempBytesMessage.setProperty(propertyArray);
				
				tempByteArray = new byte[ILTextMessage.dataLengthLength];
				
				ret = readBytes(tempByteArray, tempByteArray.length);
				
				String dataLengthString = new String(tempByteArray); 
				dataLengthString = ILMessage.truncateCString(dataLengthString);
				
				// the body is not read here; only its length is passed on
				tempByteArray = new byte[0];
				// With a zero length this readBytes call returns at once without touching the
				// stream.
				ret = readBytes(tempByteArray, tempByteArray.length);
				
				tempBytesMessage.setData(tempByteArray, Integer.valueOf(dataLengthString).longValue());
				tempBytesMessage.reset();
				tempBytesMessage.reset();
				
				linkMessage.setInnerMessage(tempBytesMessage);
			}
			else if(tempMessage.getMessageType() == 2011)
			{
				// Stream, map and object messages follow the bytes pattern: data length field,
				// exactly that many data bytes, setData, then reset.
				ILStreamMessage tempStreamMessage = new ILStreamMessage();
				tempStreamMessage.initialize();
				tempStreamMessage.setHeader(tempByteArray);
				
				if(propertyArray != null)
					tempStreamMessage.setProperty(propertyArray);
				
				tempByteArray = new byte[ILTextMessage.dataLengthLength];
				
				ret = readBytes(tempByteArray, tempByteArray.length);
				
				String dataLengthString = new String(tempByteArray); 
				dataLengthString = ILMessage.truncateCString(dataLengthString);
				
				tempByteArray = readData(Integer.parseInt(dataLengthString));
				
				
				tempStreamMessage.setData(tempByteArray);
				tempStreamMessage.reset();
			
				linkMessage.setInnerMessage(tempStreamMessage);
			}
			else if(tempMessage.getMessageType() == 2012)
			{
				ILMapMessage tempMapMessage = new ILMapMessage();
				tempMapMessage.initialize();
				tempMapMessage.setHeader(tempByteArray);
				
				if(propertyArray != null)
					tempMapMessage.setProperty(propertyArray);
				
				tempByteArray = new byte[ILTextMessage.dataLengthLength];
				
				ret = readBytes(tempByteArray, tempByteArray.length);
				
				String dataLengthString = new String(tempByteArray); 
				dataLengthString = ILMessage.truncateCString(dataLengthString);
				
				tempByteArray = readData(Integer.parseInt(dataLengthString));
				
				
				tempMapMessage.setData(tempByteArray);
				tempMapMessage.reset();
				
				linkMessage.setInnerMessage(tempMapMessage);
			}
			else if(tempMessage.getMessageType() == 2013)
			{
				ILObjectMessage tempObjectMessage = new ILObjectMessage();
				tempObjectMessage.initialize();
				tempObjectMessage.setHeader(tempByteArray);
				if(propertyArray != null)
					tempObjectMessage.setProperty(propertyArray);
				
				tempByteArray = new byte[ILTextMessage.dataLengthLength];
				
				ret = readBytes(tempByteArray, tempByteArray.length);
				
				String dataLengthString = new String(tempByteArray); 
				dataLengthString = ILMessage.truncateCString(dataLengthString);
				
				tempByteArray = readData(Integer.parseInt(dataLengthString));
				
				tempObjectMessage.setData(tempByteArray);
				tempObjectMessage.reset();
				
				linkMessage.setInnerMessage(tempObjectMessage);
			}
		}
		
		char delimeter = (char)mInStream.read();
		
		if(delimeter != '\n')
			throw new Exception("Data sync error");
	}


	
	/**
	 * Fills the first length bytes of the array, looping because one stream read may return fewer
	 * bytes. For example a 215-byte report could arrive as 100 and then 115 bytes, giving a total
	 * of 215.
	 */
	private int readBytes(byte[] byteArray, int length) throws IOException
	{
		synchronized(this)
		{
			int totalBytesReceived = 0;
			int tempRet = 0;
			
			// A length of 0 skips the loop and returns 0 without reading.
			while(totalBytesReceived < length)
			{
				tempRet = mInStream.read(byteArray, totalBytesReceived, length - totalBytesReceived);
	
				// End of stream before the count is reached throws an IOException with no message.
				if(tempRet < 0)
					throw new IOException();
				else
					totalBytesReceived += tempRet;
			}
	
			return totalBytesReceived;
		}
	}
	
	/**
	 * Reads exactly length bytes into a new array in chunks of up to 8192 bytes, so a large
	 * declared length does not allocate its full buffer before any data has arrived.
	 */
	private byte[] readData(int length) throws IOException
	{
		// A negative length from a parsed length field is rejected with its value in the message.
		if(length < 0)
			throw new IOException("Invalid data length: " + length);
		
		// For example a length of 20000 reads pieces of at most 8192, 8192 and 3616 bytes; a
		// length of 0 returns an empty array without reading.
		byte[] chunk = new byte[Math.min(length, 8192)];
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunk.length);
		int remaining = length;
		
		while(remaining > 0)
		{
			int received = mInStream.read(chunk, 0, Math.min(chunk.length, remaining));
			
			// End of stream before all bytes arrive throws an IOException, which the calling
			// operation handles by closing the connection.
			if(received < 0)
				throw new IOException();
			
			buffer.write(chunk, 0, received);
			remaining -= received;
		}
		
		return buffer.toByteArray();
	}
	
	 /**
	 *  set manager pin number.
	 *  @param pin
	 *  @return 0:success -1:failure
	 */	 
		
	public int setManagerPinNumber(String pin) throws Exception
	{	
		synchronized(this)
		{
			clearLastError();
			
			
			try
			{
				// Here the connection check wraps the whole request instead of returning early;
				// the not-connected branch below returns -1 without closing.
				if(isConnected())
				{
				
					ILinkMessage mimqMessage = new ILinkMessage(2004);			
	
					int codeLength = 6;
					int currentPosition = 0;
			        
					int setPinCode = 3072;
					
			        String setPinString = Integer.toString(setPinCode);
					// "3072" is padded with NULs to the 6-character code field.
					setPinString += "\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0".substring(0, codeLength - setPinString.length());
			        
			        // the pin is terminated with a single NUL character
			        String pinNumberString = pin;
			        // Exactly one NUL is appended to the pin, for example "1234" becomes "1234\0",
			        // so the command is 6 + 5 = 11 bytes long.
			        pinNumberString += "\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0".substring(0, 1);
					
					byte[] setPinCommandBArray = new byte[codeLength + pinNumberString.length()];
					
					System.arraycopy(setPinString.getBytes(), 0, setPinCommandBArray, currentPosition, codeLength);
					currentPosition += codeLength;
					
					// The copy takes as many bytes as the string has characters, which equals the
					// encoded length only when each character encodes to one byte.
					System.arraycopy(pinNumberString.getBytes(), 0, setPinCommandBArray, currentPosition, pinNumberString.length());
					currentPosition += pinNumberString.length();
					
					ILBytesMessage requestMessage = new ILBytesMessage();
					requestMessage.initialize();
					requestMessage.writeBytes(setPinCommandBArray);
					
					mimqMessage.setInnerMessage(requestMessage);
					
					sendILMessage(mimqMessage);
					
					readILMessage(mimqMessage);
					
					if(mimqMessage.getMessageType() == 2002)
					{
						ILinkReportMessage reportMessage = (ILinkReportMessage)mimqMessage.getContents();
						
						// Report 4084 returns 0; a failing report returns 1 and other reply types
						// -1, with the connection closed in both cases.
						if(reportMessage.getReportCode() == 4084)
							return 0;
						
						mLastErrorCode = Integer.parseInt(reportMessage.getArgument1());
						mLastErrorMessage = reportMessage.getArgument2();
						
						mConnected = false;
						close();
						
						return 1;
					}
					else
					{	
						mConnected = false;
						close();
						
						return -1;
					}
				}
				else
				{
					mLastErrorCode = 4001;
					mLastErrorMessage = "Not connected to the manager.";
					
					return -1;
				}
			}
			catch(Exception e)
			{
				mConnected = false;
				close();
				
				throw e;
			}
		}
   
	} 
	
    /**
	 * 
	 * @return LinkedList object which contains TransmitterChannelProperty object.
	 * @throws Exception
	 * @see TransmitterChannelProperty
	 */
	public LinkedList getDummyTransmitterChannelList() throws Exception
	{
		synchronized(this)
		{
			clearLastError();
			
			try
			{
				if(!isConnected())
				{
					mLastErrorCode = 4001;
					mLastErrorMessage = "Not connected to the manager.";
					
					return null;
				}
				
				LinkedList channelList = new LinkedList();
	
				ILinkMessage mimqMessage = new ILinkMessage(2001);			
	
				// Request code 3083 with no arguments; the reply uses the same 5-byte count and
				// fixed-width record layout as getTransmitterChannelFullList.
				ILinkRequestMessage requestMessage = new ILinkRequestMessage(3083, "", "", "");
	
				mimqMessage.setInnerMessage(requestMessage);
				
				sendILMessage(mimqMessage);
				
				readILMessage(mimqMessage);
	
				if(mimqMessage.getMessageType() == 2003)
				{
					ILBytesMessage channelMessage = (ILBytesMessage)mimqMessage.getContents();
						
					byte[] resultArray = new byte[(int)channelMessage.getBodyLength()];
	
					channelMessage.readBytes(resultArray);
				
					byte[] numberByteArray = new byte[5];
					int currentPosition = 0;
					
					System.arraycopy(resultArray, currentPosition, numberByteArray, 0, numberByteArray.length);
					currentPosition += 5;
					String channelNumString = new String(numberByteArray);
	
					channelNumString = ILinkMessage.truncateCString(channelNumString);
	
					int channelCount = Integer.parseInt(channelNumString);
	
					// One fixed-width buffer is refilled for each record; a zero count returns an
					// empty list.
					byte[] channelPropertyBArray = new byte[TransmitterChannelProperty.getByteArrayLength()];
	
					for(int i=0; i<channelCount; i++)
					{
						System.arraycopy(resultArray, currentPosition, channelPropertyBArray, 0, channelPropertyBArray.length);
						currentPosition += channelPropertyBArray.length;
	
						TransmitterChannelProperty channelProperty = new TransmitterChannelProperty(channelPropertyBArray);
						channelList.addLast(channelProperty);
	
					}
					
					return channelList;
	
				}
				else if(mimqMessage.getMessageType() == 2002)
				{
					ILinkReportMessage reportMessage = (ILinkReportMessage)mimqMessage.getContents();
					
					mLastErrorCode = Integer.parseInt(reportMessage.getArgument1());
					mLastErrorMessage = reportMessage.getArgument2();
					
					mConnected = false;
					close();
					
					return null;
				}
				else
				{	
					mConnected = false;
					close();
					
					return null;
				}
			}
			catch(Exception e)
			{
				mConnected = false;
				close();
				
				throw e;
			}
		}
	}

	
}
