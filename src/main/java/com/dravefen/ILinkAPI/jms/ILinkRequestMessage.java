package com.dravefen.ILinkAPI.jms;

/**
 * A request: a code and three arguments as NUL-padded text fields, then a 10-byte decimal
 * extension length and the extension bytes, so a reader knows where the request ends.
 */
public class ILinkRequestMessage extends ILinkInnerMessage {

	public static final int CODE_LENGTH = 6;
	public static final int ARGUMENT_LENGTH = 100;
	public static final int EXTENSION_LENGTH_LENGTH = 10;

	private int requestCode;
	private String[] arguments;
	private byte[] extension = new byte[0];

	public ILinkRequestMessage(int requestCode, String argument1, String argument2, String argument3) {
		this.requestCode = requestCode;
		this.arguments = new String[] { argument1, argument2, argument3 };
	}

	public void setExtension(byte[] extension) {
		this.extension = extension;
	}

	public byte[] toByteArray() {
		byte[] result = new byte[CODE_LENGTH + 3 * ARGUMENT_LENGTH + EXTENSION_LENGTH_LENGTH + extension.length];
		int position = put(Integer.toString(requestCode).getBytes(), result, 0, CODE_LENGTH);
		for (int i = 0; i < arguments.length; i++) {
			position = put(arguments[i].getBytes(), result, position, ARGUMENT_LENGTH);
		}
		position = put(Integer.toString(extension.length).getBytes(), result, position, EXTENSION_LENGTH_LENGTH);
		System.arraycopy(extension, 0, result, position, extension.length);
		return result;
	}

	/**
	 * Copies value into a field of the given width, cut to the width, and returns the next offset.
	 */
	private static int put(byte[] value, byte[] target, int position, int width) {
		System.arraycopy(value, 0, target, position, Math.min(value.length, width));
		return position + width;
	}
}
