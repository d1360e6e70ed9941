package com.dravefen.ILinkAPI.jms;

import java.io.IOException;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueReceiver;
import javax.jms.Session;

/**
 * Synchronous and listener-based receiver bound to one destination, with an optional selector.
 */
public class ILMessageConsumer implements MessageConsumer, QueueReceiver{
  
  /**
   * Sent as the timeout text to mean wait without limit.
   */
  private final static int INFINITY_WAIT_TIME = -99;
  
  protected Destination mDestination = null;
  
  private ILSession mParentSession = null;
  
  //Message listener:
  private MessageListener mMessageListener = null;
  
  //Stopped flag
  private boolean mStopped = true;
  
  //Message Selector
  private String mMessageSelectorExpression = null;
  
  protected ILMessageConsumer(){}
  
  //constructor:
  protected ILMessageConsumer(ILSession session, Destination destination){
    mParentSession = session;
    mDestination = destination;    
  }
  
  //constructor2:
  protected ILMessageConsumer(ILSession session, 
  		Destination destination, String selector){
    mParentSession = session;
    mDestination = destination;
    mMessageSelectorExpression = selector;
  }
  
  protected boolean isStopped(){
  	return mStopped;
  }
  
  private boolean isStarted(){
  	return mParentSession.isStarted();
  }
  
  //Returns this message consumer's message selector expression.
  public String getMessageSelector() throws JMSException{
    return mMessageSelectorExpression;
  }

  //Gets the message consumer's MessageListener.
  public MessageListener getMessageListener() throws JMSException{
    return mMessageListener;
  }

  //Sets the message consumer's MessageListener.
  public void setMessageListener(MessageListener listener) throws JMSException{  	
    // The session is told only when a listener first appears or is removed. Replacing one non-null
    // listener with another does not register again.
    if(mMessageListener == null){
    	if(listener != null)
    	mParentSession.registerListener(this);
    }else{	
    	if(listener == null)
    	mParentSession.cleanListener(this);
    }    
    mMessageListener = listener;
  }

  //Consumes the next message produced for this message consumer.
  public Message receive() throws JMSException{
    return receiveHelper(INFINITY_WAIT_TIME);
  }

  //Receives the next message to arrive within the specified timeout 
  //interval.
  public Message receive(long timeout) throws JMSException{
  	// Any negative timeout is treated as a blocking receive.
  	if(timeout < 0) return receive();
    return receiveHelper(timeout);
  }

  //Receives the next message if one is immediately available.
  public Message receiveNoWait() throws JMSException{
    return receiveHelper(0L);
  }
  
  private Message receiveHelper(long timeOut) throws JMSException{
		// A null session means close was called.
		if(mParentSession == null){
			throw new JMSException("This consumer is closed.",
				new Integer(161).toString());
		}
		
  	if(!isStarted()){
  		throw new JMSException("The connection is not started.",
  			new Integer(160).toString());
  	}
  	
  	// Stays false only while a receive is in progress. The finally block resets it on every exit
  	// path.
  	mStopped = false;
		
  	try{
  	ILinkMessage tempMessage = null;
  	ILinkMessage getRequestMessage = new ILinkMessage(2001);
  	  	
  	// The timeout travels as decimal text. 0 means no wait.
  	ILinkRequestMessage requestMessage = new ILinkRequestMessage(
  	3000,"",
  	mDestination.toString(),Long.toString(timeOut));  	
  	
  	if(mMessageSelectorExpression != null && 
  				mMessageSelectorExpression.length() != 0){  	
  		//if there's a Message Selector:
  		byte[] expressionArray = mMessageSelectorExpression.getBytes();
  		byte[] selectorByteArray = 
  			new byte[expressionArray.length + 1];
  			
  		System.arraycopy(expressionArray, 0, selectorByteArray, 
  		0, expressionArray.length);  		
  		
  		//the extra trailing byte stays zero to end the expression
  		
  		requestMessage.setExtension(selectorByteArray);
  	}
  		
  	getRequestMessage.setInnerMessage(requestMessage);
  	byte[] header = getRequestMessage.getHeaderByteArray();
  	byte[] body = requestMessage.toByteArray();
  	
  	//send the request and read its reply as one exchange on the session
  	synchronized(mParentSession){
  	mParentSession.sendILMessage(header, body);			
		tempMessage = new ILinkMessage(0);
  	mParentSession.readILMessage(tempMessage);
  	}
  	
  	// Type 2000 carries a data message, and type 2002 carries a report. Any other type gives null.
  	if(tempMessage.getMessageType() == 2000){
  		
  		ILMessage dataMessage = (ILMessage)tempMessage.getContents();
  	
  	//set the mode of the message to read-only
  	dataMessage.setMode(ILMessage.READ_ONLY);
  	
  	//handle the different acknowledge modes
  		if(!mParentSession.getTransacted()){
	  	// Transacted sessions are left alone here. AUTO and DUPS_OK commit as soon as the message
	  	// arrives. CLIENT keeps the session on the message so acknowledge can commit later.
	  	if(mParentSession.getAcknowledgeMode() == 
	  		Session.AUTO_ACKNOWLEDGE){
	  		//if AUTO_ACKNOWLEDGE, need to commit:
  			mParentSession.commitHelper();
	  		}
	  	else if(mParentSession.getAcknowledgeMode() == 
	  			Session.DUPS_OK_ACKNOWLEDGE){
	  		//if DUPS_OK_ACKNOWLEDGE, need to commit:
  			mParentSession.commitHelper();
	  		}
	  	else if(mParentSession.getAcknowledgeMode() == 
	  			Session.CLIENT_ACKNOWLEDGE){
	  		//if CLIENT_ACKNOWLEDGE, set the parent session
	  		dataMessage.setParentSession(mParentSession);
	  		}
  		} 		   	
  	
  	return dataMessage;
		} else if(tempMessage.getMessageType() == 2002){  										
  										
  			ILinkReportMessage reportMessage = (ILinkReportMessage)
  																	tempMessage.getContents();
				int code = reportMessage.getReportCode();
				String errorCode = reportMessage.getArgument1();
				String errorMessage = reportMessage.getArgument2();
				// Report code 13 gives null instead of an exception. Other codes throw, with
				// argument1 as the error code and argument2 as the text.
				if(code != 13){
  				throw new JMSException(errorMessage, errorCode);	
  		}
  			return null;
  	}
  	else
  		return null;
  	
  	}catch(IOException ioe){
  		// I/O failures surface as JMSException code 33, with the cause linked.
  		JMSException jmse = new JMSException(
  		"Cannot receive data:" + ioe.getMessage(),
  		new Integer(33).toString());
  	jmse.setLinkedException(ioe);
  	throw jmse; 
  	} finally {
  		mStopped = true;
  	}  	
  }

  //Since a provider typically allocates resources to serve a  
  //MessageConsumer, a client should close them when they are not 
  //needed.
  public void close() throws JMSException{
  	// Nulling the session makes later receives throw "closed".
  	if(mMessageListener!=null)
    mParentSession.cleanListener(this);
    mMessageListener = null;
    mParentSession = null;    
  }

  //Gets the Queue associated with this queue receiver.
  public Queue getQueue() throws JMSException{
    // Throws ClassCastException if the destination is not a Queue.
    return (Queue)mDestination;
  }
}
