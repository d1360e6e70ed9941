package com.dravefen.ILinkAPI.manager;

import com.dravefen.ILinkAPI.jms.ILinkMessage;

/**
 * Server settings decoded from a fixed record of text fields, in this order: IP 100, port 6, log
 * level 2, log file size 15, backups 5, reserved 300 bytes. Each field is trimmed with
 * truncateCString.
 */
public class ILinkServerProperty
{
	/** listeningIPCLength byte length */
	protected static final int listeningIPCLength = 100;
	/** listeningPortCLength byte length */
	protected static final int listeningPortCLength = 6;
	/** logLevelCLength byte length */
	protected static final int logLevelCLength = 2;
	/** logFileSizeCLength byte length */
	protected static final int logFileSizeCLength = 15;
	/** logNumberOfBackUpsCLength byte length */
	protected static final int logNumberOfBackUpsCLength = 5;
	
	/** reservedCLength byte length */
	protected static final int reservedCLength = 300;
	

	/** server system listening IP address */
	private String mListeningIP = "";
	/** server system listening IP port */
	private int mListeningPort = 0;
	/** server system log level */
	private int mLogLevel = 0;
	/** log file size */	
	int mLogFileSize = 1000000;
	/** log number of back up files */
	int mLogNumberOfBackUps = 5;
	/** reserved field */
	private String reserved = "";

	/**
	 * Keeps the defaults: log file size 1000000, 5 backups, an empty IP, and port and log level 0.
	 */
	public ILinkServerProperty()
	{
		super();
	}

	/**
	 * Method:
	 * 			ILinkServerProperty - create server property object from the byte array
	 * @param 	byteArray byte[]  byte array
	 * @return
	 * 
	 *
	 */
	protected ILinkServerProperty(byte[] byteArray)
	{
		// extract server property information from the byte array
		int current = 0;

		String tempString = null;
		// Text is decoded with the platform default charset. An array shorter than
		// getByteArrayLength() makes a String constructor throw IndexOutOfBoundsException.
		mListeningIP = new String(byteArray, current, listeningIPCLength);
		mListeningIP = ILinkMessage.truncateCString(mListeningIP);
		current += listeningIPCLength;

		tempString = new String(byteArray, current, listeningPortCLength);
		tempString = ILinkMessage.truncateCString(tempString);
		// An empty or non-numeric field throws NumberFormatException, so the constructor never
		// yields a partly filled object.
		mListeningPort = Integer.parseInt(tempString);
		current += listeningPortCLength;

		tempString = new String(byteArray, current, logLevelCLength);
		tempString = ILinkMessage.truncateCString(tempString);
		mLogLevel = Integer.parseInt(tempString);
		current += logLevelCLength;

		tempString = new String(byteArray, current, logFileSizeCLength);
		tempString = ILinkMessage.truncateCString(tempString);
		mLogFileSize = Integer.parseInt(tempString);
		current += logFileSizeCLength;

		tempString = new String(byteArray, current, logNumberOfBackUpsCLength);
		tempString = ILinkMessage.truncateCString(tempString);
		mLogNumberOfBackUps = Integer.parseInt(tempString);
		current += logNumberOfBackUpsCLength;

		reserved = new String(byteArray, current, reservedCLength);
		reserved = ILinkMessage.truncateCString(reserved);
		current += reservedCLength;
	}

	/**
	 * Method:
	 * 			getByteArrayLength
	 * @return
	 * 			int 	byte array length
	 * 
	 *
	 */
	protected static final int getByteArrayLength()
	{
		// 100 + 6 + 2 + 15 + 5 + 300 = 428 bytes. Changing any width shifts the offsets of every
		// later field.
		return listeningIPCLength+listeningPortCLength+logLevelCLength+logFileSizeCLength+logNumberOfBackUpsCLength+reservedCLength;
	}
		
	public String getListeningIP()
	{
		return mListeningIP;
	}
	
	public int getListeningPort()
	{
		return mListeningPort;
	}
	
	public int getLogLevel()
	{
		return mLogLevel;
	}
	
	public int getLogFileSize()
	{
		return mLogFileSize;
	}

	public int getLogNumberOfBackUps()
	{
		return mLogNumberOfBackUps;
	}
	
	public void setListeningIP(String ip)
	{
		mListeningIP = ip;
	}
	
	public void setListeningPort(int port)
	{
		mListeningPort = port;
	}
	
	public void setLogLevel(int level)
	{
		mLogLevel = level;
	}
	
	public void setLogFileSize(int size)
	{
		mLogFileSize = size;
	}

	public void setLogNumberOfBackUps(int number)
	{
		mLogNumberOfBackUps = number;
	}
	
}
