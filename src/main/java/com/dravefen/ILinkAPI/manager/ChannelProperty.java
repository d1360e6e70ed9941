/*
 * Holds one channel's settings and converts them to and from a fixed 1227-byte record of text
 * fields. getByteArray writes each field at a fixed offset in a zero-filled buffer. The byte[]
 * constructor reads the same offsets back in the same order, so the two must change together
 * whenever a field is added, removed or resized. Integer codes travel as decimal text. The String
 * overloads of the setters map names onto those codes and fall back to a default for unrecognised
 * input.
 */
package com.dravefen.ILinkAPI.manager;

import com.dravefen.ILinkAPI.jms.ILinkMessage;

public class ChannelProperty {
	public static final int	CHANNEL_TYPE_SERVER	= 0;
	public static final int	CHANNEL_TYPE_CLIENT	= 1;

	public static final int	CHANNEL_DIRECTION_SEND	= 0;
	public static final int	CHANNEL_DIRECTION_RECV	= 1;

	public static final int	CHANNEL_STATUS_RUNNING		= 0;
	public static final int	CHANNEL_STATUS_STOPPED		= 1;
	public static final int	CHANNEL_STATUS_RETRYING		= 2;
	public static final int	CHANNEL_STATUS_STARTING		= 3;

	public static final int	CHANNEL_SECURITY_NONE	= 0;
	public static final int	CHANNEL_SECURITY_SEED	= 1;
	public static final int	CHANNEL_SECURITY_ARIA	= 2;
	public static final int	CHANNEL_SECURITY_NES	= 3;
	public static final int	CHANNEL_SECURITY_TLS	= 4;
	public static final int	CHANNEL_SECURITY_GPKI	= 5;

	/**
	 * Sum of every field width in the layout: 48+1+1+1+1+48+24+10+1+10+48+10+512+512 = 1227. Any
	 * change to a width below must be reflected here.
	 */
	public static final int BYTE_ARRAY_LENGTH	= 1227;

	private String		name				= "";
	private int			type				= CHANNEL_TYPE_CLIENT;
	private int			status				= CHANNEL_STATUS_STOPPED;
	private int			direction			= CHANNEL_DIRECTION_SEND;
	private int			security			= CHANNEL_SECURITY_NONE;
	private String		destManagerName		= "";
	private String		destManagerIp		= "";
	private int			destManagerPort		= 0;
	/**
	 * Only the AUTO-versus-other distinction survives serialization, as a single T or F byte; any
	 * other text comes back as "MANUAL".
	 */
	private String		startMode			= "AUTO";
	private int			threadCount			= 1;
	private String		xmitQueueName		= "";
	private int			commitCount			= 10;
	private String		keyFilePath			= "";
	private String		certFilePath		= "";

	/**
	 * Field widths in bytes, not characters; strings are encoded with the platform default
	 * charset.
	 */
	private static final int	nameCLength		= 48;
	private static final int	ipCLength		= 24;
	private static final int	numberCLength	= 10;
	private static final int	typeCLength		= 1;
	private static final int	pathCLength		= 512;

	public ChannelProperty() {
	}

	/**
	 * Decodes length bytes at start and passes them through ILinkMessage.truncateCString before
	 * parsing. Any parse failure, such as empty or non-numeric text, yields 0 rather than an
	 * exception.
	 */
	private int BufferToInt( byte[] byteArray, int start, int length ) {
		String tempString = new String( byteArray, start, length );
		tempString = ILinkMessage.truncateCString( tempString );
		int result = 0;

		try {
			result = Integer.parseInt( tempString );
		}
		catch( Exception e ) {
		}

		return result;
	}

	/**
	 * Writes the plain decimal digits with no padding, e.g. 8080 becomes the four bytes "8080".
	 * The rest of the field keeps what the buffer already holds, which in getByteArray is zeros.
	 */
	private void IntToBuffer( int integer, byte[] byteArray, int start ) {
		byte[] value = new Integer( integer ).toString().getBytes();
		System.arraycopy( value, 0, byteArray, start, value.length );
	}

	/**
	 * Copies the string's bytes in the platform default charset starting at start; the field width
	 * is not passed in, so callers rely on the fixed widths for where the next field begins.
	 */
	private void StringToBuffer( String string, byte[] byteArray, int start ) {
		byte[] value = string.getBytes();
		System.arraycopy( value, 0, byteArray, start, value.length );
	}

	// Parses the fixed-width field layout produced by getByteArray()
	public ChannelProperty( byte[] channelProperty ) {
		// index advances field by field exactly like idx in getByteArray, e.g. name 0–47, the four
		// one-byte codes 48–51, destManagerName 52–99, IP 100–123, port 124–133. The array must
		// hold at least 1227 bytes or new String throws an index exception.
		int index = 0;
		String strStartMode = "";


		name = ILinkMessage.truncateCString( new String( channelProperty, index, nameCLength ) );
		index = index + nameCLength;
		type = BufferToInt( channelProperty, index, typeCLength );
		index = index + typeCLength;
		status = BufferToInt( channelProperty, index, typeCLength );
		index = index + typeCLength;
		direction = BufferToInt( channelProperty, index, typeCLength );
		index = index + typeCLength;
		security = BufferToInt( channelProperty, index, typeCLength );
		index = index + typeCLength;
		destManagerName = ILinkMessage.truncateCString( new String( channelProperty, index, nameCLength ) );
		index = index + nameCLength;
		destManagerIp = ILinkMessage.truncateCString( new String( channelProperty, index, ipCLength ) );
		index = index + ipCLength;
		destManagerPort = BufferToInt( channelProperty, index, numberCLength );
		index = index + numberCLength;
		strStartMode  = ILinkMessage.truncateCString( new String( channelProperty, index, 1 ) );
		index = index + 1;
		// Only 'F' yields MANUAL; 'T', a zero byte or anything else leaves the default "AUTO".
		if( "F".equalsIgnoreCase( strStartMode ) ) {
			startMode = "MANUAL";
		}
		threadCount = BufferToInt( channelProperty, index, numberCLength );
		index = index + numberCLength;
		xmitQueueName = ILinkMessage.truncateCString( new String( channelProperty, index, nameCLength ) );
		index = index + nameCLength;
		commitCount = BufferToInt( channelProperty, index, numberCLength );
		index = index + numberCLength;
		keyFilePath = ILinkMessage.truncateCString( new String( channelProperty, index, pathCLength ) );
		index = index + pathCLength;
		certFilePath = ILinkMessage.truncateCString( new String( channelProperty, index, pathCLength ) );
	}

	/**
	 * A record shorter than the full layout is read as far as it goes; the missing fields are empty.
	 */
	public ChannelProperty( byte[] channelProperty, int size ) {
		// Math.max guarantees the copy is at least the full record length, so the reading
		// constructor never indexes past the end; Arrays.copyOf pads the extra bytes with zeros.
		this( java.util.Arrays.copyOf( channelProperty, Math.max( size, BYTE_ARRAY_LENGTH ) ) );
	}

	public static int getByteArrayLength() {
		return BYTE_ARRAY_LENGTH;
	}

	public byte[] getByteArray() {
		// A new byte array is zero-filled, so unused bytes at the end of every field are 0.
		byte[] tempBuffer = new byte[BYTE_ARRAY_LENGTH];
		int idx = 0;
		String tempString = "";

		StringToBuffer( name, tempBuffer, idx );
		idx = idx + nameCLength;

		IntToBuffer( type, tempBuffer, idx );
		idx = idx + typeCLength;

		IntToBuffer( status, tempBuffer, idx );
		idx = idx + typeCLength;

		IntToBuffer( direction, tempBuffer, idx );
		idx = idx + typeCLength;

		IntToBuffer( security, tempBuffer, idx );
		idx = idx + typeCLength;

		StringToBuffer( destManagerName, tempBuffer, idx );
		idx = idx + nameCLength;

		StringToBuffer( destManagerIp, tempBuffer, idx );
		idx = idx + ipCLength;

		IntToBuffer( destManagerPort, tempBuffer, idx );
		idx = idx + numberCLength;

		// The comparison ignores case, so "auto" writes T, and reading back then gives "AUTO";
		// every other value, including null, writes F.
		if( "AUTO".equalsIgnoreCase( startMode ) ) {
			tempString = "T";
		}
		else {
			tempString = "F";
		}
		StringToBuffer( tempString, tempBuffer, idx );
		idx = idx + 1;

		IntToBuffer( threadCount, tempBuffer, idx );
		idx = idx + numberCLength;

		StringToBuffer( xmitQueueName, tempBuffer, idx );
		idx = idx + nameCLength;

		IntToBuffer( commitCount, tempBuffer, idx );
		idx = idx + numberCLength;

		StringToBuffer( keyFilePath, tempBuffer, idx );
		idx = idx + pathCLength;

		StringToBuffer( certFilePath, tempBuffer, idx );

		return tempBuffer;
	}

	public String getName() {
		return name;
	}


	public void setName( String name ) {
		this.name = name;
	}


	public int getType() {
		return type;
	}

	/**
	 * Any value other than CHANNEL_TYPE_CLIENT, including codes outside the defined constants, is
	 * reported as "SERVER".
	 */
	public String getTypeString() {
		return type == CHANNEL_TYPE_CLIENT ? "CLIENT" : "SERVER";
	}

	public void setType( int type ) {
		this.type = type;
	}

	public void setType( String type ) {
		// Null or any text other than "SERVER" (case-insensitive) selects CLIENT.
		this.type = "SERVER".equalsIgnoreCase( type ) ? CHANNEL_TYPE_SERVER : CHANNEL_TYPE_CLIENT;
	}

	public int getStatus() {
		return status;
	}

	public String getStatusString() {
		String s = null;

		// Unknown codes fall through to the default branch and read as "STOPPED".
		switch( status ) {
			case CHANNEL_STATUS_RUNNING:
				s = "RUNNING";
				break;
			case CHANNEL_STATUS_RETRYING:
				s = "RETRYING";
				break;
			case CHANNEL_STATUS_STARTING:
				s = "STARTING";
				break;
			case CHANNEL_STATUS_STOPPED:
			default:
				s = "STOPPED";
				break;
		}

		return s;
	}

	public void setStatus( int status ) {
		this.status = status;
	}

	public void setStatus( String s ) {
		// Preset to STOPPED so null or unmatched text leaves the channel stopped.
		this.status = CHANNEL_STATUS_STOPPED;

		if( "RUNNING".equalsIgnoreCase( s ) ) {
			this.status = CHANNEL_STATUS_RUNNING;
		}
		else if( "RETRYING".equalsIgnoreCase( s ) ) {
			this.status = CHANNEL_STATUS_RETRYING;
		}
		else if( "STARTING".equalsIgnoreCase( s ) ) {
			this.status = CHANNEL_STATUS_STARTING;
		}
	}


	public int getDirection() {
		return direction;
	}

	public String getDirectionString() {
		// Any code other than CHANNEL_DIRECTION_SEND is reported as "RECV".
		return direction == CHANNEL_DIRECTION_SEND ? "SEND" : "RECV";
	}

	public void setDirection( int direction ) {
		this.direction = direction;
	}

	public void setDirection( String s ) {
		// Only "RECV" (case-insensitive) selects receive; null or other text means SEND.
		this.direction = CHANNEL_DIRECTION_SEND;

		if( "RECV".equalsIgnoreCase( s ) ) {
			this.direction = CHANNEL_DIRECTION_RECV;
		}
	}


	public int getSecurity() {
		return security;
	}

	public String getSecurityString() {
		String s = null;

		// Unknown codes are reported as "NONE" through the default branch.
		switch( security ) {
			case CHANNEL_SECURITY_SEED:
				s = "SEED";
				break;
			case CHANNEL_SECURITY_TLS:
				s = "TLS";
				break;
			case CHANNEL_SECURITY_ARIA:
				s = "ARIA";
				break;
			case CHANNEL_SECURITY_NES:
				s = "NES";
				break;
			case CHANNEL_SECURITY_GPKI:
				s = "GPKI";
				break;
			case CHANNEL_SECURITY_NONE:
			default:
				s = "NONE";
				break;
		}

		return s;
	}

	public void setSecurity( int security ) {
		this.security = security;
	}

	public void setSecurity( String s ) {
		// Starts from NONE so null or an unrecognised name leaves security off.
		this.security = CHANNEL_SECURITY_NONE;

		if( "TLS".equalsIgnoreCase( s ) ) {
			this.security = CHANNEL_SECURITY_TLS;
		}
		else if( "SEED".equalsIgnoreCase( s ) ) {
			this.security = CHANNEL_SECURITY_SEED;
		}
		else if( "ARIA".equalsIgnoreCase( s ) ) {
			this.security = CHANNEL_SECURITY_ARIA;
		}
		else if( "NES".equalsIgnoreCase( s ) ) {
			this.security = CHANNEL_SECURITY_NES;
		}
		else if( "GPKI".equalsIgnoreCase( s ) ) {
			this.security = CHANNEL_SECURITY_GPKI;
		}
	}

	public String getDestManagerName() {
		return destManagerName;
	}

	public void setDestManagerName( String destManagerName ) {
		this.destManagerName = destManagerName;
	}

	public String getDestManagerIp() {
		return destManagerIp;
	}

	public void setDestManagerIp( String destManagerIp ) {
		this.destManagerIp = destManagerIp;
	}

	public int getDestManagerPort() {
		return destManagerPort;
	}

	public void setDestManagerPort( int destManagerPort ) {
		this.destManagerPort = destManagerPort;
	}

	/**
	 * A null, non-numeric or out-of-range string makes parseInt throw; the exception is swallowed
	 * and the previous port value is kept.
	 */
	public void setDestManagerPort( String s ) {
		try {
			this.destManagerPort = Integer.parseInt( s );
		}
		catch( Exception e ) {
		}
	}

	public String getStartMode() {
		return startMode;
	}

	public void setStartMode( String startMode ) {
		this.startMode = startMode;
	}

	public int getThreadCount() {
		return threadCount;
	}

	public void setThreadCount( int threadCount ) {
		this.threadCount = threadCount;
	}

	/**
	 * On a parse failure the existing thread count stays unchanged.
	 */
	public void setThreadCount( String s ) {
		try {
			this.threadCount = Integer.parseInt( s );
		}
		catch( Exception e ) {
		}
	}

	public String getXmitQueueName() {
		return xmitQueueName;
	}

	public void setXmitQueueName( String xmitQueueName ) {
		this.xmitQueueName = xmitQueueName;
	}

	public int getCommitCount() {
		return commitCount;
	}

	public void setCommitCount( int commitCount ) {
		this.commitCount = commitCount;
	}

	/**
	 * On a parse failure the existing commit count stays unchanged.
	 */
	public void setCommitCount( String s ) {
		try {
			this.commitCount = Integer.parseInt( s );
		}
		catch( Exception e ) {
		}
	}

	public String getKeyFilePath() {
		return keyFilePath;
	}

	public void setKeyFilePath( String keyFilePath ) {
		this.keyFilePath = keyFilePath;
	}

	public String getCertFilePath() {
		return certFilePath;
	}

	public void setCertFilePath( String certFilePath ) {
		this.certFilePath = certFilePath;
	}
}
