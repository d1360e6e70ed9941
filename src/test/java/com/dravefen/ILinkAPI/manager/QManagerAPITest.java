/*
 * Tests the QMgrConnection admin client and its QManagerAPI wrappers against a QueueManagerStub
 * named QM1 that holds queue q1. A new stub and api are made for each test. In these tests a
 * refused admin request sets the last error code to 4001 with a message and drops the connection,
 * so refused() checks the code, reconnects and returns the message. The tests cover manager
 * properties, queues and their depth, browsing, the fixed-size encoding of properties, transmitter
 * and receiver channels, logs and rotation, connection info, stopping the manager, and an example
 * program.
 */
package com.dravefen.ILinkAPI.manager;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.dravefen.ILinkAPI.jms.ILConnectionFactory;

import stubs.QueueManagerStub;

/** The admin client QMgrConnection and its QManagerAPI wrappers against the stand-in queue manager. */
public class QManagerAPITest {

	private QueueManagerStub stub;
	private int port;
	private QManagerAPI api;

	@Before
	public void startStub() throws Exception {
		stub = new QueueManagerStub("QM1", 0, "q1");
		port = stub.start();
		api = new QManagerAPI("127.0.0.1", port, "QM1");
	}

	@After
	public void stopStub() {
		stub.stop();
	}

	/**
	 * Like JmsCall but allows any Exception, because the admin wrappers declare wider throws.
	 */
	interface Call {
		void run() throws Exception;
	}

	/** The last error message of a refused call; a refusal drops the client's connection, so this reconnects. */
	private String refused(Call call) throws Exception {
		try {
			call.run();
		} catch (ILinkException e) {
			// some wrappers throw on a refusal, others leave it to the last error
		}
		// The connection is taken before api.connect() so that the error code can be checked
		// before the reconnect.
		QMgrConnection connection = api.getManagerConnection();
		assertEquals(4001, connection.getLastErrorCode());
		api.connect();
		return connection.getLastErrorMessage();
	}

	private static List<String> names(LinkedList list) {
		// A QProperty gives its queue name; any other item is cast to ChannelProperty, so a list
		// of some other type throws ClassCastException.
		return ((List<?>) list).stream().map(item -> item instanceof QProperty ? ((QProperty) item).getQueueName() : ((ChannelProperty) item).getName()).collect(Collectors.toList());
	}

	private static TransmitterChannelProperty transmitter(String name, String ip) {
		// The channel is built on a zeroed array of the slot length. An empty IP gets port 0, and
		// such a channel is listed as a dummy transmitter until it is given an address.
		TransmitterChannelProperty channel = new TransmitterChannelProperty(new byte[ChannelProperty.BYTE_ARRAY_LENGTH]);
		channel.setName(name);
		channel.setDestManagerName("QM2");
		channel.setDestManagerIp(ip);
		channel.setDestManagerPort(ip.isEmpty() ? 0 : 20002);
		return channel;
	}

	@Test
	public void connectPingCommitRollbackDisconnectAndTheLastError() throws Exception {
		assertEquals(0, api.ping());
		api.commit();
		api.rollback();
		assertEquals(0, api.getNResult());
		// An unknown queue returns null instead of throwing, but it still records error 4001 and
		// drops the connection, as the checks after it show.
		assertNull(api.getQProperty("nope"));
		QMgrConnection connection = api.getManagerConnection();
		assertEquals(4001, connection.getLastErrorCode());
		assertEquals("The queue does not exist: nope", connection.getLastErrorMessage());
		assertFalse(connection.isConnected());
		api.connect();
		api.disConnect();
		assertEquals(0, api.getNResult());
		// disConnect closes the connection and sets the result to 0.
		assertFalse(api.getManagerConnection().isConnected());
	}

	@Test
	public void managerPropertyAndItsSetters() throws Exception {
		QMgrProperty property = api.getQMgrProperty();
		assertEquals("QM1", property.getQueueManagerName());
		assertEquals("127.0.0.1", property.getListeingIP());
		assertEquals(port, property.getPort());
		assertTrue(new File(property.getHomeDirectoryName(), "qmgr.log").isFile());
		// These are the stub's values when nothing has been set; the home directory must contain a
		// qmgr.log file.
		assertEquals("MEMORY", property.getExecutionMode());
		assertEquals(1, api.getLogLevel());
		assertEquals("stand-in 1.0", api.getVersion());
		assertEquals(1, api.getChannelRetryTimeInterval());
		assertEquals(60, api.getChannelLongRetryTimeInterval());
		assertEquals(16384, api.getLogFileSize());
		assertEquals(3, api.getNumberOfBackups());
		assertEquals("NONE", api.getTransLogFileDeleteMode());
		assertEquals(0, api.getTransLogFileCnt());
		assertEquals("NONE", api.getDataFileDeletionMode());
		assertEquals("NONE", api.getRecoveryMode());
		assertEquals(0, api.getSSLPort());

		api.setLogLevel(2);
		api.setChannelRetryTimeInterval(5);
		api.setChannelLongRetryTimeInterval(300);
		// The PIN setter returns 0; no getter reads the PIN back.
		assertEquals(0, api.getManagerConnection().setManagerPinNumber("1234"));
		assertEquals(2, api.getLogLevel());
		assertEquals(5, api.getChannelRetryTimeInterval());
		assertEquals(300, api.getChannelLongRetryTimeInterval());
	}

	@Test
	public void queues() throws Exception {
		QProperty q2 = new QProperty("q2");
		q2.setQueueDescription("second");
		api.createQProperty(q2);
		javax.jms.Connection jms = new ILConnectionFactory("127.0.0.1", port).createConnection();
		// A transacted session is used, so the three messages only count toward q2's depth after
		// commit.
		Session session = jms.createSession(true, 0);
		MessageProducer producer = session.createProducer(session.createQueue("q2"));
		for (int i = 0; i < 3; i++) producer.send(session.createTextMessage("m" + i));
		session.commit();
		jms.close();

		assertEquals(3, api.getQDepth("q2"));
		// With a second argument of 2, the depth reported for the same three messages is 2.
		assertEquals(2, api.getQDepth("q2", 2));
		assertEquals("second", api.getQProperty("q2").getQueueDescription());
		q2.setQueueDescription("changed");
		q2.setMaxQueueDepth(10);
		api.setQProperty("q2", q2);
		QProperty changed = api.getQProperty("q2");
		assertEquals("changed", changed.getQueueDescription());
		assertEquals(10, changed.getMaxQueueDepth());
		// The queue depth stays 3 after setQProperty, so setting a property does not overwrite the
		// live depth.
		assertEquals(3, changed.getQueueDepth());
		assertEquals(Arrays.asList("q1", "q2"), names(api.getQueueList()));
		assertEquals("changed", ((QProperty) api.getQueueFullList().get(1)).getQueueDescription());

		api.flushQueue("q2");
		assertEquals(0, api.getQDepth("q2"));
		api.removeQProperty("q2");
		assertEquals(Arrays.asList("q1"), names(api.getQueueFullList()));
	}

	@Test
	public void qBrowserBrowsesThroughTheManagerConnection() throws Exception {
		javax.jms.Connection jms = new ILConnectionFactory("127.0.0.1", port).createConnection();
		Session session = jms.createSession(false, Session.AUTO_ACKNOWLEDGE);
		session.createProducer(session.createQueue("q1")).send(session.createTextMessage("m0"));
		jms.close();

		// Browsing goes through the admin connection and leaves the message on the queue, as the
		// depth of 1 afterwards shows.
		QBrowser browser = new QBrowser(api.getManagerConnection(), "q1");
		assertTrue(browser.isConnected());
		assertTrue(browser.hasMoreElements());
		assertEquals("m0", ((TextMessage) browser.nextElement()).getText());
		assertFalse(browser.hasMoreElements());
		browser.close();
		assertEquals(0, browser.getLastErrorCode());
		assertEquals(1, api.getQDepth("q1"));
	}

	@Test
	public void overlongTextIsCutAtItsSlotAndLeavesTheNextField() throws Exception {
		QMgrProperty manager = new QMgrProperty();
		// The home directory is "/" plus 119 characters, 120 in all; it decodes as its first 100,
		// and the IP stored after it survives intact.
		manager.setHomeDirectoryName("/" + "d".repeat(119));
		manager.setListeingIP("127.0.0.1");
		QMgrProperty decoded = new QMgrProperty(manager.getByteArray());
		assertEquals(manager.getHomeDirectoryName().substring(0, 100), decoded.getHomeDirectoryName());
		assertEquals("127.0.0.1", decoded.getListeingIP());
		QProperty queue = new QProperty("q2");
		// An overlong non-ASCII description must be cut within its own slot, so the execution path
		// field that follows still decodes empty.
		queue.setQueueDescription("\uAC00".repeat(70));
		assertEquals("", new QProperty(queue.getByteArray()).getExecutionPath());
	}

	@Test
	public void transmitterChannels() throws Exception {
		api.createChannelProperty(transmitter("T1", "10.0.0.2"));
		api.createChannelProperty(transmitter("T2", ""));
		// A new channel starts in the stopped state.
		assertEquals(ChannelProperty.CHANNEL_STATUS_STOPPED, api.getChannelProperty("T1").getStatus());
		assertEquals(Arrays.asList("T1", "T2"), names(api.getTransmitterChannelList()));
		assertEquals(Arrays.asList("T1", "T2"), names(api.getTransmitterChannelFullList()));
		assertEquals(Arrays.asList("T2"), names(api.getDummyTransmitterChannelList()));
		api.startTransmitterChannel("T1");
		assertEquals(ChannelProperty.CHANNEL_STATUS_RUNNING, api.getChannelProperty("T1").getStatus());
		api.stopTransmitterChannel("T1");
		assertEquals(ChannelProperty.CHANNEL_STATUS_STOPPED, api.getChannelProperty("T1").getStatus());

		QMgrConnection connection = api.getManagerConnection();
		// T2 gets an address here, which is why it disappears from the dummy list checked below.
		assertEquals(0, connection.setTransmitterChannelAddress("T2", "10.0.0.3", 20003));
		assertEquals(0, connection.setTransmitterChannel_TransmissionQueue("T2", "q1"));
		assertEquals(0, connection.setTransmitterChannel_ConnectionMode("T2", "client"));
		api.setTChannelExcutionMode("T2", "MANUAL");
		assertEquals(0, connection.setTransmitterChannel_CryptKey("T2", "/keys/t2.key", 1));
		TransmitterChannelProperty t2 = api.getChannelProperty("T2");
		assertEquals("10.0.0.3", t2.getDestManagerIp());
		assertEquals(20003, t2.getDestManagerPort());
		assertEquals("q1", t2.getXmitQueueName());
		// The mode given as "client" reads back as "CLIENT".
		assertEquals("CLIENT", t2.getTypeString());
		assertEquals("MANUAL", t2.getStartMode());
		assertEquals("/keys/t2.key", t2.getKeyFilePath());
		assertEquals(0, api.getDummyTransmitterChannelList().size());

		// removeCreate replaces the existing T2 with the new definition, whose IP is 10.0.0.4.
		api.removeCreateChannelProperty(transmitter("T2", "10.0.0.4"));
		assertEquals("10.0.0.4", api.getChannelProperty("T2").getDestManagerIp());
		api.removeChannelProperty("T1");
		assertEquals(Arrays.asList("T2"), names(api.getTransmitterChannelList()));
	}

	@Test
	public void receiverChannels() throws Exception {
		ReceiverChannelProperty channel = new ReceiverChannelProperty(new byte[ChannelProperty.BYTE_ARRAY_LENGTH]);
		channel.setName("R1");
		channel.setDestManagerName("QM2");
		api.createReceiverChannel(channel);
		ReceiverChannelProperty r1 = api.getReceiverChannel("R1");
		assertEquals("QM2", r1.getDestManagerName());
		assertEquals("RECV", r1.getDirectionString());
		assertEquals(Arrays.asList("R1"), names(api.getReceiverChannelList()));
		assertEquals(Arrays.asList("R1"), names(api.getReceiverChannelFullList()));
		api.startReceiverChannel("R1");
		QMgrConnection connection = api.getManagerConnection();
		// The connection-mode setter returns 0 on success; the mode is read back later as the type
		// string.
		assertEquals(0, connection.setReceiverChannel_ConnectionMode("R1", "SERVER"));
		api.setRChannelExcutionMode("R1", "MANUAL");
		assertEquals(0, connection.setReceiverChannel_CryptKey("R1", "key", "/keys/r1.key"));
		r1 = api.getReceiverChannel("R1");
		assertEquals("RUNNING", r1.getStatusString());
		assertEquals("SERVER", r1.getTypeString());
		assertEquals("MANUAL", r1.getStartMode());
		assertEquals("/keys/r1.key", r1.getKeyFilePath());
		api.removeReceiverChannel("R1");
		assertEquals(0, api.getReceiverChannelList().size());
	}

	@Test
	public void logsConnectionsAndStopManager() throws Exception {
		assertEquals(1, api.getNumberOfLogs());
		byte[] log = api.getLogFile(0);
		String text = new String(log);
		assertTrue(text, text.contains(" 2001 3003 \n") && text.endsWith(" 2001 3047 0\n"));
		// The log size is read after getLogFile returns and must be larger than the bytes that
		// call returned.
		assertTrue(api.getQMgrLogFileSize() > log.length);
		// The arguments 5 and 10 are an offset and a length, matching log bytes 5 through 14.
		assertArrayEquals(Arrays.copyOfRange(log, 5, 15), api.getLogFileBytes(5, 10));

		javax.jms.Connection jms = new ILConnectionFactory("127.0.0.1", port).createConnection();
		jms.setClientID("client-1");
		jms.createSession(false, Session.AUTO_ACKNOWLEDGE);
		List<MISocketConnectionInfo> infos = api.getManagerConnection().getConnectionInfoList();
		// Two connections are listed; the JMS connection's entry is the second, named by its
		// client ID, with a loopback IP and a real port.
		assertEquals(Arrays.asList("", "client-1"), infos.stream().map(MISocketConnectionInfo::getClientName).collect(Collectors.toList()));
		assertEquals("127.0.0.1", infos.get(1).getRemoteIP());
		assertTrue(infos.get(1).getRemotePort() > 0);
		jms.close();

		// The loop below polls up to 100 times, 20 ms apart, about 2 s in all, until the manager's
		// port stops accepting connections.
		api.stopManager();
		// no reply: the manager stops once it has read the request
		for (int i = 0; i < 100 && connects(); i++) Thread.sleep(20);
		assertFalse(connects());
	}

	/**
	 * Only a result of 0 counts as connected; any exception counts as not connected.
	 */
	private boolean connects() {
		try {
			return new QMgrConnection("127.0.0.1", port, "QM1").connect() == 0;
		} catch (Exception e) {
			return false;
		}
	}

	@Test
	public void exampleProgramPrintsTheTransmitterChannelCount() throws Exception {
		api.createChannelProperty(transmitter("T1", ""));
		// The example program reads the host and port from these system properties, and both are
		// cleared in finally so other tests are not affected.
		System.setProperty("ilink.host", "127.0.0.1");
		System.setProperty("ilink.port", String.valueOf(port));
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			// The class is in the default package, which a named package cannot import, so it is
			// loaded and run through reflection.
			Class.forName("ILinkManagerAPITest").getMethod("main", String[].class).invoke(null, (Object) new String[0]);
		} finally {
			System.setOut(out);
			System.clearProperty("ilink.host");
			System.clearProperty("ilink.port");
		}
		// The program prints the transmitter channel count, and exactly one channel was created.
		assertEquals("1", printed.toString().trim());
	}

	@Test
	public void logsRotateAtTheirSizeKeepTheirBackupsAndStopAtLevelZero() throws Exception {
		// Pings add to the log until a second file exists; that file then starts with the first
		// file's earlier text, so rotation moved the old log to index 1.
		String first = new String(api.getLogFile(0));
		while (api.getNumberOfLogs() < 2) api.ping();
		assertTrue(new String(api.getLogFile(1)).startsWith(first));
		// After 2000 more pings, the number of files is capped at the current log plus its
		// backups.
		for (int i = 0; i < 2000; i++) api.ping();
		assertEquals(1 + api.getNumberOfBackups(), api.getNumberOfLogs());
		// At log level 0 a ping no longer makes the log grow.
		api.setLogLevel(0);
		int size = api.getQMgrLogFileSize();
		api.ping();
		assertEquals(size, api.getQMgrLogFileSize());
	}

	@Test
	public void refusedRequests() throws Exception {
		api.createQProperty(new QProperty("q2"));
		try {
			api.removeQProperty("nope");
			fail("a failed removal must be reported");
		} catch (ILinkException e) {
			// The last error message is still readable after the throw; the refusal dropped the
			// connection, so api.connect follows.
			assertEquals("The queue does not exist: nope", api.getManagerConnection().getLastErrorMessage());
		}
		api.connect();
		assertEquals("Not a new queue name: q1", refused(() -> api.createQProperty(new QProperty("q1"))));
		assertEquals("The queue does not exist: nope", refused(() -> api.setQProperty("nope", new QProperty("nope"))));
		api.createChannelProperty(transmitter("T1", ""));
		assertEquals("Not a new channel name: T1", refused(() -> api.createChannelProperty(transmitter("T1", ""))));
		assertEquals("The channel does not exist: T1", refused(() -> api.startReceiverChannel("T1")));
		// The IP here is 26 characters long, longer than the 24-byte slot, so it is refused before
		// it is stored.
		Call address = () -> api.getManagerConnection().setTransmitterChannelAddress("T1", "10.0.0.100.0.0.100.0.0.100", 1);
		assertEquals("Longer than 24 bytes: 10.0.0.100.0.0.100.0.0.100", refused(address));
		assertEquals("The queue does not exist: nope", refused(() -> api.getManagerConnection().setTransmitterChannel_TransmissionQueue("T1", "nope")));
		assertEquals("The mode is SERVER or CLIENT, not BOTH", refused(() -> api.getManagerConnection().setTransmitterChannel_ConnectionMode("T1", "BOTH")));
		// Log levels must be between 0 and 999.
		assertEquals("1000 is not in 0..999", refused(() -> api.setLogLevel(1000)));
		assertEquals("There is no log file 9", refused(() -> api.getLogFile(9)));
		// A client that names QM9 on QM1's port gets null for the manager property and an error
		// naming both managers.
		QManagerAPI other = new QManagerAPI("127.0.0.1", port, "QM9");
		assertNull(other.getQMgrProperty());
		assertEquals("This queue manager is QM1, not QM9", other.getManagerConnection().getLastErrorMessage());
	}
}
