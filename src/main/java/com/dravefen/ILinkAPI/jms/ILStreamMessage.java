package com.dravefen.ILinkAPI.jms;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.jms.JMSException;
import javax.jms.MessageEOFException;
import javax.jms.MessageFormatException;
import javax.jms.MessageNotReadableException;
import javax.jms.MessageNotWriteableException;
import javax.jms.StreamMessage;

/**
 * 
 * Requires the using application to call reset() on input messages in order to read the 
 * contents (keeps track of postion, etc).
 *
 * Mode 1 is write-only, mode 0 is read-only.
 */
public class ILStreamMessage extends ILMessage implements StreamMessage {
	private ILByteArrayOutputStream mByteArrayOut = null;
	private byte mByteArrayBuffer[] = null;
	private int mCurrentPosition = 0;
	private ByteArrayInputStream mTempByteArrayIn = null;
	
	/**
	 * Constructor
	 */
	public ILStreamMessage() { 
		// This is a message we constructed, so default as write-only.
		this.setMode(WRITE_ONLY);
		this.messageType = 2011;
		this.mByteArrayOut = new ILByteArrayOutputStream();
	}
	
	/**
	 * Write the message to a byte array for transmission on the wire.
	 */
	public byte[] toByteArray() {
		byte[] returnByteArray = null;
		
		int currentPosition = 0;

		//Create the required byte array
		returnByteArray = new byte[this.getLength()];
		
		// Put the headers into the array
		super.toBytes(returnByteArray);
		
		// Add body into array
		currentPosition = super.getLength();

		// Add body length into the array
		String tempString = Integer.toString(this.mByteArrayOut.getBodyLength());
		byte[] tempBytesArray = tempString.getBytes();
		System.arraycopy(tempBytesArray, 0, returnByteArray, currentPosition, tempBytesArray.length);
		currentPosition += ILTextMessage.dataLengthLength;
		tempBytesArray = null;
		
		// Add body bytes into the array
		tempBytesArray = this.mByteArrayOut.toByteArray();
		System.arraycopy(tempBytesArray, 0, returnByteArray, currentPosition, this.mByteArrayOut.getBodyLength());
		currentPosition += this.mByteArrayOut.getBodyLength();
		tempBytesArray = null;
		
		return returnByteArray;
	}
	
	protected int getLength() {
		int superLength = super.getLength();
		return superLength + ILTextMessage.dataLengthLength + this.mByteArrayOut.getBodyLength();
	}
    
    /**
     * Sets the internal data for this ILMessage.
     * 
     * @param the internal data
     */
    public void setData(byte[] data)
    {
    	mByteArrayBuffer = new byte[data.length];
    	System.arraycopy(data, 0, mByteArrayBuffer, 0, data.length);
    }
    
    
    private void incrementCurrentPosition(byte[] byteArray, int position)
    {
		int nullPosition = ILStreamHelper.findNullTerm(byteArray, mCurrentPosition);	
		int dataLength = ILStreamHelper.extractLength(byteArray, mCurrentPosition);
		mCurrentPosition = nullPosition+1; 	// need to increment past null terminator
		mCurrentPosition += dataLength;	// now getting object contents
    }

    /*
     * Do helper function for reads. Checks if reading and if byte array is active. Throws
     * exceptions if needed. 
     */
    private void readHelper() throws JMSException
    {
		// Throw exception if in write-only mode
		if (this.getMode() == WRITE_ONLY) {
			throw new MessageNotReadableException("This message is in write-only mode.", new Integer(154).toString());
		}
		
		// Throw exception if partly done with reading  a byte array (if so, incomplete)
		if (this.mTempByteArrayIn != null) {
			throw new MessageFormatException("Must finish reading the byte array message.", new Integer(150).toString());
		}
		
		// Throw exception if there's nothing more to read.
		if (mCurrentPosition >= mByteArrayBuffer.length)
		{
			throw new MessageEOFException("");
		}
    }
    
	public boolean readBoolean() throws JMSException {
		readHelper();
		
		boolean result = ILStreamHelper.readBoolean(this.mByteArrayBuffer, this.mCurrentPosition);
		incrementCurrentPosition(mByteArrayBuffer, mCurrentPosition);
		return result;	
	}
	
	public byte readByte() throws JMSException {
		readHelper();
		
		byte result = ILStreamHelper.readByte(this.mByteArrayBuffer, this.mCurrentPosition);
		incrementCurrentPosition(mByteArrayBuffer, mCurrentPosition);
		return result;
	}
	
	public short readShort() throws JMSException {
		readHelper();
		
		short result = ILStreamHelper.readShort(this.mByteArrayBuffer, this.mCurrentPosition);
		incrementCurrentPosition(mByteArrayBuffer, mCurrentPosition);
		return result;
	}
	
	public char readChar() throws JMSException {
		readHelper();
		
		char result = ILStreamHelper.readChar(this.mByteArrayBuffer, this.mCurrentPosition);
		incrementCurrentPosition(mByteArrayBuffer, mCurrentPosition);
		return result;
	}
	
	public int readInt() throws JMSException {
		readHelper();
		
		int result = ILStreamHelper.readInt(this.mByteArrayBuffer, this.mCurrentPosition);
		incrementCurrentPosition(mByteArrayBuffer, mCurrentPosition);
		return result;
	}
	
	public long readLong() throws JMSException {
		readHelper();
		
		long result = ILStreamHelper.readLong(this.mByteArrayBuffer, this.mCurrentPosition);
		incrementCurrentPosition(mByteArrayBuffer, mCurrentPosition);
		return result;
	}
	
	public float readFloat() throws JMSException {
		readHelper();
		
		float result = ILStreamHelper.readFloat(this.mByteArrayBuffer, this.mCurrentPosition);
		incrementCurrentPosition(mByteArrayBuffer, mCurrentPosition);
		return result;

	}
	
	public double readDouble() throws JMSException {
		readHelper();
		
		double result = ILStreamHelper.readDouble(this.mByteArrayBuffer, this.mCurrentPosition);
		incrementCurrentPosition(mByteArrayBuffer, mCurrentPosition);
		return result;
	}
	
	public String readString() throws JMSException {
		readHelper();
		
		String result = ILStreamHelper.readString(this.mByteArrayBuffer, this.mCurrentPosition);
		incrementCurrentPosition(mByteArrayBuffer, mCurrentPosition);
		return result;
	}
	
	public int readBytes(byte[] value) throws JMSException {
		// Throw exception if we are in write-only mode
		if (this.getMode() == WRITE_ONLY) {
			throw new MessageNotReadableException("This message is in write-only mode.", new Integer(154).toString());
		}
		
		// Throw exception if there's nothing more to read and no byte array is still being read.
		if (this.mTempByteArrayIn == null && mCurrentPosition >= mByteArrayBuffer.length)
		{
			throw new MessageEOFException("Must finish reading the byte array message.", 
					new Integer(150).toString());
		}
		
		// If temp byte array is null, we just started reading bytes
		if (this.mTempByteArrayIn == null) {
			byte[] tempByteA = ILStreamHelper.readBytes(this.mByteArrayBuffer, this.mCurrentPosition);
			this.mTempByteArrayIn = new ByteArrayInputStream(tempByteA);
			tempByteA = null;
			incrementCurrentPosition(mByteArrayBuffer, mCurrentPosition);
		}
		
		// Read from temp byte array, return number of bytes read. If something was read and there's 
		// still more, the temp byte array will be saved. 
		int returnValue = -1;
		
		try {
			returnValue = this.mTempByteArrayIn.read(value);
		} catch (IOException e) {
			throw new JMSException("Cannot read. IOException.", new Integer(33).toString());
		}
		
		// If we've read all bytes, remove the temporary byte array
		if (returnValue < value.length) {
			this.mTempByteArrayIn = null;
		}
		
		return returnValue;
	}
	
	public Object readObject() throws JMSException {
		readHelper();
		
		Object result = ILStreamHelper.readObject(this.mByteArrayBuffer, this.mCurrentPosition);
		incrementCurrentPosition(mByteArrayBuffer, mCurrentPosition);
		return result;	
	}
	
	public void writeBoolean(boolean value) throws JMSException {
		// Throw exception if in read-only mode
		if (this.getMode() == READ_ONLY) {
			throw new MessageNotWriteableException("This message is in read-only mode.", new Integer(155).toString());
		}
		
		try {
			// Write out the value's byte array, save into the byte array stream out. 
			byte[] result = ILStreamHelper.writeBoolean(value);
			this.mByteArrayOut.write(result);
		} catch (IOException e) {
			throw new JMSException("Cannot write the boolean value.", new Integer(32).toString());
		}
	}
	
	public void writeByte(byte value) throws JMSException {
		// Throw exception if in read-only mode
		if (this.getMode() == READ_ONLY) {
			throw new MessageNotWriteableException("This message is in read-only mode.", new Integer(155).toString());
		}
		
		try {
			// Write out the value's byte array, save into the byte array stream out. 
			byte[] result = ILStreamHelper.writeByte(value);
			this.mByteArrayOut.write(result);
		} catch (IOException e) {
			throw new JMSException("Cannot write the byte value.", new Integer(32).toString());
		}
	}
	
	public void writeShort(short value) throws JMSException {
		// Throw exception if in read-only mode
		if (this.getMode() == READ_ONLY) {
			throw new MessageNotWriteableException("This message is in read-only mode.", new Integer(155).toString());
		}
		
		try {
			// Write out the value's byte array, save into the byte array stream out. 
			byte[] result = ILStreamHelper.writeShort(value);
			this.mByteArrayOut.write(result);
		} catch (IOException e) {
			throw new JMSException("Cannot write the short value.", new Integer(32).toString());
		}
	}
	
	public void writeChar(char value) throws JMSException {
		// Throw exception if in read-only mode
		if (this.getMode() == READ_ONLY) {
			throw new MessageNotWriteableException("This message is in read-only mode.", new Integer(155).toString());
		}
		
		try {
			// Write out the value's byte array, save into the byte array stream out. 
			byte[] result = ILStreamHelper.writeChar(value);
			this.mByteArrayOut.write(result);
		} catch (IOException e) {
			throw new JMSException("Cannot write the char value.", new Integer(32).toString());
		}
	}
	
	public void writeInt(int value) throws JMSException {
		// Throw exception if in read-only mode
		if (this.getMode() == READ_ONLY) {
			throw new MessageNotWriteableException("This message is in read-only mode.", new Integer(155).toString());
		}
		
		try {
			// Write out the value's byte array, save into the byte array stream out. 
			byte[] result = ILStreamHelper.writeInt(value);
			this.mByteArrayOut.write(result);
		} catch (IOException e) {
			throw new JMSException("Cannot write the int value.", new Integer(32).toString());
		}
	}
	
	public void writeLong(long value) throws JMSException {
		// Throw exception if in read-only mode
		if (this.getMode() == READ_ONLY) {
			throw new MessageNotWriteableException("This message is in read-only mode.", new Integer(155).toString());
		}
		
		try {
			// Write out the value's byte array, save into the byte array stream out. 
			byte[] result = ILStreamHelper.writeLong(value);
			this.mByteArrayOut.write(result);
		} catch (IOException e) {
			throw new JMSException("Cannot write the long value.", new Integer(32).toString());
		}
	}
	
	public void writeFloat(float value) throws JMSException {
		// Throw exception if in read-only mode
		if (this.getMode() == READ_ONLY) {
			throw new MessageNotWriteableException("This message is in read-only mode.", new Integer(155).toString());
		}
		
		try {
			// Write out the value's byte array, save into the byte array stream out. 
			byte[] result = ILStreamHelper.writeFloat(value);
			this.mByteArrayOut.write(result);
		} catch (IOException e) {
			throw new JMSException("Cannot write the float value.", new Integer(32).toString());
		}
	}
	
	public void writeDouble(double value) throws JMSException {
		// Throw exception if in read-only mode
		if (this.getMode() == READ_ONLY) {
			throw new MessageNotWriteableException("This message is in read-only mode.", new Integer(155).toString());
		}
		
		try {
			// Write out the value's byte array, save into the byte array stream out. 
			byte[] result = ILStreamHelper.writeDouble(value);
			this.mByteArrayOut.write(result);
		} catch (IOException e) {
			throw new JMSException("Cannot write the double value.", new Integer(32).toString());
		}
	}
	
	public void writeString(String value) throws JMSException {
		// Throw exception if in read-only mode
		if (this.getMode() == READ_ONLY) {
			throw new MessageNotWriteableException("This message is in read-only mode.", new Integer(155).toString());
		}
		
		try {
			// Write out the value's byte array, save into the byte array stream out. 
			byte[] result = ILStreamHelper.writeString(value);
			this.mByteArrayOut.write(result);
		} catch (IOException e) {
			throw new JMSException("Cannot write the string value.", new Integer(32).toString());
		}
	}
	
	public void writeBytes(byte[] value) throws JMSException {
		// Throw exception if in read-only mode
		if (this.getMode() == READ_ONLY) {
			throw new MessageNotWriteableException("This message is in read-only mode.", new Integer(155).toString());
		}
		
		try {
			// Write out the value's byte array, save into the byte array stream out. 
			byte[] result = ILStreamHelper.writeBytes(value);
			this.mByteArrayOut.write(result);
		} catch (IOException e) {
			throw new JMSException("Cannot write the byte array.", new Integer(32).toString());
		}
	}
	
	public void writeBytes(byte[] value, int offset, int length) throws JMSException {
		// Throw exception if in read-only mode
		if (this.getMode() == READ_ONLY) {
			throw new MessageNotWriteableException("This message is in read-only mode.", new Integer(155).toString());
		}
		
		try {
			// Write out the value's byte array, save into the byte array stream out. 
			byte[] result = ILStreamHelper.writeBytes(value, offset, length);
			this.mByteArrayOut.write(result);
		} catch (IOException e) {
			throw new JMSException("Cannot write the byte array.", new Integer(32).toString());
		}
	}
	
	public void writeObject(Object value) throws JMSException {
		// Throw exception if in read-only mode
		if (this.getMode() == READ_ONLY) {
			throw new MessageNotWriteableException("This message is in read-only mode.", new Integer(155).toString());
		}
		
		try {
			// Write out the value's byte array, save into the byte array stream out. 
			byte[] result = ILStreamHelper.writeObject(value);
			this.mByteArrayOut.write(result);
		} catch (IOException e) {
			throw new JMSException("Cannot write the object.", new Integer(32).toString());
		}
	}
	
	public void reset() throws JMSException {
		// Reset position, mode and any temp byte array readers; without received data, the
		// written values are the data to read.
		if (this.mByteArrayBuffer == null) this.mByteArrayBuffer = this.mByteArrayOut.toByteArray();
		this.mCurrentPosition = 0;
		this.mTempByteArrayIn = null;
		this.setMode(READ_ONLY);
	}

	public void clearBody() throws JMSException {
		super.clearBody();
		this.mByteArrayOut = new ILByteArrayOutputStream();
		this.mByteArrayBuffer = null;
		this.mCurrentPosition = 0;
		this.mTempByteArrayIn = null;
		this.setMode(WRITE_ONLY);
	}
}
