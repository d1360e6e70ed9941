/*
 * Runs as a thread that either drains a queue or puts messages on it, chosen by the flag passed to
 * the constructor. Both paths read the host and port from the ilink.host and ilink.port system
 * properties, falling back to built-in defaults. Both open a transacted session on the same queue
 * and commit after each message. main builds the threads with alternating flags, starts them 1500
 * ms apart and loops until none is alive. Any exception in run ends that thread's work and prints
 * a stack trace.
 */
import com.dravefen.ILinkAPI.jms.ILConnectionFactory;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.DeliveryMode;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;

public class ILinkHPTest extends Thread {
	/**
	 * Set once by the constructor and only read in run; true selects the producer path and false
	 * the consumer path.
	 */
	private boolean put = true;

	public ILinkHPTest(boolean isPut) {
		put = isPut;
	}

	public void run() {
		try {
			// The configuration for the message driver
			String QUEUE = "q1";

			// Create the connection factory
			System.out.println("Creating a QueueConnectionFactory");
			ConnectionFactory factory =
				new ILConnectionFactory(System.getProperty("ilink.host", "203.0.113.11"), Integer.getInteger("ilink.port", 11000));

			// Consumer path: the return at the end of this block means the producer code below
			// runs only when put is true.
			if (put == false) {
				// Create the queue connection
				System.out.println("Creating a Connection");
				Connection connection = factory.createConnection();

				connection.setClientID("testClient");

				System.out.println("Starting the Connection");

				// Create a transacted session
				System.out.println("Creating a transacted Session");

				Session session =
					connection.createSession(
						true,
						Session.CLIENT_ACKNOWLEDGE);
				System.out.println("creatined session");

				connection.start();

				// Create a Queue
				Queue ioQueue = session.createQueue(QUEUE);

				System.out.println("Creating a QueueSender");

				// --------------------------------------------------------
				// Get messages with MessageConsumer
				// --------------------------------------------------------
				MessageConsumer consumer =
					session.createConsumer(ioQueue, "");

				Message message;

				// Repeats receive-then-commit until the queue has nothing ready.
				while (true) {
					try {
						System.out.println("*** getting");
						// receiveNoWait does not block, so a null result means no message was
						// available at that moment and ends the loop.
						message = consumer.receiveNoWait();
						if (message == null) {
							System.out.println("*** no message");
							break;
						} else {
							System.out.println(
								"*** got message: "
									+ message.getJMSMessageID());
						}

					} catch (Exception e) {
						System.out.println("*** receive error");
						// Rethrown to the outer catch in run, which prints the stack trace and
						// skips the close calls below.
						throw e;
					}

					try {
						// In a transacted session a received message stays on the queue until
						// commit, so each message is committed as soon as it is read.
						session.commit();
					} catch (Exception e) {
						System.out.println("*** commit error");
						throw e;
					}
				}

				connection.close();
				return;
			}

			int putMessageCount = 1;

			int msgLength = 1000;
			// Create the queue connection
			System.out.println("Creating a Connection");
			Connection connection = factory.createConnection();

			connection.setClientID("testClient");

			System.out.println("Starting the Connection");

			// Create a transacted session
			System.out.println("Creating a transacted Session");

			Session session =
				connection.createSession(
					true,
					Session.CLIENT_ACKNOWLEDGE);
			System.out.println("creatined session");

			connection.start();

			// Create a Queue
			Queue ioQueue = session.createQueue(QUEUE);

			// Create a QueueSender
			System.out.println("Creating a QueueSender");

			MessageProducer queueSender = session.createProducer(ioQueue);
			// A time to live of 0 means the messages never expire.
			queueSender.setTimeToLive(0);
			queueSender.setDeliveryMode(DeliveryMode.PERSISTENT);

			// --------------------------------------------------------
			// Put messages in the queue with MessageProducer
			// --------------------------------------------------------
			session.createConsumer(ioQueue);

			// Message body of msgLength bytes, each set to 32; with msgLength 1000 the
			// BytesMessage body is 1000 bytes.
			byte[] byteArray = new byte[msgLength];
			for (int i = 0; i < byteArray.length; i++) {
				byteArray[i] = 32;
			}

			BytesMessage outMessage = session.createBytesMessage();
			outMessage.writeBytes(byteArray);
			System.out.println("created the message.");

			
			// Each send is committed at once; with putMessageCount 1 this is one send and one
			// commit.
			for (int i = 0; i < putMessageCount; i++) {
				queueSender.send(outMessage);
				session.commit();
			}
			// Ends the transaction; after the loop's own commit no sends are pending.
			session.commit();

			System.out.println("put messages");
			

			// close sender and queue connection
			System.out.println("*** closing queue sender");
			queueSender.close();
			System.out.println("*** closing session");
			session.close();
			System.out.println("*** closing connection");
			connection.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {
		try {
			int numThread = 1;
			ILinkHPTest[] tester = new ILinkHPTest[numThread];

			int i = 0;
			// put flips after each thread is built, so thread 0 consumes, thread 1 produces, and
			// so on; with numThread 1 only a consumer runs.
			boolean put = false;
			for (i = 0; i < numThread; i++) {
				tester[i] = new ILinkHPTest(put);
				if (put == true) {
					put = false;
				} else {
					put = true;
				}

			}
			for (i = 0; i < numThread; i++) {
				tester[i].start();
				// Starts each thread 1500 ms after the previous one.
				Thread.sleep(1500);
			}

			// Wait until every tester thread has finished
			boolean exit = false;
			// Spins until a pass finds every thread dead: the inner loop breaks at the first live
			// thread, and exit is set only when it reaches the last index without finding one.
			while (exit == false) {

				for (i = 0; i < numThread; i++) {
					if (tester[i].isAlive()) {
						break;
					} else if (i == numThread - 1) {
						exit = true;
						break;
					}
				}
			}

			System.out.println("exiting");
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}
}
