package com.dravefen.ILinkAPI.jms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.MessageEOFException;
import javax.jms.MessageFormatException;
import javax.jms.MessageNotReadableException;
import javax.jms.MessageNotWriteableException;

/**
 * BytesMessage implementation used to send a message containing a stream of uninterpreted bytes.
 */
public class ILBytesMessage extends ILMessage implements BytesMessage {
    ////////////////////////////////////////////////////////////////////////////////////////
    // Field Variables
    ////////////////////////////////////////////////////////////////////////////////////////
    private ByteArrayOutputStream   mByteArrayOut = null;
    private DataOutputStream        mDataOut      = null;
    private ByteArrayInputStream    mByteArrayIn  = null;
    private DataInputStream         mDataIn       = null;
	/**
	 * Zero means no explicit length, and getBodyLength() then asks the input stream instead.
	 */
	private long					mBodyLength   = 0;

    ////////////////////////////////////////////////////////////////////////////////////////
    // Constructor
    ////////////////////////////////////////////////////////////////////////////////////////
    public ILBytesMessage() { 
        // A new message starts in mode 1, which the read methods reject and the write methods
        // accept. Mode 0 is the reverse.
        setMode(WRITE_ONLY);
        messageType     = 2010;
        mByteArrayOut   = new ByteArrayOutputStream();
        mDataOut        = new DataOutputStream(mByteArrayOut);
    }
    
    /**
     * Serialized layout: first the parent part, then a fixed-width field holding the body size as
     * decimal text, then the body bytes. A 300-byte body writes the three characters "300" at the
     * start of that field.
     */
    public byte[] toByteArray() {
	    int currentPosition = 0;

	    // This is a snapshot of the bytes written so far. Writes made after this call are not
	    // included.
	    byte[] dataArray = mByteArrayOut.toByteArray();

		// The array size comes from getLength(), so the three parts copied below must add up to
		// exactly that total.
		byte[] resultArray = new byte[getLength()];
		super.toBytes(resultArray);
		// The parent part is expected to fill the first super.getLength() bytes. The length field
		// starts right after it.
		currentPosition = super.getLength();

	    String  tempString      = Integer.toString(mByteArrayOut.size());
	    byte [] dataLengthArray = tempString.getBytes();
	    // The digits must fit in ILTextMessage.dataLengthLength bytes. Unused bytes of the field
	    // stay zero because a new Java array is zero-filled.
	    System.arraycopy(dataLengthArray, 0, resultArray, currentPosition, dataLengthArray.length);
	    // Advance by the full field width, not the digit count, so the body always starts at a
	    // fixed offset.
	    currentPosition += ILTextMessage.dataLengthLength;

	    System.arraycopy(dataArray, 0, resultArray, currentPosition, dataArray.length);
	    currentPosition += dataArray.length;

        dataArray = null;

        return resultArray;
    }
    
    /**
     * The total is the parent length, plus the fixed length field, plus the bytes written. A
     * 12-byte body gives super.getLength() + dataLengthLength + 12.
     */
    protected int getLength() {	
	    int superLength = super.getLength();
    	return superLength + ILTextMessage.dataLengthLength + mByteArrayOut.size();
    }
    
    /**
     * This sets the read source but not the mode, so reads still throw until the mode leaves 1
     * (for example after reset()). mBodyLength keeps any earlier value.
     */
    public void setData(byte[] data) {
        mByteArrayIn = new ILByteArrayInputStream(data);
        mDataIn      = new DataInputStream(mByteArrayIn);
    }
    
    /**
     * A len above zero takes precedence over the length reported by the stream in getBodyLength().
     */
    public void setData(byte[] data, long len) {
        mByteArrayIn = new ILByteArrayInputStream(data);
        mDataIn      = new DataInputStream(mByteArrayIn);
		mBodyLength  = len;
    }
	
	/**
	 * A value of zero or below falls back to the stream. This needs a prior setData(), because
	 * mByteArrayIn is null before that and after clearBody().
	 */
	public long getBodyLength() throws JMSException {
		if ( mBodyLength > 0 ) {
			return mBodyLength;
		}
		else {
			return ((ILByteArrayInputStream)mByteArrayIn).getBodyLength();
		}
	}

    ////////////////////////////////////////////////////////////////////////////////////////
    // Method Implement
    ////////////////////////////////////////////////////////////////////////////////////////
    /**
    * Reads a boolean from the message stream.
    */
    public boolean readBoolean() throws JMSException {
	    // The end of the data shows up as an IOException (EOFException), which is rethrown here as
	    // a MessageEOFException.
	    if ( getMode() == WRITE_ONLY )
	        throw new MessageNotReadableException("This message is in write-only mode.", new Integer(154).toString() );

	    try   
	    {       return mDataIn.readBoolean();       }
	    catch (IOException ioe)
	    {       throw new MessageEOFException("Cannot read the boolean value.", new Integer(151).toString()); }	        
    }

    /**
    * Reads a signed 8-bit value from the message stream.
    */
    public byte readByte() throws JMSException { 
	    if ( getMode() == WRITE_ONLY )
    	    throw new MessageNotReadableException("This message is in write-only mode.", new Integer(154).toString() );

	    try   
	    {       return mDataIn.readByte();       }
	    catch (IOException ioe)
	    {       throw new MessageEOFException("Cannot read the byte value.", new Integer(151).toString()); }		        
    }

    /**
    * Reads an 8 bit unsigned value from the message stream. 
    */
    public int readUnsignedByte() throws JMSException {    
	    // Returns a value from 0 to 255 instead of a negative byte.
	    if ( getMode() == WRITE_ONLY )
	        throw new MessageNotReadableException("This message is in write-only mode.", new Integer(154).toString() );

	    try   
    	{       return mDataIn.readUnsignedByte();       }
	    catch (IOException ioe)
	    {       throw new MessageEOFException("Cannot read the unsigned byte value.", new Integer(151).toString()); }		        
    }

    /**
    * Reads a signed 16-bit number from the message stream .
    */
    public short readShort() throws JMSException {   
	    if ( getMode() == WRITE_ONLY )
	    	throw new MessageNotReadableException("This message is in write-only mode.", new Integer(154).toString() );

	    try   
	    {       return mDataIn.readShort();       }
	    catch (IOException ioe)
	    {       throw new MessageEOFException("Cannot read the short value.", new Integer(151).toString()); }		        
    }

    /**
    * Reads an unsigned 16-bit number from the message stream.
    */
    public int readUnsignedShort() throws JMSException {  
	    // Returns a value from 0 to 65535.
	    if ( getMode() == WRITE_ONLY ){
	        throw new MessageNotReadableException("This message is in write-only mode.", new Integer(154).toString() );
	    }

	    try   
	    {       return mDataIn.readUnsignedShort();       }
	    catch (IOException ioe)
	    {       throw new MessageEOFException("Cannot read the unsigned short value.", new Integer(151).toString()); }		        

    }

    /**
    * Reads a Unicode character value from the message stream.
    */
    public char readChar() throws JMSException {   
	    if ( getMode() == WRITE_ONLY ){
	        throw new MessageNotReadableException( "This message is in write-only mode.", new Integer(154).toString() ) ;
	    }

    	try   
	    {       return mDataIn.readChar();       }
	    catch (IOException ioe)
	    {       throw new MessageEOFException("Cannot read the char value.", new Integer(151).toString()); }		        
    }

    /**
    * Reads a signed 32-bit integer from the message stream.
    */
    public int readInt() throws JMSException {    
	    if ( getMode() == WRITE_ONLY ) {
	        throw new MessageNotReadableException("This message is in write-only mode.", new Integer(154).toString() );
	    }
	    try   
    	{       return mDataIn.readInt();       }
	    catch (IOException ioe)
	    {       throw new MessageEOFException("Cannot read the int value.", new Integer(151).toString()); }		        
    }

    /**
    * Reads a signed 64-bit integer from the message stream.
    */
    public long readLong() throws JMSException { 
	    if ( getMode() == WRITE_ONLY )
	        throw new MessageNotReadableException("This message is in write-only mode.", new Integer(154).toString() );
	    try   
    	{       return mDataIn.readLong();       }
	    catch (IOException ioe)
	    {       throw new MessageEOFException("Cannot read the long value.", new Integer(151).toString()); }		        
    }

    /**
    * Reads a float from the message stream.
    */
    public float readFloat() throws JMSException {      
	    if ( getMode() == WRITE_ONLY )
	        throw new MessageNotReadableException("This message is in write-only mode.", new Integer(154).toString() );

	    try   
	    {       return mDataIn.readFloat();      }
	    catch (IOException ioe)
	    {       throw new MessageEOFException("Cannot read the float value.", new Integer(151).toString()); }		        
    }

    /**
    * Reads a double from the message stream.
    */
    public double readDouble() throws JMSException {  
	    if ( getMode() == WRITE_ONLY )
    	    throw new MessageNotReadableException("This message is in write-only mode.", new Integer(154).toString() );

    	try   
	    {       return mDataIn.readDouble();      }
	    catch (IOException ioe)
	    {       throw new MessageEOFException("Cannot read the double value.", new Integer(151).toString()); }		        
    }
    
    /**
     * Reads a string from the message stream.
     */
    public String readUTF() throws JMSException {    	
    	// Expects the two-byte length prefix followed by modified UTF-8, as produced by
    	// writeUTF().
    	if ( getMode() == WRITE_ONLY )
			throw new MessageNotReadableException("This message is in write-only mode.", new Integer(154).toString() ); 
    	
    	try   
		{       return mDataIn.readUTF();      }
		catch (EOFException eofe)
		{       throw new MessageEOFException("Cannot read the UTF string value.", new Integer(151).toString()); }
		catch (IOException ioe)
		{       throw new JMSException("Cannot read the UTF string value.", new Integer(151).toString()); }
    }

    /**
    * Reads a byte array from the message stream. 
    */
    public int readBytes(byte[] value) throws JMSException {   
        if ( getMode() == WRITE_ONLY ) {
            throw new MessageNotReadableException("This message is in write-only mode.", new Integer(154).toString() );
        }

        // May fill fewer than value.length bytes. Returns -1 once the data is exhausted, and 0 for
        // an empty array.
        try   
        {       return mDataIn.read(value);      }
        catch (IOException ioe)
        {       throw new JMSException("Cannot read the byte array value.", new Integer(151).toString()); }	        
    }

    /**
    * Reads a portion of the bytestream
    */
    public int readBytes(byte[] value, int length) throws JMSException { 
        if ( getMode() == WRITE_ONLY ){
            throw new MessageNotReadableException("This message is in write-only mode.", new Integer(154).toString());
        }
        // Fills value from index 0 with at most length bytes. Returns -1 at the end of the data.
        try   
        {       return mDataIn.read(value, 0, length);      }
        catch (IOException ioe)
        {       throw new JMSException("Cannot read the bytes array value.", new Integer(151).toString()); }	        
    }

    /**
    * Writes a boolean to the bytes message stream as a 1-byte value. 
    *
    * @param value the boolean value to be written.
    */
    public void writeBoolean(boolean value) throws JMSException { 
        // In mode 0 the body is read-only, so all writers refuse.
        if ( getMode() == READ_ONLY )
        {       throw new MessageNotWriteableException("This message is in read-only mode.", new Integer(155).toString()); }
        try   
        {       mDataOut.writeBoolean(value);      }
        catch (IOException ioe)
        {       throw new JMSException("Cannot write the boolean value.", new Integer(151).toString()); }	        
    }

    /**
    * Writes a byte to the bytes message stream as a 1-byte value.
    *
    *   @param value the byte value to be written.
    */
    public void writeByte(byte value) throws JMSException { 
        if ( getMode() == READ_ONLY )
        {       throw new MessageNotWriteableException("This message is in read-only mode.", new Integer(155).toString()); }
        
        try   
        {       mDataOut.writeByte(value);      }
        catch (IOException ioe)
        {       throw new JMSException("Cannot write the byte value.", new Integer(151).toString()); }	        
    }

    /**
    * Writes a short to the bytes message stream as two bytes, high byte first.
    *
    *   @param value the short value to write.
    *
    */
    public void writeShort(short value) throws JMSException { 
        if ( getMode() == READ_ONLY )
        {       throw new MessageNotWriteableException( "This message is in read-only mode.", new Integer(155).toString()); }
        
        try   
        {       mDataOut.writeShort(value);      }
        catch (IOException ioe)
        {       throw new JMSException("Cannot write the short value.", new Integer(151).toString()); }	        
    }

    /**
    * Writes a character to the bytes messages stream as a 2-byte char. high byte first.
    *
    *   @param value the char value to write.
    *
    */
    public void writeChar(char value) throws JMSException { 
        if ( getMode() == READ_ONLY )
        {       throw new MessageNotWriteableException("This message is in read-only mode.", new Integer(155).toString() ); }
        
        try   
        {       mDataOut.writeChar(value);      }
        catch (IOException ioe)
        {       throw new JMSException("Cannot write the char value.", new Integer(151).toString()); }	        
    }

    /**
    * Writes an int to the bytes messages stream as four bytes, high byte first.
    *
    *   @param value the int value to write.
    *
    */
    public void writeInt(int value) throws JMSException { 
        if ( getMode() == READ_ONLY )
        {       throw new MessageNotWriteableException("This message is in read-only mode.", new Integer(155).toString()); }
        
        try   
        {       mDataOut.writeInt(value);      }
        catch (IOException ioe)
        {       throw new JMSException("Cannot write the int value.", new Integer(151).toString()); }	        
    }

    /**
    * Writes a long to the bytes messages stream as eight bytes, high byte first.
    *
    *   @param value the long value to write.
    *
    */
    public void writeLong(long value) throws JMSException { 
        if ( getMode() == READ_ONLY )
        {       throw new MessageNotWriteableException("This message is in read-only mode.", new Integer(155).toString()); }
        
        try   
        {       mDataOut.writeLong(value);      }
        catch (IOException ioe)
        {       throw new JMSException("Cannot write the long value.", new Integer(151).toString()); }	        
    }

    /**
     * Writes a float to the bytes message stream as four bytes.
     *
     *   @param value the float value to write.
     *
     */
    public void writeFloat(float value) throws JMSException {	    
        if ( getMode() == READ_ONLY ){
            throw new MessageNotWriteableException("This message is in read-only mode.", new Integer(155).toString());
        }
        // Stored as the float's int bit pattern, in four bytes.
        try   
        {       mDataOut.writeFloat(value);      }
        catch (IOException ioe)
        {       throw new JMSException("Cannot write the float value.", new Integer(151).toString()); }	        
    }

    /**
    * Writes a double to the bytes message stream as eight bytes.
    *
    *   @param value the double value to write.
    *
    */
    public void writeDouble(double value) throws JMSException {  	    
        if ( getMode() == READ_ONLY ){
            throw new MessageNotWriteableException("This message is in read-only mode.", new Integer(155).toString());
        }
        try   
        {       mDataOut.writeDouble(value);      }
        catch (IOException ioe)
        {       throw new JMSException("Cannot write the double value.", new Integer(151).toString()); }	        
    }
    
    /**
    * Writes a String to the messages stream.
    */
    public void writeUTF(String value) throws JMSException {
	    if ( getMode() == READ_ONLY ) {
		    throw new MessageNotWriteableException("This message is in read-only mode.", new Integer(155).toString());
        }
        // The value is written with a two-byte length prefix. Text that encodes to more than 65535
        // bytes raises UTFDataFormatException, which is rethrown as a JMSException.
        try   
        {       mDataOut.writeUTF(value);      }
        catch (IOException ioe)
        {       throw new JMSException("Cannot write the UTF value.", new Integer(151).toString()); }	        
    }

    /**
    * Writes a byte array to the bytes message stream.
    * 
    *   @param value the byte array to write.
    */
    public void writeBytes(byte[] value) throws JMSException { 
        if ( getMode() == READ_ONLY ) {
            throw new MessageNotWriteableException( "This message is in read-only mode.", new Integer(155).toString());
        }

        // The bytes are written raw with no length prefix, so a reader must already know how many
        // to read. A null array fails on value.length outside the catch.
        try   
        {       mDataOut.write(value, 0, value.length);      }
        catch (IOException ioe)
        {       throw new JMSException("Cannot write the byte array.", new Integer(151).toString()); }	        
    }

    /**
    * writes a portion of a byte array to the byte stream
    * @param value  the source byte array.
    * @param offset The initial offset of the byte array.
    * @param length The number of bytes to use.
    */
    public void writeBytes(byte[] value, int offset, int length) throws JMSException { 
        if ( getMode() == READ_ONLY ) {
            throw new MessageNotWriteableException("This message is in read-only mode.", new Integer(155).toString());
        }
	    try   
        {       mDataOut.write(value, offset, length );       }
        catch (IOException ioe)
        {       throw new JMSException("Cannot write the byte array.", new Integer(151).toString()); }	        
    }

    /**
     * Writes an object to the message stream.
     */
    public void writeObject( Object value) throws JMSException { 
	    // Each boxed type maps to its typed writer, and each writer checks the mode again. A null
	    // value matches no instanceof test and ends in MessageFormatException.
	    if ( getMode() == READ_ONLY ) {
	        throw new MessageNotWriteableException ("This message is in read-only mode.", new Integer(155).toString());
        }
        try {
            if ( value instanceof Character )
            {   writeChar(((Character) value).charValue());  }
            else if ( value instanceof Integer)
            {   writeInt(((Integer) value).intValue());      }
            else if(value instanceof Double)
            {   writeDouble( ((Double)value).doubleValue() );}
            else if(value instanceof Long)
            {   writeLong(((Long) value).longValue());  }            
            else if(value instanceof Boolean)
            {   writeBoolean(((Boolean)value).booleanValue() );}
            else if(value instanceof Short)
            {   writeShort(((Short)value).shortValue());  }
            else if(value instanceof Float)
            {   writeFloat( ((Float) value).floatValue() );    }
            else if(value instanceof Byte)
            {   writeByte(((Byte)value).byteValue()); }
            else if(value instanceof String)
            {   writeUTF((String) value);}
            else if(value instanceof byte[])
            {   writeBytes((byte[])value); }
            else
            {      throw new MessageFormatException("Invalid message format.", new Integer(151).toString()); }
            
        }
        catch (JMSException jmse)
        {        throw jmse;        }	        
    }

    /**
    * Puts the message body in read-only mode and repositions the stream of bytes to the beginning.
    */
    public void reset() throws JMSException { 
        // This rewinds the stream given to setData(). Without one, the bytes written through the
        // writers become the stream to read.
        if (mByteArrayIn == null) setData(mByteArrayOut.toByteArray());
        mByteArrayIn.reset();
		setMode(READ_ONLY);
    }

    /**
    * Clears out the message body. 
    */
    public void clearBody() throws JMSException { 
        // The body becomes an empty, writable buffer, and the read streams and mBodyLength are
        // dropped.
        super.clearBody();
	    mByteArrayOut = new ByteArrayOutputStream();
	    mDataOut      = new DataOutputStream(mByteArrayOut);
	    mByteArrayIn  = null;
	    mDataIn       = null;
		mBodyLength   = 0;
		setMode(WRITE_ONLY);
    }

} // End of ILBytesMessage class
