/*
 * Opens a non-transacted, client-acknowledge session on a queue, sends putMessageCount text
 * messages, then browses the queue and prints each message's text. It then receives up to
 * getMessageCount messages without blocking, printing and acknowledging each. Host and port come
 * from the ilink.host and ilink.port system properties, with defaults. JMS errors print their
 * message, other exceptions a fixed line, and the end line prints either way.
 */
import com.dravefen.ILinkAPI.jms.ILConnectionFactory;

import java.util.Enumeration;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.Session;
import javax.jms.TextMessage;

public class ILinkJMSTest {
   public static void main(String[] args) {
      try {
         // The configuration for the message driver
         String QUEUE = "q1";
         // Both counts are 0, so no message is sent or received and only the browse runs.
         int putMessageCount = 0;
         int getMessageCount = 0;

         // Create the connection factory
         System.out.println("Creating a QueueConnectionFactory");
         ConnectionFactory factory = new ILConnectionFactory(System.getProperty("ilink.host", "10.10.11.49"), Integer.getInteger("ilink.port", 20000));

         // Create the queue connection
         System.out.println("Creating a Connection");
         Connection connection = factory.createConnection();

         connection.setClientID("testClient");

         System.out.println("Starting the Connection");

         // Create a non-transacted session
         System.out.println("Creating a non-transacted Session");

         // Not transacted: with CLIENT_ACKNOWLEDGE a consumed message counts as delivered only
         // after acknowledge() is called.
         Session session = connection.createSession(
               false, 
               Session.CLIENT_ACKNOWLEDGE);
         System.out.println("creatined session");

         connection.start();

         // Create a Queue
         Queue ioQueue = session.createQueue(QUEUE);

         // Create a QueueSender
         System.out.println("Creating a QueueSender");

         MessageProducer queueSender = session.createProducer(ioQueue);
         // Non-persistent messages need not survive a provider restart.
         queueSender.setDeliveryMode(DeliveryMode.NON_PERSISTENT);

         MessageConsumer queueReceiver = session.createConsumer(ioQueue);

         // --------------------------------------------------------
         // Put messages in the queue with MessageProducer
         // --------------------------------------------------------
         TextMessage outMessage = session.createTextMessage();
         outMessage.setText("test1");
         
         
         System.out.println("created the message.");
         
         for (int i = 0; i < putMessageCount; i++)
            queueSender.send(outMessage);

         System.out.println("put messages");
         
         
         // A browser reads queued messages without removing them, so later receives can still get
         // the same messages.
         QueueBrowser browser = session.createBrowser(ioQueue);
         Enumeration iterator = browser.getEnumeration();
         if (iterator.hasMoreElements() == true) {
         	System.out.println("there is message");
         }
         else {
         	System.out.println("there is no message");
         }
         while (iterator.hasMoreElements()) {
         
         	// The cast throws ClassCastException for a non-text message, which lands in the
         	// generic catch.
         	TextMessage message = (TextMessage)iterator.nextElement();
				String text = message.getText();
				System.out.println("received string: " + text);
         }
         
         for (int i = 0; i < getMessageCount; i++) {
            Message newMessage = queueReceiver.receiveNoWait();
            if (newMessage == null) {
               System.out.println("There is no message");
               // A null result still uses up one of the getMessageCount attempts.
               continue;
            }
         
            String text = ((TextMessage)newMessage).getText();
            System.out.println("received string: " + text);

            // In client-acknowledge mode this acknowledges every message this session has consumed
            // so far, not just this one.
            newMessage.acknowledge();
         }
         // close browser and queue connection
         browser.close();
         session.close();
         
         connection.close();

      }
      catch (JMSException e) {
         System.out.println("JMSException: " + e.getMessage());
      }
      catch (Exception e) {
         System.out.println("exception");
      }

      // Printed after success and after either catch.
      System.out.println("end of test application");
   }
}
