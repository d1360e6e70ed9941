package com.dravefen.ILinkAPI.manager;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;

/**
 * I-Link Java API supports JMS Message to be managed as message<br>
 * of JMS(Java Message Service).<br>
 * I-Link Java API supports 5 different types of Messages as JMS Message<br>
 * Interface defined.<br>
 * BytesMessage, ObjectMessage, StreamMessage, TextMessage and<br>
 * MapMessage.<br>
 * This class creates these 5 types of message.<br>
 * You are not expected use this class.
 */
public class MessageFactory {
	
	private Session session = null;
	private MessageProducer queueSender = null;

	/**
	 * constructor to cache session and queue sender<br>
	 * @param session 
	 * @param sender
	 */
	public MessageFactory(Session session, MessageProducer sender){
		this.session = session;
		this.queueSender = sender;
	}
	
	/**
	 * function that will make new byte type inner message<br>
	 * of JMS Message.<br>
	 * @param message - original message
	 * @param val - message value for new message
	 * @return newly created JMS byte type message
	 * @throws JMSException will be thrown, if new JMS
	 * 			message creation is failed.
	 */
	public Message createMessage(LinkMessageShell message, Object val) throws JMSException{
		// val must be a byte[] or the cast throws ClassCastException.
		BytesMessage outMessage = session.createBytesMessage();
		byte[] bytes = (byte[])val;
		outMessage.writeBytes(bytes);
		/* Copy message headers and properties */
		copyHeaders(message, outMessage);
		copyProperties(message, outMessage);		
		return outMessage;
	}
	
	
	/**
	 * function that will make new inner message of JMS Message.<br>
	 * type is get from the original message.<br>
	 * @param message - original message
	 * @param val - message value for new message
	 * @return newly created JMS type message
	 * @throws JMSException will be thrown, if JMS message creation
	 *			is failed.
	 */
	public Message createMessage(Message message, Object val) throws JMSException{
		// A message of none of the five JMS subtypes is copied as a plain message, with no body.
		Message outMessage = null;
		if (message instanceof BytesMessage){
			outMessage = createBytesMessage((BytesMessage)message, val);
		} else if (message instanceof TextMessage){
			outMessage = createTextMessage((TextMessage)message, val);
		} else if (message instanceof ObjectMessage){
			outMessage = createObjectMessage((ObjectMessage)message, val);
		} else if (message instanceof StreamMessage){
			outMessage = createStreamMessage((StreamMessage)message, val);
		} else if (message instanceof MapMessage){
			outMessage = createMapMessage((MapMessage)message, val);
		} else {
			outMessage = session.createMessage();
		}
		/* Copy message headers and properties */
		copyHeaders(message, outMessage);
		copyProperties(message, outMessage);		
		return outMessage;
	}	
	
	
	/**
	 * This function is to make new message that has the same header <br>
	 * with the old message.<br>
	 * @param oldMessage - old JMS Message
	 * @param newMessage new JMS Message
	 * @throws JMSException will be thrown, if there
	 * 			is a problem on JMS server.
	 */	
	public void copyHeaders(Message oldMessage, Message newMessage) throws JMSException{
		/* Copy header values (if appropriate) */
		newMessage.setJMSMessageID(oldMessage.getJMSMessageID());
		// JMS lets the provider reset message ID, timestamp and destination when a message is
		// sent, so these copied values hold only until then.
		newMessage.setJMSTimestamp(oldMessage.getJMSTimestamp());
		newMessage.setJMSCorrelationID(oldMessage.getJMSCorrelationID());
		newMessage.setJMSDestination(oldMessage.getJMSDestination());
		newMessage.setJMSRedelivered(oldMessage.getJMSRedelivered());
		newMessage.setJMSReplyTo(oldMessage.getJMSReplyTo());
		newMessage.setJMSType(oldMessage.getJMSType());
	}
	

	/**
	 * function that will make new message that has the same property 
	 * with the old message 
	 * @param oldMessage old JMS message
	 * @param newMessage new JMS message
	 * @throws JMSException will be thrown, if there
	 * 			is a problem on JMS server.
	 */
	public void copyProperties(Message oldMessage, Message newMessage) throws JMSException{
		Enumeration names = oldMessage.getPropertyNames();
		
		while(names.hasMoreElements()){
			String name = (String)names.nextElement();
			// Every property is copied through getStringProperty, so typed properties such as int
			// or boolean arrive on the new message as String values.
			newMessage.setStringProperty(name, oldMessage.getStringProperty(name));
		}
	}
	
	
	/**
	 * function that will make new message that has the same header 
	 * with the old ILink message.<br>
	 * @param oldMessage - old i-Link format message
	 * @param newMessage - new JMS Message
	 * @throws JMSException will be thrown, if there
	 * 			is a problem on JMS server.
	 */
	public void copyHeaders(LinkMessageShell oldMessage, Message newMessage) throws JMSException{
		/* Copy header values (if appropriate) */
		newMessage.setJMSMessageID(oldMessage.getJMSMessageID());
		newMessage.setJMSTimestamp(oldMessage.getJMSTimestamp());
		newMessage.setJMSCorrelationID(oldMessage.getJMSCorrelationID());
		newMessage.setJMSRedelivered(oldMessage.getJMSRedelivered());
		newMessage.setJMSType(oldMessage.getJMSType());
	}
	

	/**
	 * function that will make new message that has the same property 
	 * with the old format i-Link message.<br>
	 * @param oldMessage - old i-Link format message
	 * @param newMessage - new JMS Message
	 * @throws JMSException will be thrown, if there
	 * 			is a problem on JMS server.
	 */
	public void copyProperties(LinkMessageShell oldMessage, Message newMessage) throws JMSException{
		Iterator names = oldMessage.getPropertyNames();
		
		while(names.hasNext()){
			String name = (String)names.next();
			// Values are copied as the shell returns them for each name, all set as String
			// properties.
			newMessage.setStringProperty(name, oldMessage.getPropertyValue(name));
		}
		
	}
	
	/**
	 * public function that will make new JMS bytes message <br>
	 * with new message value<br>
	 * @param message original JMS Message
	 * @param val message value for new message
	 * @return new Message 
	 * @throws JMSException will be thrown, if there 
	 *			is a problem on JMS server.
	 */
	public Message createBytesMessage(BytesMessage message, Object val) throws JMSException{
		
		BytesMessage outMessage = session.createBytesMessage();		
		byte[] bytes = (byte[])val;
		// The original message is not read; only val becomes the body, and it must be a byte[].
		outMessage.writeBytes(bytes);
		
		return outMessage;		
	}
	
	
	/**
	 * public function that will make new JMS text message
	 * with new message value
	 * @param message
	 * @param val
	 * @return new Message 
	 * @throws JMSException
	 */
	public Message createTextMessage(TextMessage message, Object val) throws JMSException{		
		TextMessage outMessage = session.createTextMessage();
		// Any object is accepted through toString(); a null val throws NullPointerException.
		outMessage.setText(val.toString());
		
		return outMessage;
	}
	
	
	/**
	 * public function that will make new JMS object message
	 * with new message value
	 */
	public Message createObjectMessage(ObjectMessage message, Object val) throws JMSException{
		
		ObjectMessage outMessage = session.createObjectMessage();
		// val must be Serializable or the cast throws ClassCastException.
		outMessage.setObject((Serializable)val);
		
		return outMessage;
	}
	
	
	/**
	 * private function that will make new JMS map message 
	 * from the entries of the given HashMap
	 */
	private Message createMapMessage(MapMessage message, Object val) throws JMSException{
	
		MapMessage outMessage = session.createMapMessage();
		// val must be a HashMap with String keys; JMS MapMessage.setObject accepts only primitive
		// wrappers, String and byte[] values.
		HashMap entries = (HashMap) val;
		Iterator iter = entries.keySet().iterator();
		String name = null;
		
		while (iter.hasNext()){
			name = (String)iter.next();
			outMessage.setObject(name, entries.get(name));
		}

		return outMessage;
	}
	
	
	/**
	 * private function that will make new JMS stream message
	 * with new message value
	 */
	private Message createStreamMessage(StreamMessage message, Object val) throws JMSException{
			
		StreamMessage outMessage = session.createStreamMessage();	
		// JMS StreamMessage.writeObject accepts only primitive wrappers, String and byte[].
		outMessage.writeObject(val);
		
		return outMessage;
	}
	
	
	/**
	 * Returns null, not an empty string, for null or empty input. Each byte becomes two uppercase
	 * hex digits, high nibble first, e.g. 0x0A gives "0A" and -1 gives "FF".
	 */
	public String byteArrayToHexString(byte[] in){
		byte ch = 0x00;
		int i = 0;
		if (in == null || in.length <= 0){
			return null;
		}
		
		String[] pseudo = { "0", "1", "2", "3",
							"4", "5", "6", "7",
							"8", "9", "A", "B",
							"C", "D", "E", "F" };
		
		// Capacity is exactly two characters per input byte.
		StringBuffer out = new StringBuffer(in.length*2);
		
		for (i = 0; i < in.length; i++){			
			// high-order nibble
			ch = (byte)(in[i] & 0xF0);
			ch = (byte)(ch >>> 4);
			// mask again, as the shift sign-extends when the high bit is on
			ch = (byte)(ch & 0x0F);
			out.append(pseudo[ch]);
			// low-order nibble
			ch = (byte)(in[i] & 0x0F);
			out.append(pseudo[ch]);
		}
		
		return new String(out);
	}
}
