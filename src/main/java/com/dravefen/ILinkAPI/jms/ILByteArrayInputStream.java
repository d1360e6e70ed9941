package com.dravefen.ILinkAPI.jms;

import java.io.ByteArrayInputStream;

public class ILByteArrayInputStream extends ByteArrayInputStream {

	public ILByteArrayInputStream(byte[] data) {
		super(data);
	}

	/**
	 * The length of the whole data, however much of it was read.
	 */
	public int getBodyLength() {
		return count;
	}
}
