package com.dravefen.ILinkAPI.manager;

import java.util.LinkedList;

/**
	Gateway Manager API
 */
public class QManagerAPI
{
	private String ip = null;
	private int port = 9999;
	private String qMngrName = null;
	private QMgrConnection managerConnection = null;
	private int logLevel = 0;
	/**
	 * Holds the result of the last call that assigned it. Methods that assign it treat any nonzero
	 * value as failure. Read-only calls such as ping and the getters leave it untouched, so it can
	 * describe an older operation.
	 */
	private int nResult = 1;
	/**
		Constructs QManagerAPI with target ip, port, gateway manager Name
		This API connects the targeted gateway automatically.
		@param _ip target IP Address
		@param _port target Gateway Manager Port
		@param _name target Gateway Manager Name
		@throws ILinkException connection error
	 */
	public QManagerAPI(String _ip, int _port, String _name)throws ILinkException
	{
		ip = _ip;
		port = _port;
		qMngrName = _name;
		connect();
	}
	/**
		Constructs QManagerAPI with target ip, port, gateway manager Name
		This API connects the targeted gateway automatically.
		@param mngrListenIP target IP Address
		@param mngrListenPort target Gateway Manager String representation of Port
		@param name target Gateway Manager Name
		@throws NumberFormatException invalid format of mngrListenPort
		@throws ILinkException connection error
	 */
	public QManagerAPI(String mngrListenIP, String mngrListenPort, String name)throws NumberFormatException, ILinkException
	{
		// The port string is parsed before any connection attempt. A malformed value throws
		// NumberFormatException and never reaches connect.
		this(mngrListenIP, Integer.parseInt(mngrListenPort), name);
	}
	
	/**
		Creates connection for current instance. 
		This API is used when the connection terminated.
		@throws ILinkException connection error
	 */
	public void connect() throws ILinkException
	{
		// QMGR Connection
		managerConnection  = new QMgrConnection(ip, port, qMngrName);
		
		try
		{
			// A nonzero result from connect is stored but not thrown. Only an exception fails
			// construction, so callers that care must check getNResult afterwards.
			nResult = managerConnection.connect();
		}
		catch(Exception e)
		{
			// Every exception path sets nResult to 1, so getNResult reports failure after any
			// wrapped error in this method.
			nResult = 1;
			throw new ILinkException(ip + ":" + port + " connect error", e);
		}
		return;
	}
	/**
		Releases connection
		@throws ILinkException connection error
	 */
	public void disConnect() throws ILinkException
	{
		try
		{
			// Pending work is committed, not rolled back, before the connection is released. If
			// the commit throws, the disconnect is skipped and the caller sees "disconnect error"
			// with the commit failure as its cause.
			commit();
			// Disconnect is only called on a connection that still reports itself connected, so
			// calling disConnect twice does not call disconnect twice.
			if(managerConnection.isConnected())
			{
				nResult = managerConnection.disconnect();
			}
		}
		catch(Exception e)
		{
			nResult = 1;
			throw new ILinkException("disconnect error", e);
		}
		return;
	}
	
	/**
		Commits current transaction
		@throws ILinkException connection error
	 */
	public void commit() throws ILinkException
	{
		try
		{
			nResult = managerConnection.commit();
		}
		catch(Exception e)
		{
			nResult = 1;
			throw new ILinkException("cannot commit", e);
		}
		
		return;
	}
	/**
		Rollback current transaction
		@throws ILinkException connection error
	 */
	public void rollback() throws ILinkException
	{
		try
		{
			nResult = managerConnection.rollback();
		}
		catch(Exception e)
		{
			nResult = 1;
			throw new ILinkException("cannot rollback", e);
		}
		
		return;
	}
	/**
		Pings to the gateway
		@return the status of the gateway
		@throws ILinkException connection error
	 */
	public synchronized int ping()throws ILinkException
	{
		try
		{
			return managerConnection.ping();
		}
		catch(Exception e)
		{
			throw new ILinkException("cannot ping", e);
		}
	}	
	/**
		Gets the gateway property information into QMgrProperty object
		@return QMgrProperty
		@throws ILinkException connection error
	 */
	public QMgrProperty getQMgrProperty() throws ILinkException
	{
		QMgrProperty qMngrProperty = null;
		try
		{
			qMngrProperty = managerConnection.getProperty();
		}
		catch(Exception e)
		{
			throw new ILinkException ("get queue manager property error", e);
		}
		return qMngrProperty;
	}

	/**
		Gets queue property information of the given queue
		@param qName queue name
		@return QProperty objects of the given queue name if matching property exists
		@throws ILinkException connection error
	 */
	public QProperty getQProperty(String qName) throws ILinkException
	{
		QProperty queueProperty = null;
		try
		{
			queueProperty = managerConnection.getQProperty(qName);
		}
		catch(Exception e)
		{
			throw new ILinkException ("Cannot get the queue property.", e);
		}
		
		return queueProperty;
	}

	/**
	 * Delegates to getQueueDepthQ with maxVal passed through unchanged. Unlike the one-argument
	 * form, this call does not lock the instance.
	 */
	public long getQDepth(String qName, long maxVal) throws ILinkException
	{
		long queueDepth = 0;
		try
		{
			queueDepth = managerConnection.getQueueDepthQ(qName, maxVal);
		}
		catch(Exception e)
		{
			throw new ILinkException ("get queue depth error", e);
		}
		return queueDepth;
	}
	
	/**
		Gets queue depth information of the given queue
		@param qName queue name
		@return queue depth imformation of the given queue name if matching property exists
		@throws ILinkException connection error
	 */
	public synchronized long getQDepth(String qName) throws ILinkException
	{
		long queueDepth = 0;
		try
		{
			queueDepth = managerConnection.getQueueDepth(qName);
		}
		catch(Exception e)
		{
			throw new ILinkException ("get queue depth error", e);
		}
		return queueDepth;
	}

	public void setQProperty(String qName, QProperty qProperty) throws ILinkException
	{
		try
		{
			managerConnection.setQProperty(qName, qProperty);
		}
		catch(Exception e)
		{
			throw new ILinkException ("set queue property error", e);
		}

		return;
	}
	
	/**
		create queue with given queue properties
		@param qProperty queuie's properties to create in gatewaym queue
		@throws ILinkException connection error
	 */
	public void createQProperty(QProperty qProperty) throws ILinkException
	{
		// There are two failure paths. An exception is wrapped with a fixed message and its cause,
		// while a nonzero result throws with the connection's last error message and no cause.
		try
		{
			nResult = managerConnection.createQueue(qProperty);
		}
		catch(Exception e)
		{
			throw new ILinkException ("create queue property error", e);
		}
		if(nResult != 0)
		{
			// The message comes from the connection after a nonzero return, so it should describe
			// this create call.
			throw new ILinkException(managerConnection.getLastErrorMessage());
		}
	}
	/**
		remove the given queue
		@param qName queue name to remove
		@throws ILinkException connection error
	 */
	public void removeQProperty(String qName) throws ILinkException
	{
		try
		{
			nResult = managerConnection.removeQueue(qName);
		}
		catch(Exception e)
		{
			throw new ILinkException ("remove queue property error", e);
		}
		if(nResult != 0)
		{
			throw new ILinkException ("remove queue property error");
		}
	}

	/**
		create channel with given channel properties
		@param channelProperty channel's properties to create in gatewaym channel
		@throws ILinkException connection error
	 */
	public void createChannelProperty(TransmitterChannelProperty channelProperty) throws ILinkException
	{
		// This follows the same two-path failure rule as createQProperty.
		try
		{
			nResult = managerConnection.createTransmitterChannel(channelProperty);
		}
		catch(Exception e)
		{
			throw new ILinkException ("create channel property error", e);
		}
		if(nResult != 0)
		{
			throw new ILinkException(managerConnection.getLastErrorMessage());
		}
	}
	/**
		remove the given channel
		@param channelName channel name to remove
		@throws ILinkException connection error
	 */
	public void removeChannelProperty(String channelName) throws ILinkException
	{
		try
		{
			// A nonzero result throws a fixed message without the connection's last error text,
			// unlike the create methods.
			nResult = managerConnection.removeTransmitterChannel(channelName);
		}
		catch(Exception e)
		{
			throw new ILinkException ("Cannot remove channel", e);
		}
		if(nResult != 0)
		{
			throw new ILinkException ("Cannot remove channel");
		}
	}
	/**
		remove and create channel with given channel properties
		@param channelProperty channel's properties to create in gatewaym channel
		@throws ILinkException connection error
	 */
	public void removeCreateChannelProperty(TransmitterChannelProperty channelProperty) throws ILinkException
	{
		// Removal must return 0 before creation is tried. A nonzero removal skips the create step
		// entirely. Any failure in either step, including the ILinkException thrown from the inner
		// block, reaches the caller wrapped as "Cannot remove channel".
		try
		{
			String channelName = channelProperty.getName();
		
			nResult = managerConnection.removeTransmitterChannel(channelName);
			if(nResult != 0)
			{
				throw new ILinkException(managerConnection.getLastErrorMessage());
			}
			
			// Creation errors are wrapped here first, so a failed create surfaces as "Cannot
			// remove channel" whose cause is "create channel property error".
			try
			{
				nResult = managerConnection.createTransmitterChannel(channelProperty);
				if(nResult != 0)
				{
					throw new ILinkException(managerConnection.getLastErrorMessage());
				}
			}
			catch(Exception e)
			{
				throw new ILinkException ("create channel property error", e);
			}
		}
		catch(Exception e)
		{
			throw new ILinkException ("Cannot remove channel", e);
		}
	}
	/**
		get the given channel properties
		@param channelName channel name to get
		@return TransmitterChannelProperty channel property of the given value
		@throws ILinkException connection error
	 */
	public TransmitterChannelProperty getChannelProperty(String channelName) throws ILinkException
	{
		try
		{
			return managerConnection.getTransmitterChannelProperty(channelName);
		}
		catch(Exception e)
		{
			throw new ILinkException ("get channel property error", e);
		}
	}
	
	/**
		set the excution mode of the given channel name
		@param channelName channel name to set
		@param mode mode to set
		@throws ILinkException connection error
	 */
	public void setTChannelExcutionMode(String channelName, String mode) throws ILinkException
	{
		try
		{
			managerConnection.setTransmitterChannelExecutionMode(channelName, mode);
		}
		catch(Exception e)
		{
			throw new ILinkException ("set channel exclude mode error", e);
		}
		
		return;
	}
    
	/**
		set the excution mode of the given channel name
		@param channelName channel name to set
		@param mode mode to set
		@throws ILinkException connection error
	 */
	public void setRChannelExcutionMode(String channelName, String mode) throws ILinkException
	{
		try
		{
			managerConnection.setRequesterReceiverChannelExecutionMode(channelName, mode);
		}
		catch(Exception e)
		{
			throw new ILinkException ("set channel exclude mode error", e);
		}
		
		return;
	}
	
	/**
		start the given channel name
		@param channelName channel name to start
		@throws ILinkException connection error
	 */
	public void startTransmitterChannel(String channelName) throws ILinkException
	{
		try
		{
			managerConnection.startTransmitterChannel(channelName);
		}	
		catch(Exception e)
		{
			throw new ILinkException ("start channel error", e);
		}
		
		return;
	}
	
    public void startReceiverChannel(String channelName) throws ILinkException
    {
        try 
        {
            managerConnection.startReceiverChannel(channelName);
        }
        catch(Exception e)
        {
            throw new ILinkException ("start channel error", e);
        }
        return;
    }
	/**
		stop the given channel name
		@param channelName channel name to stop
		@throws ILinkException connection error
	 */
    public void stopTransmitterChannel(String channelName) throws ILinkException
	{
		try
		{
			managerConnection.stopTransmitterChannel(channelName);
		}
		catch(Exception e)
		{
			throw new ILinkException ("stop channel error", e);
		}
		
		return;
	}
	/**
		stop the gateway manager
		@throws ILinkException connection error
	 */
	public void stopManager() throws ILinkException
	{
		try
		{
			managerConnection.stopManager();
		}
		catch(Exception e)
		{
			throw new ILinkException ("stop manager error", e);
		}		
		return;
	}

	/**
		Get the transmitter channel names with linked list
		@return LinkedList target transmitter channel names
		@throws ILinkException connection error
	 */
	public LinkedList getTransmitterChannelList() throws ILinkException
	{
		try
		{
			return managerConnection.getTransmitterChannelList();
		}
		catch(Exception e)
		{
			throw new ILinkException ("get channel list error", e);
		}
	}

	/**
		Get the transmitter channel properties with linked list
		@return LinkedList target transmitter channel properties
		@throws ILinkException connection error
	 */
	public LinkedList getTransmitterChannelFullList() throws ILinkException
	{
		try
		{
			return managerConnection.getTransmitterChannelFullList();
		}
		catch(Exception e)
		{
			throw new ILinkException ("get channel list error", e);
		}
	}
	/**
		Get the current queue properties with linked list
		@return LinkedList target queue properties
		@throws ILinkException connection error
	 */
	public LinkedList getQueueFullList() throws ILinkException
	{
		try
		{
			return managerConnection.getQueueFullList();
		}
		catch(Exception e)
		{
			throw new ILinkException ("get queue list error", e);
		}
	}
	public LinkedList getReceiverChannelFullList() throws ILinkException
	{
		try
		{
			return managerConnection.getReceiverChannelFullList();
		}
		catch(Exception e)
		{
			throw new ILinkException ("get receiver channel list error", e);
		}
	}

	/**
		Get the current queue names with linked list
		@return LinkedList target queue names
		@throws ILinkException connection error
	 */
	public LinkedList getQueueList() throws ILinkException
	{
		try
		{
			return managerConnection.getQueueList();
		}
		catch(Exception e)
		{
			throw new ILinkException ("get queue list error", e);
		}
	}
    /**
        flush the given queue name
        @param qName queue name to flush
        @throws ILinkException connection error
     */
	public void flushQueue(String qName) throws ILinkException
	{
		try
		{
			// The result is kept, and any nonzero value throws a fixed message without the
			// connection's last error text.
			nResult = managerConnection.flushQueue(qName);
		}
		catch(Exception e)
		{
			throw new ILinkException ("flush queue error", e);
		}
		
		if(nResult != 0)
		{
			throw new ILinkException("Cannot flush the queue.");
		}
	}

	
	/**
		Gets the gateway log level
		@return log level of the gateway log
		@throws ILinkException connection error
	 */
	public int getLogLevel() throws ILinkException
	{
		// Each property-based getter fetches the whole QMgrProperty again, so reading several
		// values means several fetches. Fetch errors arrive already wrapped by getQMgrProperty.
		return getQMgrProperty().getLogLevel();
	}
	
	/**
		Change the gateway log level
		@param logLevel changed log level which indicated by this integer value
		@throws ILinkException connection error
	 */
	public void setLogLevel(int logLevel) throws ILinkException
	{
		// Only the fixed message is thrown here, with no cause attached. The same applies to the
		// retry-interval setters below.
		try
		{
			getManagerConnection().setLogLevel(logLevel);
		}
		catch(Exception e)
		{
			throw new ILinkException("Cannot change log level");
		}
		return ;
	}

	/**
		Get the gateway version
		@return Gateway version information
		@throws ILinkException connection error
	 */
	public String getVersion() throws ILinkException
	{
		return getQMgrProperty().getVersion();
	}
	
	/**
		Get the gateway channel retry time interval
		@return the retry time interval to connect to the receiver channel
		@throws ILinkException connection error
	 */
	public int getChannelRetryTimeInterval()throws ILinkException
	{
		return getQMgrProperty().getChannelRetryTimeInterval();
	}
	/**
		Change the gateway channel retry time interval
		@param interval changed time interval value
		@throws ILinkException connection error
	 */
	public void setChannelRetryTimeInterval(int interval) throws ILinkException
	{
		try
		{
			getManagerConnection().setChannelRetryTimeInterval(interval);
		}
		catch(Exception e)
		{
			throw new ILinkException("Cannot change Channel Retry Time Interval");
		}
		
		return ;
	}
	
	/**
		Get the gateway channel retry long time interval
		@return the retry long time interval to connect to the receiver channel
		@throws ILinkException connection error
	 */
	public int getChannelLongRetryTimeInterval()throws ILinkException
	{
		return getQMgrProperty().getChannelLongRetryTimeInterval();
	}
	/**
		Change the gateway channel retry long time interval
		@param interval changed long time interval value
		@throws ILinkException connection error
	 */
	public void setChannelLongRetryTimeInterval(int interval) throws ILinkException
	{
		try
		{
			getManagerConnection().setChannelLongRetryTimeInterval(interval);
		}
		catch(Exception e)
		{
			throw new ILinkException("Cannot change Channel Long Retry Time Interval");
		}
		
		return ;
	}

	public void createReceiverChannel(ReceiverChannelProperty receiverChannel) throws ILinkException
	{
		try
		{
			nResult = managerConnection.createReceiverChannel(receiverChannel);
		}
		catch(Exception e)
		{
			throw new ILinkException ("create receiver channel error", e);
		}
		
		if(nResult != 0)
		{
			throw new ILinkException (managerConnection.getLastErrorMessage());
		}
	}
	public ReceiverChannelProperty getReceiverChannel(String channelName) throws ILinkException
	{
		try
		{
			return managerConnection.getReceiverChannelProperty(channelName);
		}
		catch(Exception e)
		{
			throw new ILinkException ("get receiver channel error", e);
		}
	}

	public LinkedList getReceiverChannelList() throws ILinkException
	{
		try
		{
			return managerConnection.getReceiverChannelList();
		}
		catch(Exception e)
		{
			throw new ILinkException ("get receiver channel list error", e);
		}
	}
	
	/**
		remove the given receiver channel name
		@param channelName receiver channel name to remove
		@throws ILinkException connection error
	 */
	public void removeReceiverChannel(String channelName) throws ILinkException
	{
		try
		{
			// A nonzero result throws with the connection's last error text appended to a fixed
			// prefix.
			nResult = managerConnection.removeReceiverChannel(channelName);
		}
		catch(Exception e)
		{
			throw new ILinkException ("remove receiver channel error", e);
		}
		
		if(nResult != 0)
		{
			throw new ILinkException ("remove receiver channel error. " +  managerConnection.getLastErrorMessage());
		}
	}

	/**
		Gets current connection instance
		@return current connection instance
	 */	
	public QMgrConnection getManagerConnection()
	{
		// This returns the live instance held at this moment, which connect() replaces. It is null
		// only if construction failed before the assignment.
		return managerConnection;
	}
	/**
		Gets last error result from connection
		@return last error result from connection
	 */	
	public int getNResult()
	{
		// The value is whatever the most recent assigning call left. It starts at 1 and is reset
		// to 1 on wrapped errors in connect, disConnect, commit and rollback.
		return nResult;
	}
	
	public int getLogFileSize() throws ILinkException
	{
		try
		{
			// This reads the size from the QMgrProperty object, whereas getQMgrLogFileSize asks
			// the connection directly.
			return managerConnection.getProperty().getLogFileSize();
		}
		catch(Exception e)
		{
			throw new ILinkException ("get log file size error", e);
		}
	}
	
	public int getNumberOfBackups() throws ILinkException
	{
		try
		{
			return managerConnection.getProperty().getLogNumberOfBackUps();
		}
		catch(Exception e)
		{
			throw new ILinkException ("get number of backups error", e);
		}
	}
	
	public String getTransLogFileDeleteMode() throws ILinkException
	{
		try
		{
			return managerConnection.getProperty().getTransLogFileDeletionMode();
		}
		catch(Exception e)
		{
			throw new ILinkException ("get trans log file delete mode error", e);
		}
	}
	
	public int getTransLogFileCnt() throws ILinkException
	{
		try
		{
			return managerConnection.getProperty().getTransLogFileTotalNumber();
		}
		catch(Exception e)
		{
			throw new ILinkException ("get trans log file total number error", e);
		}
	}
	
	public String getDataFileDeletionMode() throws ILinkException
	{
		try
		{
			return managerConnection.getProperty().getDataFileDeletionMode();
		}
		catch(Exception e)
		{
			throw new ILinkException ("get data file deletion mode error", e);
		}
	}
	
	public String getRecoveryMode() throws ILinkException
	{
		try
		{
			return managerConnection.getProperty().getRecoveryMode();
		}
		catch(Exception e)
		{
			throw new ILinkException ("get trans log file total number error", e);
		}
	}

	public int getSSLPort() throws ILinkException
	{
		try
		{
			return managerConnection.getProperty().getListeningSSLPort();
		}
		catch(Exception e)
		{
			throw new ILinkException ("get trans log file total number error", e);
		}
	}
	
	public int getNumberOfLogs() throws ILinkException
	{
		try
		{
			return managerConnection.getNumberOfLogs();
		}
		catch(Exception e)
		{
			throw new ILinkException ("get log file count error", e);
		}
	}
	
	public byte[] getLogFile(int nNumber) throws ILinkException
	{
		try
		{
			// The bytes are returned as produced by the connection. Any exception, including one
			// for an out-of-range number, becomes "get log file bytes error".
			return managerConnection.getLogFile(nNumber);
		}
		catch(Exception e)
		{
			throw new ILinkException ("get log file bytes error", e);
		}
	}
	
	public byte[] getLogFileBytes(int start, int end) throws ILinkException
	{
		try
		{
			// start and end are passed through unchecked, so validating the range is left to the
			// connection.
			return managerConnection.getLogFileBytes(start, end);
		}
		catch(Exception e)
		{
			throw new ILinkException ("get log file bytes error", e);
		}
	}
	
	public int getQMgrLogFileSize() throws ILinkException
	{
		try
		{
			return managerConnection.getLogFileSize();
		}
		catch(Exception e)
		{
			throw new ILinkException ("get log file size error", e);
		}
		
	}
	public void setManagerPinNumber(String pin) throws ILinkException
	{
		try
		{
			managerConnection.setManagerPinNumber(pin);
		}
		catch(Exception e)
		{
			throw new ILinkException ("set manager pin number error", e);
		}
	}
	public LinkedList getDummyTransmitterChannelList() throws ILinkException
	{
		try
		{
			return managerConnection.getDummyTransmitterChannelList();
		}
		catch(Exception e)
		{
			throw new ILinkException ("get dummy channel list error", e);
		}
	}
}
