package com.dravefen.ILinkAPI.manager;

import java.util.LinkedList;

/**
* This class is to get the information of the system that the <br>
* i-Link Server is installed.<br>
* <br>
* There may be more than one i-Link Server in one machine, then<br>
* working directory of each i-Link Server is expected to be different<br>
* from each other. By passing the ip address and port number <br>
* as parameter to the constructor, the instance of this class is<br>
* created and controls i-Link Server.<br>
*/
public class LinkServerAPI {

	/** instance variable to restore ip address of i-Link Server */
	private String ip = null;

	/** instance variable to restore port number of i-Link Server */
	private int port = 9998;

	/** instance variable for the socket connection to a i-Link Server */
	private ILSAdminConnection connection = null;

	/** instance variable for restoring operation result */
	private int nResult = 1;


	/**
	* constructor will store ip and port in instance variables, <br>
	* then will try to connect to i-Link Server using them.<br>
	* @param _ip socket ip address of i-Link
	* @param _port socket port number of i-Link
	* @throws ILinkException will be thrown, if socket connection is failed 
	*/
	public LinkServerAPI(String _ip, int _port) throws ILinkException{
		// The constructor connects immediately, so an instance only exists after a connect attempt
		// that did not throw.
		this.ip = _ip;
		this.port = _port;
		connect();
	}

	
	/**
	* This function is to connect to i-Link Server.<br>
	* Constructor of this class will call this one, once.<br>
	* But this function can be called in other places.<br>
	* @throws ILinkException will be thrown, if socket connection is failed
	*/
	public void connect() throws ILinkException{
		// Every call builds a new ILSAdminConnection and replaces the field. A previous connection
		// still open is disconnected first; if that fails its socket is closed all the same.
		try{
			if(connection != null) connection.disconnect();
		}catch(Exception e){
		}
		connection = new ILSAdminConnection(ip, port);
		try{
			// nResult takes whatever code connect() returns; a non-zero code does not throw here,
			// only an exception does.
			nResult = connection.connect();
		}catch(Exception e){
			// Every failure path in this class sets nResult to 1 before throwing, so getNResult()
			// reads 1 after any operation that threw.
			nResult = 1;
			throw new ILinkException(this.ip+":"+this.port+" connection error", e);
		}
	}


	/**
	* This function is to disconnect to i-Link Server.<br>
	* This function may be called, if the connection is not needed anymore
	* due to any reason.<br>
	* @throws ILinkException will be thrown, if disconnection is failed
	*/
	public void disConnect() throws ILinkException{
		try{
			// When already disconnected nothing is sent and nResult keeps the value from the
			// previous operation.
			if(connection.isConnected()){
				nResult = connection.disconnect();	
			}
		}catch(Exception e){
			nResult = 1;
			throw new ILinkException("dicconnection error", e);
		}
	}


	/**
	* This function is to shutdown the Link server.<br>
	* @throws ILinkException will be thrown, if shutdown is failed.<br>
	*/
	public void stop() throws ILinkException{
		try{
			nResult = connection.shutDown();
		}catch(Exception e){
			nResult = 1;
			throw new ILinkException("shutdown error", e);
		}
	}


	/**
	 * This function is to stop the Queue manager.<br>
	 * @param mgrName - name of Queue manager, which will be stopped
	 * @throws ILinkException will be thrown, if stop queue manager is failed.<br>
	 */
	public void stopQMngr(String mgrName)throws ILinkException{
		try{
			nResult = connection.stopManager(mgrName);
		}catch(Exception e){
			nResult = 1;
			throw new ILinkException("stop qmanager error", e);
		}
	}


	/**
	 * This function is to start the Queue manager.<br>
	 * @param mgrName - name of Queue manager, which will be started
	 * @throws ILinkException will be thrown, if start queue manager is failed.<br>
	 */
	public void startQMngr(String mgrName)throws ILinkException{
		try{
			nResult = connection.startManager(mgrName);
		}catch(Exception e){
			nResult = 1;
			throw new ILinkException("start qmanager error", e);
		}
	}
	
	
	/**
	 * This function is to get Queue manager list.<br>
	 * @return LinkedList contains the QMgrProperty objects,
	 *	       which has manager property.
	 * @throws ILinkException will be thrown, if communication with
	 *			server is failed.<br>
	 */
	public LinkedList getQMgrList() throws ILinkException{

		LinkedList managerList = new LinkedList();
		try{
			// The empty list created above is replaced by the server's list, which may be null;
			// callers must handle a null return.
			managerList = connection.getManagerList();
			if( managerList != null && managerList.size() > 0 ){
			}

		}catch(Exception e){
			nResult = 1;
			throw new ILinkException("get manager list error", e);
		}
		return managerList;
	}


	/**
	 * This function is to create a Queue manager.<br>
	 * @param qMgrName - queue manager name of to be created manager
	 * @param lstnIp - listening ip of to be created manager
	 * @param lstnPort - listening port of to be created manager
	 * @param state - start state of to be created manager
	 * @param logLevel - log level of to be created manager
	 * @param exeMode - execution mode of to be created manager
	 * @throws ILinkException will be thrown, if creation is failed.<br>
	 */
	public void createQMgr(String qMgrName, String lstnIp, int lstnPort, int state, int logLevel, String exeMode) throws ILinkException{
		QMgrProperty managerProperty = new QMgrProperty();
		managerProperty.setListeingIP(lstnIp);
		managerProperty.setQueueManagerName(qMgrName);
		managerProperty.setListeningPort(lstnPort);
		managerProperty.setLogLevel(logLevel);
		managerProperty.setExecutionMode(exeMode);
		managerProperty.setState(state);
		
		try{
			nResult = connection.createManager(managerProperty);
		}catch(Exception e){
			nResult = 1;
			throw new ILinkException("created manager error", e);
			
		}
	}
	
	
	/**
	 * This function is to create a manager, whose property<br>
	 * is passed as parameter.<br>
	 * @param managerProperty - QMgrProperty for creation
	 * @throws ILinkException will be thrown, if creation is failed.<br>
	 */
	public void createQMgr(QMgrProperty managerProperty) throws ILinkException{
		try{
			nResult = connection.createManager(managerProperty);
		}catch(Exception e){
			nResult = 1;
			throw new ILinkException("created manager error", e);
			
		}
	}
	
	
	/**
	 * This function is to delete a Queue manager.<br>
	 * @param qMgrName - queue manager name
	 * @throws ILinkException will be thrown, if delete is failed.<br>
	 */
	public void removeQMgr(String qMgrName) throws ILinkException{
		try{
			// Unlike the other operations, an exception here is not thrown directly; it sets
			// nResult to 1 and the check below throws, so a non-zero return code also ends in
			// ILinkException.
			nResult = connection.removeManager(qMgrName);
			
		}catch(Exception e){
			nResult = 1;
		
		}
		if(nResult != 0){
			// The thrown exception carries no cause; the return code is only available through
			// getNResult().
			throw new ILinkException("remove qmgr error");
		}
	}


	/**
	* This function is to get ILSAdminConnection<br>
	* using instance socket connection to sent messages to the server.<br>
	* @return 	the ILSAdminConnection
	*/
	public ILSAdminConnection getConnection() {
		return connection;
	}
	
	
	/**
	* This function is to get the operation result. <br>
	* @return nResult - the operation result. <br>
	*	     0 : success <br>
	*		 1 : failure <br>
	*/
	public int getNResult() {
		// The value is whatever the connection last returned, or 1 after a caught failure, so
		// codes other than 0 and 1 can appear.
		return nResult;
	}


	/**
	 * This function is to get selected Queue manager's property.<br>
	 * @param name - queue manager name, which included in<br>
	 *				 QMgrProperty<br>
	 * @return QMgrProperty
	 * @throws ILinkException will be thrown, if proper<br>
	 *			QMgrProperty can not be found.<br>
	 */
	public QMgrProperty getQMgrProperty(String name) throws ILinkException{

		QMgrProperty mgrProperty = null;
		try{
			// A failure in getQMgrList is rethrown with only its message text, without the
			// original cause.
			LinkedList list = getQMgrList();
			if(list != null){
				for(int i=0; i<list.size(); i++){
					mgrProperty = (QMgrProperty)list.get(i);
					// Matching ignores case and the first match wins; a null name never matches,
					// since equalsIgnoreCase(null) returns false.
					if(mgrProperty.getQueueManagerName().equalsIgnoreCase(name)){
						return mgrProperty;
					}
				}
			}
		}catch(ILinkException e){
			throw new ILinkException(e.getMessage());
		}
		// Reached when the list is null, empty, or holds no matching name.
		throw new ILinkException(name+" is not in this qmanager.");
	}


	/**
	 * This function checks connection to server.<br>
	 * @return connection status is returned.<br>
	 */
	public int ping() throws ILinkException{
		try{
			// The status code is returned as the connection reports it; any exception is rewrapped
			// with only its message.
			return getConnection().ping();
		}catch(Exception e){
			throw new ILinkException(e.getMessage());
		}
	}


	/**
	 * This function is to set log level of i-Link Server.<br>
	 * @param logLevel - to be set log level
	 */
	public void setLogLevel(int logLevel) throws ILinkException{
		try{
			this.connection.setLogLevel(logLevel);
		}catch(Exception e){
			throw new ILinkException(e.getMessage());
		}
	}

	
	/**
	 * This function is to set a manager's execution mode.<br>
	 * @param managerName manager whose execution mode is set
	 * @param executionMode to be set execution mode
	 * @throws ILinkException
	 */
	public void setManagerExecutionMode(String managerName, String executionMode) throws Exception{
		try{
			this.connection.setManagerExecutionMode(managerName, executionMode);
		}catch(Exception e){
			throw new ILinkException(e.getMessage());
		}
	}


	/**
	 * This function is to set log file size of i-Link Server.<br>
	 * @param logFileSize to be set log file size
	 */
	public void setLogFileSize(int logFileSize) throws ILinkException{
		try{
			// These setters change the object returned by getProperty(); nothing in this class
			// sends it to the server.
			this.connection.getProperty().setLogFileSize(logFileSize);
		}catch(Exception e){
			throw new ILinkException(e.getMessage());
		}
	}


	/**
	 * This function is to set the number of backup log files of i-Link Server.<br>
	 * @param numOfBackups to be set the number of backup files
	 */
	public void setNumberOfBackups(int numOfBackups) throws ILinkException{
		try{
			this.connection.getProperty().setLogNumberOfBackUps(numOfBackups);
		}catch(Exception e){
			throw new ILinkException(e.getMessage());
		}
	}


	/**
	 * This function is to get log level of i-Link Server.<br>
	 */
	public int getLogLevel() throws ILinkException{
		try{
			// Read from the object held by the connection, not requested anew from the server
			// here.
			return this.connection.getProperty().getLogLevel();
		}catch(Exception e){
			throw new ILinkException(e.getMessage());
		}
	}
	
	
	/**
	 * This function is to get a log file size of i-Link Server.<br>
	 */
	public int getLogFileSize() throws ILinkException{
		try{
			return this.connection.getProperty().getLogFileSize();
		}catch(Exception e){
			throw new ILinkException(e.getMessage());
		}
	}


	/**
	 * This function is to get the number of backup log of i-Link Server.<br>
	 */
	public int getNumgerOfBackups() throws ILinkException{
		try{
			return this.connection.getProperty().getLogNumberOfBackUps();
		}catch(Exception e){
			throw new ILinkException(e.getMessage());
		}
	}

}//end class
