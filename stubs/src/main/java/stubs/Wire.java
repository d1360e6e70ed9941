/*
 * Part of the stand-in for the queue-manager server and the link server (see README): the
 * real servers cannot be had, so this reads and writes the frames the clients use.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.dravefen.ILinkAPI.jms.ILBytesMessage;
import com.dravefen.ILinkAPI.jms.ILMessage;
import com.dravefen.ILinkAPI.jms.ILTextMessage;
import com.dravefen.ILinkAPI.jms.ILinkMessage;
import com.dravefen.ILinkAPI.jms.ILinkReportMessage;
import com.dravefen.ILinkAPI.jms.ILinkRequestMessage;

/** Reads a client frame; writes reports, data frames and data replies. */
class Wire {

	/** One frame read from a client. */
	static class Frame {
		int type;
		/** Request code: of a 2001 request, or the 6-byte code in front of a 2004's data. */
		int code;
		String[] args = { "", "", "" };
		/** A request's extension, or a 2004's data after its code. */
		byte[] ext = new byte[0];
		/** The ILMessage serialization of a 2000 or 2004 frame. */
		byte[] body;

		String arg(int i) {
			return args[i - 1];
		}
	}

	static Frame read(InputStream stream) throws IOException {
		DataInputStream in = new DataInputStream(stream);
		Frame frame = new Frame();
		frame.type = Integer.parseInt(text(bytes(in, ILinkMessage.HEADER_LENGTH)));
		if (frame.type == 2001) {
			frame.code = Integer.parseInt(text(bytes(in, ILinkRequestMessage.CODE_LENGTH)));
			for (int i = 0; i < 3; i++) frame.args[i] = text(bytes(in, ILinkRequestMessage.ARGUMENT_LENGTH));
			frame.ext = bytes(in, Integer.parseInt(text(bytes(in, ILinkRequestMessage.EXTENSION_LENGTH_LENGTH))));
		} else if (frame.type == 2000 || frame.type == 2004) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] header = bytes(in, ILMessage.getStaticLength());
			body.write(header);
			body.write(sized(in, ILMessage.messagePropertyLengthLength));
			int innerType = Integer.parseInt(text(slice(header, 0, 5)));
			if (innerType != 2008) {
				byte[] data = sized(in, ILTextMessage.dataLengthLength);
				body.write(data);
				if (frame.type == 2004) {
					int offset = ILTextMessage.dataLengthLength;
					frame.code = Integer.parseInt(text(slice(data, offset, 6)));
					frame.ext = slice(data, offset + 6, data.length - offset - 6);
				}
			}
			frame.body = body.toByteArray();
		}
		if (in.read() != '\n') throw new IOException("Data sync error");
		return frame;
	}

	/** A decimal length field of the given width, followed by that many bytes; both returned. */
	private static byte[] sized(DataInputStream in, int width) throws IOException {
		byte[] field = bytes(in, width);
		String length = text(field);
		byte[] data = bytes(in, length.isEmpty() ? 0 : Integer.parseInt(length));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(field);
		out.write(data);
		return out.toByteArray();
	}

	static byte[] bytes(DataInputStream in, int length) throws IOException {
		byte[] result = new byte[length];
		in.readFully(result);
		return result;
	}

	static byte[] slice(byte[] data, int offset, int length) {
		byte[] result = new byte[length];
		System.arraycopy(data, offset, result, 0, length);
		return result;
	}

	static String text(byte[] field) {
		return ILinkMessage.truncateCString(new String(field));
	}

	/** Writes text into a NUL-padded field of the record. */
	static void put(byte[] record, int offset, int width, Object value) {
		byte[] text = String.valueOf(value).getBytes();
		System.arraycopy(text, 0, record, offset, Math.min(width, text.length));
	}

	static void report(OutputStream out, int code, Object argument1, Object argument2) throws IOException {
		byte[] report = new byte[ILinkReportMessage.CODE_LENGTH + ILinkReportMessage.ARGUMENT1_LENGTH + ILinkReportMessage.ARGUMENT2_LENGTH];
		put(report, 0, ILinkReportMessage.CODE_LENGTH, code);
		put(report, ILinkReportMessage.CODE_LENGTH, ILinkReportMessage.ARGUMENT1_LENGTH, argument1);
		put(report, ILinkReportMessage.CODE_LENGTH + ILinkReportMessage.ARGUMENT1_LENGTH, ILinkReportMessage.ARGUMENT2_LENGTH, argument2);
		frame(out, 2002, report);
	}

	static void report(OutputStream out, int code) throws IOException {
		report(out, code, "", "");
	}

	/** A 2003 reply: the data in an ILBytesMessage, as the clients read it. */
	static void dataReply(OutputStream out, byte[] data) throws IOException {
		try {
			ILBytesMessage message = new ILBytesMessage();
			message.initialize();
			message.writeBytes(data);
			frame(out, 2003, message.toByteArray());
		} catch (javax.jms.JMSException e) {
			throw new IOException(e);
		}
	}

	static void frame(OutputStream out, int type, byte[] body) throws IOException {
		ILinkMessage message = new ILinkMessage(type);
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		frame.write(message.getHeaderByteArray());
		frame.write(body);
		frame.write('\n');
		synchronized (out) {
			out.write(frame.toByteArray());
			out.flush();
		}
	}
}
