/*
 * Builds a text message with the string property username and checks it against a JMSSelector
 * pattern, printing success or not success. The message is only created, never sent.
 */
import com.dravefen.ILinkAPI.jms.ILConnectionFactory;
import com.dravefen.ILinkAPI.jms.JMSSelector;
import com.dravefen.ILinkAPI.jms.ParseException;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.Session;
import javax.jms.TextMessage;

public class ILinkMessageSelectorTest {
	public static void main(String[] args) {
		try{
			// Create the connection factory
			ConnectionFactory factory =
				new ILConnectionFactory("127.0.0.1", 9999);
			
			// Create the queue connection
			Connection connection = factory.createConnection();
			
			// The session is transacted, so JMS ignores the acknowledge mode.
			Session session = 
				connection.createSession(
					true, 
					Session.SESSION_TRANSACTED);
					
			TextMessage message = session.createTextMessage();
			message.setText("testMessage");
			message.setStringProperty("username", "testuser");
			// Read back through getObjectProperty, which returns the stored String.
			String username = (String)message.getObjectProperty("username");
			
			System.out.println("property: " + username);
			
			System.out.println("setting pattern");
			JMSSelector selector = new JMSSelector("", message);
			// A pattern that fails to parse throws ParseException, caught below.
			selector.setPattern("username = 'testuser'");
			System.out.println("set pattern");
			
			// Tests the pattern against this message.
			if (selector.match(message))
				System.out.println("success");
			else
				System.out.println("not success");
				
			// An exception above skips this close.
			connection.close();
		} catch(JMSException e) {
			System.out.println(e.toString());
		} catch(ParseException e) {
			System.out.println(e.toString());
		}
	}
}
