/*
 * Part of the stand-in for the queue-manager server (see README).
 */
package stubs;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;

import com.dravefen.ILinkAPI.manager.QProperty;

/** A queue of the stand-in: its QProperty record and the messages on it, oldest first. */
class StubQueue extends QProperty {

	/** Each message is its ILMessage serialization. */
	final LinkedList<byte[]> messages = new LinkedList<byte[]>();

	StubQueue(String name) {
		super(name);
	}

	StubQueue(byte[] record) throws UnsupportedEncodingException {
		super(record);
	}

	/** The full QProperty record, with the depth the queue has now. */
	byte[] record() throws UnsupportedEncodingException {
		setQueueDepth(messages.size());
		return getByteArray();
	}
}
