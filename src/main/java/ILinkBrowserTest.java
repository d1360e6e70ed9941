import com.dravefen.ILinkAPI.jms.ILConnectionFactory;

import java.util.Enumeration;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.Session;

/**
 * Browses queue q1 without removing anything and prints the body length of each of the first 300
 * messages.
 */
public class ILinkBrowserTest {
	public static void main(String[] args) {
		try {
			// The configuration for the message driver
			String QUEUE = "q1";

			// Create the connection factory
			System.out.println("Creating a QueueConnectionFactory");
			ConnectionFactory factory =
				new ILConnectionFactory(System.getProperty("ilink.host", "203.0.113.10"), Integer.getInteger("ilink.port", 10000));

			// Create the queue connection
			System.out.println("Creating a Connection");
			Connection connection = factory.createConnection();

			// JMS requires the client ID to be set right after the connection is created, before
			// any other call on it.
			connection.setClientID("testClient");

			System.out.println("Starting the Connection");

			// Create a transacted session
			System.out.println("Creating a non-transacted Session");

			// Passing true makes the session transacted, so JMS ignores the acknowledge mode.
			Session session =
				connection.createSession(
					true,
					Session.CLIENT_ACKNOWLEDGE);
			System.out.println("created session");

			connection.start();

			// Create a Queue
			Queue ioQueue = session.createQueue(QUEUE);
			QueueBrowser browser = session.createBrowser(ioQueue);

			Enumeration messages = browser.getEnumeration();

			// Reads at most 300 elements, and casts each one, so every browsed message must be a
			// BytesMessage.
			for (int i = 0; i < 300 && messages.hasMoreElements(); i++) {
				BytesMessage message = (BytesMessage) messages.nextElement();
				System.out.println(
					"message length: " + message.getBodyLength() + " " + i);
			}

			browser.close();

			session.close();

			connection.close();

		} catch (Exception e) {

			e.printStackTrace();
		}
	}
}
