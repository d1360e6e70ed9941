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
import java.util.LinkedList;

/**
 * One admin session over a single TCP socket. Every request is written and its reply read while
 * the object lock is held, so requests and replies pair strictly in order. A method called while
 * not connected returns -1 (or null) without any I/O. An exception during I/O marks the session
 * disconnected and is rethrown.
 */
public class ILSAdminConnection
{
	/**
	 * TCP/IP connection between iLinkJMS API and the iLinkMQ system, <code>true</code> if connected, <code>false</code> otherwise.
	 */
	private boolean mConnected = false;
	/** iLinkMQ server IP Address */	
	private String mIPAddress = "";
	/** iLinkMQ server IP Port */	
	private int mPort = 0;
	
	/** IP Socket used in connecting to the iLinkMQ system */
	private Socket mSocket = null;

	/** IP Socket Output Stream */
	private OutputStream mOutStream = null;
	/** IP Socket Input Stream */
	private InputStream mInStream = null;
	
	/**
	 * Only stores the target; no socket is opened until connect() is called.
	 */
	public ILSAdminConnection(String ipAddress, int port)
	{
		mIPAddress = ipAddress;
		mPort = port;
	}
	
	/* Method 	connect
	 * Input    none
	 * Output   int
	 * 			0 : successfully connected
	 * 			-1: failed to connect 
	 * Throws   Exception
	 * 
	 * connect to the iLinkMQ system
	 *   
	 */
	public synchronized int connect() throws Exception
	{
		// if already connected, return -1
		if(this.isConnected())
		{
			return -1;
		}
		try
		{
			// The Socket constructor connects at once and throws if the host is unreachable; the
			// catch below then keeps the state disconnected.
			mSocket = new Socket(mIPAddress, mPort);
			// set no delay, buffering is not used in the socket
			mSocket.setTcpNoDelay(true);
			
			// build streams
			mOutStream = mSocket.getOutputStream();
			mInStream = mSocket.getInputStream();
			
			// make connection request
			ILinkRequestMessage requestMessage = new ILinkRequestMessage(3003, "", "", "");

			ILinkMessage message = new ILinkMessage(2001);
			message.setInnerMessage(requestMessage);

			sendILMessage(message);
			
			// receive acknowledgement
			readILMessage(message);
			// readILMessage overwrote the header and inner message of this same object, so
			// getContents() now returns the reply, not the request. If the server answered with
			// another type, the cast throws ClassCastException and the catch marks the session
			// disconnected.
			ILinkReportMessage reportMessage = (ILinkReportMessage)message.getContents();
			
			if(reportMessage.getReportCode() != 4000)
			{
				// A refused handshake returns -1 and leaves the session disconnected, so connect()
				// may be called again.
				mConnected = false;		
				mSocket.close();
				return -1;
			}

			mConnected = true;
			return 0;

		}
		catch(Exception e)
		{
			// if an exception is caught, set the connection state false
			// an exception is thrown to the application, and the socket, if one was opened, closed
			mConnected = false;
			if(mSocket != null)
				mSocket.close();
			// The original exception reaches the caller, so an I/O or cast failure is never
			// reported as -1.
			throw e;
		}
	}

	/* Method 	disconnect
	 * Input    
	 * Output   int
	 * 			0 : disconnected
	 * 			-1: failed to disconnect
 	 * Throws   Exception
	 * 
	 * disconnect to the iLinkMQ system   
	 */
	public synchronized int disconnect() throws Exception
	{
		// if already disconnected, return -1
		if(this.isConnected() == false)
		{
			return -1;
		}
		try
		{
			ILinkRequestMessage requestMessage = new ILinkRequestMessage(3004, "", "", "");

			ILinkMessage message = new ILinkMessage(2001);
			message.setInnerMessage(requestMessage);

			sendILMessage(message);
			
			// receive acknowledgement
			readILMessage(message);

			ILinkReportMessage reportMessage = (ILinkReportMessage)message.getContents();
			
			//check reception
			if(reportMessage.getReportCode() != 4004)
			{
				// The state is cleared even without the expected acknowledgement, so no further
				// request goes out through this object.
				mConnected = false;			
				mSocket.close();
				return -1;
			}

			// set connection state false
			mConnected = false;
			
			// close IP socket
			mSocket.setSoLinger(false, 0);
			// With linger off, close() returns at once instead of waiting for unsent bytes.
			mSocket.close();

			return 0;
		}
		catch(Exception e)
		{
			// if an exception is caught, set the connection state false
			// an exception is thrown to the application
			mConnected = false;			
			mSocket.close();
			throw e;
		}
	}

	/* Method 	isConnected
	 * 			get connection status
	 * 			true if connected, false otherwise
	 * Input    none
	 * Output   boolean
	 * Throws   none
	 */
	public synchronized boolean isConnected()
	{
		return mConnected;
	}

	/* Method 	startManager
	 * 			Starts the specified manager.
	 * Input    String managerName
	 * Output   int
	 * 			0 : manager started
	 * 			-1: failed to start
 	 * Throws   Exception
	 * 
	 */
	public synchronized int startManager(String managerName) throws Exception
	{
		// if already disconnected, return -1
		if(this.isConnected() == false)
		{
			return -1;
		}
		try
		{
			ILinkRequestMessage requestMessage = new ILinkRequestMessage(3027, managerName, "", "");

			ILinkMessage message = new ILinkMessage(2001);
			message.setInnerMessage(requestMessage);

			sendILMessage(message);
			
			// receive acknowledgement
			readILMessage(message);

			ILinkReportMessage reportMessage = (ILinkReportMessage)message.getContents();
			
			//check reception
			if(reportMessage.getReportCode() != 4034)
			{
				// A negative report leaves the session connected; only an exception disconnects it
				// here.
				return -1;
			}

			return 0;

		}
		catch(Exception e)
		{
			// if an exception is caught, set the connection state false
			// an exception is thrown to the application
			mConnected = false;			
			mSocket.close();
			throw e;
		}
	}
		
	/* Method 	stopManager
	 * 			Stops the specified manager.
	 * Input    String managerName
	 * Output   int
	 * 			0 : manager stopped
	 * 			-1: failed to stop
 	 * Throws   Exception
	 * 
	 */
	public synchronized int stopManager(String managerName) throws Exception
	{
		// if already disconnected, return -1
		if(this.isConnected() == false)
		{
			return -1;
		}
		try
		{
			ILinkRequestMessage requestMessage = new ILinkRequestMessage(3028, managerName, "", "");

			ILinkMessage message = new ILinkMessage(2001);
			message.setInnerMessage(requestMessage);

			sendILMessage(message);
			
			// receive acknowledgement
			readILMessage(message);

			ILinkReportMessage reportMessage = (ILinkReportMessage)message.getContents();
			
			//check reception
			if(reportMessage.getReportCode() != 4032)
			{
				return -1;
			}

			return 0;

		}
		catch(Exception e)
		{
			// if an exception is caught, set the connection state false
			// an exception is thrown to the application
			mConnected = false;			
			mSocket.close();
			throw e;
		}
	}
		
	/* Method 	createManager
	 * 			Create the specified manager.
	 * Input    QMgrProperty managerProperty
	 * Output   int
	 * 			0 : manager created
	 * 			-1: failed to create
 	 * Throws   Exception
	 * 
	 */
	public synchronized int createManager(QMgrProperty managerProperty) throws Exception
	{
		// if already disconnected, return -1
		if(this.isConnected() == false)
		{
			return -1;
		}
		try
		{
			// request
			int currentPosition = 0;

			// Request layout: a 6-byte code field followed by the fixed-size property block. For
			// example, "3031" fills 4 of the 6 bytes and the other 2 stay zero.
			byte[] requestArray = new byte[ILinkRequestMessage.CODE_LENGTH + QMgrProperty.getByteArrayLength()];
			// command head
			String codeString = Integer.toString(3031);
			byte[] codeByteArray = codeString.getBytes();
			System.arraycopy(codeByteArray, 0, requestArray, currentPosition, codeByteArray.length);
			// Advance by the full field width, not by the code's length, so the property block
			// always starts at offset 6.
			currentPosition += ILinkRequestMessage.CODE_LENGTH;
			// message row data
			byte[] managerPropertyByteArray = managerProperty.getByteArray();
			// A property array longer than getByteArrayLength() makes arraycopy throw. A shorter
			// one leaves the tail zero.
			System.arraycopy(managerPropertyByteArray, 0, requestArray, currentPosition, managerPropertyByteArray.length);
			currentPosition += QMgrProperty.getByteArrayLength();

			// make is as bytes message
			ILBytesMessage longRequestMessage = new ILBytesMessage();
			longRequestMessage.initialize();
			longRequestMessage.writeBytes(requestArray);

			// build socket packet
			ILinkMessage message = new ILinkMessage(2004);
			// Type 2004 makes sendILMessage write the ILBytesMessage branch.
			message.setInnerMessage(longRequestMessage);

			// send request
			sendILMessage(message);
			
			// receive acknowledgement
			readILMessage(message);

			// check acknowledgement
			ILinkReportMessage reportMessage = (ILinkReportMessage)message.getContents();
			
			//check reception
			if(reportMessage.getReportCode() != 4037)
			{
				return -1;
			}

			return 0;

		}
		catch(Exception e)
		{
			// if an exception is caught, set the connection state false
			// an exception is thrown to the application
			mConnected = false;			
			mSocket.close();
			throw e;
		}
	}
		
	/* Method 	removeManager
	 * 			Removes the specified manager.
	 * Input    String managerName
	 * Output   int
	 * 			0 : manager removed
	 * 			-1: failed to remove
 	 * Throws   Exception
	 * 
	 */
	public synchronized int removeManager(String managerName) throws Exception
	{
		// if already disconnected, return -1
		if(this.isConnected() == false)
		{
			return -1;
		}
		try
		{
			System.out.println("[" + getClass().getName() + ".removeManager] a");
			ILinkRequestMessage requestMessage = new ILinkRequestMessage(3032, managerName, "", "");
			System.out.println("[" + getClass().getName() + ".removeManager] b");

			ILinkMessage message = new ILinkMessage(2001);
			System.out.println("[" + getClass().getName() + ".removeManager] c ");
			message.setInnerMessage(requestMessage);
			System.out.println("[" + getClass().getName() + ".removeManager] c setInnerMessage " + requestMessage);

			sendILMessage(message);
			System.out.println("[" + getClass().getName() + ".removeManager] c sendILMessage " + requestMessage);
			
			// receive acknowledgement
			readILMessage(message);
System.out.println("[" + getClass().getName() + ".removeManager] c readILMessage " + requestMessage);

System.out.println("[" + getClass().getName() + ".removeManager] d");

			ILinkReportMessage reportMessage = (ILinkReportMessage)message.getContents();
System.out.println("[" + getClass().getName() + ".removeManager] e");
			
			//check reception
			if(reportMessage.getReportCode() != 4039)
			{
				return -1;
			}

			return 0;

		}
		catch(Exception e)
		{
			// if an exception is caught, set the connection state false
			// an exception is thrown to the application
			mConnected = false;			
			mSocket.close();
			throw e;
		}
	}
		

		
	/**
	 * Method:
	 * 			getProperty
	 * @return
	 * 			ILinkServerProperty		server system property information
	 * 
	 *
	 */
	public ILinkServerProperty getProperty() throws Exception
	{
		// Returns null, not -1, when disconnected or when the reply is not type 2003. Unlike
		// getManagerList, an unexpected type leaves the session connected.
		synchronized(this)
		{
			// if not connected, there is no point of continuing
			if(this.isConnected() == false)
			{
				return null;
			}
		
			try
			{
				// build request message
				ILinkRequestMessage requestMessage = new ILinkRequestMessage(3045, "", "", "");
				ILinkMessage message = new ILinkMessage(2001);
				message.setInnerMessage(requestMessage);

				sendILMessage(message);
				
				// receive acknowledgement
				readILMessage(message);

				
				// verify if receiving the appropriate message type
				if(message.getMessageType() != 2003)
				{
					return null;
				}

				// extract server system property information	
				ILBytesMessage reportMessage = (ILBytesMessage)message.getContents();
				long length = reportMessage.getBodyLength();

				// The body length is narrowed to int. The whole body must cover
				// ILinkServerProperty.getByteArrayLength() bytes, or the parser throws.
				byte[] resultArray = new byte[(int)length];
				reportMessage.readBytes(resultArray);

				ILinkServerProperty serverProperty = new ILinkServerProperty(resultArray);

				return serverProperty;
			}
			catch(Exception e)
			{
				mConnected = false;			
				mSocket.close();
				throw e;
			}
		}
	}

		
	/**
	 * Method:
	 * 			getManagerList
	 * @return
	 * 			LinkedList<QMgrProperty>		list of Queue Manager property information
	 * 
	 *
	 */
	public LinkedList getManagerList() throws Exception
	{
		// Returns null when disconnected. A reply that is not type 2003 also returns null and
		// marks the session disconnected.
		synchronized(this)
		{
			// if not connected, there is no point of continuing
			if(this.isConnected() == false)
			{
				return null;
			}
			LinkedList returnList = new LinkedList();
		
			try
			{
				ILinkRequestMessage requestMessage = new ILinkRequestMessage(3030, "", "", "");

				ILinkMessage message = new ILinkMessage(2001);
				message.setInnerMessage(requestMessage);

				sendILMessage(message);
				
				// receive acknowledgement
				readILMessage(message);

				if(message.getMessageType() == 2003)
				{
					ILBytesMessage reportMessage = (ILBytesMessage)message.getContents();
					long length = reportMessage.getBodyLength();

					byte[] resultArray = new byte[(int)length];
					int currentPosition = 0;	
					reportMessage.readBytes(resultArray);

					// read number of managers
					byte[] numberManagerArray = new byte[5];
					// Reply layout: a 5-byte decimal count, then that many fixed-size property
					// blocks. With a count of "3" and block length L, the body needs at least 5 +
					// 3*L bytes.
					System.arraycopy(resultArray, currentPosition, numberManagerArray, 0, numberManagerArray.length);
					String numberManagerString = new String(numberManagerArray);
					numberManagerString = ILinkMessage.truncateCString(numberManagerString);
					// A blank or non-numeric count throws NumberFormatException, which the catch
					// turns into a disconnect.
					int numberManager = Integer.parseInt(numberManagerString);
					currentPosition += 5;
				
					for(int i = 0 ; i < numberManager; i++)
					{
						// read a Queue Manager property from the message.
						// then add it to the list
						byte[] managerPropertyArray = new byte[QMgrProperty.getByteArrayLength()];
						// Throws if the body holds fewer blocks than the count claims.
						System.arraycopy(resultArray, currentPosition, managerPropertyArray, 0, managerPropertyArray.length);
						QMgrProperty managerProperty = new QMgrProperty(managerPropertyArray);
						returnList.add(managerProperty);
						currentPosition += QMgrProperty.getByteArrayLength();
					}				
					return returnList;
				}
				else
				{
					mConnected = false;			
					mSocket.close();
					return null;
				}
			}
			catch(Exception e)
			{
				mConnected = false;			
				mSocket.close();
				throw e;
			}
		}
	}

		
	/**
	 * Method:
	 * 			shutDown
	 * @return
	 * 			int : 0 request sent,  -1 not connected or sending failed
	 * 
	 *
	 */
	public synchronized int shutDown() throws Exception
	{
		// if already disconnected, return -1
		if(this.isConnected() == false)
		{
			return -1;
		}
		try
		{
			// No reply is read. The session is marked disconnected and its socket closed in every
			// case.
			ILinkRequestMessage requestMessage = new ILinkRequestMessage(3002, "", "", "");
			ILinkMessage message = new ILinkMessage(2001);
			message.setInnerMessage(requestMessage);

			// send request
			sendILMessage(message);
			
			// no response
			
		}
		catch(Exception e)
		{	
			// if an exception is caught, set the connection state false
			// and close the socket
			mConnected = false;
			// Linger of up to 5 seconds lets close() wait briefly for queued bytes.
			mSocket.setSoLinger(true, 5);
			mSocket.close();
			return -1;
		}
		mConnected = false;
		mSocket.close();
		
		return 0;
	}

	/**
	 * Method:
	 * 			setLogLevel
	 * @param 	logLevel	int		log level
	 * @return
	 * 			int : 0 success,  -1 failed
	 * 
	 *
	 */
	public synchronized int setLogLevel(int logLevel) throws Exception
	{
		// if already disconnected, return -1
		if(this.isConnected() == false)
		{
			return -1;
		}
		try
		{
			// The level travels as decimal text in the first field; for example, 3 becomes "3".
			String logLevelString = new Integer(logLevel).toString();
			ILinkRequestMessage requestMessage = new ILinkRequestMessage(3033, logLevelString, "", "");

			ILinkMessage message = new ILinkMessage(2001);
			message.setInnerMessage(requestMessage);

			sendILMessage(message);

			// receive acknowledgement
			readILMessage(message);

			// check response			
			ILinkReportMessage reportMessage = (ILinkReportMessage)message.getContents();

			if(reportMessage.getReportCode() != 4041)
			{
				// Unlike startManager, a negative report here also marks the session disconnected.
				mConnected = false;
				mSocket.close();
				return -1;
			}
		}
		catch(Exception e)
		{
			mConnected = false;
			mSocket.close();
			throw e;
		}
		
		return 0;
	}

		
	/**
	 * Method:
	 * 			setManagerExecutionMode
	 * @param	managerName		String 	Queue Manager name
	 * @param	executionMode	String	execution mode
	 * @return
	 * 			int : 0 success,  -1 failed
	 * 
	 *
	 */
	public synchronized int setManagerExecutionMode(String managerName, String executionMode) throws Exception
	{
		// if already disconnected, return -1
		if(this.isConnected() == false)
		{
			return -1;
		}
		try
		{
			ILinkRequestMessage requestMessage = new ILinkRequestMessage(3034, managerName, executionMode, "");

			ILinkMessage message = new ILinkMessage(2001);
			message.setInnerMessage(requestMessage);

			sendILMessage(message);

			// receive acknowledgement
			readILMessage(message);

			// check response
			ILinkReportMessage reportMessage = (ILinkReportMessage)message.getContents();

			if(reportMessage.getReportCode() != 4043)
			{
				mConnected = false;
				mSocket.close();
				return -1;
			}
		}
		catch(Exception e)
		{
			mConnected = false;
			mSocket.close();
			throw e;
		}
		
		return 0;
	}
		


	/**
	 * Method:
	 * 			sendILMessage - API protocol layer method
	 * 			send an iLink message, assuming it has been serialized and proper protocol message
	 * 			
	 * @param 	message	ILinkMessage		message to send
	 * @return
	 * 
	 *
	 */
	protected void sendILMessage(ILinkMessage message) throws IOException
	{
		// Frame: header, then a body chosen by message type, then a single '\n' delimiter, which
		// readILMessage also expects on replies. Any type other than 2001, 2004 or 2000 sends only
		// the header and delimiter.
		// send header
		mOutStream.write(message.getHeaderByteArray());
		mOutStream.flush();
		
		// iLink message should be created before
		if(message.getMessageType() ==  2001)
		{
			// serialize iLink message to one byte array. 
			ILinkRequestMessage requestMessage = (ILinkRequestMessage)message.getContents();
			// send message

			mOutStream.write(requestMessage.toByteArray());
		}
		else if(message.getMessageType() ==  2004)
		{
			ILBytesMessage longMessage = (ILBytesMessage)message.getContents();

			mOutStream.write(longMessage.toByteArray());
		}
		else if(message.getMessageType() ==  2000)
		{
			ILMessage dataMessage = (ILMessage)message.getContents();

			mOutStream.write(dataMessage.toByteArray());
		}
		// writes the record delimeter
		mOutStream.write("\n".getBytes());
		// Flush after the delimiter so the whole request reaches the server before the caller
		// blocks reading the reply.
		mOutStream.flush();
	}

	/**
	 * Method:
	 * 			readILMessage - API protocol layer method
	 * 			receive message and create proper message object
	 * @param 	linkMessage	ILinkMessage		ILinkAPI message object based on the header
	 * @return
	 * 
	 *
	 */
	protected void readILMessage(ILinkMessage linkMessage) throws Exception
	{
		int ret = 0;

		// The header length is fixed. setHeader then yields the type that decides how much more to
		// read.
		byte[] tempByteArray = new byte[linkMessage.getHeaderLength()];
		// read header
		ret = readBytes(tempByteArray, linkMessage.getHeaderLength());

		linkMessage.setHeader(tempByteArray);
		
		if(linkMessage.getMessageType() == 2002)
		{
			// report message has a fixed length
			int reportMessageLength = 215;
			tempByteArray = new byte[reportMessageLength];
			
			ret = readBytes(tempByteArray, reportMessageLength);
			
			ILinkReportMessage reportMessage = new ILinkReportMessage(tempByteArray);
			linkMessage.setInnerMessage(reportMessage);
		}
		else if(linkMessage.getMessageType() == 2000 || linkMessage.getMessageType() == 2003)
		{
			// read message
			// it should read this message header first.
			// then determine how much it should read for the rest of the message.
			// new instance of ILMessage will be created based on the message type information
			
			// read common message header
			tempByteArray = new byte[ILMessage.getStaticLength()];
			// Body of 2000/2003: a fixed common header, a property length field, optional
			// properties, and for typed messages a data length field followed by the data.
			ret = readBytes(tempByteArray, ILMessage.getStaticLength());
			ILMessage tempMessage = new ILMessage();
			tempMessage.initialize();
			tempMessage.setHeader(tempByteArray);
			
			// read custom property values
			// first read the length information
			byte[] propertyLengthArray = new byte[ILMessage.messagePropertyLengthLength];
			ret = readBytes(propertyLengthArray, propertyLengthArray.length);
			// The length is decimal text. An empty value means no properties; non-numeric text
			// throws NumberFormatException.
			String propertyLengthString = new String(propertyLengthArray, 0, ILMessage.messagePropertyLengthLength);
			propertyLengthString = ILMessage.truncateCString(propertyLengthString);
			int propertyLength = 0;
			if(propertyLengthString.length() > 0)
			{
				propertyLength = Integer.parseInt(propertyLengthString);
			}

			byte[] propertyArray = null;
			
			// With zero length nothing is read and propertyArray stays null, so every setProperty
			// call below is skipped.
			if(propertyLength != 0)
			{
				propertyArray = readFieldBytes(propertyLength);
			}

			// This type comes from the inner header just read, not the outer one. Type 2008 has no
			// data section. For an unlisted inner type nothing more is read, and linkMessage keeps
			// its earlier contents.
			if(tempMessage.getMessageType() == 2008)
			{
				// set property array
				if(propertyArray != null)
				{
					tempMessage.setProperty(propertyArray);
				}
				//message instance is created
				linkMessage.setInnerMessage(tempMessage);
			}
			else if(tempMessage.getMessageType() == 2009)
			{
				ILTextMessage tempTextMessage = new ILTextMessage();
				tempTextMessage.initialize();
				// The header bytes read earlier are applied again to the typed instance;
				// tempMessage served only to find the type.
				tempTextMessage.setHeader(tempByteArray);

				if(propertyArray != null)
				{
					tempTextMessage.setProperty(propertyArray);
				}
		
				//data length information
				tempByteArray = new byte[ILTextMessage.dataLengthLength];
				ret = readBytes(tempByteArray, tempByteArray.length);

				tempTextMessage.setDataLength(tempByteArray);

				//data
				tempByteArray = readFieldBytes(tempTextMessage.getDataLength());
				// Decoded with the platform default charset.
				tempTextMessage.setText(new String(tempByteArray, 0, tempTextMessage.getDataLength()));

				//message instance is created
				linkMessage.setInnerMessage(tempTextMessage);
			}
			else if(tempMessage.getMessageType() == 2010)
			{
				ILBytesMessage tempBytesMessage = new ILBytesMessage();
				tempBytesMessage.initialize();
				tempBytesMessage.setHeader(tempByteArray);

				if(propertyArray != null)
				{
					tempBytesMessage.setProperty(propertyArray);
				}

				//data length information
				tempByteArray = new byte[ILTextMessage.dataLengthLength];
				// Every typed message uses ILTextMessage.dataLengthLength for its data length
				// field.
				ret = readBytes(tempByteArray, tempByteArray.length);

				String dataLengthString = new String(tempByteArray);

				dataLengthString = ILMessage.truncateCString(dataLengthString);
				
				//data
				tempByteArray = readFieldBytes(Integer.parseInt(dataLengthString));
				tempBytesMessage.setData(tempByteArray);

				tempBytesMessage.reset();

				//message instance is created
				linkMessage.setInnerMessage(tempBytesMessage);
			}
			else if(tempMessage.getMessageType() == 2014)
			{
				ILBytesMessage tempBytesMessage = new ILBytesMessage();
				tempBytesMessage.initialize();
				tempBytesMessage.setHeader(tempByteArray);

				if(propertyArray != null)
				{
					tempBytesMessage.setProperty(propertyArray);
				}

				//data length information
				tempByteArray = new byte[ILTextMessage.dataLengthLength];
				ret = readBytes(tempByteArray, tempByteArray.length);

				String dataLengthString = new String(tempByteArray);

				dataLengthString = ILMessage.truncateCString(dataLengthString);
				
				//data is not read here, only its length is passed on
				tempByteArray = new byte[0];
				// A zero-length read does not touch the stream, so the 2014 payload is not
				// consumed here; only its declared length is passed on.
				ret = readBytes(tempByteArray, tempByteArray.length);
				// Integer.valueOf throws NumberFormatException on a blank or non-numeric length.
				tempBytesMessage.setData(tempByteArray, Integer.valueOf(dataLengthString).longValue());

				tempBytesMessage.reset();

				//message instance is created
				linkMessage.setInnerMessage(tempBytesMessage);
			}
			else if(tempMessage.getMessageType() == 2011)
			{
				ILStreamMessage tempStreamMessage = new ILStreamMessage();
				tempStreamMessage.initialize();
				tempStreamMessage.setHeader(tempByteArray);

				if(propertyArray != null)
				{
					tempStreamMessage.setProperty(propertyArray);
				}

				//data length information
				tempByteArray = new byte[ILTextMessage.dataLengthLength];
				ret = readBytes(tempByteArray, tempByteArray.length);

				String dataLengthString = new String(tempByteArray);

				dataLengthString = ILMessage.truncateCString(dataLengthString);
				
				//data
				tempByteArray = readFieldBytes(Integer.parseInt(dataLengthString));
				tempStreamMessage.setData(tempByteArray);

				tempStreamMessage.reset();

				//message instance is created
				linkMessage.setInnerMessage(tempStreamMessage);
			}
			else if(tempMessage.getMessageType() == 2012)
			{
				ILMapMessage tempMapMessage = new ILMapMessage();
				tempMapMessage.initialize();
				tempMapMessage.setHeader(tempByteArray);

				if(propertyArray != null)
				{
					tempMapMessage.setProperty(propertyArray);
				}
				//data length information
				tempByteArray = new byte[ILTextMessage.dataLengthLength];
				ret = readBytes(tempByteArray, tempByteArray.length);

				String dataLengthString = new String(tempByteArray);

				dataLengthString = ILMessage.truncateCString(dataLengthString);
				
				//data
				tempByteArray = readFieldBytes(Integer.parseInt(dataLengthString));
				tempMapMessage.setData(tempByteArray);

				tempMapMessage.reset();

				//message instance is created
				linkMessage.setInnerMessage(tempMapMessage);
			}
			else if(tempMessage.getMessageType() == 2013)
			{
				ILObjectMessage tempObjectMessage = new ILObjectMessage();
				tempObjectMessage.initialize();
				tempObjectMessage.setHeader(tempByteArray);

				if(propertyArray != null)
				{
					tempObjectMessage.setProperty(propertyArray);
				}

				//data length information
				tempByteArray = new byte[ILTextMessage.dataLengthLength];
				ret = readBytes(tempByteArray, tempByteArray.length);

				String dataLengthString = new String(tempByteArray);

				dataLengthString = ILMessage.truncateCString(dataLengthString);
				
				//data
				tempByteArray = readFieldBytes(Integer.parseInt(dataLengthString));
				tempObjectMessage.setData(tempByteArray);

				tempObjectMessage.reset();

				//message instance is created
				linkMessage.setInnerMessage(tempObjectMessage);
			}
			
		}

		//read one more byte to consume the delimeter
		//the delimeter should be skipped in every case.		
		char delimeter = (char) mInStream.read();
		// Every frame ends with '\n'. Any other byte means the reader lost its place in the
		// stream, and the exception makes the caller mark the session disconnected. End of stream
		// gives -1, which casts to 0xFFFF and also fails this check.
		if(delimeter != '\n')
		{
			throw new Exception("Data sync error");
		}
	}
	
	/**
	 * Reads exactly length bytes in chunks of up to 8192. Zero returns an empty array and negative
	 * throws. A premature end of stream throws IOException.
	 */
	private byte[] readFieldBytes(int length) throws IOException
	{
		if(length < 0)
		{
			throw new IOException("Invalid data length: " + length);
		}
		// The starting capacity is capped, so a large declared length allocates memory only as
		// bytes actually arrive.
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] chunk = new byte[8192];
		int remaining = length;
		while(remaining > 0)
		{
			int received = mInStream.read(chunk, 0, Math.min(chunk.length, remaining));
			if(received < 0)
			{
				throw new IOException();
			}
			buffer.write(chunk, 0, received);
			remaining -= received;
		}
		return buffer.toByteArray();
	}

	/**
	 * Fills exactly length bytes and returns length. It loops because one read may return fewer
	 * bytes; end of stream throws IOException.
	 */
	private int readBytes(byte[] byteArray, int length) throws IOException
	{
		// Callers already hold this lock; Java monitors are reentrant, so this does not block.
		synchronized(this)
		{
			int totalBytesReceived = 0;
			int tempRet = 0;
			
			while(totalBytesReceived < length)
			{
				tempRet = mInStream.read(byteArray, totalBytesReceived, length - totalBytesReceived);

				if(tempRet < 0)
				{
					throw new IOException();
				}
				totalBytesReceived += tempRet;
			}

			return totalBytesReceived;
		}
	}
	
/**
 * Method:
 * 			ping  - test if the connection is available
 * 			
 * @return
 * 			int : 0 success,  -1 failed
 *
 */
public synchronized int ping() throws Exception
{
	// The inner synchronized block re-enters the lock this method already holds. Any reply other
	// than a 2002 report with code 4036 marks the session disconnected.
	int ret = 0;

	synchronized(this)
	{
		// if not connected, there is no point of continuing
		if(this.isConnected() == false)
		{
			return -1;
		}
	
		try
		{
			// build request message
			ILinkMessage mimqMessage = new ILinkMessage(2001);

			ILinkRequestMessage requestMessage = new ILinkRequestMessage(3029, "", "", "");
	
			mimqMessage.setInnerMessage(requestMessage);
	
			// send request	
			sendILMessage(mimqMessage);

			// receive acknowledgement
			readILMessage(mimqMessage);			
	
			// verify if the server received the ping request
			if(mimqMessage.getMessageType() == 2002)
			{
				// check response message
				ILinkReportMessage reportMessage = (ILinkReportMessage)mimqMessage.getContents();
		
				if(reportMessage.getReportCode() == 4036)
				{
					ret = 0;
				}
				else
				{
					mConnected = false;
					mSocket.close();
					ret = -1;
				}
			}
			else
			{
					mConnected = false;
					mSocket.close();
				ret = -1;
			}
		}
		catch(Exception e)
		{
			mConnected = false;
			mSocket.close();
			throw e;
		}
	}
	return ret;
}	
	
}
