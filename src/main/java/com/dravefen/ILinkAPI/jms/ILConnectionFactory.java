/*
 * Stores a host, a port and a private Properties copy, and builds unstarted ILConnection objects
 * from them. Each connection also gets its queueListCached flag from the QUEUE_LIST_CACHED
 * property. The queue variants delegate to createConnection and cast the result.
 */
package com.dravefen.ILinkAPI.jms;

import java.util.Properties;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;

/**
 * An ILConnectionFactory object encapsulates a set of connection configuration information.
 */

public class ILConnectionFactory implements ConnectionFactory, QueueConnectionFactory {
	protected String ipAddress = "";
	protected int    port = 0;
	/**
	 * putAll copies the entries, so later changes to the caller's Properties object do not reach
	 * this factory.
	 */
	private Properties prop = new Properties();
	public static String PROP_CREATE_QUEUE_CACHE	= "QUEUE_LIST_CACHED";
	
	private ILConnectionFactory(){}
	public ILConnectionFactory(String ipAddress, int port) {
		this(ipAddress, port, null);
	}
	
	public ILConnectionFactory(String ipAddress, int port, Properties properties) {
		this();
		this.ipAddress = ipAddress;
		this.port      = port;		
		if ( properties != null ){
			prop.putAll(properties);
		}
	}	

	public Connection createConnection() throws JMSException {
		return this.createConnection(  "", "");
	}
	
	public Connection createConnection(String userName, String password) throws JMSException {
		ILConnection connection = new ILConnection(ipAddress, port, userName, password);
		// Boolean.valueOf gives true only for the text "true" in any letter case; a missing
		// property (null) or any other value gives false.
		connection.queueListCached = Boolean.valueOf(prop.getProperty(PROP_CREATE_QUEUE_CACHE)).booleanValue();
		return connection;
	}
	
	public QueueConnection createQueueConnection() throws JMSException {		
		return this.createQueueConnection("", "");	
	}
	
	public QueueConnection createQueueConnection(String userName, String password) throws JMSException {
		// The cast holds because ILConnection implements QueueConnection.
		return (QueueConnection) createConnection(userName, password);
	}
} // End of ILConnectionFactory class
