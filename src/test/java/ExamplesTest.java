/*
 * Runs the example programs' main methods against a queue manager built for each test with queue
 * q1, captures everything they print, and checks that output and how many messages are left on q1.
 * Setup opens a non-transacted session on the same server. The examples locate the server through
 * the ilink.host and ilink.port system properties, so these must be set before main runs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.jms.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.dravefen.ILinkAPI.jms.ILConnectionFactory;

import stubs.QueueManagerStub;

/** The JMS example programs, run as the README runs them, against the stand-in. */
public class ExamplesTest {

	private QueueManagerStub stub;
	private Session session;
	private Connection connection;

	@Before
	public void startStub() throws Exception {
		stub = new QueueManagerStub("QM1", 0, "q1");
		System.setProperty("ilink.host", "127.0.0.1");
		// start() returns the listening port, which both the properties and the factory below use.
		System.setProperty("ilink.port", Integer.toString(stub.start()));
		connection = new ILConnectionFactory("127.0.0.1", stub.getPort()).createConnection();
		session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
	}

	@After
	public void stopStub() throws Exception {
		connection.close();
		stub.stop();
	}

	/**
	 * Sends System.out and System.err into one buffer and restores both in finally, even when main
	 * throws, then returns what was printed.
	 */
	private static String run(Runnable main) {
		PrintStream console = System.out, errors = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		System.setErr(System.out);
		try {
			main.run();
		} finally {
			System.setOut(console);
			System.setErr(errors);
		}
		return out.toString();
	}

	/**
	 * Counts by browsing q1, which leaves the messages on the queue.
	 */
	private int depth() throws JMSException {
		int depth = 0;
		for (java.util.Enumeration e = session.createBrowser(session.createQueue("q1")).getEnumeration(); e.hasMoreElements(); e.nextElement()) depth++;
		return depth;
	}

	@Test
	public void hpTestDrainsQueue() throws Exception {
		MessageProducer producer = session.createProducer(session.createQueue("q1"));
		for (int i = 0; i < 3; i++) producer.send(session.createTextMessage("m" + i));
		String out = run(() -> ILinkHPTest.main(new String[0]));
		// Splitting on the marker gives one more piece than there are markers, hence the minus 1:
		// three sends give three lines.
		assertEquals(3, out.split("\\*\\*\\* got message: ").length - 1);
		assertTrue(out, out.contains("*** no message"));
		assertEquals(0, depth());
		// the producer thread's messages stay on the queue
		new ILinkHPTest(true).run();
		// A short pause before counting what this run left on q1.
		Thread.sleep(10);
		assertEquals(1, depth());
	}

	@Test
	public void selectorTestPrintsSuccess() throws Exception {
		// A second queue manager on the fixed port 9999, separate from the one setup started.
		QueueManagerStub fixed = new QueueManagerStub("QM9", 9999);
		fixed.start();
		try {
			assertTrue(run(() -> ILinkMessageSelectorTest.main(new String[0])).contains("\nsuccess"));
		} finally {
			fixed.stop();
		}
	}

	@Test
	public void browserTestPrintsBodyLengths() throws Exception {
		MessageProducer producer = session.createProducer(session.createQueue("q1"));
		for (int i = 0; i < 300; i++) {
			BytesMessage message = session.createBytesMessage();
			message.writeBytes(new byte[i]);
			producer.send(message);
		}
		String out = run(() -> ILinkBrowserTest.main(new String[0]));
		assertTrue(out, out.contains("message length: 0 0\n"));
		assertTrue(out, out.contains("message length: 299 299\n"));
		assertEquals(300, depth());
		connection.start();
		// Consuming the first, empty message leaves 299, so the last printed pair becomes 299 298.
		session.createConsumer(session.createQueue("q1")).receiveNoWait();
		out = run(() -> ILinkBrowserTest.main(new String[0]));
		assertTrue(out, out.endsWith("message length: 299 298\n"));
	}

	@Test
	public void jmsTestPrintsTextMessages() throws Exception {
		MessageProducer producer = session.createProducer(session.createQueue("q1"));
		producer.send(session.createTextMessage("first"));
		producer.send(session.createTextMessage("second"));
		String out = run(() -> ILinkJMSTest.main(new String[0]));
		assertTrue(out, out.contains("there is message\nreceived string: first\nreceived string: second\n"));
		assertTrue(out, out.contains("end of test application"));
	}
}
