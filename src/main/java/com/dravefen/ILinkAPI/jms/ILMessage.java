/*
 * Models a JMS message whose header is kept as a fixed-width byte record, with named properties
 * stored in an internal map message and appended after the header. setHeader reads the header
 * fields from received bytes at fixed offsets, and toBytes writes them back in the same order at
 * the same offsets, so the two methods and the length fields must change together. The layout is
 * 394 header bytes, then a 10-byte property-length field, then the property bytes. initialize must
 * run before any property method, getLength or toByteArray, because each of these uses the map
 * message that initialize creates.
 */
package com.dravefen.ILinkAPI.jms;

import java.io.IOException;
import java.util.Enumeration;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;

/**
 * Extends the library's inner-message base class so a message can travel as the contents of a link
 * message, and implements the standard JMS Message header, property and acknowledge operations.
 */
public class ILMessage extends ILinkInnerMessage
										implements Message{		
  
  /**
   * Message access modes held in mode; a receiving consumer sets READ_ONLY on each message it
   * hands back, and new messages start as FREE_TO_USE.
   */
  protected static final int READ_ONLY = 0;
  protected static final int WRITE_ONLY = 1;
  protected static final int FREE_TO_USE = 2;
  
  //Type of the message
  protected int messageType = 2008;
  
  //Internal expiration
  private long internalExpiration = 0;
  
  //Internal time stamp
  private long internalTimeStamp = 0;
  
  //Internal message id
  private String internalMessageID = "";
  
  //JMS correlation id
  private String JMSCorrelationID = "";
  
  //JMS delivery mode
  private int JMSDeliveryMode = DEFAULT_DELIVERY_MODE;  
  
  //JMS Destination
  private ILDestination JMSDestination = null;
  
  //JMS expiration
  private long JMSExpiration = 0;
  
  //JMS message id
  private String JMSMessageID = "";
  
  //JMS priority
  private int JMSPriority = DEFAULT_PRIORITY;
  
  //JMS redelivered
  private boolean JMSRedelivered = false;
  
  //JMS reply to
  private ILDestination JMSReplyTo = null;
  
  //JMS time stamp
  private long JMSTimeStamp = 0;
  
  //JMS type
  private String JMSType = "";
  
  //message mode: read-only or write-only or free-to-use
  private int mode = FREE_TO_USE; 
  
  //Parent session
  private Session mParentSession = null;
  
  /**
   * Byte widths of each header field in wire order; the sum of the first fourteen is 394. Each
   * string setter accepts at most width minus one characters, so a field can always end with a
   * zero byte.
   */
  protected static int messageTypeLength = 5;  
  protected static int internalExpirationLength = 22;
  protected static int internalTimeStampLength = 22;
  protected static int internalMessageIDLength = 13;
  protected static int JMSCorrelationIDLength = 48;
  protected static int JMSDeliveryModeLength = 5;
  protected static int JMSDestinationLength = 71;
  protected static int JMSExpirationLength = 22;
  protected static int JMSMessageIDLength = 48;
  protected static int JMSPriorityLength = 2;
  protected static int JMSRedeliveredLength = 2;
  protected static int JMSReplyToLength = 71;
  protected static int JMSTimeStampLength = 22;
  protected static int JMSTypeLength = 41;
  /**
   * Width of the decimal text field that carries the byte count of the property section following
   * the header.
   */
  public static int messagePropertyLengthLength = 10;
  
  //MapMessage used to store properties:
  private ILMapMessage mMapMessage = null;    
  
  /**
   * Creates the property store only once, so calling this again keeps properties already set.
   */
  public void initialize(){
    if(mMapMessage == null) mMapMessage = new ILMapMessage();
  }
  
  //Set header from the byte array:
  public void setHeader(byte[] byteArray){
    // Walks the buffer field by field, advancing by each fixed width, so the buffer must hold at
    // least the 394 header bytes or a String constructor throws.
    int currentPosition = 0;    
    String tempString = new String(byteArray, currentPosition,
        messageTypeLength);
		// Zero padding is cut away first; a numeric field that was all zero bytes leaves its
		// default value, and non-numeric text makes the parse throw NumberFormatException.
		tempString = truncateCString(tempString);
    if(tempString.length() > 0)
    messageType = Integer.parseInt(tempString);
    currentPosition += messageTypeLength;
    
    tempString = new String(byteArray, currentPosition, 
        internalExpirationLength);
		tempString = truncateCString(tempString);
		if(tempString.length() > 0)
    internalExpiration = Long.parseLong(tempString);
    currentPosition += internalExpirationLength;
    
    tempString = new String(byteArray, currentPosition, 
        internalTimeStampLength);
		tempString = truncateCString(tempString);
		if(tempString.length() > 0)
    internalTimeStamp = Long.parseLong(tempString);
    currentPosition += internalTimeStampLength;
    
    internalMessageID = new String(byteArray, currentPosition, 
        internalMessageIDLength);
		internalMessageID = truncateCString(internalMessageID);
    currentPosition += internalMessageIDLength;
    
    JMSCorrelationID = new String(byteArray, currentPosition, 
        JMSCorrelationIDLength);
		JMSCorrelationID = truncateCString(JMSCorrelationID);
    currentPosition += JMSCorrelationIDLength;
    
    tempString = new String(byteArray, currentPosition,
        JMSDeliveryModeLength);
		tempString = truncateCString(tempString);
		if(tempString.length() > 0)
    JMSDeliveryMode = Integer.parseInt(tempString);
    currentPosition += JMSDeliveryModeLength;
    
    tempString = new String(byteArray, currentPosition,
        JMSDestinationLength);
		tempString = truncateCString(tempString);
    // A destination object is built even when the field is empty, so JMSDestination is never null
    // after this call.
    JMSDestination = new ILDestination(tempString);    
    currentPosition += JMSDestinationLength;

    tempString = new String(byteArray, currentPosition, JMSExpirationLength);
		tempString = truncateCString(tempString);
    if(tempString.length() > 0)
    JMSExpiration = Long.parseLong(tempString);
    currentPosition += JMSExpirationLength;
        
    JMSMessageID = new String(byteArray, currentPosition, 
        JMSMessageIDLength);
		JMSMessageID = truncateCString(JMSMessageID);
    currentPosition += JMSMessageIDLength;
    
    tempString = new String(byteArray, currentPosition,
        JMSPriorityLength);
		tempString = truncateCString(tempString);
    if(tempString.length() > 0)
    JMSPriority = Integer.parseInt(tempString);
    currentPosition += JMSPriorityLength;
    
    tempString = new String(byteArray, currentPosition,
        JMSRedeliveredLength);
		tempString = truncateCString(tempString);
    // Only the exact text "t" means redelivered; "f", an empty field or any other text reads as
    // false.
    if(tempString.compareTo("t")==0)
      JMSRedelivered = true;
    else JMSRedelivered = false;
    currentPosition += JMSRedeliveredLength;
    
    tempString = new String(byteArray, currentPosition,
        JMSReplyToLength);
		tempString = truncateCString(tempString);
    JMSReplyTo = new ILDestination(tempString);
    currentPosition += JMSReplyToLength;  
    
    
    tempString = new String(byteArray, currentPosition, JMSTimeStampLength);
		tempString = truncateCString(tempString);
		if(tempString.length() > 0)
    JMSTimeStamp = Long.parseLong(tempString);
    currentPosition += JMSTimeStampLength;
    
    // The property-length field and property bytes after the header are not read here; setProperty
    // receives those bytes separately.
    JMSType = new String(byteArray, currentPosition,
        JMSTypeLength);
		JMSType = truncateCString(JMSType);
    currentPosition += JMSTypeLength;    
        
  }
  
  /**
   * Appends raw property bytes to the map message's stream rather than replacing its contents; a
   * write failure is rethrown as a JMSException with the given error code string.
   */
  public void setProperty(byte[] byteArray) throws JMSException{
  	try{
  	mMapMessage.mByteArrayStream.write(byteArray);
  	} catch(IOException ioe){
  	throw new JMSException("Cannot write the property.", new Integer(158).toString());  			
  	}
  }
		
  /**
   * Writes each field left-aligned into its slot and skips to the next fixed offset; the array
   * must start zeroed, as the one from toByteArray does, because the unused bytes of each slot act
   * as the terminator that truncateCString looks for.
   */
  protected void toBytes(byte[] returnByteArray){
    int currentPosition = 0;
    String tempString = Integer.toString(messageType);
    byte[] tempArray = tempString.getBytes();
    System.arraycopy(tempArray, 0, returnByteArray, currentPosition, tempArray.length);
    currentPosition += messageTypeLength;
    
    // Long.toString gives at most 20 characters, for example "-9223372036854775808", so any long
    // fits the 22-byte time and expiration slots.
    tempArray = Long.toString(internalExpiration).getBytes();
    System.arraycopy(tempArray, 0, returnByteArray, 
        currentPosition, tempArray.length);
    currentPosition += internalExpirationLength;    
        
    tempArray = Long.toString(internalTimeStamp).getBytes();
    System.arraycopy(tempArray, 0, returnByteArray, 
        currentPosition, tempArray.length);
    currentPosition += internalTimeStampLength;
    
    tempArray = internalMessageID.getBytes();
    System.arraycopy(tempArray, 0, returnByteArray,
        currentPosition, tempArray.length);
    currentPosition += internalMessageIDLength;
    
    tempArray = JMSCorrelationID.getBytes();
    System.arraycopy(tempArray, 0, returnByteArray, 
        currentPosition, tempArray.length);
    currentPosition += JMSCorrelationIDLength;
    
    tempArray = Integer.toString(JMSDeliveryMode).getBytes();
    System.arraycopy(tempArray, 0, returnByteArray, 
        currentPosition, tempArray.length);
    currentPosition += JMSDeliveryModeLength;
    
    // A null destination leaves its 71 bytes zeroed, which setHeader reads back as a destination
    // built from an empty string rather than null.
    if(JMSDestination != null) {
      tempArray = JMSDestination.toString().getBytes();
      System.arraycopy(tempArray, 0, returnByteArray, 
        currentPosition, tempArray.length);    
    }
    currentPosition += JMSDestinationLength;
    
    tempArray = Long.toString(JMSExpiration).getBytes();
    System.arraycopy(tempArray, 0, returnByteArray, 
        currentPosition, tempArray.length);
    currentPosition += JMSExpirationLength;
        
    tempArray = JMSMessageID.getBytes();
    System.arraycopy(tempArray, 0, returnByteArray, 
        currentPosition, tempArray.length);
    currentPosition += JMSMessageIDLength;

    tempArray = Integer.toString(JMSPriority).getBytes();
    System.arraycopy(tempArray, 0, returnByteArray, 
        currentPosition, tempArray.length);
    currentPosition += JMSPriorityLength;
    
    // Redelivered is written as the single character "t" or "f" in a 2-byte slot, matching the
    // check in setHeader.
    if(JMSRedelivered){
    	tempArray = "t".getBytes();
    	System.arraycopy(tempArray, 0, returnByteArray,
    			currentPosition, tempArray.length);
    }
    else{
    	tempArray = "f".getBytes();
    	System.arraycopy(tempArray, 0, returnByteArray,
    			currentPosition, tempArray.length);
    }
    currentPosition += JMSRedeliveredLength;
        
    if(JMSReplyTo != null){
      tempArray = JMSReplyTo.toString().getBytes();
      System.arraycopy(tempArray, 0, returnByteArray, 
          currentPosition, tempArray.length);    
      currentPosition += JMSReplyToLength;    
    }
    else{
      currentPosition += JMSReplyToLength;
    }
    
    tempArray = Long.toString(JMSTimeStamp).getBytes();
    System.arraycopy(tempArray, 
        0, returnByteArray, currentPosition, tempArray.length);
    currentPosition += JMSTimeStampLength;
    
    tempArray = JMSType.getBytes();
    System.arraycopy(tempArray, 0, returnByteArray, 
        currentPosition, tempArray.length);
    currentPosition += JMSTypeLength;    
    
    // The property byte count is written as decimal text in a 10-byte slot; for example, 37
    // property bytes give "37" followed by eight zero bytes.
    tempArray = Integer.toString(mMapMessage.mByteArrayStream.getBodyLength()).getBytes();
    System.arraycopy(tempArray, 0, returnByteArray, 
        currentPosition, tempArray.length);
    currentPosition += messagePropertyLengthLength;  
        
    if(tempArray.length != 0){
    // The property bytes start right after the length slot, at offset 404, and fill the rest of
    // the array sized by getLength.
    tempArray = mMapMessage.mByteArrayStream.toByteArray();
    System.arraycopy(tempArray, 
        0, returnByteArray, currentPosition, tempArray.length);
    currentPosition += tempArray.length; 
    }   
  }
  
  //Change the set header information into a byte array
  public byte[] toByteArray(){
    // A fresh array is zero-filled by Java, which gives toBytes the zero padding it needs in every
    // slot.
    byte[] returnByteArray = new byte[getLength()];    
    toBytes(returnByteArray);
    return returnByteArray;
  }
  
  /**
   * Total wire size equals the 394 header bytes plus the 10-byte length slot plus the current
   * property byte count; with 37 property bytes that is 441.
   */
  protected int getLength(){
		int returnInt = 0;
    returnInt += (messageTypeLength +
            internalExpirationLength +
            internalTimeStampLength +
            internalMessageIDLength +
            JMSCorrelationIDLength +
            JMSDeliveryModeLength +
            JMSDestinationLength +
            JMSExpirationLength +
            JMSMessageIDLength +
            JMSPriorityLength +
            JMSRedeliveredLength +
            JMSReplyToLength +
            JMSTimeStampLength +
            JMSTypeLength +
            messagePropertyLengthLength +
            mMapMessage.mByteArrayStream.getBodyLength());
    return returnInt;
  }
  
  /**
   * Header size alone, 394 bytes, without the property-length slot or the properties, and usable
   * without an instance.
   */
  public static int getStaticLength(){
    return ( messageTypeLength +
            internalExpirationLength +
            internalTimeStampLength +
            internalMessageIDLength +
            JMSCorrelationIDLength +
            JMSDeliveryModeLength +
            JMSDestinationLength +
            JMSExpirationLength +
            JMSMessageIDLength +
            JMSPriorityLength +
            JMSRedeliveredLength +
            JMSReplyToLength +
            JMSTimeStampLength +
            JMSTypeLength);
  }
		
  public int getMessageType(){
    return messageType;
  }
  
  protected void setMessageType(int type){
    messageType = type;
  }
  
  /**
   * Mode is stored and returned but not checked by the getters or setters of this class.
   */
  protected int getMode(){
    return mode;
  }
  
  public void setMode(int mode){
    this.mode = mode;
  }
  
  /**
   * Returns the text before the first NUL character, or the whole string when there is none; for
   * example "abc\0\0" gives "abc" and "\0xyz" gives an empty string.
   */
  public static String truncateCString(String cString){    
		int i = 0;
		for(i = 0; i < cString.length(); i++)
			if(cString.charAt(i) == '\0') break;
		return cString.substring(0, i);
	}    
  
  /**
   * Set by the consumer only for CLIENT_ACKNOWLEDGE sessions, so acknowledge knows which session
   * to commit.
   */
  public void setParentSession(Session session){
  	mParentSession = session;
  }
  
  protected long getInternalExpiration(){
    return internalExpiration;
  }
  
  protected long getInternalTimeStamp(){
    return internalTimeStamp;
  }
  
  //setters:
  protected void setInternalExpiration(long exp){
    internalExpiration = exp;
  }
  
  protected void setInternalTimeStamp(long timeStamp){
    internalTimeStamp = timeStamp;
  }    
      
  //JMS header information:
  public String getJMSMessageID() throws JMSException {
    return JMSMessageID;
  }
    
  /**
   * A null id is stored as an empty string, so toBytes writes an all-zero field and never
   * dereferences null.
   */
  public void setJMSMessageID(String id) throws JMSException {
  	
  	if(id == null){
  		JMSMessageID = "";
  		return;
  	}
  		
  	// With the 48-byte width, ids up to 47 characters are accepted and a 48-character id throws;
  	// the JMSException's second argument is its error code string.
  	if(id.length() < JMSMessageIDLength)
   		JMSMessageID = id;
   	else
   		throw new JMSException("The maximum size for this field is " +
   			(JMSMessageIDLength-1) + ": " + id, new Integer(159).toString());
  }
    
  public long getJMSTimestamp() throws JMSException {
    return JMSTimeStamp;
  }
    
  public void setJMSTimestamp(long timestamp) throws JMSException {
    JMSTimeStamp = timestamp;
  }
    
  public byte[] getJMSCorrelationIDAsBytes() throws JMSException {
  	throw new UnsupportedOperationException();
  }
    
  public void setJMSCorrelationIDAsBytes(byte [] correlationID) throws JMSException {
  	throw new UnsupportedOperationException();
  }
    
  /**
   * Same rules as the message id: null becomes empty, and at most 47 characters fit the 48-byte
   * field.
   */
  public void setJMSCorrelationID(String correlationID) throws JMSException {
  	if(correlationID == null){
  		JMSCorrelationID = "";
  		return;
  	}
  	if(correlationID.length() < JMSCorrelationIDLength)
    	JMSCorrelationID = correlationID;
    else
    	throw new JMSException("The maximum size of this field is " + 
    		(JMSCorrelationIDLength-1) + ": " + correlationID,
    			new Integer(159).toString());
  }
    
  public String getJMSCorrelationID() throws JMSException {
    return JMSCorrelationID;
  }
    
  public Destination getJMSReplyTo() throws JMSException {
    return JMSReplyTo;
  }
    
  public void setJMSReplyTo(Destination replyTo) throws JMSException {
  	// The cast requires the library's own destination type; any other Destination implementation
  	// throws ClassCastException, while null is stored and later leaves the field zeroed.
  	JMSReplyTo = (ILDestination)replyTo;
  }
    
  public Destination getJMSDestination() throws JMSException {
    return JMSDestination;
  }
    
  public void setJMSDestination(Destination destination) throws JMSException {
  	// Same cast rule as setJMSReplyTo, because toBytes relies on the destination's toString text.
  	JMSDestination = (ILDestination)destination;
  }
    
  public int getJMSDeliveryMode() throws JMSException {
    return JMSDeliveryMode;
  }
    
  public void setJMSDeliveryMode(int deliveryMode) throws JMSException {
    JMSDeliveryMode = deliveryMode;
  }
    
  public boolean getJMSRedelivered() throws JMSException {
    return JMSRedelivered;
  }
    
  public void setJMSRedelivered(boolean redelivered) throws JMSException {
    JMSRedelivered = redelivered;
  }
    
  public String getJMSType() throws JMSException {
    return JMSType;
  }
    
  public void setJMSType(String type) throws JMSException {
  	
  	if(type == null){
  		JMSType = "";
  		return;
  	}
  	// Accepts at most 40 characters for the 41-byte type field; longer text throws, and null is
  	// stored as empty.
  	if(type.length() < JMSTypeLength)
     	JMSType = type;
   	else
   		throw new JMSException("The maximum size for this field is " +
   					(JMSTypeLength-1) + ": " + type, 
   						new Integer(159).toString());
  }
    
  public long getJMSExpiration() throws JMSException {
    return JMSExpiration;
  }
    
  /**
   * No range or width check is made; any long fits its 22-byte slot when written.
   */
  public void setJMSExpiration(long expiration) throws JMSException {
    JMSExpiration = expiration;
  }
    
  public int getJMSPriority() throws JMSException {
    return JMSPriority;
  }
    
  public void setJMSPriority(int priority) throws JMSException {
    // Any int is accepted and written as decimal text into the 2-byte priority slot.
    JMSPriority = priority;
  }
    
  
  //Properties:  
  public void clearProperties() throws JMSException {
    // Properties live in the map message's body, so clearing that body removes every property.
    mMapMessage.clearBody();    
  }
    
  /**
   * Each property call below delegates to the map message, so its type conversions and
   * missing-name behaviour apply to the properties.
   */
  public boolean propertyExists(String name) throws JMSException {
    return mMapMessage.itemExists(name);
  }
    
  public boolean getBooleanProperty(String name) throws JMSException {
  	return mMapMessage.getBoolean(name);
  }
    
  public byte getByteProperty(String name) throws JMSException {
  	return mMapMessage.getByte(name);
  }
    
  public short getShortProperty(String name) throws JMSException {  	
  	return mMapMessage.getShort(name);
  }
    
  public int getIntProperty(String name) throws JMSException {
  	return mMapMessage.getInt(name);
  }
    
  public long getLongProperty(String name) throws JMSException {
  	return mMapMessage.getLong(name);
  }
    
  public float getFloatProperty(String name) throws JMSException {
  	return mMapMessage.getFloat(name);
  }
    
  public double getDoubleProperty(String name) throws JMSException {
  	return mMapMessage.getDouble(name);
  }
    
  public String getStringProperty(String name) throws JMSException {
  	return mMapMessage.getString(name);
  }
    
  public Object getObjectProperty(String name) throws JMSException {
  	return mMapMessage.getObject(name);
  }
    
  /**
   * Returns the names stored in the map message, which are the property names.
   */
  public Enumeration getPropertyNames() throws JMSException {
    return mMapMessage.getMapNames();
  }
    
  /**
   * Setters store properties in the same map used by the getters, so a value set here is visible
   * to getBooleanProperty and the others before the message is sent.
   */
  public void setBooleanProperty(String name, boolean value) throws JMSException {
    mMapMessage.setBoolean(name, value);
  }
    
  public void setByteProperty(String name, byte value) throws JMSException {
    mMapMessage.setByte(name, value);    
  }
    
  public void setShortProperty(String name, short value) throws JMSException {
    mMapMessage.setShort(name, value);
  }
    
  public void setIntProperty(String name, int value) throws JMSException {
    mMapMessage.setInt(name, value);
  }
    
  public void setLongProperty(String name, long value) throws JMSException {
    mMapMessage.setLong(name, value);
  }
    
  public void setFloatProperty(String name, float value) throws JMSException {
    mMapMessage.setFloat(name, value);    
  }
    
  public void setDoubleProperty(String name, double value) throws JMSException {
    mMapMessage.setDouble(name, value);    
  }
    
  public void setStringProperty(String name, String value) throws JMSException {
    mMapMessage.setString(name, value);    
  }
    
  public void setObjectProperty(String name, Object value) throws JMSException {
    mMapMessage.setObject(name, value);    
  }
    
  /**
   * Commits through the session only when a parent session was set, that session is not transacted
   * and its mode is CLIENT_ACKNOWLEDGE; in any other case the call does nothing. The cast requires
   * the session to be the library's own session type.
   */
  public void acknowledge() throws JMSException {
  	if(mParentSession != null)
  	if(!mParentSession.getTransacted() &&
  			mParentSession.getAcknowledgeMode() == Session.CLIENT_ACKNOWLEDGE)
  			((ILSession)mParentSession).commitHelper();
  }
    
  public void clearBody() throws JMSException {  	
    // Only detaches the parent session, so a later acknowledge on this message does nothing;
    // header fields and properties are left unchanged.
    mParentSession = null;
  }   
}
