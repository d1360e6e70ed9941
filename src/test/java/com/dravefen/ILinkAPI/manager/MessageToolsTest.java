/*
 * Tests JMSMessageAPI, MessageFactory and LinkMessageShell against a QueueManagerStub with the
 * single queue TEST.LQ. Setup connects two clients to the same port: the JMSMessageAPI under test,
 * and a plain library connection, session and queue that read what the API put or build messages
 * to feed it. That connection is started in setup, so receives work at once. executePutMessages
 * takes a TreeMap from byId() that maps each message to its body, and removes each entry once it
 * has been sent. LinkMessageShell writes files under a temporary folder inside target.
 */
package com.dravefen.ILinkAPI.manager;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import javax.jms.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.dravefen.ILinkAPI.jms.ILConnectionFactory;

import stubs.QueueManagerStub;

/** JMSMessageAPI, MessageFactory and LinkMessageShell against the stand-in queue manager. */
public class MessageToolsTest {

	/** Under the working directory, where DatafileOutput writes "JMSMessageID.xml". */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder(new File("target"));

	/**
	 * The stub, the JMS objects and the api are rebuilt for every test, so each test starts with
	 * an empty TEST.LQ.
	 */
	private QueueManagerStub stub;
	private Connection connection;
	private Session session;
	private Queue queue;
	private JMSMessageAPI api;

	@Before
	public void startStub() throws Exception {
		stub = new QueueManagerStub("QM1", 0, "TEST.LQ");
		int port = stub.start();
		api = new JMSMessageAPI("127.0.0.1", port, "TEST.LQ");
		connection = new ILConnectionFactory("127.0.0.1", port).createConnection();
		session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		queue = session.createQueue("TEST.LQ");
		connection.start();
	}

	@After
	public void stopStub() throws Exception {
		connection.close();
		stub.stop();
	}

	/**
	 * Takes alternating keys and values; an odd number of arguments makes the last lookup of i + 1
	 * run past the end of the array.
	 */
	private static HashMap map(Object... keysAndValues) {
		HashMap map = new HashMap();
		for (int i = 0; i < keysAndValues.length; i += 2) map.put(keysAndValues[i], keysAndValues[i + 1]);
		return map;
	}

	private static List<String> ids(List messages) throws JMSException {
		List<String> ids = new ArrayList<String>();
		for (Object message : messages) ids.add(((Message) message).getJMSMessageID());
		return ids;
	}

	/**
	 * Reads the whole body, using getBodyLength for the buffer size, and decodes it with the
	 * platform's default charset.
	 */
	private static String body(BytesMessage message) throws JMSException {
		byte[] bytes = new byte[(int) message.getBodyLength()];
		message.readBytes(bytes);
		return new String(bytes);
	}

	/** Puts one message per color through executePut, returning their IDs in queue order. */
	private List<String> put(String... colors) throws Exception {
		// Each call puts one copy with body "m" + i and a color property; the browse with an empty
		// selector then lists every message on the queue, which starts empty, in queue order.
		for (int i = 0; i < colors.length; i++) api.executePut("m" + i, map("color", colors[i]), new HashMap(), 1);
		return ids(api.executeBrowse(""));
	}

	/** Orders the messages of executePutMessages by their JMSMessageID. */
	private static TreeMap byId() {
		// Entries are ordered and compared only by ID, so two messages with the same ID fall into
		// one entry; every key needs its own ID set before it is put.
		return new TreeMap(Comparator.comparing((Object message) -> {
			try {
				return ((Message) message).getJMSMessageID();
			} catch (JMSException e) {
				throw new RuntimeException(e);
			}
		}));
	}

	@Test
	public void putSendsBytesMessagesWithPropertiesAndHeaders() throws Exception {
		// Every header value is given as a string, including JMSReplyTo as a queue name, and each
		// must arrive converted to its JMS type.
		HashMap headers = map("JMSDeliveryMode", "1", "JMSPriority", "7", "JMSExpiration", "60000", "JMSCorrelationID", "corr",
				"JMSType", "type", "JMSReplyTo", "REPLY.Q", "JMSRedelivered", "true");
		// A count of 3 sends three identical messages and returns a list of three.
		assertEquals(3, api.executePut("hello", map("color", "red", "n", 7), headers, 3).size());
		MessageConsumer consumer = session.createConsumer(queue);
		for (int i = 0; i < 3; i++) {
			BytesMessage message = (BytesMessage) consumer.receiveNoWait();
			assertEquals("hello", body(message));
			assertEquals("red", message.getStringProperty("color"));
			// The Integer 7 comes back as the string "7", so property values are carried as
			// strings.
			assertEquals("7", message.getStringProperty("n"));
			assertEquals(Arrays.asList(DeliveryMode.NON_PERSISTENT, 7, 60000L, "corr", "type", "REPLY.Q", true),
					Arrays.asList(message.getJMSDeliveryMode(), message.getJMSPriority(), message.getJMSExpiration(),
							message.getJMSCorrelationID(), message.getJMSType(), message.getJMSReplyTo().toString(), message.getJMSRedelivered()));
		}
		assertNull(consumer.receiveNoWait());
	}

	@Test
	public void putMessagesCopiesEachTypeKeepingIds() throws Exception {
		Message[] originals = { session.createBytesMessage(), session.createTextMessage(), session.createObjectMessage(),
				session.createStreamMessage(), session.createMapMessage() };
		Object[] values = { "bytes".getBytes(), "text", new java.util.Date(5), "stream", map("key", "value") };
		TreeMap data = byId();
		for (int i = 0; i < originals.length; i++) {
			// IDs are set by hand because byId orders by them, and the copies on the queue must
			// keep them.
			originals[i].setJMSMessageID("ID:" + i);
			originals[i].setJMSCorrelationID("corr" + i);
			originals[i].setJMSPriority(i);
			originals[i].setIntProperty("n", i);
			data.put(originals[i], values[i]);
		}
		api.executePutMessages(data);
		// Every entry was sent, so the map is empty afterwards.
		assertTrue(data.isEmpty());

		MessageConsumer consumer = session.createConsumer(queue);
		Message[] received = new Message[originals.length];
		for (int i = 0; i < originals.length; i++) {
			received[i] = consumer.receiveNoWait();
			// isInstance is used because the received objects are the library's own
			// implementations of each message interface.
			assertTrue(originals[i].getClass().isInstance(received[i]));
			assertEquals(Arrays.asList("ID:" + i, "corr" + i, i, String.valueOf(i)), Arrays.asList(received[i].getJMSMessageID(),
					received[i].getJMSCorrelationID(), received[i].getJMSPriority(), received[i].getStringProperty("n")));
		}
		assertEquals("bytes", body((BytesMessage) received[0]));
		assertEquals("text", ((TextMessage) received[1]).getText());
		assertEquals(new java.util.Date(5), ((ObjectMessage) received[2]).getObject());
		assertEquals("stream", ((StreamMessage) received[3]).readString());
		assertEquals("value", ((MapMessage) received[4]).getString("key"));
	}

	@Test
	public void browseByRangeAndSelectorLeavesMessages() throws Exception {
		// The IDs in order are red, blue, red, red. The range browse 1..3 gives the messages at
		// positions 1 and 2, and with the red filter it applies the range to the matches [0, 2,
		// 3], which gives ids 2 and 3. So the range excludes its end and is applied after
		// filtering.
		List<String> ids = put("red", "blue", "red", "red");
		assertEquals(Arrays.asList(ids.get(0), ids.get(2), ids.get(3)), ids(api.executeBrowse("color = 'red'")));
		assertEquals(ids.subList(1, 3), ids(api.executeBrowse(1, 3)));
		assertEquals(ids.subList(2, 4), ids(api.executeBrowse(1, 3, "color = 'red'")));
		// Browsing does not consume anything; all four messages are still there.
		assertEquals(ids, ids(api.executeBrowse("")));
	}

	@Test
	public void deleteRemovesOnlyTheGivenMessages() throws Exception {
		List<String> ids = put("red", "blue", "red");
		// "ID:none" matches nothing and is passed over without error; only the two IDs that exist
		// are removed.
		api.deleteMessage(new String[] { ids.get(0), "ID:none", ids.get(2) });
		assertEquals(ids.subList(1, 2), ids(api.executeBrowse("")));
	}

	@Test
	public void shellOfReceivedBytesMessageAndBack() throws Exception {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><a>h\u00e9</a>";
		// The ID is a path inside the temporary folder, so in MSG_DETAIL mode the shell writes the
		// body to that path plus ".xml".
		String id = folder.getRoot().getPath() + "/m1";
		BytesMessage original = session.createBytesMessage();
		original.setJMSMessageID(id);
		original.setStringProperty("color", "red");
		TreeMap data = byId();
		data.put(original, xml.getBytes("UTF-8"));
		api.executePutMessages(data);
		api.executePut("hello", map("color", "blue"), map("JMSCorrelationID", "corr"), 1);
		MessageConsumer consumer = session.createConsumer(queue);

		// In detail mode the data is the name of the written file, and the encoding is taken from
		// the XML declaration in the body.
		LinkMessageShell detail = new LinkMessageShell(consumer.receiveNoWait(), "MSG_DETAIL");
		assertEquals(id, detail.getJMSMessageID());
		assertEquals(id + ".xml", detail.getData());
		assertArrayEquals(xml.getBytes("UTF-8"), Files.readAllBytes(new File(folder.getRoot(), "m1.xml").toPath()));
		assertEquals("UTF-8", detail.getEncoding());

		// In the default mode the data is the body text, "hello", with a length of "5"; its hex
		// form uses upper-case digits, two per byte.
		LinkMessageShell shell = new LinkMessageShell(consumer.receiveNoWait());
		assertEquals("TEST.LQ", shell.getHeaderMap().get("JMSDestination"));
		assertEquals("corr", shell.getJMSCorrelationID());
		assertEquals(map("color", "blue"), shell.getPropertyMap());
		assertEquals("hello", shell.getData());
		assertEquals("5", shell.getStrMessageLength());
		assertEquals("68656C6C6F", LinkMessageShell.byteArrayToHexString(shell.getBytes()));
		// an unsent message has neither destination nor reply-to
		Message unsent = session.createTextMessage();
		assertEquals(Arrays.asList("", ""),
				Arrays.asList(new LinkMessageShell(unsent).getJMSDestination(), new LinkMessageShell(unsent, "MSG_DETAIL").getJMSReplyTo()));

		MessageProducer producer = session.createProducer(queue);
		// With IDs turned off, the producer keeps the ID that MessageFactory copied from the
		// shell, so the copy arrives under the original's ID.
		producer.setDisableMessageID(true);
		producer.send(new MessageFactory(session, producer).createMessage(shell, shell.getBytes()));
		BytesMessage copy = (BytesMessage) consumer.receiveNoWait();
		assertEquals(shell.getJMSMessageID(), copy.getJMSMessageID());
		assertEquals("corr", copy.getJMSCorrelationID());
		assertEquals("blue", copy.getStringProperty("color"));
		assertEquals("hello", body(copy));
	}

	@Test
	public void failuresBlankSelectorAndUnwritableFile() throws Exception {
		try {
			// A queue the stub does not know makes executePut throw ILinkException, which wraps
			// the JMSException with code 143.
			new JMSMessageAPI("127.0.0.1", stub.getPort(), "NO.Q").executePut("x", new HashMap(), new HashMap(), 1);
			fail();
		} catch (ILinkException e) {
			assertEquals("143", ((JMSException) e.getExcepion()).getErrorCode());
		}
		// a failed send leaves its entry and the later ones in the map; those before it are delivered
		TreeMap data = byId();
		Message[] keys = { session.createBytesMessage(), session.createMapMessage(), session.createTextMessage() };
		// The MapMessage gets a String instead of a map, so copying it throws ClassCastException
		// after "ID:0" has already been sent.
		Object[] values = { "a".getBytes(), "not a map", "c" };
		for (int i = 0; i < keys.length; i++) {
			keys[i].setJMSMessageID("ID:" + i);
			data.put(keys[i], values[i]);
		}
		try {
			api.executePutMessages(data);
			fail();
		} catch (ILinkException e) {
			assertTrue(e.getExcepion() instanceof ClassCastException);
		}
		assertEquals(Arrays.asList(keys[1], keys[2]), new ArrayList(data.keySet()));
		// A selector of a single space acts as no selector, and a range end of 9 beyond the queue
		// length returns only the messages that exist.
		assertEquals(Arrays.asList("ID:0"), ids(api.executeBrowse(0, 9, " ")));

		// an ID naming a file outside the working directory leaves the body's hex form as data
		BytesMessage outside = session.createBytesMessage();
		outside.setJMSMessageID("../outside");
		data.clear();
		data.put(outside, "hi".getBytes());
		api.executePutMessages(data);
		MessageConsumer consumer = session.createConsumer(queue, "JMSMessageID = '../outside'");
		// The hex form of "hi" is 68 69; the file check looks for the .xml path relative to the
		// working directory.
		assertEquals("6869", new LinkMessageShell(consumer.receiveNoWait(), "MSG_DETAIL").getData());
		assertFalse(new File("../outside.xml").exists());
	}

	@Test
	public void refusedCommitsFailThePutsAndCloseTheirSessions() throws Exception {
		// With commits refused, both put paths fail with code 38, which shows that each of them
		// commits. The admin listing below then checks that their sessions were closed.
		stub.refuseCommits = true;
		TreeMap data = byId();
		TextMessage text = session.createTextMessage();
		text.setJMSMessageID("ID:1");
		data.put(text, "x");
		List<Callable<?>> puts = Arrays.asList(() -> api.executePut("x", new HashMap(), new HashMap(), 1), () -> {
			api.executePutMessages(data);
			return null;
		});
		for (Callable<?> put : puts) {
			try {
				put.call();
				fail();
			} catch (ILinkException e) {
				assertEquals("38", ((JMSException) e.getExcepion()).getErrorCode());
			}
		}
		// the stand-in drops a closed session's connection just after its reply, so this asks again
		QMgrConnection admin = new QManagerAPI("127.0.0.1", stub.getPort(), "QM1").getManagerConnection();
		// The retries sleep 0, 20, ... 180 ms, about 900 ms in total over ten rounds, before the
		// last listing is checked.
		String clients;
		int tries = 0;
		do {
			Thread.sleep(20 * tries);
			clients = "";
			for (Object info : admin.getConnectionInfoList()) clients += ((MISocketConnectionInfo) info).getClientName() + " ";
		} while (clients.contains("ILINK_WORKBENCH") && ++tries < 10);
		assertFalse(clients, clients.contains("ILINK_WORKBENCH"));
	}

	@Test
	public void mainPrintsTheMessageItSelects() throws Exception {
		// main works with the fixed port 10005 and the queue TEST.LQ, so a second stub is started
		// there.
		QueueManagerStub fixed = new QueueManagerStub("QM1", 10005, "TEST.LQ");
		fixed.start();
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			JMSMessageAPI fixedApi = new JMSMessageAPI("127.0.0.1", 10005, "TEST.LQ");
			// An unrelated message is put first, so the output shows that only the message with
			// the ID below is printed.
			fixedApi.executePut("other", new HashMap(), new HashMap(), 1);
			TreeMap data = byId();
			TextMessage wanted = session.createTextMessage();
			wanted.setJMSMessageID("sia/Seoulaaaaaaa200504061720209210200010751440");
			data.put(wanted, "wanted");
			fixedApi.executePutMessages(data);

			System.setOut(new PrintStream(out, true));
			// main browses on a thread of its own, started in this group
			ThreadGroup group = new ThreadGroup("main");
			Thread runner = new Thread(group, () -> JMSMessageAPI.main(new String[0]));
			runner.start();
			runner.join();
			// The array has spare room for threads started between activeCount and enumerate; each
			// thread main left running is joined for up to 10 s before the output is read.
			Thread[] threads = new Thread[group.activeCount() + 4];
			for (int i = group.enumerate(threads) - 1; i >= 0; i--) threads[i].join(10000);
		} finally {
			System.setOut(console);
			fixed.stop();
		}
		// Exactly two lines are expected: the start line, and the list holding the one selected
		// text message, printed with its default toString.
		String[] lines = out.toString().split("\n");
		assertEquals(2, lines.length);
		assertTrue(lines[0].endsWith("api start "));
		assertTrue(lines[1].startsWith("[] com.dravefen.ILinkAPI.jms.ILTextMessage@"));
	}
}
