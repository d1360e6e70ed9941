package com.dravefen.ILinkAPI.jms;

import java.io.ByteArrayOutputStream;

public class ILByteArrayOutputStream extends ByteArrayOutputStream {

	/**
	 * The number of bytes written so far.
	 */
	public int getBodyLength() {
		return size();
	}
}
