/*
 * Runs the library's JMS sessions, producers and consumers end to end against a QueueManagerStub
 * that serves the queues q1 and q2. Before each test a new stub is started and one connection is
 * made to the port that start() returns. After each test the connection is closed before the stub
 * is stopped. Refusals are checked through refused(), which gives the JMSException error code as a
 * string, or null when the call succeeds, so a single assertEquals checks both that a call failed
 * and which code it failed with. The tests cover session modes, queue lookup, every message type,
 * receive timing, selectors, transactions and acknowledge modes.
 */
package com.dravefen.ILinkAPI.jms;

import static org.junit.Assert.*;

import java.util.Properties;

import javax.jms.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.QueueManagerStub;

/** Sessions, producers and consumers through the library against the stand-in queue manager. */
public class SessionTest {

	/**
	 * These three fields are rebuilt for every test; port is whatever start() reported, and both
	 * the shared connection and the cached-queue connection dial it.
	 */
	private QueueManagerStub stub;
	private int port;
	private Connection connection;

	@Before
	public void startStub() throws Exception {
		// Port 0 lets start() choose the port and return it; q1 and q2 are the only queue names
		// these tests expect to resolve.
		stub = new QueueManagerStub("QM1", 0, "q1", "q2");
		port = stub.start();
		connection = new ILConnectionFactory("127.0.0.1", port).createConnection();
	}

	@After
	public void stopStub() throws Exception {
		connection.close();
		stub.stop();
	}


	/**
	 * Same shape as Runnable except that run may throw JMSException, so a lambda that calls a JMS
	 * method can be passed straight to refused().
	 */
	interface JmsCall {
		void run() throws JMSException;
	}

	/**
	 * Returns null on success, so assertEquals("143", refused(...)) also fails, with a null
	 * actual, when the library accepts a call it should refuse.
	 */
	private static String refused(JmsCall call) {
		try {
			call.run();
			return null;
		} catch (JMSException e) {
			return e.getErrorCode();
		}
	}

	@Test
	public void sessionsInEachModeAndQueueLookup() throws Exception {
		// This is set before any session exists, because JMS allows a client ID only before the
		// connection is otherwise used.
		connection.setClientID("client-1");
		// The cast checks that the connection the factory returns is also a QueueConnection, which
		// the queue-session calls below need.
		QueueConnection queueConnection = (QueueConnection) connection;
		// The first session is transacted with a mode of 0; a transacted session disregards the
		// mode it is given and reports SESSION_TRANSACTED, which is checked next.
		Session[] sessions = { connection.createSession(true, 0), connection.createSession(false, Session.AUTO_ACKNOWLEDGE),
				queueConnection.createQueueSession(false, Session.CLIENT_ACKNOWLEDGE), queueConnection.createQueueSession(false, Session.DUPS_OK_ACKNOWLEDGE) };
		assertEquals(Session.SESSION_TRANSACTED, sessions[0].getAcknowledgeMode());
		assertEquals(Session.DUPS_OK_ACKNOWLEDGE, sessions[3].getAcknowledgeMode());
		assertEquals("q1", sessions[1].createQueue("q1").getQueueName());
		// An unknown queue name is refused as soon as createQueue is called, not later at send
		// time.
		assertEquals("143", refused(() -> sessions[1].createQueue("nope")));
		// 7 is not one of the JMS acknowledge constants (AUTO 1, CLIENT 2, DUPS_OK 3), so both the
		// generic session factory and the queue session factory refuse it with the same code.
		assertEquals("152", refused(() -> connection.createSession(false, 7)));
		assertEquals("152", refused(() -> queueConnection.createQueueSession(false, 7)));

		Properties cached = new Properties();
		// With the cache property set, the session reports QUEUE_LIST_CACHED; queue lookups must
		// then give the same results as the uncached session above, both for a known name and for
		// an unknown one.
		cached.setProperty(ILConnectionFactory.PROP_CREATE_QUEUE_CACHE, "true");
		Connection cachedConnection = new ILConnectionFactory("127.0.0.1", port, cached).createConnection();
		Session cachedSession = cachedConnection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		assertTrue(((ILSession) cachedSession).QUEUE_LIST_CACHED);
		assertEquals("q2", cachedSession.createQueue("q2").getQueueName());
		assertEquals("143", refused(() -> cachedSession.createQueue("nope")));
		// Closed here because stopStub only closes the shared connection.
		cachedConnection.close();
	}

	@Test
	public void eachMessageTypeArrivesIntact() throws Exception {
		Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		Queue queue = session.createQueue("q1");
		MessageProducer producer = session.createProducer(queue);
		// These producer settings apply to every send below; the receive loop checks each of them
		// on every message.
		producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
		producer.setPriority(7);
		producer.setTimeToLive(60000);

		BytesMessage bytes = session.createBytesMessage();
		bytes.writeBytes(new byte[] { 1, 2, 3 });
		MapMessage map = session.createMapMessage();
		map.setString("key", "value");
		StreamMessage stream = session.createStreamMessage();
		stream.writeInt(42);
		stream.writeString("s");
		// The array order matters because received[i] is compared with sent[i], which relies on
		// the queue delivering messages in the order they were sent.
		Message[] sent = { session.createMessage(), session.createTextMessage("text"), bytes, map, stream,
				session.createObjectMessage(new java.util.Date(5)) };
		for (Message message : sent) {
			// The class name is stored as a property so that the receiver can match the type both
			// through getClass and through the property.
			message.setStringProperty("kind", message.getClass().getSimpleName());
			message.setIntProperty("number", 9);
			producer.send(message);
		}
		// A seventh message is sent with its ID and timestamp turned off; it arrives after the six
		// others and is read by the receiveNoWait after the loop.
		producer.setDisableMessageID(true);
		producer.setDisableMessageTimestamp(true);
		producer.send(session.createTextMessage("plain"));

		// Sending works while the connection is stopped, but receiving needs start();
		// receiveWaitsSelectsAndExpires shows that a receive before start is refused with code
		// 160.
		connection.start();
		MessageConsumer consumer = session.createConsumer(queue);
		Message[] received = new Message[sent.length];
		for (int i = 0; i < sent.length; i++) {
			received[i] = consumer.receive(1000);
			assertEquals(sent[i].getClass(), received[i].getClass());
			assertEquals(sent[i].getClass().getSimpleName(), received[i].getStringProperty("kind"));
			assertEquals(9, received[i].getIntProperty("number"));
			assertEquals(DeliveryMode.NON_PERSISTENT, received[i].getJMSDeliveryMode());
			assertEquals(7, received[i].getJMSPriority());
			// The expiration comes back as the 60000 time to live itself, not as the send time
			// plus 60000.
			assertEquals(60000, received[i].getJMSExpiration());
			// send() writes the generated ID back into the caller's message object, so the ID on
			// the sent message equals the ID that arrives.
			assertEquals(sent[i].getJMSMessageID(), received[i].getJMSMessageID());
			assertTrue(received[i].getJMSMessageID().length() > 11);
			assertTrue(received[i].getJMSTimestamp() > 0);
		}
		assertEquals("text", ((TextMessage) received[1]).getText());
		byte[] body = new byte[3];
		// readBytes returns the number of bytes it read, which is 3 here, and fills the whole
		// buffer.
		assertEquals(3, ((BytesMessage) received[2]).readBytes(body));
		assertArrayEquals(new byte[] { 1, 2, 3 }, body);
		assertEquals("value", ((MapMessage) received[3]).getString("key"));
		assertEquals(42, ((StreamMessage) received[4]).readInt());
		assertEquals("s", ((StreamMessage) received[4]).readString());
		assertEquals(new java.util.Date(5), ((ObjectMessage) received[5]).getObject());
		Message plain = consumer.receiveNoWait();
		// With IDs turned off, the ID reads as an empty string rather than null, and the timestamp
		// reads as 0.
		assertEquals("", plain.getJMSMessageID());
		assertEquals(0, plain.getJMSTimestamp());
	}

	@Test
	public void writtenBodiesReadBackAndTheLastObjectArrives() throws Exception {
		Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		BytesMessage bytes = session.createBytesMessage();
		bytes.writeInt(7);
		// reset() switches the written body to read mode at its start; without it, JMS would
		// reject the read.
		bytes.reset();
		assertEquals(7, bytes.readInt());
		try {
			// The single int written earlier has been used up, so a second read reaches the end of
			// the body.
			bytes.readInt();
			fail();
		} catch (MessageEOFException expected) {
		}
		StreamMessage stream = session.createStreamMessage();
		stream.writeString("s");
		stream.reset();
		assertEquals("s", stream.readString());

		connection.start();
		Queue queue = session.createQueue("q1");
		ObjectMessage object = session.createObjectMessage("first");
		// setObject replaces "first", so only the last object set is sent.
		object.setObject("second");
		session.createProducer(queue).send(object);
		ObjectMessage received = (ObjectMessage) session.createConsumer(queue).receive(1000);
		assertEquals("second", received.getObject());
		// Reading twice returns the same value, so getObject does not use the body up.
		assertEquals("second", received.getObject());
	}

	@Test
	public void receiveWaitsSelectsAndExpires() throws Exception {
		Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		Queue queue = session.createQueue("q1");
		MessageConsumer consumer = session.createConsumer(queue);
		// Before start(), even receiveNoWait is refused with code 160 instead of returning null.
		assertEquals("160", refused(() -> consumer.receiveNoWait()));
		connection.start();
		assertNull(consumer.receiveNoWait());
		long start = System.currentTimeMillis();
		// On an empty queue, receive(300) waits the whole timeout before it returns null, which
		// the elapsed-time check confirms.
		assertNull(consumer.receive(300));
		assertTrue(System.currentTimeMillis() - start >= 300);

		MessageProducer producer = session.createProducer(queue);
		// A 1 ms time to live together with the sleep(5) below makes the "expires" message stale
		// before any consumer looks, so it is never returned; a time to live of 0 means the later
		// messages do not expire.
		producer.setTimeToLive(1);
		producer.send(session.createTextMessage("expires"));
		producer.setTimeToLive(0);
		TextMessage red = session.createTextMessage("red");
		red.setStringProperty("color", "red");
		TextMessage blue = session.createTextMessage("blue");
		blue.setStringProperty("color", "blue");
		producer.send(red);
		producer.send(blue);
		Thread.sleep(5);
		// The selector skips red; a second consumer with the same selector then finds nothing,
		// which shows that blue was taken off the queue and not just read.
		assertEquals("blue", ((TextMessage) session.createConsumer(queue, "color = 'blue'").receive(100)).getText());
		assertNull(session.createConsumer(queue, "color = 'blue'").receiveNoWait());

		Session other = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		// The sender runs on another thread after 200 ms, so the second receive() with no timeout
		// has to block until "late" arrives.
		new Thread(() -> {
			try {
				Thread.sleep(200);
				other.createProducer(queue).send(other.createTextMessage("late"));
			} catch (Exception e) {
			}
		}).start();
		// Red is still waiting, because blue was taken by the selector and "expires" has expired.
		assertEquals("red", ((TextMessage) consumer.receive()).getText());
		assertEquals("late", ((TextMessage) consumer.receive()).getText());
		consumer.close();
		// After close(), receive is refused with code 161 instead of blocking.
		assertEquals("161", refused(() -> consumer.receive()));

		Queue cities = session.createQueue("q2");
		MessageProducer cityProducer = session.createProducer(cities);
		// The non-ASCII property values check that selector string comparison matches them
		// exactly; Bern does not match and stays on q2.
		for (String city : new String[] { "Z\u00fcrich", "Bern", "K\u00f6ln" }) {
			TextMessage message = session.createTextMessage(city);
			message.setStringProperty("color", city);
			cityProducer.send(message);
		}
		MessageConsumer cityConsumer = session.createConsumer(cities, "color = 'Z\u00fcrich' OR color = 'K\u00f6ln'");
		assertEquals("Z\u00fcrich", ((TextMessage) cityConsumer.receive(100)).getText());
		assertEquals("K\u00f6ln", ((TextMessage) cityConsumer.receive()).getText());
		// Only Bern is left on q2, and it does not match the selector.
		assertNull(cityConsumer.receiveNoWait());
	}

	@Test
	public void transactedSessionCommitsAndRollsBack() throws Exception {
		connection.start();
		Session session = connection.createSession(true, 0);
		Queue queue = session.createQueue("q1");
		MessageProducer producer = session.createProducer(queue);
		MessageConsumer consumer = session.createConsumer(queue);
		// A send inside a transaction that is rolled back never reaches the queue.
		producer.send(session.createTextMessage("dropped"));
		session.rollback();
		producer.send(session.createTextMessage("kept"));
		// The consumer is in the same session, yet "kept" stays invisible until commit.
		assertNull(consumer.receiveNoWait());
		session.commit();
		Message message = consumer.receiveNoWait();
		assertFalse(message.getJMSRedelivered());
		// Rolling back this receive puts "kept" back on the queue, and its next delivery is
		// flagged as redelivered.
		session.rollback();
		message = consumer.receiveNoWait();
		assertEquals("kept", ((TextMessage) message).getText());
		assertTrue(message.getJMSRedelivered());
		session.commit();
		// The second receive was committed, so the message is gone for good.
		assertNull(consumer.receiveNoWait());
		// recover is for sessions that are not transacted; in a transacted session it is refused
		// with 147.
		assertEquals("147", refused(() -> session.recover()));
	}

	@Test
	public void acknowledgeModes() throws Exception {
		connection.start();
		Session auto = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		Queue queue = auto.createQueue("q1");
		MessageProducer producer = auto.createProducer(queue);
		// Three messages are queued in order: a, b, c.
		for (String text : new String[] { "a", "b", "c" }) producer.send(auto.createTextMessage(text));
		// A session that is not transacted refuses commit and rollback with 147, the same code
		// that recover gets in a transacted session.
		assertEquals("147", refused(() -> auto.commit()));
		assertEquals("147", refused(() -> auto.rollback()));

		Session client = connection.createSession(false, Session.CLIENT_ACKNOWLEDGE);
		MessageConsumer clientConsumer = client.createConsumer(queue);
		assertEquals("a", ((TextMessage) clientConsumer.receiveNoWait()).getText());
		// "a" was not acknowledged, so recover in CLIENT_ACKNOWLEDGE mode redelivers it with the
		// redelivered flag set.
		client.recover();
		Message again = clientConsumer.receiveNoWait();
		assertTrue(again.getJMSRedelivered());
		again.acknowledge();
		// After acknowledge, this recover has nothing to return, so "a" is consumed.
		client.recover();

		auto.createConsumer(queue).receiveNoWait();
		// The auto session consumes "b" on receipt, so recover does not bring it back and the next
		// message is "c".
		auto.recover();
		Session dupsOk = connection.createSession(false, Session.DUPS_OK_ACKNOWLEDGE);
		assertEquals("c", ((TextMessage) dupsOk.createConsumer(queue).receiveNoWait()).getText());
		dupsOk.recover();
		// The queue is empty, so recover in DUPS_OK mode did not return "c" either.
		assertNull(auto.createConsumer(queue).receiveNoWait());
	}
}
