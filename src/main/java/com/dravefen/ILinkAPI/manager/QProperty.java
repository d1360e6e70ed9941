/*
 * Holds the settings of one queue and converts them to and from a fixed-width 2040-byte record
 * whose slot widths are the CLength constants. getByteArray writes each field at a running offset
 * and leaves unused bytes zero. The byte-array constructors read the same offsets back, decoding
 * text, parsing numbers and mapping the trigger flags. The two-argument constructor also accepts
 * an 86-byte short form that carries only name, type and depth, and the size argument picks which
 * layout to read. The slot order in the constants, in both readers and in the writer must match
 * exactly, so adding or resizing a slot means changing all of them together.
 */
package com.dravefen.ILinkAPI.manager;

import com.dravefen.ILinkAPI.jms.ILinkMessage;

import java.io.UnsupportedEncodingException;

public class QProperty
{
	/**
	 * Slot widths in bytes, in layout order; each trailing comment gives the 1-based start and the
	 * width. Their sum, 2040, is getByteArrayLength, and the readers and the writer walk them in
	 * exactly this order.
	 */
	protected static final int queueNameCLength               = 70 ;//1   1   70
	protected static final int queueTypeCLength               = 6  ;//1   71  6
	protected static final int queueDescriptionCLength        = 200;//1   77  200
	protected static final int triggerCLength                 = 2  ;//1   277 2
	protected static final int triggerTypeCLength             = 2  ;//1   279 2
	protected static final int executionPathCLength           = 500;//1   281 500
	protected static final int userDataCLength                = 500;//1   781 500
	protected static final int channelNameCLength             = 100;//1   1281  100
	protected static final int remoteQueueManagerNameCLength  = 100;//1   1381  100
	protected static final int remoteQueueNameCLength         = 100;//1   1481  100
	protected static final int channelTransmissionQueueNameCLength
																= 100;//1   1581  100
	protected static final int queueDataFileSizeCLength       = 15 ;//1   1681  15
	protected static final int queueDataFileCountCLength      = 15 ;//1   1696  15
	protected static final int queueFileMessageCountCLength   = 15 ;//1   1711  15
	protected static final int queueFileCountCLength          = 15 ;//1   1726  15
	protected static final int queueDepthCLength              = 10 ;//1   1741  10
	protected static final int maxQueueDepthCLength           = 10 ;//1   1751  10
	protected static final int maxMessageLengthCLength        = 10 ;//1   1761  10    
	/**
	 * Final padding slot, at 0-based offset 1770; its text is kept in reserved, which has no
	 * getter or setter.
	 */
	protected static final int reservedCLength                = 270;//1   1771  270

	/**
	 * Decoded field values. The initializers are the defaults that stay in place for every field a
	 * record does not set, such as one built from a name or read from the short 86-byte form.
	 */
	private String queueName                    = ""  ;//2   1   70
	private int    queueType                    = 1000;//2   71  6
	private String queueDescription             = ""  ;//2   77  200        
	private boolean trigger                       = false;//2   277 2
	private int    triggerType                  = 1   ;//2   279 2
	private String executionPath                = ""  ;//2   281 500
	private String userData                     = ""  ;//2   781 500
	private String channelName                  = ""  ;//2   1281  100
	private String remoteQueueManagerName       = ""  ;//2   1381  100
	private String remoteQueueName              = ""  ;//2   1481  100        
	private String channelTransmissionQueueName = ""  ;//2   1581  100
	/**
	 * The four file settings are kept as text, so getByteArray writes them as stored; the int
	 * getters parse them and the int setters store String.valueOf, e.g. setQueueDataFileCount(99)
	 * stores "99".
	 */
	private String queueDataFileSize            = "30000000";//2   1681 15
	private String queueDataFileCount           = "99";//2   1696 15
	private String queueFileMessageCount        = "100000" ;//2   1711 15
	private String queueFileCount               = "99";//2   1726 15
	private int    queueDepth                   = 0 ;//2   1741 10
	private int    maxQueueDepth                = 5000;//2   1751 10
	private int    maxMessageLength             = 4194304;//2   1761 10
	private String reserved                     = "";//2   1771 270

	/**
	 * Charset used only for the description, when decoding and when encoding; every other text
	 * slot goes through new String(byte[]) and getBytes() with the platform default charset.
	 */
	private static final String ENCODING = "UTF-8";
	
	/**
	 * Starts from the declared defaults with only the name set, ready for the setters and then
	 * getByteArray.
	 */
	public  QProperty(String queueName)
	{
		this.queueName = queueName;
 	}
	
	public QProperty()
	{
	}
	
	/**
	 * Parses a full record. byteArray must hold at least getByteArrayLength() bytes, since each
	 * System.arraycopy reads a whole slot and throws ArrayIndexOutOfBoundsException on a shorter
	 * array; bytes past 2040 are ignored.
	 */
	public QProperty(byte[] byteArray) throws UnsupportedEncodingException
	{
		int currentPosition = 0;
		
		byte[] queueNameByteArray  				= new byte[queueNameCLength] ;
		byte[] queueTypeByteArray  				= new byte[queueTypeCLength] ;
		byte[] queueDescriptionByteArray  		= new byte[queueDescriptionCLength] ;
		byte[] triggerByteArray  				= new byte[triggerCLength] ;
		byte[] triggerTypeByteArray  			= new byte[triggerTypeCLength] ;
		byte[] executionPathByteArray  			= new byte[executionPathCLength] ;
		byte[] userDataByteArray  				= new byte[userDataCLength] ;
		byte[] channelNameByteArray  			= new byte[channelNameCLength] ;
		byte[] remoteQueueManagerNameByteArray  = new byte[remoteQueueManagerNameCLength] ;
		byte[] remoteQueueNameByteArray  		= new byte[remoteQueueNameCLength] ;
		byte[] channelTransmissionQueueNameByteArray = new byte[channelTransmissionQueueNameCLength]; 
		byte[] queueDataFileSizeByteArray  		= new byte[queueDataFileSizeCLength] ;
		byte[] queueDataFileCountByteArray  	= new byte[queueDataFileCountCLength] ;
		byte[] queueFileMessageCountByteArray  	= new byte[queueFileMessageCountCLength] ;
		byte[] queueFileCountByteArray  		= new byte[queueFileCountCLength] ;
		byte[] queueDepthByteArray  			= new byte[queueDepthCLength] ;
		byte[] maxQueueDepthByteArray  			= new byte[maxQueueDepthCLength] ;
		byte[] maxMessageLengthByteArray  		= new byte[maxMessageLengthCLength] ;
		byte[] reservedByteArray  				= new byte[reservedCLength] ;

		// Each copy reads the slot at currentPosition and then advances by that slot's width, so
		// the type starts at 70, the description at 76, the trigger at 276, and so on up to
		// reserved at 1770.
		System.arraycopy(byteArray,         0, queueNameByteArray, 0, queueNameByteArray.length);
		currentPosition += queueNameCLength;
		System.arraycopy(byteArray, currentPosition, queueTypeByteArray,0, queueTypeByteArray.length);
		currentPosition += queueTypeCLength;
		System.arraycopy(byteArray, currentPosition, queueDescriptionByteArray,0, queueDescriptionByteArray.length);
		currentPosition += queueDescriptionCLength;
		System.arraycopy(byteArray, currentPosition, triggerByteArray,0, triggerByteArray.length);
		currentPosition += triggerCLength;
		System.arraycopy(byteArray, currentPosition, triggerTypeByteArray,0, triggerTypeByteArray.length);
		currentPosition += triggerTypeCLength;
		System.arraycopy(byteArray, currentPosition, executionPathByteArray,0, executionPathByteArray.length);
		currentPosition += executionPathCLength;
		System.arraycopy(byteArray, currentPosition, userDataByteArray,0, userDataByteArray.length);
		currentPosition += userDataCLength;
		System.arraycopy(byteArray, currentPosition, channelNameByteArray,0, channelNameByteArray.length);
		currentPosition += channelNameCLength;
		System.arraycopy(byteArray, currentPosition, remoteQueueManagerNameByteArray,0, remoteQueueManagerNameByteArray.length);
		currentPosition += remoteQueueManagerNameCLength;
		System.arraycopy(byteArray, currentPosition, remoteQueueNameByteArray,0, remoteQueueNameByteArray.length);
		currentPosition += remoteQueueNameCLength;
		System.arraycopy(byteArray, currentPosition, channelTransmissionQueueNameByteArray,0, channelTransmissionQueueNameByteArray.length);
		currentPosition += channelTransmissionQueueNameCLength;
		System.arraycopy(byteArray, currentPosition, queueDataFileSizeByteArray,0, queueDataFileSizeByteArray.length);
		currentPosition += queueDataFileSizeCLength;
		System.arraycopy(byteArray, currentPosition, queueDataFileCountByteArray,0, queueDataFileCountByteArray.length);
		currentPosition += queueDataFileCountCLength;
		System.arraycopy(byteArray, currentPosition, queueFileMessageCountByteArray,0, queueFileMessageCountByteArray.length);
		currentPosition += queueFileMessageCountCLength;
		System.arraycopy(byteArray, currentPosition, queueFileCountByteArray,0, queueFileCountByteArray.length);
		currentPosition += queueFileCountCLength;
		System.arraycopy(byteArray, currentPosition, queueDepthByteArray,0, queueDepthByteArray.length);
		currentPosition += queueDepthCLength;
		System.arraycopy(byteArray, currentPosition, maxQueueDepthByteArray,0, maxQueueDepthByteArray.length);
		currentPosition += maxQueueDepthCLength;
		System.arraycopy(byteArray, currentPosition, maxMessageLengthByteArray,0, maxMessageLengthByteArray.length);
		currentPosition += maxMessageLengthCLength;
		System.arraycopy(byteArray, currentPosition, reservedByteArray,0, reservedByteArray.length);
		currentPosition += reservedCLength;

	    // Text slots are decoded and passed through ILinkMessage.truncateCString; only the
	    // description is decoded as UTF-8, matching how getByteArray encodes it.
	    queueName = ILinkMessage.truncateCString(new String(queueNameByteArray) );
		// Queue type has no empty check, so a type slot that does not read as a decimal number
		// makes Integer.parseInt throw NumberFormatException and the constructor fails.
		queueType = Integer.parseInt(ILinkMessage.truncateCString(new String(queueTypeByteArray) ) );
		queueDescription = ILinkMessage.truncateCString(new String(queueDescriptionByteArray, ENCODING));
		
	    String triggerString = null;
        triggerString = ILinkMessage.truncateCString(new String(triggerByteArray));
        // Only the exact text "t" sets the flag; "f", an empty slot or any other text gives false.
        // getByteArray writes "t" or "f" here.
        if(triggerString.equals("t"))
        {
              trigger = true;
        }
        else
        {
              trigger = false;
        }
        
        String triggerTypeString = ILinkMessage.truncateCString(new String(triggerTypeByteArray));
        
        // "1" gives 1 and "0" gives 0; any other text, including an empty slot, falls back to 1,
        // the field's default.
        if(triggerTypeString.equals(new Integer(1).toString()))
        {
              triggerType = 1;
        }
        else if(triggerTypeString.equals(new Integer(0).toString()))
        {
              triggerType = 0;
        }
		else
		{
			  triggerType = 1;
		}
		
		executionPath = ILinkMessage.truncateCString(new String(executionPathByteArray));
		userData = ILinkMessage.truncateCString(new String(userDataByteArray));
		channelName = ILinkMessage.truncateCString(new String(channelNameByteArray));
		remoteQueueManagerName = ILinkMessage.truncateCString(new String(remoteQueueManagerNameByteArray));
		remoteQueueName = ILinkMessage.truncateCString(new String(remoteQueueNameByteArray));
		channelTransmissionQueueName = ILinkMessage.truncateCString(new String(channelTransmissionQueueNameByteArray));
		// The file settings are stored as text and not parsed here; a non-numeric value only fails
		// later, when its int getter calls Integer.parseInt.
		queueDataFileSize = ILinkMessage.truncateCString(new String(queueDataFileSizeByteArray));
		queueDataFileCount = ILinkMessage.truncateCString(new String(queueDataFileCountByteArray));
		queueFileMessageCount = ILinkMessage.truncateCString(new String(queueFileMessageCountByteArray));
		queueFileCount = ILinkMessage.truncateCString(new String(queueFileCountByteArray));

		// An empty numeric slot gives 0 rather than a parse error. That is 0, not the declared
		// default, so an empty max-depth slot yields 0 instead of 5000.
		if (ILinkMessage.truncateCString(new String(queueDepthByteArray)).equals("")) {
			queueDepth = 0;			
		} else {
			queueDepth = Integer.parseInt(ILinkMessage.truncateCString(new String(queueDepthByteArray)));
		}

		if (ILinkMessage.truncateCString(new String(maxQueueDepthByteArray)).equals("")) {
			maxQueueDepth = 0;			
		} else {
			maxQueueDepth = Integer.parseInt(ILinkMessage.truncateCString(new String(maxQueueDepthByteArray)));
		}

		if (ILinkMessage.truncateCString(new String(maxMessageLengthByteArray)).equals("")) {
			maxMessageLength = 0;			
		} else {
			maxMessageLength = Integer.parseInt(ILinkMessage.truncateCString(new String(maxMessageLengthByteArray)));
		}

		reserved = ILinkMessage.truncateCString(new String(reservedByteArray));
	}
	
	/**
	 * Parses either form, picked by size: 86 (getByteArraySmallLength) reads name, type and depth
	 * laid out back to back, and 2040 (getByteArrayLength) reads every slot as the one-argument
	 * constructor does. size is not compared with byteArray.length, so the array must hold at
	 * least size bytes. For any other size nothing past the type slot is copied, and fields other
	 * than name, type and depth keep their declared defaults.
	 */
	public QProperty(byte[] byteArray, int size) throws UnsupportedEncodingException
	{
		int currentPosition = 0;
		
		byte[] queueNameByteArray  				= new byte[queueNameCLength] ;
		byte[] queueTypeByteArray  				= new byte[queueTypeCLength] ;
		// Allocated before the branch because both layouts carry a depth, at different offsets: 76
		// in the short form and 1740 in the full one. The parse after the branch reads it in
		// either case.
		byte[] queueDepthByteArray  			= new byte[queueDepthCLength] ;
	
		System.arraycopy(byteArray, currentPosition, queueNameByteArray,0, queueNameByteArray.length);
		currentPosition += queueNameCLength;
		System.arraycopy(byteArray, currentPosition, queueTypeByteArray,0, queueTypeByteArray.length);
		currentPosition += queueTypeCLength;
		
		// Short form: depth follows the type directly, so the message is 70 + 6 + 10 bytes.
		// Description, trigger, limits and file settings keep their defaults, e.g. maxQueueDepth
		// stays 5000.
		if(size == getByteArraySmallLength())
		{
			System.arraycopy(byteArray, currentPosition, queueDepthByteArray,0, queueDepthByteArray.length);
			currentPosition += queueDepthCLength;
		}
		else if(size == getByteArrayLength())
		{
			// Full form: the remaining slot buffers are local to this branch, and copying
			// continues from offset 76 in the same order as the one-argument constructor.
			byte[] queueDescriptionByteArray  		= new byte[queueDescriptionCLength] ;
			byte[] triggerByteArray  				= new byte[triggerCLength] ;
			byte[] triggerTypeByteArray  			= new byte[triggerTypeCLength] ;
			byte[] executionPathByteArray  			= new byte[executionPathCLength] ;
			byte[] userDataByteArray  				= new byte[userDataCLength] ;
			byte[] channelNameByteArray  			= new byte[channelNameCLength] ;
			byte[] remoteQueueManagerNameByteArray  = new byte[remoteQueueManagerNameCLength] ;
			byte[] remoteQueueNameByteArray  		= new byte[remoteQueueNameCLength] ;
			byte[] channelTransmissionQueueNameByteArray = new byte[channelTransmissionQueueNameCLength]; 
			byte[] queueDataFileSizeByteArray  		= new byte[queueDataFileSizeCLength] ;
			byte[] queueDataFileCountByteArray  	= new byte[queueDataFileCountCLength] ;
			byte[] queueFileMessageCountByteArray  	= new byte[queueFileMessageCountCLength] ;
			byte[] queueFileCountByteArray  		= new byte[queueFileCountCLength] ;
			byte[] maxQueueDepthByteArray  			= new byte[maxQueueDepthCLength] ;
			byte[] maxMessageLengthByteArray  		= new byte[maxMessageLengthCLength] ;
			byte[] reservedByteArray  				= new byte[reservedCLength] ;

			System.arraycopy(byteArray, currentPosition, queueDescriptionByteArray,0, queueDescriptionByteArray.length);
			currentPosition += queueDescriptionCLength;
			System.arraycopy(byteArray, currentPosition, triggerByteArray,0, triggerByteArray.length);
			currentPosition += triggerCLength;
			System.arraycopy(byteArray, currentPosition, triggerTypeByteArray,0, triggerTypeByteArray.length);
			currentPosition += triggerTypeCLength;
			System.arraycopy(byteArray, currentPosition, executionPathByteArray,0, executionPathByteArray.length);
			currentPosition += executionPathCLength;
			System.arraycopy(byteArray, currentPosition, userDataByteArray,0, userDataByteArray.length);
			currentPosition += userDataCLength;
			System.arraycopy(byteArray, currentPosition, channelNameByteArray,0, channelNameByteArray.length);
			currentPosition += channelNameCLength;
			System.arraycopy(byteArray, currentPosition, remoteQueueManagerNameByteArray,0, remoteQueueManagerNameByteArray.length);
			currentPosition += remoteQueueManagerNameCLength;
			System.arraycopy(byteArray, currentPosition, remoteQueueNameByteArray,0, remoteQueueNameByteArray.length);
			currentPosition += remoteQueueNameCLength;
			System.arraycopy(byteArray, currentPosition, channelTransmissionQueueNameByteArray,0, channelTransmissionQueueNameByteArray.length);
			currentPosition += channelTransmissionQueueNameCLength;
			System.arraycopy(byteArray, currentPosition, queueDataFileSizeByteArray,0, queueDataFileSizeByteArray.length);
			currentPosition += queueDataFileSizeCLength;
			System.arraycopy(byteArray, currentPosition, queueDataFileCountByteArray,0, queueDataFileCountByteArray.length);
			currentPosition += queueDataFileCountCLength;
			System.arraycopy(byteArray, currentPosition, queueFileMessageCountByteArray,0, queueFileMessageCountByteArray.length);
			currentPosition += queueFileMessageCountCLength;
			System.arraycopy(byteArray, currentPosition, queueFileCountByteArray,0, queueFileCountByteArray.length);
			currentPosition += queueFileCountCLength;
			// Depth goes into the buffer declared before the branch; unlike the other numeric
			// slots it is parsed after the branch, together with the short form.
			System.arraycopy(byteArray, currentPosition, queueDepthByteArray,0, queueDepthByteArray.length);
			currentPosition += queueDepthCLength;
			System.arraycopy(byteArray, currentPosition, maxQueueDepthByteArray,0, maxQueueDepthByteArray.length);
			currentPosition += maxQueueDepthCLength;
			System.arraycopy(byteArray, currentPosition, maxMessageLengthByteArray,0, maxMessageLengthByteArray.length);
			currentPosition += maxMessageLengthCLength;
			System.arraycopy(byteArray, currentPosition, reservedByteArray,0, reservedByteArray.length);
			currentPosition += reservedCLength;

			// Decoding matches the one-argument constructor: UTF-8 description, "t" for a true
			// trigger, trigger type 1 unless the slot reads "0", and empty limit slots giving 0.
			queueDescription = ILinkMessage.truncateCString(new String(queueDescriptionByteArray, ENCODING));
			
		    String triggerString = null;
	        triggerString = ILinkMessage.truncateCString(new String(triggerByteArray));
	        if(triggerString.equals("t"))
	        {
	              trigger = true;
	        }
	        else
	        {
	              trigger = false;
	        }
	        
	        String triggerTypeString = ILinkMessage.truncateCString(new String(triggerTypeByteArray));
	        
	        if(triggerTypeString.equals(new Integer(1).toString()))
	        {
	              triggerType = 1;
	        }
	        else if(triggerTypeString.equals(new Integer(0).toString()))
	        {
	              triggerType = 0;
	        }
			else
			{
				  triggerType = 1;
			}

			executionPath = ILinkMessage.truncateCString(new String(executionPathByteArray));
			userData = ILinkMessage.truncateCString(new String(userDataByteArray));
			channelName = ILinkMessage.truncateCString(new String(channelNameByteArray));
			remoteQueueManagerName = ILinkMessage.truncateCString(new String(remoteQueueManagerNameByteArray));
			remoteQueueName = ILinkMessage.truncateCString(new String(remoteQueueNameByteArray));
			channelTransmissionQueueName = ILinkMessage.truncateCString(new String(channelTransmissionQueueNameByteArray));
			queueDataFileSize = ILinkMessage.truncateCString(new String(queueDataFileSizeByteArray));
			queueDataFileCount = ILinkMessage.truncateCString(new String(queueDataFileCountByteArray));
			queueFileMessageCount = ILinkMessage.truncateCString(new String(queueFileMessageCountByteArray));
			queueFileCount = ILinkMessage.truncateCString(new String(queueFileCountByteArray));
			reserved = ILinkMessage.truncateCString(new String(reservedByteArray));

			if (ILinkMessage.truncateCString(new String(maxQueueDepthByteArray)).equals("")) {
				maxQueueDepth = 0;			
			} else {
				maxQueueDepth = Integer.parseInt(ILinkMessage.truncateCString(new String(maxQueueDepthByteArray)));
			}

			if (ILinkMessage.truncateCString(new String(maxMessageLengthByteArray)).equals("")) {
				maxMessageLength = 0;			
			} else {
				maxMessageLength = Integer.parseInt(ILinkMessage.truncateCString(new String(maxMessageLengthByteArray)));
			}
		}

	    // Name and type are decoded for every size after the branch; a type slot that does not
	    // read as a decimal number throws NumberFormatException.
	    queueName = ILinkMessage.truncateCString(new String(queueNameByteArray) );
		queueType = Integer.parseInt(ILinkMessage.truncateCString(new String(queueTypeByteArray) ) );

		if (ILinkMessage.truncateCString(new String(queueDepthByteArray)).equals("")) {
			queueDepth = 0;			
		} else {
			queueDepth = Integer.parseInt(ILinkMessage.truncateCString(new String(queueDepthByteArray)));
		}
	}
	
	/**
	 * Serialises all fields into a new 2040-byte array that starts as zeros. Each value is copied
	 * to the start of its slot and currentPosition then moves by the slot width, not by the
	 * value's length, so a short value leaves the rest of its slot zero-filled. Only the
	 * description is cut to its width; every other value must fit its slot, because a longer one
	 * writes into the next slot, or past the end throws ArrayIndexOutOfBoundsException. Every
	 * String field must be non-null, since getBytes is called on each. The result parses back with
	 * either byte-array constructor at full size.
	 */
	protected byte[] getByteArray() throws UnsupportedEncodingException
	{
		byte[] returnByteArray = new byte[getByteArrayLength()];
		byte[] tempByteArray   = null;
		int currentPosition = 0;

		// Name and the other plain text fields use the platform default charset, so each width
		// limit counts bytes in that charset.
		tempByteArray = queueName.getBytes();
		System.arraycopy(tempByteArray, 0, returnByteArray, currentPosition,
								tempByteArray.length);
		currentPosition += queueNameCLength;

		// Numbers are written as decimal text, e.g. queueType 1000 becomes the four bytes "1000"
		// followed by two zero bytes in the 6-byte slot; a value needing more than six characters,
		// such as 1234567, does not fit.
		tempByteArray = new Integer(queueType).toString().getBytes();
		System.arraycopy(tempByteArray, 0, returnByteArray, currentPosition,
								tempByteArray.length);
		currentPosition += queueTypeCLength;

		// UTF-8 bytes, so the 200-byte limit counts bytes: a character that takes 3 bytes uses 3
		// of the 200. A longer description is cut at 200 bytes.
		tempByteArray = queueDescription.getBytes(ENCODING);
		System.arraycopy(tempByteArray, 0, returnByteArray, currentPosition,
								Math.min(tempByteArray.length, queueDescriptionCLength));
		currentPosition += queueDescriptionCLength;

		// The flag is one character, "t" or "f", in a 2-byte slot; the second byte stays zero.
		if(trigger)
		tempByteArray = "t".getBytes();
		else
		tempByteArray = "f".getBytes();
		System.arraycopy(tempByteArray, 0, returnByteArray, currentPosition,
								tempByteArray.length);
		currentPosition += triggerCLength;

		// triggerType 1 is written as "1"; a value of 100 or more, or below -9, needs more than
		// the two bytes of this slot.
		tempByteArray = new Integer(triggerType).toString().getBytes();
		System.arraycopy(tempByteArray, 0, returnByteArray, currentPosition,
								tempByteArray.length);
		currentPosition += triggerTypeCLength;

		tempByteArray = executionPath.getBytes();
		System.arraycopy(tempByteArray, 0, returnByteArray, currentPosition,
								tempByteArray.length);
		currentPosition += executionPathCLength;

		tempByteArray = userData.getBytes();
		System.arraycopy(tempByteArray, 0, returnByteArray, currentPosition,
								tempByteArray.length);
		currentPosition += userDataCLength;

		tempByteArray = channelName.getBytes();
		System.arraycopy(tempByteArray, 0, returnByteArray, currentPosition,
								tempByteArray.length);
		currentPosition += channelNameCLength;							

		tempByteArray = remoteQueueManagerName.getBytes();
		System.arraycopy(tempByteArray, 0, returnByteArray, currentPosition,
								tempByteArray.length);
		currentPosition += remoteQueueManagerNameCLength;

		tempByteArray = remoteQueueName.getBytes();
		System.arraycopy(tempByteArray, 0, returnByteArray, currentPosition,
								tempByteArray.length);
		currentPosition += remoteQueueNameCLength;

		tempByteArray = channelTransmissionQueueName.getBytes();
		System.arraycopy(tempByteArray, 0, returnByteArray, currentPosition,
								tempByteArray.length);
		currentPosition += channelTransmissionQueueNameCLength;

		// The file settings are copied as their stored text, e.g. the default "30000000" takes 8
		// of its 15 bytes.
		tempByteArray = queueDataFileSize.getBytes();
		System.arraycopy(tempByteArray, 0, returnByteArray, currentPosition,
								tempByteArray.length);
		currentPosition += queueDataFileSizeCLength;

		tempByteArray = queueDataFileCount.getBytes();
		System.arraycopy(tempByteArray, 0, returnByteArray, currentPosition,
								tempByteArray.length);
		currentPosition += queueDataFileCountCLength;

		tempByteArray = queueFileMessageCount.getBytes();
		System.arraycopy(tempByteArray, 0, returnByteArray, currentPosition,
								tempByteArray.length);
		currentPosition += queueFileMessageCountCLength;

		tempByteArray = queueFileCount.getBytes();
		System.arraycopy(tempByteArray, 0, returnByteArray, currentPosition,
								tempByteArray.length);
		currentPosition += queueFileCountCLength;

		// The 10-byte depth and length slots fit any non-negative int, at most 2147483647 (10
		// digits); maxMessageLength 4194304 takes 7 bytes.
		tempByteArray = (new Integer(queueDepth)).toString().getBytes();
		System.arraycopy(tempByteArray, 0, returnByteArray, currentPosition,
								tempByteArray.length);
		currentPosition += queueDepthCLength;

		tempByteArray = (new Integer(maxQueueDepth)).toString().getBytes();
		System.arraycopy(tempByteArray, 0, returnByteArray, currentPosition,
								tempByteArray.length);
		currentPosition += maxQueueDepthCLength;

		tempByteArray = (new Integer(maxMessageLength)).toString().getBytes();
		System.arraycopy(tempByteArray, 0, returnByteArray, currentPosition,
								tempByteArray.length);
		currentPosition += maxMessageLengthCLength;

		// reserved is written back as it was decoded, so re-serialising a parsed record carries
		// that text into the same slot.
		tempByteArray = reserved.getBytes();
		System.arraycopy(tempByteArray, 0, returnByteArray, currentPosition,
								tempByteArray.length);
		currentPosition += reservedCLength;				

		return returnByteArray;
	}
	
	/**
	 * Full record size: 70+6+200+2+2+500+500+4×100+4×15+3×10+270 = 2040.
	 */
	public static int getByteArrayLength() 
	{
		return  queueNameCLength + 
				queueTypeCLength +
				queueDescriptionCLength +
				triggerCLength +
				triggerTypeCLength +
				executionPathCLength +
				userDataCLength +
				channelNameCLength +
				remoteQueueManagerNameCLength +
				remoteQueueNameCLength +
				channelTransmissionQueueNameCLength +
				queueDataFileSizeCLength +
				queueDataFileCountCLength +
				queueFileMessageCountCLength +
				queueFileCountCLength +				
				queueDepthCLength +
				maxQueueDepthCLength +
				maxMessageLengthCLength +
				reservedCLength;
	}

	/**
	 * Short-form size, name, type and depth only: 70 + 6 + 10 = 86. The two-argument constructor
	 * compares its size argument with this.
	 */
	public static int getByteArraySmallLength() 
	{
		return  queueNameCLength + 
				queueTypeCLength +
				queueDepthCLength;
	}
	
	public int getQueueType() {
		return queueType;
	}
    
    public String getQueueName() {
        return queueName;
    }
    
    public String getQueueDescription() {
        return queueDescription;
    }
        
    public boolean getTrigger()  {
        return trigger;
    }

    public int getTriggerType()  {
        return triggerType;
    }
       
    public String getExecutionPath() {
        return executionPath;
    }
    
    public String getUserData() {
        return userData;
    }
    
    public String getChannelName() {
        return channelName;
    }
    
    public String getRemoteQueueManagerName() {
        return remoteQueueManagerName;
    }
    
    public String getRemoteQueueName() {
        return remoteQueueName;
    }

    public String getChannelTransmissionQueueName() {
        return channelTransmissionQueueName;
    }

    /**
     * Parses the stored text on every call: null or empty gives 0, and non-numeric text, possible
     * after decoding a record, throws NumberFormatException. The default "30000000" returns
     * 30000000.
     */
    public int getQueueDataFileSize() {
        if (null == queueDataFileSize || "".equals(queueDataFileSize)) {
            return 0;
        }
        return Integer.parseInt(queueDataFileSize);
    }
    
    /**
     * Same rule as getQueueDataFileSize; the default "99" returns 99.
     */
    public int getQueueDataFileCount() {
        if (null == queueDataFileCount || "".equals(queueDataFileCount)) {
            return 0;
        }
        return Integer.parseInt(queueDataFileCount);
    }

    /**
     * Same rule; the default "100000" returns 100000.
     */
    public int getQueueFileMessageCount() {
        if (null == queueFileMessageCount || "".equals(queueFileMessageCount)) {
            return 0;
        }
        return Integer.parseInt(queueFileMessageCount);
    }

    /**
     * Same rule; the default "99" returns 99.
     */
    public int getQueueFileCount() {
        if (null == queueFileCount || "".equals(queueFileCount)) {
            return 0;
        }
        return Integer.parseInt(queueFileCount);
    }

    public int getQueueDepth()  {
        return queueDepth;
    }
    
    public int getMaxQueueDepth()  {
        return maxQueueDepth;
    }

    public int getMaxMessageLength()  {
        return maxMessageLength;
    }

    /**
     * Stored without a range check; getByteArray needs the decimal form to fit 6 bytes, i.e.
     * -99999 to 999999.
     */
    public void setQueueType(int queueType) {
        this.queueType = queueType;
    }

    /**
     * Stored as given; getByteArray needs it non-null and at most 70 bytes in the default charset.
     */
    public void setQueueName(String queueName) {
    	this.queueName = queueName;
    }

    /**
     * May exceed 200 bytes, since getByteArray cuts it at 200 UTF-8 bytes, which can fall inside a
     * multi-byte character.
     */
    public void setQueueDescription(String queueDescrip)
    {
		this.queueDescription = queueDescrip;
    }
    
    public void setTrigger(boolean triggerValue) {
		this.trigger = triggerValue;
	}
    
    /**
     * Any int is accepted, but the parsers map every slot text other than "0" and "1" to 1, so
     * only 0 and 1 come back unchanged from a round trip.
     */
    public void setTriggerType(int value)
    {
    	this.triggerType = value;
    }
    
    public void setExecutionPath(String executionPath) {
    	this.executionPath = executionPath;
    }
    
    public void setUserData(String userDataValue) {
    	this.userData = userDataValue;
    }

    public void setChannelName(String channelNameValue) {
    	this.channelName = channelNameValue;
    }
    
    public void setRemoteQueueManagerName(String name) {
        this.remoteQueueManagerName = name;
    }

    public void setRemoteQueueName(String name) {
        this.remoteQueueName = name;
    }
    
    public void setChannelTransmissionQueueName(String name) {
        this.channelTransmissionQueueName = name;
    }

    /**
     * Stores the decimal text, which getQueueDataFileSize parses back to the same value; any int
     * fits the 15-byte slot, being at most 11 characters.
     */
    public void setQueueDataFileSize(int fileSize) {
        this.queueDataFileSize = String.valueOf(fileSize);
    }

    public void setQueueDataFileCount(int fileCount) {
        this.queueDataFileCount = String.valueOf(fileCount);
    }

    public void setQueueFileMessageCount(int messageCount) {
        this.queueFileMessageCount = String.valueOf(messageCount);
    }

    public void setQueueFileCount(int fileCount) {
        this.queueFileCount = String.valueOf(fileCount);
    }

    public void setQueueDepth(int depth)  {
        this.queueDepth = depth;
    }
    
    public void setMaxQueueDepth(int depth)  {
        this.maxQueueDepth = depth;
    }

    public void setMaxMessageLength(int length)  {
        this.maxMessageLength = length;
    }
}
