package com.dravefen.ILinkAPI.jms;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.jms.JMSException;
import javax.jms.MessageNotWriteableException;

/**
 * This class implements the ObjectMessage interface of JMS. This object
 * message has a serialized object as its body part. When this message is
 * received, the user extracts the object from the message. If the user tries
 * to set an object while the message is in read-only mode, it throws
 * MessageNotWriteableException.
 */
public class ILObjectMessage extends ILMessage implements
		javax.jms.ObjectMessage {
	private ILByteArrayOutputStream mByteArrayStream = null;
	private ObjectOutputStream mObjectStream = null;
	private ILByteArrayInputStream mByteArrayStreamIn = null;

	public ILObjectMessage() throws IOException {

		super();

		setMode(FREE_TO_USE);
		messageType = 2013;

		mByteArrayStream = new ILByteArrayOutputStream();
		mObjectStream = new ObjectOutputStream(mByteArrayStream);
	}

	/***
	 * This method returns the data stored in message as byte[] type to send the
	 * message.
	 * 
	 * @return The byte[] representation data of the object in the message. *
	 */
	public byte[] toByteArray() {

		int currentPosition = 0;
		byte[] resultArray = new byte[this.getLength()];

		// write byte array to the header variable.

		super.toBytes(resultArray);

		currentPosition = super.getLength();

		String tempString = Integer.toString(mByteArrayStream.getBodyLength());
		byte[] tempBytesArray = tempString.getBytes();

		// copy data length
		System.arraycopy(tempBytesArray, 0, resultArray, currentPosition,
				tempBytesArray.length);
		currentPosition += ILTextMessage.dataLengthLength;

		tempBytesArray = null;

		tempBytesArray = mByteArrayStream.toByteArray();

		// copy data
		System.arraycopy(tempBytesArray, 0, resultArray, currentPosition,
				mByteArrayStream.getBodyLength());
		currentPosition += mByteArrayStream.getBodyLength();

		tempBytesArray = null;

		return resultArray;
	}

	/**
	 * @return int
	 */
	protected int getLength() {
		int superLength = super.getLength();

		return superLength + ILTextMessage.dataLengthLength // for length of
															// data portion
				+ mByteArrayStream.getBodyLength(); // for data portion
	}

	/**
	 * Sets the received data into the message.
	 * 
	 * @param data
	 *            byte[] to store
	 */
	public void setData(byte[] data) throws IOException {
		mByteArrayStreamIn = new ILByteArrayInputStream(data);
	}

	/**
	 * Set the serializable object containing this message's data. It is
	 * important to note that an ObjectMessage contains a snapshot of the object
	 * at the time setObject() is called; subsequent modifications of the object
	 * will not affect the ObjectMessage's body.
	 * 
	 * @param object
	 *            The Java object to include in this message.
	 * @exception javax.jms.JMSException
	 *                Thrown if the object cannot be written.
	 * @exception javax.jms.MessageNotWriteableException
	 *                Thrown if the message is in read-only mode.
	 */
	public void setObject(java.io.Serializable object)
			throws javax.jms.JMSException {

		if (this.getMode() == READ_ONLY)
			throw new MessageNotWriteableException(
					"This message is in read-only mode.",
					(new Integer(155))
							.toString());

		try {
			mByteArrayStream = new ILByteArrayOutputStream();
			mObjectStream = new ObjectOutputStream(mByteArrayStream);
			mObjectStream.writeObject(object);
			setData(mByteArrayStream.toByteArray());
		} catch (IOException e) {
			throw new javax.jms.JMSException("Cannot set the object",
					new Integer(32).toString());
		}
	}

	/**
	 * get the object from the body and return it.
	 * 
	 * @return object The java.io.Serializable in the ObjectMessage body.
	 * @exception javax.jms.JMSException
	 *                Thrown if the object cannot be read.
	 */
	public java.io.Serializable getObject() throws javax.jms.JMSException {

		try {
			mByteArrayStreamIn.reset();
			ObjectInputStream objectIn = new ObjectInputStream(
					mByteArrayStreamIn);
			try {
				return (java.io.Serializable) objectIn.readObject();
			} catch (ClassNotFoundException e) {
				throw new JMSException("Cannot get the object.");
			}
		} catch (IOException e) {
			throw new JMSException("Cannot get the object.",
					new Integer(33).toString());
		}
	}

	/**
	 * This will setup the message as a received message only to prevent an
	 * incorrect operation because this message only can retrieve a object.
	 * 
	 * @exception javax.jms.JMSException
	 *                Thrown due to JMS internal error.
	 */
	public void reset() throws javax.jms.JMSException {
		setMode(READ_ONLY);
	}

	/**
	 * Clears out the message body. Clearing a message's body does not clear its
	 * header values or property entries. If this message body was in read-only
	 * mode, it will be in write-only mode. If this message body was in
	 * write-only mode, it will remain in write-only mode.
	 * 
	 * @exception javax.jms.JMSException
	 *                Thrown due to JMS internal error.
	 */
	public void clearBody() throws javax.jms.JMSException {
		super.clearBody();
		mByteArrayStream = new ILByteArrayOutputStream();
		try {
			mObjectStream = new ObjectOutputStream(mByteArrayStream);
		} catch (IOException e) {
			throw new javax.jms.JMSException("Cannot clear the body.",
					new Integer(54)
							.toString());
		}
	}
}
