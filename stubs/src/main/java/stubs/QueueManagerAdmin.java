/*
 * Part of the stand-in for the queue-manager server (see README): the requests of the admin
 * client QMgrConnection, and the manager's own state they read and change: its property record,
 * its channels and its request log. A channel links this manager to managers on other machines;
 * the stand-in keeps the channel records and their status, and sends nothing anywhere.
 */
package stubs;

import static java.nio.file.StandardOpenOption.APPEND;
import static java.nio.file.StandardOpenOption.CREATE;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.dravefen.ILinkAPI.manager.ChannelProperty;
import com.dravefen.ILinkAPI.manager.MISocketConnectionInfo;
import com.dravefen.ILinkAPI.manager.QMgrProperty;
import com.dravefen.ILinkAPI.manager.QProperty;

class QueueManagerAdmin {

	static final String VERSION = "stand-in 1.0";

	/** The manager's property record: QMgrProperty's encoder is protected, and it has no version setter. */
	static class Property extends QMgrProperty {
		byte[] record() {
			byte[] record = getByteArray();
			int version = getByteArrayLength() - reservedCLength - channelLongRetryTimeIntervalCLength - channelRetryTimeIntervalCLength - versionCLength;
			Wire.put(record, version, versionCLength, VERSION);
			return record;
		}
	}

	private final QueueManagerStub stub;
	private final Property property = new Property();
	private final Map<String, ChannelProperty> transmitters = new LinkedHashMap<String, ChannelProperty>();
	private final Map<String, ChannelProperty> receivers = new LinkedHashMap<String, ChannelProperty>();
	/** Set by 3072; the stand-in encrypts nothing, so nothing reads it. */
	private String pin = "";
	/** The home directory: it holds the request log, removed when the JVM ends. */
	private final Path folder;

	QueueManagerAdmin(QueueManagerStub stub) {
		this.stub = stub;
		property.setListeingIP(InetAddress.getLoopbackAddress().getHostAddress());
		property.setLogLevel(1);
		property.setLogFileSize(16384);
		property.setLogNumberOfBackUps(3);
		// everything is kept in memory: no transaction log, no data files, nothing to recover
		property.setExecutionMode("MEMORY");
		property.setTransLogFileDeletionMode("NONE");
		property.setDataFileDeletionMode("NONE");
		property.setRecoveryMode("NONE");
		try {
			folder = Files.createTempDirectory("qmgr-");
			Files.createFile(log(0));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		property.setHomeDirectoryName(folder.toString());
		folder.toFile().deleteOnExit();
		for (int n = 0; n <= property.getLogNumberOfBackUps(); n++) log(n).toFile().deleteOnExit();
	}

	/** Log file 0 is the current one, n the n-th older one. */
	private Path log(int n) {
		return folder.resolve(n == 0 ? "qmgr.log" : "qmgr.log." + n);
	}

	/** At a log level above 0, a line per request; a full log becomes log 1, log 1 log 2, and so on. */
	void log(QueueManagerStub.Connection connection, Wire.Frame frame) throws IOException {
		synchronized (stub) {
			if (property.getLogLevel() == 0) return;
			String request = String.join(" ", frame.args).trim();
			byte[] line = String.format("%tF %<tT.%<tL #%d %d %d %s%n", new Date(), connection.id, frame.type, frame.code, request).getBytes();
			long size = Files.size(log(0));
			if (size > 0 && size + line.length > property.getLogFileSize()) {
				int backups = property.getLogNumberOfBackUps();
				Files.deleteIfExists(log(backups));
				for (int n = backups - 1; n >= 0; n--) if (Files.exists(log(n))) Files.move(log(n), log(n + 1));
			}
			Files.write(log(0), line, CREATE, APPEND);
		}
	}

	/** Answers an admin request; false when the code is not one of them. */
	static boolean serve(QueueManagerStub.Connection connection, Wire.Frame frame) throws IOException {
		QueueManagerAdmin admin = connection.manager().admin;
		if (frame.code == 3002) {
			// stopManager, no reply: the manager stops serving
			admin.stub.stop();
			return true;
		}
		synchronized (admin.stub) {
			try {
				return admin.answer(connection.out, frame);
			} catch (RuntimeException e) {
				// an unknown name, a value out of range, or a record that does not decode
				Wire.report(connection.out, QueueManagerStub.FAILURE, QueueManagerStub.FAILURE, e.getMessage() != null ? e.getMessage() : e.toString());
				return true;
			}
		}
	}

	private boolean answer(OutputStream out, Wire.Frame frame) throws IOException {
		String arg1 = frame.arg(1), arg2 = frame.arg(2);
		switch (frame.code) {
		case 3026:
			if (!arg1.equals(stub.name)) throw new IllegalArgumentException("This queue manager is " + stub.name + ", not " + arg1);
			property.setQueueManagerName(stub.name);
			property.setListeningPort(stub.getPort());
			Wire.dataReply(out, property.record());
			return true;
		case 3033:
			property.setLogLevel(number(arg1, 0, 999));
			return report(out, 4041);
		case 3078:
			property.setChannelRetryTimeInterval(number(arg1, 1, Integer.MAX_VALUE));
			return report(out, 4089);
		case 3079:
			property.setChannelLongRetryTimeInterval(number(arg1, 1, Integer.MAX_VALUE));
			return report(out, 4091);
		case 3072:
			pin = Wire.text(frame.ext);
			return report(out, 4084);

		case 3001:
			StubQueue created = new StubQueue(frame.ext);
			if (created.getQueueName().isEmpty() || stub.queues.containsKey(created.getQueueName())) throw new IllegalArgumentException("Not a new queue name: " + created.getQueueName());
			stub.queues.put(created.getQueueName(), created);
			return report(out, 4014);
		case 3019:
			// a 2004: the queue name in 70 bytes, then the record
			update(queue(Wire.text(Wire.slice(frame.ext, 0, 70))), new QProperty(Wire.slice(frame.ext, 70, QProperty.getByteArrayLength())));
			return report(out, 4020);
		case 3015:
			stub.queues.remove(queue(arg1).getQueueName());
			return report(out, 4016);
		case 3014:
			queue(arg1).messages.clear();
			return report(out, 4012);
		case 3016:
			long depth = queue(arg1).messages.size();
			// a max argument caps the count
			if (!arg2.isEmpty()) depth = Math.min(depth, number(arg2, 0, Integer.MAX_VALUE));
			Wire.report(out, 4018, depth, "");
			return true;
		case 3017:
		case 3069:
			// the queue list and the full list: the full records of all queues
			List<byte[]> queues = new ArrayList<byte[]>();
			for (StubQueue queue : stub.queues.values()) queues.add(queue.record());
			return list(out, queues, QProperty.getByteArrayLength());

		case 3021:
			return create(out, transmitters, frame.ext, ChannelProperty.CHANNEL_DIRECTION_SEND);
		case 3038:
			return create(out, receivers, frame.ext, ChannelProperty.CHANNEL_DIRECTION_RECV);
		case 3022:
			Wire.dataReply(out, channel(transmitters, arg1).getByteArray());
			return true;
		case 3041:
			Wire.dataReply(out, channel(receivers, arg1).getByteArray());
			return true;
		case 3025:
			transmitters.remove(channel(transmitters, arg1).getName());
			return report(out, 4026);
		case 3039:
			receivers.remove(channel(receivers, arg1).getName());
			return report(out, 4026);
		case 3070:
			return list(out, transmitters.values());
		case 3071:
			return list(out, receivers.values());
		case 3083:
			// A dummy transmitter channel has no remote address (no IP or no port): it links this
			// manager to no other one.
			return list(out, transmitters.values().stream().filter(channel -> channel.getDestManagerIp().isEmpty() || channel.getDestManagerPort() == 0).collect(Collectors.toList()));
		case 3023:
			channel(transmitters, arg1).setStatus(ChannelProperty.CHANNEL_STATUS_RUNNING);
			return report(out, 4028);
		case 3024:
			channel(transmitters, arg1).setStatus(ChannelProperty.CHANNEL_STATUS_STOPPED);
			return report(out, 4030);
		case 3044:
			channel(receivers, arg1).setStatus(ChannelProperty.CHANNEL_STATUS_RUNNING);
			return report(out, 4028);
		case 3043:
			int port = number(frame.arg(3), 0, 65535);
			channel(transmitters, arg1).setDestManagerIp(fit(arg2, 24));
			channel(transmitters, arg1).setDestManagerPort(port);
			return report(out, 4047);
		case 3063:
			queue(arg2);
			channel(transmitters, arg1).setXmitQueueName(fit(arg2, 48));
			return report(out, 4077);
		// connection mode: the channel's type, CLIENT connects to the other manager, SERVER waits for it
		case 3076:
			channel(transmitters, arg1).setType(mode(arg2, "SERVER", "CLIENT"));
			return report(out, 4087);
		case 3075:
			channel(receivers, arg1).setType(mode(arg2, "SERVER", "CLIENT"));
			return report(out, 4087);
		// execution mode: the channel's start mode
		case 3035:
			channel(transmitters, arg1).setStartMode(mode(arg2, "AUTO", "MANUAL"));
			return report(out, 4043);
		case 3042:
			channel(receivers, arg1).setStartMode(mode(arg2, "AUTO", "MANUAL"));
			return report(out, 4043);
		// crypt key: the record keeps the key file's path; it has no field for the key index (3073) or key (3074)
		case 3073:
			channel(transmitters, arg1).setKeyFilePath(fit(Wire.text(frame.ext), 512));
			return report(out, 4085);
		case 3074:
			channel(receivers, arg1).setKeyFilePath(fit(Wire.text(frame.ext), 512));
			return report(out, 4085);

		case 3046:
			int logs = 0;
			while (Files.exists(log(logs))) logs++;
			Wire.report(out, 4049, logs, "");
			return true;
		case 3047:
			Path file = log(Integer.parseInt(arg1));
			if (!Files.exists(file)) throw new IllegalArgumentException("There is no log file " + arg1);
			Wire.dataReply(out, Files.readAllBytes(file));
			return true;
		case 3048:
			Wire.report(out, 4053, Files.size(log(0)), "");
			return true;
		case 3049:
			// from the current log, as far as it goes
			byte[] bytes = Files.readAllBytes(log(0));
			int from = Math.min(number(arg1, 0, Integer.MAX_VALUE), bytes.length);
			int to = (int) Math.min(bytes.length, (long) from + number(arg2, 0, Integer.MAX_VALUE));
			Wire.dataReply(out, Arrays.copyOfRange(bytes, from, to));
			return true;

		case 3037:
			List<byte[]> infos = new ArrayList<byte[]>();
			synchronized (stub.connections) {
				for (QueueManagerStub.Connection open : stub.connections) {
					MISocketConnectionInfo info = new MISocketConnectionInfo();
					info.setAgentID(String.valueOf(open.id));
					info.setClientName(open.clientName);
					info.setRemoteIP(open.socket.getInetAddress().getHostAddress());
					info.setRemotePort(open.socket.getPort());
					infos.add(info.getByteArray());
				}
			}
			// the client steps through them at the length of a channel record
			return list(out, infos, ChannelProperty.BYTE_ARRAY_LENGTH);
		default:
			return false;
		}
	}

	private static boolean report(OutputStream out, int code) throws IOException {
		Wire.report(out, code);
		return true;
	}

	/** A 2003 list: the count in 5 bytes, then the records at the stride. */
	private static boolean list(OutputStream out, List<byte[]> records, int stride) throws IOException {
		byte[] list = new byte[5 + records.size() * stride];
		Wire.put(list, 0, 5, records.size());
		for (int i = 0; i < records.size(); i++) System.arraycopy(records.get(i), 0, list, 5 + i * stride, records.get(i).length);
		Wire.dataReply(out, list);
		return true;
	}

	private static boolean list(OutputStream out, Collection<ChannelProperty> channels) throws IOException {
		return list(out, channels.stream().map(ChannelProperty::getByteArray).collect(Collectors.toList()), ChannelProperty.BYTE_ARRAY_LENGTH);
	}

	/** Keeps a new channel record: stopped, in the direction of its kind. */
	private static boolean create(OutputStream out, Map<String, ChannelProperty> channels, byte[] record, int direction) throws IOException {
		ChannelProperty channel = new ChannelProperty(record);
		if (channel.getName().isEmpty() || channels.containsKey(channel.getName())) throw new IllegalArgumentException("Not a new channel name: " + channel.getName());
		channel.setStatus(ChannelProperty.CHANNEL_STATUS_STOPPED);
		channel.setDirection(direction);
		channels.put(channel.getName(), channel);
		return report(out, 4024);
	}

	private StubQueue queue(String name) {
		StubQueue queue = stub.queues.get(name);
		if (queue == null) throw new IllegalArgumentException("The queue does not exist: " + name);
		return queue;
	}

	private static ChannelProperty channel(Map<String, ChannelProperty> channels, String name) {
		ChannelProperty channel = channels.get(name);
		if (channel == null) throw new IllegalArgumentException("The channel does not exist: " + name);
		return channel;
	}

	/** Takes the record's settings; the name and the messages (so the depth) stay the queue's own. */
	private static void update(StubQueue queue, QProperty record) {
		queue.setQueueType(record.getQueueType());
		queue.setQueueDescription(record.getQueueDescription());
		queue.setTrigger(record.getTrigger());
		queue.setTriggerType(record.getTriggerType());
		queue.setExecutionPath(record.getExecutionPath());
		queue.setUserData(record.getUserData());
		queue.setChannelName(record.getChannelName());
		queue.setRemoteQueueManagerName(record.getRemoteQueueManagerName());
		queue.setRemoteQueueName(record.getRemoteQueueName());
		queue.setChannelTransmissionQueueName(record.getChannelTransmissionQueueName());
		queue.setQueueDataFileSize(record.getQueueDataFileSize());
		queue.setQueueDataFileCount(record.getQueueDataFileCount());
		queue.setQueueFileMessageCount(record.getQueueFileMessageCount());
		queue.setQueueFileCount(record.getQueueFileCount());
		queue.setMaxQueueDepth(record.getMaxQueueDepth());
		queue.setMaxMessageLength(record.getMaxMessageLength());
	}

	/** A decimal argument in min..max. */
	private static int number(String text, int min, int max) {
		long value = Long.parseLong(text);
		if (value < min || value > max) throw new IllegalArgumentException(text + " is not in " + min + ".." + max);
		return (int) value;
	}

	/** One of the modes, case aside. */
	private static String mode(String text, String... modes) {
		for (String mode : modes) if (mode.equalsIgnoreCase(text)) return mode;
		throw new IllegalArgumentException("The mode is " + String.join(" or ", modes) + ", not " + text);
	}

	/** Text that fits a record field of this width. */
	private static String fit(String text, int width) {
		if (text.getBytes().length > width) throw new IllegalArgumentException("Longer than " + width + " bytes: " + text);
		return text;
	}
}
