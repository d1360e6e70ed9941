/*
 * Feeds ILJMSMessageSelector.execute a selector together with a serialized text message, and
 * checks the answers "true" and "false".
 */
package com.dravefen.ILinkAPI.jms;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class ILJMSMessageSelectorTest {

	/** The layout of execute's comment: 5-byte selector length, selector, frame header, message. */
	private static Object execute(String selector, ILMessage message) throws Exception {
		ByteArrayOutputStream request = new ByteArrayOutputStream();
		// The selector length as decimal text, NUL-padded to 5 bytes like a frame header;
		// "username = 'other'" gives 18.
		byte[] length = new byte[5];
		byte[] digits = Integer.toString(selector.length()).getBytes();
		System.arraycopy(digits, 0, length, 0, digits.length);
		request.write(length);
		request.write(selector.getBytes());
		request.write(new ILinkMessage(2000).getHeaderByteArray());
		request.write(message.toByteArray());
		return new ILJMSMessageSelector().execute(request.toByteArray());
	}

	@Test
	public void evaluatesTheSelectorOnTheSerializedMessage() throws Exception {
		ILTextMessage message = new ILTextMessage("body");
		message.initialize();
		message.setStringProperty("username", "testuser");
		message.setIntProperty("count", 7);
		message.setJMSPriority(8);
		// All three conditions hold: the string property, the int above 6 and the header priority
		// 8.
		assertEquals("true", execute("username = 'testuser' AND count > 6 AND JMSPriority = 8", message));
		assertEquals("false", execute("username = 'other'", message));
	}
}
