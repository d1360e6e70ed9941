/*
 * Tests ILSAdminConnection and LinkServerAPI against a LinkServerStub whose manager list has one
 * entry, QM1, on a port reserved beforehand. Before each test a new server is started on a port of
 * its own choice, and it is stopped afterwards. The tests follow a manager from creation through
 * start, stop and removal, shut down the server, and capture the output of the ManagerAPITest
 * program. Other tests check that refused requests return -1 and that a failed handshake or
 * request closes the client's socket; the socket is read from the private mSocket field through
 * reflection.
 */
package com.dravefen.ILinkAPI.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.LinkServerStub;

/** ILSAdminConnection and LinkServerAPI against the link-server stand-in, which holds QM1. */
public class LinkServerAPITest {

	private int qm1Port;
	private LinkServerStub server;
	private int port;

	@Before
	public void startServer() throws IOException {
		qm1Port = freePort();
		// The argument "QM1:" plus the port registers QM1 without starting it; refusedRequests
		// shows that stopping QM1 fails until it has been started.
		server = new LinkServerStub(0, "QM1:" + qm1Port);
		port = server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Binds port 0 so that the OS assigns a free port, then closes the socket and returns that
	 * port number, leaving the port unbound for the manager that is told to use it.
	 */
	private static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	@Test
	public void connectPingDisconnect() throws Exception {
		ILSAdminConnection connection = new ILSAdminConnection("127.0.0.1", port);
		// On success, connect, ping and disconnect each return 0.
		assertEquals(0, connection.connect());
		assertEquals(0, connection.ping());
		assertEquals(0, connection.disconnect());
	}

	@Test
	public void serverPropertyAndLogLevel() throws Exception {
		LinkServerAPI api = new LinkServerAPI("127.0.0.1", port);
		ILinkServerProperty property = api.getConnection().getProperty();
		assertEquals("127.0.0.1", property.getListeningIP());
		assertEquals(port, property.getListeningPort());
		// These are the values the server reports when nothing has been set: a log size of 1000000
		// and 5 backups.
		assertEquals(1000000, api.getLogFileSize());
		assertEquals(5, api.getNumgerOfBackups());
		api.setLogLevel(7);
		assertEquals(7, api.getLogLevel());
	}

	@Test
	public void managerList() throws Exception {
		LinkServerAPI api = new LinkServerAPI("127.0.0.1", port);
		assertEquals(1, api.getQMgrList().size());
		// The lookup by "qm1" finds "QM1", so manager names are matched without regard to case.
		QMgrProperty manager = api.getQMgrProperty("qm1");
		assertEquals("QM1", manager.getQueueManagerName());
		assertEquals(qm1Port, manager.getPort());
	}

	@Test
	public void createStartStopRemoveManager() throws Exception {
		LinkServerAPI api = new LinkServerAPI("127.0.0.1", port);
		int qm2Port = freePort();
		// createQMgr returns no status that is checked; its result is read through getNResult.
		api.createQMgr("QM2", "127.0.0.1", qm2Port, 1, 2, "normal");
		assertEquals(0, api.getNResult());
		api.setManagerExecutionMode("QM2", "debug");
		assertEquals("debug", api.getQMgrProperty("QM2").getExecutionMode());

		api.startQMngr("QM2");
		assertEquals(0, api.getNResult());
		// Whether the manager is running is tested by dialling its port: 0 while it runs, -1 once
		// it has stopped.
		assertEquals(0, new QMgrConnection("127.0.0.1", qm2Port, "QM2").connect());
		api.stopQMngr("QM2");
		assertEquals(0, api.getNResult());
		assertEquals(-1, new QMgrConnection("127.0.0.1", qm2Port, "QM2").connect());

		api.removeQMgr("QM2");
		// After removal, only QM1 is left in the list.
		assertEquals(1, api.getQMgrList().size());
	}

	@Test
	public void shutDownStopsTheServerAndItsManagers() throws Exception {
		LinkServerAPI api = new LinkServerAPI("127.0.0.1", port);
		api.startQMngr("QM1");
		// Stopping the server also stops the managers it started; the loop below tries the admin
		// port every 20 ms and fails once the 5 s deadline has passed.
		api.stop();
		assertEquals(0, api.getNResult());
		// no reply comes: wait for the admin port to close
		long deadline = System.currentTimeMillis() + 5000;
		while (true) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				assertTrue("still listening", System.currentTimeMillis() < deadline);
				Thread.sleep(20);
			} catch (ConnectException e) {
				break;
			}
		}
		// QM1 was started above and went down together with the server.
		assertEquals(-1, new QMgrConnection("127.0.0.1", qm1Port, "QM1").connect());
	}

	@Test
	public void managerAPITestPrintsTheServerProperty() throws Exception {
		// ManagerAPITest.main is expected to reach a server on port 9998, so a second server is
		// started there; System.out is captured, and it is restored and the server stopped in
		// finally even if main throws.
		LinkServerStub fixed = new LinkServerStub(9998);
		fixed.start();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			System.setOut(new PrintStream(printed, true));
			ManagerAPITest.main(new String[0]);
		} finally {
			System.setOut(out);
			fixed.stop();
		}
		// \R matches any line-break style, so the output must be exactly these four lines.
		assertArrayEquals(new String[] { "starting link server api test", "127.0.0.1", "9998", "0" }, printed.toString().split("\\R"));
	}

	@Test
	public void aFailedHandshakeOrRequestClosesTheSocket() throws Exception {
		// A listener that accepts a connection and closes it at once makes the handshake in
		// connect throw; the client must then have closed its own socket.
		try (ServerSocket closing = new ServerSocket(0)) {
			new Thread(() -> {
				try {
					closing.accept().close();
				} catch (IOException e) {
				}
			}).start();
			ILSAdminConnection refused = new ILSAdminConnection("127.0.0.1", closing.getLocalPort());
			assertThrows(Exception.class, refused::connect);
			assertTrue(socket(refused).isClosed());
		}
		ILSAdminConnection connection = new ILSAdminConnection("127.0.0.1", port);
		connection.connect();
		// Stopping the server after a successful connect makes the next request fail, and that
		// path must close the socket too.
		server.stop();
		assertThrows(Exception.class, () -> connection.startManager("QM1"));
		assertTrue(socket(connection).isClosed());
	}

	/**
	 * Reads the private field mSocket by reflection so the tests can check whether the socket was
	 * closed.
	 */
	private static Socket socket(ILSAdminConnection connection) throws ReflectiveOperationException {
		Field socket = ILSAdminConnection.class.getDeclaredField("mSocket");
		socket.setAccessible(true);
		return (Socket) socket.get(connection);
	}

	@Test
	public void refusedRequests() throws Exception {
		ILSAdminConnection connection = new ILSAdminConnection("127.0.0.1", port);
		connection.connect();
		// Each call here is refused with -1: the manager QM9 is unknown, QM1 is stopped before it
		// was started, started a second time, removed while it runs, and created again under an
		// existing name.
		assertEquals(-1, connection.startManager("QM9"));
		assertEquals(-1, connection.stopManager("QM1"));
		assertEquals(0, connection.startManager("QM1"));
		assertEquals(-1, connection.startManager("QM1"));
		assertEquals(-1, connection.removeManager("QM1"));
		QMgrProperty duplicate = new QMgrProperty();
		duplicate.setQueueManagerName("QM1");
		assertEquals(-1, connection.createManager(duplicate));

		// a manager whose port is taken (here by the link server) does not start
		QMgrProperty busy = new QMgrProperty();
		busy.setQueueManagerName("QM2");
		busy.setListeningPort(port);
		assertEquals(0, connection.createManager(busy));
		assertEquals(-1, connection.startManager("QM2"));
		// The connection still answers ping, so the refusals above did not drop it.
		assertEquals(0, connection.ping());

		// these two refusals also disconnect the client
		assertEquals(-1, connection.setManagerExecutionMode("QM9", "debug"));
		// A new connection is needed because the previous refusal ended the first one.
		ILSAdminConnection other = new ILSAdminConnection("127.0.0.1", port);
		other.connect();
		assertEquals(-1, other.setLogLevel(100));
	}
}
