/*
 * Exercises browsing, asynchronous delivery and connection loss against a queue manager started
 * for each test with queue q1. Messages are BytesMessages whose body size identifies them and
 * whose color property feeds selectors. Browsing must leave messages in place, a listener must get
 * messages only while the connection is started, and closing the connection or losing the server
 * must surface as a JMSException.
 */
package com.dravefen.ILinkAPI.jms;

import static org.junit.Assert.*;

import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.jms.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.QueueManagerStub;

/** Browsers, listeners, stop/start and the exception listener against the stand-in. */
public class BrowserListenerTest {

	private QueueManagerStub stub;
	private Connection connection;
	private Session session;
	private Queue queue;

	@Before
	public void startStub() throws Exception {
		stub = new QueueManagerStub("QM1", 0, "q1");
		connection = new ILConnectionFactory("127.0.0.1", stub.start()).createConnection();
		session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		queue = session.createQueue("q1");
	}

	@After
	public void stopStub() throws Exception {
		connection.close();
		stub.stop();
	}

	/**
	 * Uses a new producer for each message; the body length is how the assertions tell messages
	 * apart.
	 */
	private void send(String color, int size) throws JMSException {
		BytesMessage message = session.createBytesMessage();
		message.writeBytes(new byte[size]);
		message.setStringProperty("color", color);
		session.createProducer(queue).send(message);
	}

	@Test
	public void browsingLeavesTheMessages() throws Exception {
		send("red", 10);
		send("blue", 20);
		send("red", 30);
		send("red", 40);
		Enumeration all = session.createBrowser(queue).getEnumeration();
		int count = 0;
		while (all.hasMoreElements()) {
			// Sizes 10, 20, 30 and 40 come back in send order.
			assertEquals(10 * ++count, ((BytesMessage) all.nextElement()).getBodyLength());
		}
		assertEquals(4, count);
		try {
			// Past the end the enumeration throws instead of returning null.
			all.nextElement();
			fail();
		} catch (java.util.NoSuchElementException expected) {
		}

		ILQueueBrowser red = (ILQueueBrowser) session.createBrowser(queue, "color = 'red'");
		ILQueueEnumeration reds = (ILQueueEnumeration) red.getEnumeration();
		assertEquals(10, ((BytesMessage) reds.nextElementDataless()).getBodyLength());
		// Skips the 30-byte red message, so the 40-byte one comes next; the blue message never
		// appears.
		assertEquals(3088, reds.skipElement(1));
		assertEquals(40, ((BytesMessage) reds.nextElement()).getBodyLength());
		assertFalse(reds.hasMoreElements());
		assertEquals(13, reds.skipElement(1));
		red.close();

		// Browsing removed nothing, so the consumer still gets all four in order; delivery needs
		// start() first.
		connection.start();
		MessageConsumer consumer = session.createConsumer(queue);
		for (int size = 10; size <= 40; size += 10) {
			assertEquals(size, ((BytesMessage) consumer.receiveNoWait()).getBodyLength());
		}
	}

	@Test(timeout = 30000)
	public void listenerGetsMessagesWhileStarted() throws Exception {
		List<Message> got = new CopyOnWriteArrayList<Message>();
		MessageConsumer consumer = session.createConsumer(queue);
		consumer.setMessageListener(message -> got.add(message));
		connection.start();
		send("red", 1);
		waitFor(got, 1);
		// While stopped, the second message waits; the 300 ms sleep shows it is not delivered, and
		// start() then hands it over.
		connection.stop();
		send("red", 2);
		Thread.sleep(300);
		assertEquals(1, got.size());
		connection.start();
		waitFor(got, 2);
		// Without a listener, the third message stays on the queue for receiveNoWait.
		consumer.setMessageListener(null);
		send("red", 3);
		Thread.sleep(300);
		assertEquals(2, got.size());
		assertEquals(3, ((BytesMessage) consumer.receiveNoWait()).getBodyLength());
		connection.close();
		assertFalse(((ILConnection) connection).isConnected());
		try {
			session.createProducer(queue).send(session.createMessage());
			fail();
		} catch (JMSException expected) {
		}
	}

	/**
	 * Polls up to 100 times 50 ms, about 5 seconds, and then asserts the exact count.
	 */
	private static void waitFor(List<Message> got, int size) throws InterruptedException {
		for (int i = 0; i < 100 && got.size() < size; i++) Thread.sleep(50);
		assertEquals(size, got.size());
	}

	@Test
	public void exceptionListenerHearsTheServerGo() throws Exception {
		List<JMSException> heard = new CopyOnWriteArrayList<JMSException>();
		connection.setExceptionListener(e -> heard.add(e));
		stub.stop();
		// Waits up to about 7.5 seconds for the listener to hear that the server is gone.
		for (int i = 0; i < 150 && heard.isEmpty(); i++) Thread.sleep(50);
		assertFalse(heard.isEmpty());
	}
}
