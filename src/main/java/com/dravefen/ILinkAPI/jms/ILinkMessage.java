package com.dravefen.ILinkAPI.jms;

/**
 * One frame on the wire: a fixed header, the body of the inner message, and a '\n'. The header
 * holds only the frame type (2000 data, 2001 request, 2002 report, 2003 data reply, 2004 long
 * request) as decimal text, NUL-padded to 5 bytes. The body's size follows from its type.
 */
public class ILinkMessage {

	/**
	 * Width of the header: the frame type field.
	 */
	public static final int HEADER_LENGTH = 5;

	private int messageType = 0;

	private ILinkInnerMessage contents = null;

	public ILinkMessage(int messageType) {
		this.messageType = messageType;
	}

	public int getHeaderLength() {
		return HEADER_LENGTH;
	}

	/**
	 * Reads the frame type from a header of getHeaderLength() bytes.
	 */
	public void setHeader(byte[] header) {
		messageType = Integer.parseInt(truncateCString(new String(header, 0, HEADER_LENGTH)));
	}

	public byte[] getHeaderByteArray() {
		byte[] header = new byte[HEADER_LENGTH];
		byte[] type = Integer.toString(messageType).getBytes();
		System.arraycopy(type, 0, header, 0, type.length);
		return header;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setInnerMessage(ILinkInnerMessage innerMessage) {
		contents = innerMessage;
	}

	public ILinkInnerMessage getContents() {
		return contents;
	}

	/**
	 * Returns the text before the first NUL, or the whole string if there is none.
	 */
	public static String truncateCString(String cString) {
		return ILMessage.truncateCString(cString);
	}
}
