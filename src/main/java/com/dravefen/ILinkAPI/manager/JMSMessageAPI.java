/*
 * Wraps a JMS queue reached through ILConnectionFactory at a stored host, port and queue name, and
 * offers put, batch put, browse and delete operations on it. Each queue operation opens its own
 * connection, sets the shared client ID, creates a transacted session, does its work and then
 * closes its producer, browser or consumer, its session and its connection in nested finally
 * blocks, so no JMS object outlives a call. JMS failures are printed and rethrown as
 * ILinkException. The browse overloads that take a range hand the browser's enumeration to
 * getListInCnt, which keeps one slice of it.
 */
package com.dravefen.ILinkAPI.manager;

import com.dravefen.ILinkAPI.jms.ILConnectionFactory;
import com.dravefen.ILinkAPI.jms.ILDestination;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.Session;

public class JMSMessageAPI {
    private String ip = null;
    private int port = 9999;
    private String qName = null;
    /**
     * Set on every connection this class opens; JMS lets a provider refuse a client ID that
     * another open connection already holds.
     */
    private String CLIENT_ID = "ILINK_WORKBENCH";

    /**
     * No connection is made here; the three values are only stored and read again by each
     * operation.
     */
    public JMSMessageAPI(String ip, int port, String qName) {
        this.ip = ip;
        this.port = port;
        this.qName = qName;
    }

    /**
     * Sends one BytesMessage messageCount times and returns a list that holds that same message
     * object once per send, so a count of 0 sends nothing and returns an empty list. Header values
     * must be Strings with the right text: a non-numeric JMSPriority, for example, throws
     * NumberFormatException, which the generic catch turns into ILinkException.
     */
    public ArrayList executePut( 
        String strMessage
        , HashMap propertyMap
        , HashMap headerMap
        , int messageCount)
        throws ILinkException {
    
        Session session = null;
        Connection connection = null;
        MessageProducer queueSender = null;
        ArrayList messageList = new ArrayList();
        BytesMessage outMessage = null;

        try {
            ConnectionFactory factory = new ILConnectionFactory(ip, port);
            connection = factory.createConnection();
            // The client ID is set before the session is made and before start, because JMS
            // accepts it only as the first action on a new connection.
            connection.setClientID(CLIENT_ID);
            // Because the session is transacted, the acknowledge mode argument is ignored and
            // sends take effect only when the session commits.
            session = connection.createSession(true, Session.CLIENT_ACKNOWLEDGE);

            connection.start();

            Queue ioQueue = session.createQueue(qName);

            queueSender = session.createProducer(ioQueue);

            // Delivery mode, priority and time to live go on the producer, not the message,
            // because send overwrites those message headers with the producer's values.
            if(headerMap.containsKey("JMSDeliveryMode")){
                queueSender.setDeliveryMode(Integer.parseInt((String)headerMap.get("JMSDeliveryMode")));
            }
            if(headerMap.containsKey("JMSPriority")){
                queueSender.setPriority(Integer.parseInt((String)headerMap.get("JMSPriority")));
            }
            if(headerMap.containsKey("JMSExpiration")){
                queueSender.setTimeToLive(Long.parseLong((String)headerMap.get("JMSExpiration")));
            }

            outMessage = session.createBytesMessage();

            // Every property is set as a String through toString, so a numeric value 5 arrives as
            // the string property "5".
            Iterator iter = propertyMap.keySet().iterator();
            String property = null;

            while(iter.hasNext()){
                property = (String)iter.next();
                outMessage.setStringProperty(property, propertyMap.get(property).toString());
            }
        
            // getBytes uses the JVM's default charset, so the bytes sent depend on that setting.
            outMessage.writeBytes(strMessage.getBytes());

            // Boolean.valueOf gives true only for "true" in any letter case; any other text gives
            // false.
            if(headerMap.containsKey("JMSRedelivered")){
                outMessage.setJMSRedelivered(Boolean.valueOf((String)headerMap.get("JMSRedelivered")).booleanValue());
            }

            if(headerMap.containsKey("JMSCorrelationID")){
                outMessage.setJMSCorrelationID(headerMap.get("JMSCorrelationID").toString());
            }

            if(headerMap.containsKey("JMSType")){
                outMessage.setJMSType(headerMap.get("JMSType").toString());
            }

            if(headerMap.containsKey("JMSReplyTo")){
                outMessage.setJMSReplyTo(new  ILDestination(headerMap.get("JMSReplyTo").toString()));
            }

            // Each send is committed on its own, so copies already sent stay delivered when a
            // later send fails.
            for (int i = 0; i < messageCount; i++) {
                queueSender.send(outMessage);
                session.commit();
                messageList.add(outMessage);
            }

        } catch (JMSException e) {
            System.out.println("JMSException: " + e.getMessage());
            throw new ILinkException("put test error", e);
        } catch (Exception e) {
            System.out.println("exception");
            throw new ILinkException("put test error");
        } finally {
            try {
                if(queueSender != null){
                    queueSender.close();
                }
                if(session != null){
                    session.commit();
                    session.close();
                }
            } catch (JMSException e1) {
                e1.printStackTrace();
            } finally {
                // Runs even when the commit throws, and closes the session as well.
                close(connection);
            }
        }
        return messageList;
    }
    /**
     * Sends one message per entry of dataMap, built by MessageFactory from the key message and its
     * value. The map is emptied as the loop runs, so after a failure it still holds the entries
     * that were not sent.
     */
    public void executePutMessages( TreeMap dataMap)
        throws ILinkException {

    
        Session session = null;
        Connection connection = null;
        MessageProducer queueSender = null;

        try {
            ConnectionFactory factory = new ILConnectionFactory(ip, port);
            connection = factory.createConnection();
            connection.setClientID(CLIENT_ID);
            session = connection.createSession(true, Session.CLIENT_ACKNOWLEDGE);

            connection.start();

            Queue ioQueue = session.createQueue(qName);

            queueSender = session.createProducer(ioQueue);
            // These tell the provider that it need not generate message IDs or timestamps for
            // these sends.
            queueSender.setDisableMessageID(true);
            queueSender.setDisableMessageTimestamp(true);

            MessageFactory messageFactory = new MessageFactory(session,queueSender);
            Message message = null;
            // sends the messages in key order, removing each entry once sent
            while(!dataMap.isEmpty()){
                message = (Message) dataMap.firstKey();
                // Before each send, the key message's delivery mode and priority, and its
                // JMSExpiration value as time to live, are copied to the producer, because send
                // takes these headers from the producer.
                queueSender.setDeliveryMode(message.getJMSDeliveryMode());
                queueSender.setPriority(message.getJMSPriority());
                queueSender.setTimeToLive(message.getJMSExpiration());            
                queueSender.send(messageFactory.createMessage(message, dataMap.get(message)));    
                dataMap.remove(message);            
            }
            session.commit();

        } catch (JMSException e) {
            System.out.println("JMSException: " + e.getMessage());
            throw new ILinkException("put test error", e);
        } catch (Exception e) {
            System.out.println("exception");
            throw new ILinkException("put test error", e);
        } finally {
            try {
                if(queueSender != null){
                    queueSender.close();
                }
                if(session != null){
                    // Nothing is committed inside the loop. This commit also runs after an
                    // exception, so the messages sent before the failure are delivered.
                    session.commit();
                    session.close();
                }
            } catch (JMSException e1) {
                e1.printStackTrace();
            } finally {
                // Runs even when the commit throws, and closes the session as well.
                close(connection);
            }
        }
    }
    
    /**
     * Returns the messages at positions start to end - 1 among those that match msgSelector, and
     * leaves them on the queue. Unlike the other overloads, this one is synchronized on the
     * instance.
     */
    public synchronized LinkedList executeBrowse(
        int start
        ,int end
        , String msgSelector)
        throws ILinkException{
        
        // A selector of only spaces is treated as no selector: the range overload opens its own
        // connection and browses the whole queue.
        if(msgSelector.trim().length() == 0){
            return executeBrowse(start, end);
        }
    
        LinkedList messageList = new LinkedList();
    
        Session session = null;
        Connection connection = null;
        QueueBrowser browser =  null;
        try {
            ConnectionFactory factory = new ILConnectionFactory(ip, port);
            connection = factory.createConnection();
            connection.setClientID(CLIENT_ID);
            session = connection.createSession(true, Session.CLIENT_ACKNOWLEDGE);

            connection.start();

            Queue ioQueue = session.createQueue(qName);
            System.out.println("[" + getClass().getName() + "] " + "msgSelector : " + msgSelector);            
            // A QueueBrowser only reads the queue, so every message stays on it whatever is
            // returned.
            browser = session.createBrowser(ioQueue, msgSelector);
            Enumeration enumeration = null;                
            enumeration = browser.getEnumeration();
            messageList = getListInCnt(start, end, enumeration);
        } catch (JMSException e) {
            System.out.println("JMSException: " + e.getMessage());
            throw new ILinkException("message browse error", e);
        } catch (Exception e) {
            System.out.println("exception");
            throw new ILinkException("message browse error");
        } finally {
            try {
                if(browser != null){
                    browser.close();
                }
                if(session != null){
                    session.close();
                }
            } catch (JMSException e1) {
                e1.printStackTrace();
            } finally {
                // Runs even when a close above throws, and closes the session as well.
                close(connection);
            }
        }
    
        return messageList;
    }
    /**
     * Walks the enumeration and keeps the elements whose zero-based position is at least start and
     * below end. With start 2 and end 5 it keeps positions 2, 3 and 4, and it reads position 5
     * before it stops at cnt 5. If end is 0 or less, or not above start, the list is empty. A
     * shorter enumeration just yields fewer messages.
     */
    public LinkedList getListInCnt(int start, int end, Enumeration enumeration){
        LinkedList messageList = new LinkedList();
        Message message = null;
        int cnt = 0;
        while (enumeration.hasMoreElements()) {
            message = (Message) enumeration.nextElement();
            // end - 1 < cnt is the same test as cnt >= end.
            if(end - 1 < cnt){
                break;
            }
            if(cnt >= start){
                messageList.add(message);
            }
            cnt++;
        }
        return messageList;        
    }
    /**
     * Returns every message that matches msgSelector, in the browser's order, without removing
     * any. The selector goes to createBrowser unchanged, and JMS treats an empty string as no
     * selector.
     */
    public LinkedList executeBrowse(String msgSelector)
        throws ILinkException {

        LinkedList messageList = new LinkedList();

        Session session = null;
        Connection connection = null;
        QueueBrowser browser =  null;

        try {
            ConnectionFactory factory = new ILConnectionFactory(ip, port);
            connection = factory.createConnection();
            connection.setClientID(CLIENT_ID);
            session = connection.createSession(true, Session.CLIENT_ACKNOWLEDGE);

            connection.start();

            Queue ioQueue = session.createQueue(qName);
            browser = session.createBrowser(ioQueue, msgSelector);
            Enumeration enumeration = browser.getEnumeration();
            Message message = null;
            while (enumeration.hasMoreElements()) {
                message = (Message) enumeration.nextElement();
                messageList.add(message);
            }
        } catch (JMSException e) {
            System.out.println("JMSException: " + e.getMessage());
            throw new ILinkException("message browse error", e);
        } catch (Exception e) {
            System.out.println("exception");
            throw new ILinkException("message browse error");
        } finally {
            try {
                if(browser != null){
                    browser.close();
                }
                if(session != null){
                    session.close();
                }
            } catch (JMSException e1) {
                e1.printStackTrace();
            } finally {
                // Runs even when a close above throws, and closes the session as well.
                close(connection);
            }
        }

        return messageList;
    }
    /**
     * Returns the messages at positions start to end - 1 of the whole queue, as getListInCnt picks
     * them, with no selector.
     */
    public LinkedList executeBrowse(int start, int end)
        throws ILinkException {

        LinkedList messageList = new LinkedList();

        Session session = null;
        Connection connection = null;
        QueueBrowser browser =  null;

        try {
            ConnectionFactory factory = new ILConnectionFactory(ip, port);
            connection = factory.createConnection();
            connection.setClientID(CLIENT_ID);
            session = connection.createSession(true, Session.CLIENT_ACKNOWLEDGE);

            connection.start();

            Queue ioQueue = session.createQueue(qName);
            browser = session.createBrowser(ioQueue);
            Enumeration enumeration = null;                
            enumeration = browser.getEnumeration();
            messageList = getListInCnt(start, end, enumeration);
        } catch (JMSException e) {
            System.out.println("JMSException: " + e.getMessage());
            throw new ILinkException("message browse error", e);
        } catch (Exception e) {
            System.out.println("exception");
            throw new ILinkException("message browse error");
        } finally {
            try {
                if(browser != null){
                    browser.close();
                }
                if(session != null){
                    session.close();
                }
            } catch (JMSException e1) {
                e1.printStackTrace();
            } finally {
                // Runs even when a close above throws, and closes the session as well.
                close(connection);
            }
        }

        return messageList;
    }
    /**
     * Removes the listed messages by receiving each one through a consumer that selects on its
     * JMSMessageID, and commits all the receives together. An ID that matches nothing is passed
     * over, because receiveNoWait then returns null. An empty array commits with nothing received.
     */
    public void deleteMessage(String[] messages)
        throws ILinkException{

        Session session = null;
        Connection connection = null;
        MessageConsumer queueConsumer = null;

        try {
            ConnectionFactory factory = new ILConnectionFactory(ip, port);
            connection = factory.createConnection();
            connection.setClientID(CLIENT_ID);
            session = connection.createSession(true, Session.CLIENT_ACKNOWLEDGE);

            connection.start();

            Queue ioQueue = session.createQueue(qName);
            String strSelector = null;
            for(int i = 0; i < messages.length; i++){
                // The previous ID's consumer is closed before the next one is made, so only one
                // consumer is open at a time; the finally block closes the last one.
                if(queueConsumer != null){
                    queueConsumer.close();
                }
                strSelector = "JMSMessageID='"+messages[i]+"'";
                queueConsumer = session.createConsumer(ioQueue, strSelector);
                // receiveNoWait returns null at once when no matching message is available to the
                // consumer, so such a message is left on the queue.
                queueConsumer.receiveNoWait();
            }
            // One commit covers every receive, so the removals take effect together.
            session.commit();
        } catch (JMSException e) {
            throw new ILinkException("can't consume messages", e);
        } finally {
            try {
                if(queueConsumer != null){
                    queueConsumer.close();
                }
                // The receives were committed above on success. After a failure they are
                // rolled back, so no message is deleted while the caller gets an exception.
                if(session != null){
                    session.rollback();
                    session.close();
                }
            } catch (JMSException e1) {
                e1.printStackTrace();
            } finally {
                // Runs even when the rollback throws, and closes the session as well.
                close(connection);
            }
        }
    }
    /**
     * Closes the connection, if one was made, and with it its session. A failure is only printed.
     */
    private static void close(Connection connection){
        try {
            if(connection != null){
                connection.close();
            }
        } catch (JMSException e1) {
            e1.printStackTrace();
        }
    }
    /**
     * Starts one thread that browses TEST.LQ on the local host at port 10005 with a selector on a
     * single message ID, and prints each message it finds.
     */
    public static void main(String[] args){
        Thread thread = new Thread(new Runnable(){
            public void run(){
                // Inside the anonymous Runnable, getClass names that anonymous class, not
                // JMSMessageAPI.
                System.out.println("[" + getClass().getName() + "] " + "api start ");                
                JMSMessageAPI api = new JMSMessageAPI("127.0.0.1", 10005, "TEST.LQ");
                try {
                    LinkedList list = api.executeBrowse("JMSMessageID='sia/Seoulaaaaaaa200504061720209210200010751440'");
                    for(int i = 0; i < list.size(); i++){
                        System.out.println("[] " + list.get(i)); 
                    }                
                } catch (ILinkException e) {
                    e.printStackTrace();
                }                
            }
        });
        
        thread.start();
    }
    

}
