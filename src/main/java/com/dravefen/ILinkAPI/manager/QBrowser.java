package com.dravefen.ILinkAPI.manager;

import com.dravefen.ILinkAPI.jms.ILMessage;
import com.dravefen.ILinkAPI.jms.ILinkMessage;
import com.dravefen.ILinkAPI.jms.ILinkReportMessage;
import com.dravefen.ILinkAPI.jms.ILinkRequestMessage;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * This class is to browse messages on a queue.<br>
 * Messages won't be removed when you browse the queue.<br>
 * This class can be used to get information easily though.<br>
 * This is not very good for move the message to other queue.<br>
 * In this case, use other ways to move the messages.<br>
 */
public class QBrowser implements Enumeration {

	/** Queue manager connection object*/
	QMgrConnection connection = null;

	/** connection check condition. true is connection is success, false if not */
	boolean isConnected = false;

	/** id of browser */
	int queueBrowserId = -1;

	/** stand for last error code */
	private int mLastErrorCode = 0;
	
	/** stand for last error message */
	private String mLastErrorMessage = "";

	/**
	* The only constructor to instantiate QueueBrowser class. It can not be<br>
	* instantiate with default constructor.<br>
	* It sends a create-browser request message through the connection.<br>
	* the queueManagerConnection variable stands for a connection to the server.<br>
	* @param queueManagerConnection Queue manager connection
	* @param queueName to be created browse queue name
	*/
	QBrowser(QMgrConnection queueManagerConnection, String queueName){
		this.connection = queueManagerConnection;
		// 2001: request message, 3010: create browser
		ILinkMessage mimqMessage = new ILinkMessage(2001);
		ILinkRequestMessage requestMessage = new ILinkRequestMessage(
					3010, queueName, "", "");
		mimqMessage.setInnerMessage(requestMessage);
		if(!exchange(mimqMessage)){
			mimqMessage = null;
		}
		//reply messge handling
		if(mimqMessage == null){
			isConnected = false;
		} else {
			// Any report code other than 4008 or 4007 leaves isConnected false and queueBrowserId
			// at -1.
			ILinkReportMessage reportMessage = (ILinkReportMessage)mimqMessage.getContents();
			// 4008: browser creation failure, 4007: browser created
			if(reportMessage.getReportCode() == 4008){
				// Argument 1 must be numeric text, or NumberFormatException escapes the
				// constructor.
				mLastErrorCode = Integer.parseInt(reportMessage.getArgument1());
				mLastErrorMessage = reportMessage.getArgument2();
				isConnected = false;
			} else if (reportMessage.getReportCode() == 4007){
				queueBrowserId = Integer.parseInt(reportMessage.getArgument1());
				isConnected = true;
			}
		}
	}

	
	/**
	 * function to check connection
	 * @return connection status
	 * 		either true, false<br>
	 * 		success will return true, <br>
	 * 		otherwise will return false.<br>
	 */
	public boolean isConnected(){
		// Both the manager connection and this browser's own flag must be true.
		return (connection.isConnected() && isConnected);
	}

	/**
	 * function to close the browser.<br>
	 * It is to return close message to server.
	 * So server can remove browser information
	 */
	public void close(){
		// Error state is cleared at the start of each operation, so the last-error getters reflect
		// only the latest call.
		this.clearLastError();
		if(this.isConnected()){
			// 3013: close browser
			ILinkMessage mimqMessage = new ILinkMessage(2001);
			ILinkRequestMessage requestMessage = new ILinkRequestMessage(
							3013, Integer.toString(queueBrowserId), "", "");
			mimqMessage.setInnerMessage(requestMessage) ;
			if(!exchange(mimqMessage)){
				return;
			}
			// reply message handling, 4011: browser closed
			ILinkReportMessage reportMessage = (ILinkReportMessage)mimqMessage.getContents();
			if(reportMessage.getReportCode() != 4011){
				mLastErrorCode = Integer.parseInt(reportMessage.getArgument1());
				mLastErrorMessage = reportMessage.getArgument2();
			}
			// The browser is marked closed even when the server reports a failure, so a second
			// close reports 4001.
			this.isConnected = false;
		} else {
			// 4001: not connected
			mLastErrorCode = 4001;
			mLastErrorMessage = "Not connected to the manager.";
			this.isConnected = false;
		}
	}

	
	/**
	 * function to check remained browse message
	 * @return boolean
	 * 		either true, false<br>
	 * 		true is returned, if there are more messages<br>
	 * 		in queue.<br>
	 * 		otherwise false will be returned.<br>
	 */
	public boolean hasMoreElements() {
		this.clearLastError();
		if(this.isConnected()){
			// 3011: check remaining messages
			ILinkMessage mimqMessage = new ILinkMessage(2001);
			ILinkRequestMessage requestMessage = new ILinkRequestMessage(
							3011, Integer.toString(queueBrowserId), "", "");
			mimqMessage.setInnerMessage(requestMessage);
			if(!exchange(mimqMessage)){
				return false;
			}

			ILinkReportMessage response = (ILinkReportMessage)mimqMessage.getContents();

			// 4009: messages remain, 4010: no message remains
			if(response.getReportCode() == 4009){
				return true;
			} else if (response.getReportCode() == 4010){
				return false;
			} else {
				mLastErrorCode = Integer.parseInt(response.getArgument1());
				mLastErrorMessage = response.getArgument2();
				// Any unexpected reply disables the browser, so every later call fails with 4001.
				isConnected = false;
				return false;
			}
		} else {
			mLastErrorCode = 4001;
			mLastErrorMessage = "Not connected to the manager.";
			// Returning false also ends Enumeration loops on errors; a caller tells an error from
			// the end of the queue by a non-zero getLastErrorCode().
			return false;
		}
	}

	
	/**
	 * function to generate next message and to return <br>
	 * Object variable format.<br>
	 * server will make and return the message.<br>
	 * Then client will get inner information about the message.<br>
	 * @return Object variable format message
	 */
	public Object nextElement()throws NoSuchElementException{
		this.clearLastError();
		if(this.isConnected()){
			// 3012: get message
			ILinkMessage mimqMessage = new ILinkMessage(2001);
			ILinkRequestMessage requestMessage = new ILinkRequestMessage(
							3012, Integer.toString(queueBrowserId), "", "");
			mimqMessage.setInnerMessage(requestMessage);
			if(!exchange(mimqMessage)){
				return null;
			}

			// 2000: data message
			if(mimqMessage.getMessageType() == 2000){
				ILMessage dataMessage = (ILMessage)mimqMessage.getContents();
				return dataMessage;
			} else {
				// A reply that is not a data message disables the browser and this method returns
				// null instead of throwing.
				ILinkReportMessage reportMessage = (ILinkReportMessage)mimqMessage.getContents();
				mLastErrorCode = Integer.parseInt(reportMessage.getArgument1());
				mLastErrorMessage = reportMessage.getArgument2();
				isConnected = false;
			}
		} else {
			mLastErrorCode = 4001;
			mLastErrorMessage = "Not connected to the manager.";
			// Only a browser that was already disconnected throws NoSuchElementException.
			throw new NoSuchElementException();
		}
		return null;
	}

	
	/**
	 * Sends the request through the manager connection and reads the reply into the same message,
	 * as QMgrConnection's own requests do. An I/O or sync error sets the last error, disables the
	 * browser and returns false.
	 */
	private boolean exchange(ILinkMessage mimqMessage){
		synchronized(connection){
			try{
				connection.sendILMessage(mimqMessage);
				connection.readILMessage(mimqMessage);
				return true;
			}catch(Exception e){
				mLastErrorCode = 4001;
				mLastErrorMessage = e.toString();
				isConnected = false;
				return false;
			}
		}
	}

	
	/**
	 * function to get error code of last operation
	 * @return mLastErrorCode which is instance variable of this class
	 */
	public int getLastErrorCode() {
		return mLastErrorCode;
	}
	
	
	/**
	 * function to get error message of last operation
	 * @return mLastErrorMessage which is instance variable of this class
	 */
	public String getLastErrorMessage(){
		return mLastErrorMessage;
	}
	
	
	/**
	 * function to clear error status information
	 */
	private void clearLastError(){
		mLastErrorCode = 0;
		mLastErrorMessage = "";
	}
}
