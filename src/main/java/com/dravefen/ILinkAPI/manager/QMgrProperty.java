/*
 * Holds a queue manager's settings and converts them to and from a fixed-width record of 666
 * bytes. Each field owns a slot whose width is one of the CLength constants, and the slots follow
 * the declaration order. The byte-array constructor cuts a record into slots, turns each slot into
 * a String, passes it through ILinkMessage.truncateCString and parses the numeric slots with
 * Integer.parseInt. getByteArray writes each field's text at the start of its slot and leaves the
 * rest of the slot zero. Both methods walk the slots in the same order, so any change to an order
 * or a width must be made in both.
 */
package com.dravefen.ILinkAPI.manager;

import com.dravefen.ILinkAPI.jms.ILinkMessage;

public class QMgrProperty{

	/**
	 * Slot widths in bytes, in record order. Changing one width shifts the offset of every later
	 * slot: the queue manager name starts at offset 6, the home directory at 66 and the listening
	 * IP at 166.
	 */
	protected static final int stateCLength = 6;
	protected static final int queueManagerNameCLength = 60;
	protected static final int homeDirectoryCLength = 100;
	protected static final int listeningIPCLength = 100;
	protected static final int listeningPortCLength = 6;
	protected static final int listeningSSLPortCLength = 6;
	protected static final int logLevelCLength = 3;
	protected static final int logFileSizeCLength = 15;
	protected static final int logNumberOfBackUpsCLength = 5;
	protected static final int executionModeCLength = 20;
	protected static final int transLogFileDeletionModeCLength = 10;
	protected static final int transLogFileTotalNumberCLength = 15;
	protected static final int dataFileDeletionModeCLength = 10;
	protected static final int recoveryModeCLength = 10;
	protected static final int versionCLength = 20;
	protected static final int channelRetryTimeIntervalCLength = 10;
	protected static final int channelLongRetryTimeIntervalCLength = 10;
	/**
	 * The reserved slot is the tail of the record and takes 260 of its 666 bytes.
	 */
	protected static final int reservedCLength = 260;
	

	
	/**
	 * Sums the 18 slot widths: 6+60+100+100+6+6+3+15+5+20+10+15+10+10+20+10+10+260 = 666. This is
	 * the size of the buffer getByteArray allocates and the least input the byte-array constructor
	 * reads.
	 */
	protected static int getByteArrayLength(){

		int size = 
			stateCLength +
			queueManagerNameCLength +
			homeDirectoryCLength +
			listeningIPCLength +
			listeningPortCLength+
			listeningSSLPortCLength+
			logLevelCLength+
			logFileSizeCLength+
			logNumberOfBackUpsCLength+
			executionModeCLength+
			transLogFileDeletionModeCLength+
			transLogFileTotalNumberCLength+
			dataFileDeletionModeCLength+
			recoveryModeCLength+
			versionCLength+
			channelRetryTimeIntervalCLength+
			channelLongRetryTimeIntervalCLength+
			reservedCLength
				;

		return size;

	}

	/**
	 * Numeric settings are kept as int and go into the record as decimal text. String settings go
	 * in as their raw bytes.
	 */
	private int mState;
	private String mQueueManagerName;
	private String mHomeDirectoryName;
	private String mListeningIP;
	private int mListeningPort;
	private int mListeningSSLPort;
	private int mLogLevel;
	private int mLogFileSize;
	private int mLogNumberOfBackUps;
	private String mExecutionMode;
	private String mTransLogFileDeletionMode;
	private int mTransLogFileTotalNumber;
	private String mDataFileDeletionMode;
	private String mRecoveryMode;
	private String mVersion;
	/**
	 * Retry intervals. The no-argument constructor and the parse fallbacks both use 1 and 60.
	 */
	private int mChannelRetryTime;
	private int mChannelLongRetryTime;
	private String reserved;

	/**
	 * Starts from defaults: state 1, empty strings, ports 0, log level -1, log file size 1000000,
	 * five backups and retry intervals 1 and 60. Because the strings start empty and not null,
	 * getByteArray can run on a fresh object.
	 */
	public QMgrProperty(){


		mState	= 1;
		mQueueManagerName	= "";
		mHomeDirectoryName	= "";
		mListeningIP	= "";
		mListeningPort	= 0;
		mListeningSSLPort	= 0;
		// -1 is written as the two bytes "-1", which fit the 3-byte log level slot.
		mLogLevel	= -1 ;
		mLogFileSize	= 1000000;
		mLogNumberOfBackUps	= 5;
		mExecutionMode	= "";
		mTransLogFileDeletionMode	= "";
		mTransLogFileTotalNumber	= 0;
		mDataFileDeletionMode	= "";
		mRecoveryMode	= "";
		mVersion = "";
		mChannelRetryTime	= 1;
		mChannelLongRetryTime	= 60;
		reserved	= "";

	}

	/**
	 * Reads a record laid out as getByteArray writes it. p_byte must hold at least 666 bytes or
	 * System.arraycopy throws IndexOutOfBoundsException, and any bytes past 666 are ignored.
	 */
	protected QMgrProperty(byte[] p_byte){

		byte[] _state	= new byte[ stateCLength ];
		byte[] _queueManagerName	= new byte[ queueManagerNameCLength ];
		byte[] _homeDirectoryName	= new byte[ homeDirectoryCLength ];
		byte[] _listeningIP	= new byte[ listeningIPCLength ];
		byte[] _listeningPort	= new byte[ listeningPortCLength ];
		byte[] _listeningSSLPort	= new byte[ listeningSSLPortCLength ];
		byte[] _logLevel	= new byte[ logLevelCLength ];
		byte[] _logFileSize	= new byte[ logFileSizeCLength ];
		byte[] _logNumberOfBackUps	= new byte[ logNumberOfBackUpsCLength ];
		byte[] _executionMode	= new byte[ executionModeCLength ];
		byte[] _transLogFileDeletionMode	= new byte[ transLogFileDeletionModeCLength ];
		byte[] _transLogFileTotalNumber	= new byte[ transLogFileTotalNumberCLength ];
		byte[] _dataFileDeletionMode	= new byte[ dataFileDeletionModeCLength ];
		byte[] _recoveryMode	= new byte[ recoveryModeCLength ];
		byte[] _version	= new byte[ versionCLength ];
		byte[] _channelRetryTime	= new byte[ channelRetryTimeIntervalCLength ];
		byte[] _channelLongRetryTime	= new byte[ channelLongRetryTimeIntervalCLength ];
		byte[] _reserved	= new byte[ reservedCLength ];

		// cursor grows by each slot width, so each copy starts where the last slot ended: the
		// retry slots begin at 386 and 396 and the reserved slot at 406.
		int cursor = 0;
		System.arraycopy(p_byte, cursor, _state, 0, stateCLength);	
		cursor += stateCLength;
		System.arraycopy(p_byte, cursor, _queueManagerName, 0, queueManagerNameCLength);
		cursor += queueManagerNameCLength;
		System.arraycopy(p_byte, cursor, _homeDirectoryName, 0, homeDirectoryCLength);
		cursor += homeDirectoryCLength;
		System.arraycopy(p_byte, cursor, _listeningIP, 0, listeningIPCLength);
		cursor += listeningIPCLength;
		System.arraycopy(p_byte, cursor, _listeningPort, 0, listeningPortCLength);
		cursor += listeningPortCLength;
		System.arraycopy(p_byte, cursor, _listeningSSLPort, 0, listeningSSLPortCLength);
		cursor += listeningSSLPortCLength;
		System.arraycopy(p_byte, cursor, _logLevel, 0, logLevelCLength);
		cursor += logLevelCLength;
		System.arraycopy(p_byte, cursor, _logFileSize, 0, logFileSizeCLength);
		cursor += logFileSizeCLength;
		System.arraycopy(p_byte, cursor, _logNumberOfBackUps, 0, logNumberOfBackUpsCLength);
		cursor += logNumberOfBackUpsCLength;
		System.arraycopy(p_byte, cursor, _executionMode, 0, executionModeCLength);
		cursor += executionModeCLength;
		System.arraycopy(p_byte, cursor, _transLogFileDeletionMode, 0, transLogFileDeletionModeCLength);
		cursor += transLogFileDeletionModeCLength;
		System.arraycopy(p_byte, cursor, _transLogFileTotalNumber, 0, transLogFileTotalNumberCLength);
		cursor += transLogFileTotalNumberCLength;
		System.arraycopy(p_byte, cursor, _dataFileDeletionMode, 0, dataFileDeletionModeCLength);
		cursor += dataFileDeletionModeCLength;
		System.arraycopy(p_byte, cursor, _recoveryMode, 0, recoveryModeCLength);
		cursor += recoveryModeCLength;
		System.arraycopy(p_byte, cursor, _version, 0, versionCLength);
		cursor += versionCLength;
		System.arraycopy(p_byte, cursor, _channelRetryTime, 0, channelRetryTimeIntervalCLength);
		cursor += channelRetryTimeIntervalCLength;
		System.arraycopy(p_byte, cursor, _channelLongRetryTime, 0, channelLongRetryTimeIntervalCLength);
		cursor += channelLongRetryTimeIntervalCLength;
		System.arraycopy(p_byte, cursor, _reserved, 0, reservedCLength);
		cursor += reservedCLength;

		// new String decodes with the platform default charset. For state, the ports, the log
		// settings and the transaction log total, Integer.parseInt throws NumberFormatException on
		// empty or non-decimal text, and nothing here catches it, so the constructor fails.
		mState	= Integer.parseInt(ILinkMessage.truncateCString(new String(_state)));
		mQueueManagerName	= ILinkMessage.truncateCString(new String(_queueManagerName));
		mHomeDirectoryName	= ILinkMessage.truncateCString(new String(_homeDirectoryName));
		mListeningIP	= ILinkMessage.truncateCString(new String(_listeningIP));
		mListeningPort	= Integer.parseInt(ILinkMessage.truncateCString(new String(_listeningPort)));
		mListeningSSLPort	= Integer.parseInt(ILinkMessage.truncateCString(new String(_listeningSSLPort)));
		mLogLevel	= Integer.parseInt(ILinkMessage.truncateCString(new String(_logLevel))) ;
		mLogFileSize	= Integer.parseInt(ILinkMessage.truncateCString(new String(_logFileSize)));
		mLogNumberOfBackUps	= Integer.parseInt(ILinkMessage.truncateCString(new String(_logNumberOfBackUps)));
		mExecutionMode	= ILinkMessage.truncateCString(new String(_executionMode));
		mTransLogFileDeletionMode	= ILinkMessage.truncateCString(new String(_transLogFileDeletionMode));
		mTransLogFileTotalNumber	= Integer.parseInt(ILinkMessage.truncateCString(new String(_transLogFileTotalNumber)));
		mDataFileDeletionMode	= ILinkMessage.truncateCString(new String(_dataFileDeletionMode));
		mRecoveryMode	= ILinkMessage.truncateCString(new String(_recoveryMode));
		mVersion = ILinkMessage.truncateCString(new String(_version));

		// The two retry slots are different: when their text does not parse, the stack trace is
		// printed to standard error and the no-argument defaults, 1 and 60, are used.
		try{
			mChannelRetryTime = Integer.parseInt(ILinkMessage.truncateCString(new String(_channelRetryTime)));
		}catch(Exception p_ex){
			p_ex.printStackTrace();
			mChannelRetryTime = 1;
		}

		try{
			mChannelLongRetryTime = Integer.parseInt(ILinkMessage.truncateCString(new String(_channelLongRetryTime)));
		}catch(Exception p_ex){
			p_ex.printStackTrace();
			mChannelLongRetryTime = 60;
		}

		// reserved is kept as text, so getByteArray writes it back into the last slot.
		reserved	= ILinkMessage.truncateCString(new String(_reserved));


	}

	/**
	 * Builds a new 666-byte buffer. Each value's bytes go at the start of its slot, then cursor
	 * jumps by the full slot width. A shorter value leaves trailing zero bytes, since a new byte
	 * array starts zero-filled.
	 */
	protected byte[] getByteArray(){

		// Numbers become decimal text. The default log file size 1000000 takes 7 of the 15 bytes
		// in its slot, and port 65535 takes 5 of 6.
		String _state = Integer.toString( mState );
		String _listingPort = Integer.toString( mListeningPort) ;
		String _listingSSLPort = Integer.toString( mListeningSSLPort );
		String _logLevel = Integer.toString( mLogLevel) ;
		String _logFileSize = Integer.toString( mLogFileSize) ;
		String _logNumberOfBackUps = Integer.toString( mLogNumberOfBackUps );
		String _transLogFileTotalNumber = Integer.toString( mTransLogFileTotalNumber );
		String _channelRetryTime = Integer.toString( mChannelRetryTime ); 	
		String _channelLongRetryTime = Integer.toString ( mChannelLongRetryTime ); 	

		byte[] buffer = new byte[ getByteArrayLength() ];

		int cursor = 0;
			
		// state goes first, at offset 0. The default 1 becomes the single byte '1' followed by
		// five zero bytes.
		System.arraycopy( _state.getBytes(), 0, buffer, cursor, _state.getBytes().length);
		cursor += stateCLength;
		// The string fields must not be null here, because getBytes() on null throws
		// NullPointerException. The setters do not stop a null from being stored.
		// The name and the home directory are cut at their slot width, so they never spill into the
		// next slot.
		System.arraycopy( mQueueManagerName.getBytes(), 0, buffer, cursor, Math.min(mQueueManagerName.getBytes().length, queueManagerNameCLength));
		cursor += queueManagerNameCLength;
		System.arraycopy( mHomeDirectoryName.getBytes(), 0, buffer, cursor, Math.min(mHomeDirectoryName.getBytes().length, homeDirectoryCLength));
		cursor += homeDirectoryCLength;
		// From here the copy length is the value's own byte count, so each value must fit its
		// slot: the listening IP within 100 bytes, the execution mode within 20, the version
		// within 20.
		System.arraycopy( mListeningIP.getBytes(), 0, buffer, cursor, mListeningIP.getBytes().length);
		cursor += listeningIPCLength;
		System.arraycopy( _listingPort.getBytes(), 0, buffer, cursor, _listingPort.getBytes().length);
		cursor += listeningPortCLength;
		System.arraycopy( _listingSSLPort.getBytes(), 0, buffer, cursor, _listingSSLPort.getBytes().length);
		cursor += listeningSSLPortCLength;
		System.arraycopy( _logLevel.getBytes(), 0, buffer, cursor, _logLevel.getBytes().length);
		cursor += logLevelCLength;
		System.arraycopy( _logFileSize.getBytes(), 0, buffer, cursor, _logFileSize.getBytes().length);
		cursor += logFileSizeCLength;
		System.arraycopy( _logNumberOfBackUps.getBytes(), 0, buffer, cursor, _logNumberOfBackUps.getBytes().length);
		cursor += logNumberOfBackUpsCLength;
		System.arraycopy( mExecutionMode.getBytes(), 0, buffer, cursor, mExecutionMode.getBytes().length);
		cursor += executionModeCLength;
		System.arraycopy( mTransLogFileDeletionMode.getBytes(), 0, buffer, cursor, mTransLogFileDeletionMode.getBytes().length);
		cursor += transLogFileDeletionModeCLength;
		System.arraycopy( _transLogFileTotalNumber.getBytes(), 0, buffer, cursor, _transLogFileTotalNumber.getBytes().length);
		cursor += transLogFileTotalNumberCLength;
		System.arraycopy( mDataFileDeletionMode.getBytes(), 0, buffer, cursor, mDataFileDeletionMode.getBytes().length);
		cursor += dataFileDeletionModeCLength;
		System.arraycopy( mRecoveryMode.getBytes(), 0, buffer, cursor, mRecoveryMode.getBytes().length);
		cursor += recoveryModeCLength;
		System.arraycopy( mVersion.getBytes(), 0, buffer, cursor, mVersion.getBytes().length);
		cursor += versionCLength;
		// The retry intervals go to offsets 386 and 396. The defaults 1 and 60 take one and two of
		// their ten bytes.
		System.arraycopy( _channelRetryTime.getBytes(), 0, buffer, cursor, _channelRetryTime.getBytes().length);
		cursor += channelRetryTimeIntervalCLength;
		System.arraycopy( _channelLongRetryTime.getBytes(), 0, buffer, cursor, _channelLongRetryTime.getBytes().length);
		cursor += channelLongRetryTimeIntervalCLength;
		// reserved starts at offset 406, the last slot, which runs to byte 665.
		System.arraycopy( reserved.getBytes(), 0, buffer, cursor, reserved.getBytes().length);
		cursor += reservedCLength;

		return buffer;

	}

	public int getState(){
		return mState;
	}
	public String getQueueManagerName(){
		return mQueueManagerName;
	}
	public String getHomeDirectoryName(){
		return mHomeDirectoryName;
	}
	public String getListeingIP(){
		return mListeningIP;
	}
	/**
	 * Returns the listening port, the value setListeningPort stores.
	 */
	public int getPort(){
		return mListeningPort;
	}
	public int getListeningSSLPort(){
		return mListeningSSLPort;
	}
	public int getLogLevel(){
		return mLogLevel;
	}
	public int getLogFileSize(){
		return mLogFileSize;
	}
	public int getLogNumberOfBackUps(){
		return mLogNumberOfBackUps;
	}
	public String getExecutionMode(){
		return mExecutionMode;
	}
	public String getTransLogFileDeletionMode(){
		return mTransLogFileDeletionMode;
	}
	public int getTransLogFileTotalNumber(){
		return mTransLogFileTotalNumber;
	}
	public String getDataFileDeletionMode(){
		return mDataFileDeletionMode;
	}
	public String getRecoveryMode(){
		return mRecoveryMode;
	}
	/**
	 * mVersion changes only in the byte-array constructor, since no setter here writes it.
	 */
	public String getVersion(){
		return mVersion;
	}
	public int getChannelRetryTimeInterval(){
		return mChannelRetryTime;
	}
	public int getChannelLongRetryTimeInterval(){
		return mChannelLongRetryTime;
	}

	/**
	 * Setters store values as given, with no range or width checks. Keeping each value within its
	 * slot width is left to callers.
	 */
	public void setState(int p_state){
		mState = p_state;
	}
	public void setQueueManagerName(String p_queueManagerName){
		mQueueManagerName = p_queueManagerName;
	}
	public void setHomeDirectoryName(String p_homeDirectoryName){
		mHomeDirectoryName = p_homeDirectoryName;
	}
	public void setListeingIP(String p_listeningIP){
		mListeningIP = p_listeningIP;
	}
	public void setListeningPort(int p_listeningPort){
		mListeningPort = p_listeningPort;
	}
	public void setListeningSSLPort(int p_listeningSSLPort){
		mListeningSSLPort = p_listeningSSLPort;
	}
	public void setLogLevel(int p_logLevel){
		mLogLevel = p_logLevel;
	}
	public void setLogFileSize(int p_logFileSize){
		mLogFileSize = p_logFileSize;
	}
	public void setLogNumberOfBackUps(int p_logNumberOfBackUps){
		mLogNumberOfBackUps = p_logNumberOfBackUps;
	}
	public void setExecutionMode(String p_executionMode){
		mExecutionMode = p_executionMode;
	}
	public void setTransLogFileDeletionMode(String p_transLogFileDeletionMode){
		mTransLogFileDeletionMode = p_transLogFileDeletionMode;
	}
	public void setTransLogFileTotalNumber(int p_transLogFileTotalNumber){
		mTransLogFileTotalNumber = p_transLogFileTotalNumber;
	}
	public void setDataFileDeletionMode(String p_dataFileDeletionMode){
		mDataFileDeletionMode = p_dataFileDeletionMode;
	}
	public void setRecoveryMode(String p_recoveryMode){
		mRecoveryMode = p_recoveryMode;
	}
	/**
	 * These write mChannelRetryTime and mChannelLongRetryTime, which getByteArray turns into the
	 * text of the two retry slots.
	 */
	public void setChannelRetryTimeInterval(int p_channelRetryTimeInterval){
		mChannelRetryTime = p_channelRetryTimeInterval;
	}
	public void setChannelLongRetryTimeInterval(int p_channelLongRetryTimeInterval){
		mChannelLongRetryTime = p_channelLongRetryTimeInterval;
	}

}
