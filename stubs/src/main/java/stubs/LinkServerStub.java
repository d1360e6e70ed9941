/*
 * Stand-in for the link server that runs the queue managers (see README): the real server cannot
 * be had, so this small program plays its admin port on this machine, for ILSAdminConnection and
 * LinkServerAPI. It holds its managers in memory and runs each started one as a QueueManagerStub
 * on the manager's listening port.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.dravefen.ILinkAPI.manager.QMgrProperty;

public class LinkServerStub {

	/** The listening IP it gives in its property: it serves on the loopback address only. */
	private static final String IP = "127.0.0.1";
	/** Log file size and number of backups: no request changes them. */
	private static final int LOG_FILE_SIZE = 1000000, BACKUPS = 5;

	private int port;
	private int logLevel = 0;
	/** The managers by name, in order of creation; guarded by this. */
	private final Map<String, Manager> managers = new LinkedHashMap<String, Manager>();
	private final List<Socket> connections = Collections.synchronizedList(new ArrayList<Socket>());
	private ServerSocket server;
	private Thread acceptor;

	/** A manager: its QMgrProperty record, and its QueueManagerStub while it runs. */
	static class Manager extends QMgrProperty {
		static final int LENGTH = getByteArrayLength(), MODE_WIDTH = executionModeCLength;
		QueueManagerStub running;

		Manager(String name, int listeningPort) {
			setQueueManagerName(name);
			setListeingIP(IP);
			setListeningPort(listeningPort);
		}

		Manager(byte[] record) {
			super(record);
		}

		byte[] record() {
			return getByteArray();
		}
	}

	/** Each manager is given as NAME:PORT, its name and listening port; none is started. */
	public LinkServerStub(int port, String... managers) {
		this.port = port;
		for (String manager : managers) {
			String[] parts = manager.split(":");
			this.managers.put(parts[0], new Manager(parts[0], Integer.parseInt(parts[1])));
		}
	}

	/** Starts serving on the loopback address; port 0 takes a free one. Returns the port. */
	public synchronized int start() throws IOException {
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.server = server;
		port = server.getLocalPort();
		acceptor = new Thread(() -> {
			try {
				while (true) {
					Socket socket = server.accept();
					connections.add(socket);
					new Thread(() -> serve(socket), "link-stub-connection").start();
				}
			} catch (IOException e) {
				// closed by stop()
			}
		}, "link-stub");
		acceptor.start();
		return port;
	}

	/** Stops the managers it runs, then its listening socket and every connection. */
	public synchronized void stop() {
		for (Manager manager : managers.values()) {
			if (manager.running != null) manager.running.stop();
			manager.running = null;
		}
		try {
			server.close();
			// the socket still accepts until the acceptor has left accept()
			acceptor.join();
		} catch (IOException | InterruptedException e) {
		}
		synchronized (connections) {
			for (Socket socket : connections) close(socket);
		}
	}

	private void serve(Socket socket) {
		try {
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			while (answer(Wire.read(in), out));
		} catch (IOException e) {
			// the client went away
		} finally {
			connections.remove(socket);
			close(socket);
		}
	}

	private static void close(Socket socket) {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}

	/** Answers one frame; false ends the connection. */
	private boolean answer(Wire.Frame frame, OutputStream out) throws IOException {
		int done;
		String refusal;
		switch (frame.code) {
		case 3003:
			Wire.report(out, 4000);
			return true;
		case 3004:
			Wire.report(out, 4004);
			return false;
		case 3029:
			Wire.report(out, 4036);
			return true;
		case 3002:
			stop();
			return false;
		case 3045:
			Wire.dataReply(out, property());
			return true;
		case 3030:
			Wire.dataReply(out, list());
			return true;
		case 3033:
			done = 4041;
			refusal = setLogLevel(frame.arg(1));
			break;
		case 3031:
			done = 4037;
			refusal = create(frame.ext);
			break;
		case 3032:
			done = 4039;
			refusal = remove(frame.arg(1));
			break;
		case 3027:
			done = 4034;
			refusal = startManager(frame.arg(1));
			break;
		case 3028:
			done = 4032;
			refusal = stopManager(frame.arg(1));
			break;
		case 3034:
			done = 4043;
			refusal = setExecutionMode(frame.arg(1), frame.arg(2));
			break;
		default:
			done = 0;
			refusal = "Unknown request " + frame.code;
		}
		if (refusal == null) Wire.report(out, done);
		else Wire.report(out, QueueManagerStub.FAILURE, QueueManagerStub.FAILURE, refusal);
		return true;
	}

	/** The ILinkServerProperty record: IP 0/100, port 100/6, log level 106/2, log file size 108/15, backups 123/5, reserved 128/300. */
	private synchronized byte[] property() {
		byte[] record = new byte[428];
		Wire.put(record, 0, 100, IP);
		Wire.put(record, 100, 6, port);
		Wire.put(record, 106, 2, logLevel);
		Wire.put(record, 108, 15, LOG_FILE_SIZE);
		Wire.put(record, 123, 5, BACKUPS);
		return record;
	}

	/** A 5-byte count, then the QMgrProperty record of each manager. */
	private synchronized byte[] list() {
		ByteArrayOutputStream list = new ByteArrayOutputStream();
		byte[] count = new byte[5];
		Wire.put(count, 0, 5, managers.size());
		list.write(count, 0, count.length);
		for (Manager manager : managers.values()) list.write(manager.record(), 0, Manager.LENGTH);
		return list.toByteArray();
	}

	/** Each method below returns null when done, or why it refused. */
	private synchronized String setLogLevel(String level) {
		// the record holds 2 bytes of text
		if (!level.matches("[0-9]{1,2}|-[0-9]")) return "Bad log level: " + level;
		logLevel = Integer.parseInt(level);
		return null;
	}

	private synchronized String create(byte[] record) {
		if (record.length < Manager.LENGTH) return "Short manager record";
		Manager manager;
		try {
			manager = new Manager(record);
		} catch (NumberFormatException e) {
			return "Bad manager record: " + e.getMessage();
		}
		String name = manager.getQueueManagerName();
		if (name.isEmpty()) return "No manager name";
		if (managers.containsKey(name)) return "The manager exists: " + name;
		managers.put(name, manager);
		return null;
	}

	private synchronized String remove(String name) {
		Manager manager = managers.get(name);
		if (manager == null) return unknown(name);
		if (manager.running != null) return "The manager is running: " + name;
		managers.remove(name);
		return null;
	}

	private synchronized String startManager(String name) {
		Manager manager = managers.get(name);
		if (manager == null) return unknown(name);
		if (manager.running != null) return "The manager is running: " + name;
		QueueManagerStub running = new QueueManagerStub(name, manager.getPort());
		try {
			manager.setListeningPort(running.start());
		} catch (IOException e) {
			return "Cannot listen on port " + manager.getPort() + ": " + e.getMessage();
		}
		manager.running = running;
		return null;
	}

	private synchronized String stopManager(String name) {
		Manager manager = managers.get(name);
		if (manager == null) return unknown(name);
		if (manager.running == null) return "The manager is not running: " + name;
		manager.running.stop();
		manager.running = null;
		return null;
	}

	private synchronized String setExecutionMode(String name, String mode) {
		Manager manager = managers.get(name);
		if (manager == null) return unknown(name);
		if (mode.getBytes().length > Manager.MODE_WIDTH) return "Execution mode too long: " + mode;
		manager.setExecutionMode(mode);
		return null;
	}

	private static String unknown(String name) {
		return "The manager does not exist: " + name;
	}

	/** Usage: LinkServerStub PORT [NAME:PORT...] */
	public static void main(String[] args) throws IOException {
		String[] managers = new String[args.length - 1];
		System.arraycopy(args, 1, managers, 0, managers.length);
		LinkServerStub stub = new LinkServerStub(Integer.parseInt(args[0]), managers);
		System.out.println("Link server listening on " + IP + ":" + stub.start());
	}
}
