/*
 * Stand-in for the queue-manager server (see README): the real server cannot be had, so this
 * small program plays it on a port of this machine, for the library's sessions, consumers,
 * producers and browsers. Its state lives in memory.
 */
package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.dravefen.ILinkAPI.jms.ILJMSMessageSelector;
import com.dravefen.ILinkAPI.jms.ILMessage;
import com.dravefen.ILinkAPI.jms.ILTextMessage;
import com.dravefen.ILinkAPI.jms.ILinkMessage;

public class QueueManagerStub {

	/** Report code and error code of a refused request. */
	static final int FAILURE = 4001;
	/** Offsets in the ILMessage static header. */
	private static final int EXPIRATION = 5, TIME_STAMP = 27, DESTINATION = 115, REDELIVERED = 258;

	final String name;
	private int port;
	/** Guarded by this, which blocking gets wait on. */
	final Map<String, StubQueue> queues = new LinkedHashMap<String, StubQueue>();
	final List<Connection> connections = Collections.synchronizedList(new ArrayList<Connection>());
	private ServerSocket server;
	private Thread acceptor;
	private int nextId = 1;
	/** Set by a test: every commit is then refused and rolled back. */
	public volatile boolean refuseCommits;
	/** The manager's own state (property record, channels, request log) and the admin requests. */
	final QueueManagerAdmin admin = new QueueManagerAdmin(this);

	public QueueManagerStub(String name, int port, String... queueNames) {
		this.name = name;
		this.port = port;
		for (String queueName : queueNames) queues.put(queueName, new StubQueue(queueName));
	}

	/** Starts serving on the loopback address; port 0 takes a free one. Returns the port. */
	public synchronized int start() throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		port = server.getLocalPort();
		acceptor = new Thread(() -> {
			try {
				while (true) new Connection(server.accept()).start();
			} catch (IOException e) {
				// closed by stop()
			}
		}, "stub-" + name);
		acceptor.start();
		return port;
	}

	/** Stops serving: closes the listening socket and every connection. */
	public void stop() {
		try {
			server.close();
			// the socket still accepts until the acceptor has left accept()
			acceptor.join();
		} catch (IOException | InterruptedException e) {
		}
		synchronized (connections) {
			for (Connection connection : new ArrayList<Connection>(connections)) connection.close();
		}
	}

	public int getPort() {
		return port;
	}

	/** One client connection: a session, or an admin client. */
	class Connection extends Thread {
		final Socket socket;
		final int id;
		String clientName = "";
		OutputStream out;
		/** Puts of a transacted session, waiting for commit: queue name and message. */
		private final List<Object[]> puts = new ArrayList<Object[]>();
		/** Messages this session received and holds until commit or rollback. */
		private final List<Object[]> held = new ArrayList<Object[]>();
		private boolean transacted;
		/** An admin client (QMgrConnection) connects with no session mode; its browser requests are QBrowser's form. */
		private boolean adminClient;
		/** Open browsers by id. */
		private final Map<String, Browser> browsers = new HashMap<String, Browser>();
		private int lastBrowser;

		Connection(Socket socket) {
			this.socket = socket;
			synchronized (QueueManagerStub.this) {
				id = nextId++;
			}
			connections.add(this);
		}

		public void run() {
			try {
				InputStream in = socket.getInputStream();
				out = socket.getOutputStream();
				while (serve(Wire.read(in)));
			} catch (IOException e) {
				// the client went away
			} finally {
				rollback();
				close();
			}
		}

		QueueManagerStub manager() {
			return QueueManagerStub.this;
		}

		void close() {
			connections.remove(this);
			try {
				socket.close();
			} catch (IOException e) {
			}
		}

		/** Answers one frame; false ends the connection. */
		private boolean serve(Wire.Frame frame) throws IOException {
			admin.log(this, frame);
			if (frame.type == 2000) {
				put(frame.body);
				return true;
			}
			switch (frame.code) {
			case 3003:
				transacted = "0".equals(frame.arg(1));
				adminClient = frame.arg(1).isEmpty();
				clientName = frame.arg(2);
				Wire.report(out, 4000, id, "");
				return true;
			case 3004:
				rollback();
				Wire.report(out, 4004);
				return false;
			case 3029:
				Wire.report(out, 4036);
				return true;
			case 3008:
				if (refuseCommits) {
					rollback();
					Wire.report(out, FAILURE, FAILURE, "The commit is refused");
					return true;
				}
				commit();
				Wire.report(out, 4005);
				return true;
			case 3009:
				rollback();
				Wire.report(out, 4006);
				return true;
			case 3000:
				get(frame.arg(2), Long.parseLong(frame.arg(3)), Wire.text(frame.ext));
				return true;
			case 3010:
				if (queue(frame.arg(1)) != null) {
					// QBrowser reads its browser id as a number
					String browserId = adminClient ? String.valueOf(++lastBrowser) : id + "." + ++lastBrowser;
					browsers.put(browserId, new Browser(frame.arg(1)));
					Wire.report(out, 4007, browserId, "");
				}
				return true;
			case 3011:
			case 3012:
			case 3077:
			case 3088:
				browse(frame);
				return true;
			case 3013:
				browsers.remove(frame.arg(adminClient ? 1 : 2));
				Wire.report(out, adminClient ? 4011 : 4045);
				return true;
			case 3018:
				StubQueue queue = queue(frame.arg(1));
				if (queue != null) {
					synchronized (QueueManagerStub.this) {
						Wire.dataReply(out, queue.record());
					}
				}
				return true;
			default:
				if (!QueueManagerAdmin.serve(this, frame)) Wire.report(out, FAILURE, FAILURE, "Unknown request " + frame.code);
				return true;
			}
		}

		/**
		 * 3011: report 3011 while a match is left; 3012: the next match; 3077: the same without its
		 * data (inner type 2014); 3088: skips arg3 matches (report 3088). Report 13 when none is left.
		 * QBrowser's form (admin client): the browser id in arg1, report 4009 / 4010 for 3011 and 3012.
		 */
		private void browse(Wire.Frame frame) throws IOException {
			Browser browser = browsers.get(frame.arg(adminClient ? 1 : 2));
			StubQueue queue = browser == null ? null : queue(browser.queueName);
			if (queue == null) return;
			int count = frame.code == 3088 ? Integer.parseInt(frame.arg(3)) : 1;
			String selector = Wire.text(frame.ext);
			synchronized (QueueManagerStub.this) {
				for (byte[] message : queue.messages) {
					if (count == 0) break;
					if (browser.seen.contains(message) || expired(message) || !matches(message, selector)) continue;
					if (frame.code == 3011) {
						Wire.report(out, adminClient ? 4009 : 3011);
						return;
					}
					browser.seen.add(message);
					count--;
					if (frame.code == 3012) Wire.frame(out, 2000, message);
					if (frame.code == 3077) Wire.frame(out, 2000, dataless(message));
					if (frame.code != 3088) return;
				}
			}
			if (adminClient) Wire.report(out, 4010, 4010, "No message remains");
			else Wire.report(out, count == 0 ? 3088 : 13);
		}

		/** The named queue, or null after a failure report. */
		StubQueue queue(String queueName) throws IOException {
			StubQueue queue;
			synchronized (QueueManagerStub.this) {
				queue = queues.get(queueName);
			}
			if (queue == null) Wire.report(out, FAILURE, FAILURE, "The queue does not exist: " + queueName);
			return queue;
		}

		private void put(byte[] message) {
			String queueName = Wire.text(Wire.slice(message, DESTINATION, 71));
			synchronized (QueueManagerStub.this) {
				if (transacted) {
					puts.add(new Object[] { queueName, message });
				} else if (queues.containsKey(queueName)) {
					queues.get(queueName).messages.addLast(message);
					QueueManagerStub.this.notifyAll();
				}
			}
		}

		/**
		 * Sends the first live message matching the selector, held by this session until commit,
		 * or report 13 when none comes within the wait ("-99": until one comes).
		 */
		private void get(String queueName, long wait, String selector) throws IOException {
			StubQueue queue = queue(queueName);
			if (queue == null) return;
			long deadline = System.currentTimeMillis() + wait;
			synchronized (QueueManagerStub.this) {
				while (true) {
					for (Iterator<byte[]> it = queue.messages.iterator(); it.hasNext();) {
						byte[] message = it.next();
						if (expired(message)) {
							it.remove();
						} else if (matches(message, selector)) {
							it.remove();
							held.add(new Object[] { queueName, message });
							Wire.frame(out, 2000, message);
							return;
						}
					}
					long left = deadline - System.currentTimeMillis();
					if (wait >= 0 && left <= 0) break;
					try {
						QueueManagerStub.this.wait(wait < 0 ? 0 : left);
					} catch (InterruptedException e) {
						break;
					}
				}
			}
			Wire.report(out, 13);
		}

		private void commit() {
			synchronized (QueueManagerStub.this) {
				held.clear();
				for (Object[] put : puts) {
					StubQueue queue = queues.get(put[0]);
					if (queue != null) queue.messages.addLast((byte[]) put[1]);
				}
				puts.clear();
				QueueManagerStub.this.notifyAll();
			}
		}

		/** Drops the pending puts and puts the held messages back in front, marked redelivered. */
		void rollback() {
			synchronized (QueueManagerStub.this) {
				puts.clear();
				for (int i = held.size() - 1; i >= 0; i--) {
					StubQueue queue = queues.get(held.get(i)[0]);
					byte[] message = (byte[]) held.get(i)[1];
					message[REDELIVERED] = 't';
					if (queue != null) queue.messages.addFirst(message);
				}
				held.clear();
				QueueManagerStub.this.notifyAll();
			}
		}
	}

	/** A browser's queue and the messages it has passed; browsing removes nothing. */
	static class Browser {
		final String queueName;
		final Set<byte[]> seen = Collections.newSetFromMap(new IdentityHashMap<byte[], Boolean>());

		Browser(String queueName) {
			this.queueName = queueName;
		}
	}

	/** The message as inner type 2014: its data length is kept, its data bytes are dropped. */
	static byte[] dataless(byte[] message) {
		int header = ILMessage.getStaticLength() + ILMessage.messagePropertyLengthLength;
		String propertyLength = Wire.text(Wire.slice(message, ILMessage.getStaticLength(), ILMessage.messagePropertyLengthLength));
		int end = header + (propertyLength.isEmpty() ? 0 : Integer.parseInt(propertyLength));
		if (end == message.length) return message;
		byte[] result = Wire.slice(message, 0, end + ILTextMessage.dataLengthLength);
		System.arraycopy("2014".getBytes(), 0, result, 0, 4);
		return result;
	}

	/** Internal time stamp plus internal expiration (both in ms) has passed. */
	static boolean expired(byte[] message) {
		String expiration = Wire.text(Wire.slice(message, EXPIRATION, 22));
		long timeToLive = expiration.isEmpty() ? 0 : Long.parseLong(expiration);
		long stamp = Long.parseLong(Wire.text(Wire.slice(message, TIME_STAMP, 22)));
		return timeToLive > 0 && stamp + timeToLive < System.currentTimeMillis();
	}

	/** Evaluated by the library's ILJMSMessageSelector, in the layout its comment gives. */
	static boolean matches(byte[] message, String selector) {
		if (selector.isEmpty()) return true;
		byte[] selectorBytes = selector.getBytes();
		byte[] header = new ILinkMessage(2000).getHeaderByteArray();
		byte[] request = new byte[5 + selectorBytes.length + header.length + message.length];
		Wire.put(request, 0, 5, selectorBytes.length);
		System.arraycopy(selectorBytes, 0, request, 5, selectorBytes.length);
		System.arraycopy(header, 0, request, 5 + selectorBytes.length, header.length);
		System.arraycopy(message, 0, request, 5 + selectorBytes.length + header.length, message.length);
		return "true".equals(new ILJMSMessageSelector().execute(request));
	}

	/** Usage: QueueManagerStub NAME PORT QUEUE... */
	public static void main(String[] args) throws IOException {
		String[] queueNames = new String[args.length - 2];
		System.arraycopy(args, 2, queueNames, 0, queueNames.length);
		QueueManagerStub stub = new QueueManagerStub(args[0], Integer.parseInt(args[1]), queueNames);
		System.out.println("Queue manager " + args[0] + " listening on 127.0.0.1:" + stub.start());
	}
}
