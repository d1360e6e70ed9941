package com.dravefen.ILinkAPI.jms;

import javax.jms.JMSException;
import javax.jms.MessageNotWriteableException;
import javax.jms.TextMessage;

public class ILTextMessage extends ILMessage implements TextMessage {
	private int dataLength = 0;
	private String text = "";
	
	// width of the data length field when converting text into a byte array
	public static int dataLengthLength = 10;
	
	public ILTextMessage() { 
		this.messageType = 2009;
	}
	
	protected ILTextMessage(byte[] byteArray) {
		// Set header fields by using the superclass
		super.setHeader(byteArray);
		
		int currentPosition = 0;

		//Skip the header fields
		currentPosition = super.getLength();
		
		this.messageType = 2009;
		
		// Determine the data length first, this will tell us
		// how far we'll read for the text message
		String tempString = new String(byteArray, currentPosition, ILTextMessage.dataLengthLength);
		tempString = truncateCString(tempString);
		this.dataLength = Integer.parseInt(tempString);
		currentPosition += ILTextMessage.dataLengthLength;
		
		// Set the body
		this.text = new String(byteArray, currentPosition, this.dataLength);
		currentPosition += this.dataLength;
	}
    
    /**
     * Constructs a message with the given String.
     * 
     * @param message text for the message
     */
    protected ILTextMessage(String message)
    { 
    	this.messageType = 2009;
    	this.text = message;
    	this.dataLength = message.getBytes().length;
    }
	
	/**
	 * Write the message to a byte array for transmission on the wire.
	 */
	public byte[] toByteArray() {
		byte[] returnByteArray = null;
		int currentPosition = 0;

		//Put the header fields to the array
		returnByteArray = new byte[this.getLength()];
		super.toBytes(returnByteArray);
		
		// Skip past the header fields
		currentPosition = super.getLength();
		
		// Set the length into the byte array, using copy function
		String tempString = Integer.toString(this.dataLength);
		byte[] tempByteArray = tempString.getBytes();
		System.arraycopy(tempByteArray, 0, returnByteArray,
						 currentPosition, tempByteArray.length);
		currentPosition += ILTextMessage.dataLengthLength;
		
		// Set the text into the byte array
		tempByteArray = this.text.getBytes();
		System.arraycopy(tempByteArray, 0, returnByteArray, 
						 currentPosition, this.dataLength);	
		
		currentPosition += this.dataLength;
		
		return returnByteArray;
	}
	
	protected int getLength() {
		int superLength = super.getLength();
		return superLength + ILTextMessage.dataLengthLength + this.dataLength;
	}
    
    /**
     * Sets the internal data length for this ILMessage.
     * 
     * @param the byte array
     */
    public void setDataLength(byte[] byteArray)
    {
    	// Determine the data length first, this will tell us
		// how far we'll read for the text message
		String tempString = new String(byteArray, 0, ILTextMessage.dataLengthLength);
		tempString = truncateCString(tempString);
		this.dataLength = Integer.parseInt(tempString);
    }
    
    /**
     * Returns the internal data length for this ILMessage.
     * 
     * @return the internal data length
     */
    public int getDataLength()
    {
    	return this.dataLength;
    }

	/**
	 * Sets the string containing this message's data.
	 * Changing the text also changes its data length. 
	 * 
	 * @param string to place into message body
	 */
	public void setText(String string) throws JMSException {
		// Throw exception if message is read-only
		if(this.getMode() == READ_ONLY) {
			throw new MessageNotWriteableException("This message is read-only.", new Integer(155).toString());
		}
		
		// Set text and data length
		this.text = string;
		this.dataLength = string.getBytes().length;
	}
	
	/**
	 * Returns the string containing this message's data.
	 * 
	 * @return string containing message data
	 */
	public String getText() throws JMSException {
		return this.text;
	}
	
	public void clearBody() throws JMSException {
		super.clearBody();
		this.text = "";
		this.dataLength = 0;
		this.setMode(FREE_TO_USE);
	}
}
