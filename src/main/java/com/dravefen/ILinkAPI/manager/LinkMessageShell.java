/*
 * Holds one queue message in detached form: its JMS headers in headerMap under the standard header
 * names, its properties in propertyMap, and its body as bytes and as a String in data. A shell is
 * built from maps the caller supplies, or by copying a received Message; the Message constructors
 * read the body out and then clear it on the source message. The header getters read values back
 * through toString, so a value may be stored boxed or as text, and an absent header reads as "", 0
 * or false. The MSG_DETAIL constructor writes the body to a file through DatafileOutput instead,
 * which uses getEncoding to pick the charset from the body's XML declaration, and it keeps the
 * file path in data.
 */
package com.dravefen.ILinkAPI.manager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;

public class LinkMessageShell {
    /**
     * The map constructors keep the caller's map object itself, so later changes made on either
     * side are seen by both.
     */
    private HashMap headerMap = new HashMap();
    private HashMap propertyMap = new HashMap();
    /**
     * Holds the decoded body from the byte and Message constructors, the caller's text from the
     * String constructor, or a file path after MSG_DETAIL; it is "" when no body was read.
     */
    public String data = "";
    private long bodyLength = 0;
    /**
     * Replaced on each DatafileOutput call by the charset found in the body, or by EUC-KR when
     * none is found.
     */
    private String encoding = "EUC-KR";
    /**
     * Set to "noHeader" by getEncoding when the body starts with "<?", and never reset, so every
     * later DatafileOutput call on this shell takes the untrimmed branch.
     */
    private String header = "";
    private final String jmsDestination = "JMSDestination";
    private final String jmsDeliveryMode = "JMSDeliveryMode";
    private final String jmsMessageID = "JMSMessageID";
    private final String jmsTimestamp = "JMSTimestamp";
    private final String jmsExpiration = "JMSExpiration";
    private final String jmsRedelivered = "JMSRedelivered";
    private final String jmsPriority = "JMSPriority";
    private final String jmsReplyTo = "JMSReplyTo";
    private final String jmsCorrelationID = "JMSCorrelationID";
    private final String jmsType = "JMSType";
    
    /**
     * The body length in decimal, set by the Message constructors; otherwise "" unless
     * setStrMessageLength is called.
     */
    private String strMessageLength = "";
    private byte[] bytesData;
    private String type;
    private ArrayList rfhNameValList = new ArrayList();

    /**
     * data is decoded with the JVM's default charset. With null bytes, bytesData stays null and
     * data stays "".
     */
    public LinkMessageShell(HashMap headerMap, HashMap propertyMap, byte[] bytes) {
        this.headerMap = headerMap;
        this.propertyMap = propertyMap;
        bytesData = bytes;

        if(bytes != null){
            data = new String(bytes);
        }
    }

    /**
     * bytesData is not set here, so getBytes returns null for a shell built this way.
     */
    public LinkMessageShell(HashMap headerMap, HashMap propertyMap,String msgData) {
        this.headerMap = headerMap;
        this.propertyMap = propertyMap;
        this.data = msgData;
    }
    
    /**
     * Copies the headers and, for a BytesMessage, the properties and body. A null destination or
     * reply-to, as on a message not yet sent or sent without one, is kept as "".
     */
    public LinkMessageShell(Message message) {
        try {
            setJMSMessageID(message.getJMSMessageID());
            setJMSDeliveryMode(message.getJMSDeliveryMode());
            setJMSDestination(message.getJMSDestination() != null ? message.getJMSDestination().toString() : "");
            setJMSExpiration(message.getJMSExpiration());
            setJMSPriority(message.getJMSPriority());
            setJMSTimestamp(message.getJMSTimestamp());
            setJMSCorrelationID(message.getJMSCorrelationID());
            setJMSRedelivered(message.getJMSRedelivered());
            setJMSReplyTo(message.getJMSReplyTo() != null ? message.getJMSReplyTo().toString() : "");
            setJMSType(message.getJMSType());

            // Properties and body are copied only from a BytesMessage; for other kinds propertyMap
            // stays empty and data stays "".
            if(message instanceof BytesMessage){
                BytesMessage bytesMsg = (BytesMessage)message;
                Enumeration names = bytesMsg.getPropertyNames();
                String name = null;

                while(names.hasMoreElements()){
                    name = (String)names.nextElement();
                    // getStringProperty converts each property to its String form, so a numeric
                    // property 7 is stored as "7".
                    propertyMap.put(name, bytesMsg.getStringProperty(name));
                }
                // The array has exactly the body length, so readBytes fills all of it. JMS allows
                // reading only while the message is read-only, as a received message is.
                long length = bytesMsg.getBodyLength();
                bytesData = new byte[(int)length];
                bytesMsg.readBytes(bytesData);
                try{
                    data = new String(bytesData);
                }catch(Exception e){
                    data = LinkMessageShell.byteArrayToHexString(bytesData);
                    e.printStackTrace();
                }                
                strMessageLength = String.valueOf(length);
                // This clears the body of the caller's Message, so the body can't be read again
                // from that object; the bytes remain in bytesData.
                bytesMsg.clearBody(); 
            }
         } catch (JMSException e1) {
            // A JMSException stops the copy where it occurs; fields already set keep their values
            // and the rest keep their defaults.
            e1.printStackTrace();
        }        
    }
    /**
     * Copies the same content as the one-argument constructor only when flag is "MSG_DETAIL"; any
     * other flag leaves an empty shell.
     */
    public LinkMessageShell(Message message,String flag) {
        if((flag.equals("MSG_DETAIL"))){
            try {
                setJMSMessageID(message.getJMSMessageID());
                setJMSDeliveryMode(message.getJMSDeliveryMode());
                setJMSDestination(message.getJMSDestination() != null ? message.getJMSDestination().toString() : "");
                setJMSExpiration(message.getJMSExpiration());
                setJMSPriority(message.getJMSPriority());
                setJMSTimestamp(message.getJMSTimestamp());
                setJMSCorrelationID(message.getJMSCorrelationID());
                setJMSRedelivered(message.getJMSRedelivered());
                setJMSReplyTo(message.getJMSReplyTo() != null ? message.getJMSReplyTo().toString() : "");
                setJMSType(message.getJMSType());
    
                if(message instanceof BytesMessage){
                    BytesMessage bytesMsg = (BytesMessage)message;
                    Enumeration names = bytesMsg.getPropertyNames();
                    String name = null;
    
                    while(names.hasMoreElements()){
                        name = (String)names.nextElement();
                        propertyMap.put(name, bytesMsg.getStringProperty(name));
                    }
                    long length = bytesMsg.getBodyLength();
                    bytesData = new byte[(int)length];
                    bytesMsg.readBytes(bytesData);
                    try{
                        // The headers are copied first because DatafileOutput names its file after
                        // the JMSMessageID stored here. data becomes the path of the written file,
                        // not the body text.
                        data = DatafileOutput();
                    }catch(Exception e){
                        // Any exception from DatafileOutput, for example an encoding name Java
                        // doesn't know or an ID that resolves outside the working directory,
                        // stores the body in data as uppercase hex instead.
                        data = LinkMessageShell.byteArrayToHexString(bytesData);
                        e.printStackTrace();
                    }                
                    strMessageLength = String.valueOf(length);
                    bytesMsg.clearBody(); 
                }
             } catch (JMSException e1) {
                e1.printStackTrace();
            }        
        }
    }


    /**
     * Returns two uppercase hex digits per byte, high half first, so {0x0F, 0xA5} gives "0FA5"; a
     * null or empty array gives null.
     */
    public static String byteArrayToHexString(byte[] in) {
        byte ch = 0x00;
        int i = 0;
        
        if (in == null || in.length <= 0)
            return null;
    
        String[] pseudo = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F"};

        StringBuffer out = new StringBuffer(in.length * 2);    
        while (i < in.length) { 
            //first 4 bits, shifted by 4.
            ch = (byte) (in[i] & 0xF0); 
            // The byte is promoted to int with its sign before the shift, so for 0xA5 the masked
            // value 0xA0 is -96, shifts to 0x0FFFFFFA and narrows to -6. Only the mask on the next
            // line brings it to 10, that is "A".
            ch = (byte) (ch >>> 4);  
            ch = (byte) (ch & 0x0F);     
            out.append(pseudo[ch]); 
            
            // The low half needs no shift, because the mask alone already gives 0 to 15.
            ch = (byte) (in[i] & 0x0F); 
            out.append(pseudo[ch]); 
            i++;               
        }    
        return new String(out);
    }    
    
    /* (non-Javadoc)
     * @see javax.jms.Message#getJMSMessageID()
     */
    public String getJMSMessageID() throws javax.jms.JMSException {        
        // A missing header, or one set to null, reads as ""; any other stored object is returned
        // through toString.
        Object header = headerMap.get(jmsMessageID);
        return header != null ? header.toString() : "";
    }

    /* (non-Javadoc)
     * @see javax.jms.Message#setJMSMessageID(java.lang.String)
     */
    public void setJMSMessageID(String messageId) throws JMSException {
        headerMap.put(jmsMessageID,messageId);
    }

    /* (non-Javadoc)
     * @see javax.jms.Message#getJMSTimestamp()
     */
    public long getJMSTimestamp() throws javax.jms.JMSException {
        Object header = headerMap.get(jmsTimestamp);
        // The setter stores a Long, which parses back. A value put into the map as text must be a
        // decimal number, or Long.parseLong throws NumberFormatException.
        return header != null ? Long.parseLong(header.toString()) : 0L;
    }

    /* (non-Javadoc)
     * @see javax.jms.Message#setJMSTimestamp(long)
     */
    public void setJMSTimestamp(long timestamp) throws javax.jms.JMSException {
        headerMap.put(jmsTimestamp, new Long(timestamp));
    }

    /* (non-Javadoc)
     * @see javax.jms.Message#setJMSCorrelationID(java.lang.String)
     */
    public void setJMSCorrelationID(String correlationId)throws javax.jms.JMSException{
        headerMap.put(jmsCorrelationID, correlationId);
    }
    /* (non-Javadoc)
     * @see javax.jms.Message#getJMSCorrelationID()
     */
    public String getJMSCorrelationID() throws javax.jms.JMSException {
        Object header = headerMap.get(jmsCorrelationID);
    
        return header != null ? header.toString() : "";
    }


    /* (non-Javadoc)
     * @see javax.jms.Message#getJMSReplyTo()
     */
    public String getJMSReplyTo() throws javax.jms.JMSException {
        Object header = headerMap.get(jmsReplyTo);
        return header != null ? header.toString() : "";
    }

    /* (non-Javadoc)
     * @see javax.jms.Message#setJMSReplyTo(javax.jms.Destination)
     */
    public void setJMSReplyTo(String replyTo) throws javax.jms.JMSException {
        headerMap.put(jmsReplyTo, replyTo);
    }

    /* (non-Javadoc)
     * @see javax.jms.Message#getJMSDestination()
     */
    public String getJMSDestination() throws javax.jms.JMSException {
        Object header = headerMap.get(jmsDestination);
        return header != null ? header.toString() : "";
    }

    /* (non-Javadoc)
     * @see javax.jms.Message#setJMSDestination(javax.jms.Destination)
     */
    public void setJMSDestination(String destination) throws javax.jms.JMSException {
        headerMap.put(jmsDestination, destination);
    }

    /* (non-Javadoc)
     * @see javax.jms.Message#getJMSDeliveryMode()
     */
    public int getJMSDeliveryMode() throws javax.jms.JMSException {
        Object header = headerMap.get(jmsDeliveryMode);
        // Integer.parseInt follows the same rule as the timestamp. A missing header reads as 0,
        // which is neither of the JMS delivery mode constants 1 and 2.
        return header != null ? Integer.parseInt(header.toString()) : 0;
    }

    /* (non-Javadoc)
     * @see javax.jms.Message#setJMSDeliveryMode(int)
     */
    public void setJMSDeliveryMode(int deliveryMode) throws javax.jms.JMSException {
        headerMap.put(jmsDeliveryMode, new Integer(deliveryMode));
    }

    /* (non-Javadoc)
     * @see javax.jms.Message#getJMSRedelivered()
     */
    public boolean getJMSRedelivered()throws javax.jms.JMSException {
        Object header = headerMap.get(jmsRedelivered);
        // A missing header, or any text other than "true" in any letter case, reads as false.
        return header != null ? Boolean.valueOf(header.toString()).booleanValue() : false;
    }

    /* (non-Javadoc)
     * @see javax.jms.Message#setJMSRedelivered(boolean)
     */
    public void setJMSRedelivered(boolean redelivered)throws javax.jms.JMSException {
        // The boolean is autoboxed to a Boolean, whose toString gives "true" or "false" back to
        // the getter.
        headerMap.put(jmsRedelivered, redelivered);
    }

    /* (non-Javadoc)
     * @see javax.jms.Message#getJMSType()
     */
    public String getJMSType() throws javax.jms.JMSException {
        Object header = headerMap.get(jmsType);
        return header != null ? header.toString() : "";
    }

    /* (non-Javadoc)
     * @see javax.jms.Message#setJMSType(java.lang.String)
     */
    public void setJMSType(String jmsType)throws javax.jms.JMSException {
        // The parameter hides the field of the same name, so this.jmsType is the map key "JMSType"
        // and jmsType is the value.
        headerMap.put(this.jmsType, jmsType);
    }

    /* (non-Javadoc)
     * @see javax.jms.Message#getJMSExpiration()
     */
    public long getJMSExpiration() throws javax.jms.JMSException {
        Object header = headerMap.get(jmsExpiration);
        return header != null ? Long.parseLong(header.toString()) : 0L;
    }

    /* (non-Javadoc)
     * @see javax.jms.Message#setJMSExpiration(long)
     */
    public void setJMSExpiration(long expiration) throws javax.jms.JMSException {
        headerMap.put(jmsExpiration, new Long(expiration));
    }

    /* (non-Javadoc)
     * @see javax.jms.Message#getJMSPriority()
     */
    public int getJMSPriority() throws javax.jms.JMSException {
        Object header = headerMap.get(jmsPriority);
        return header != null ? Integer.parseInt(header.toString()) : 0;
    }

    /* (non-Javadoc)
     * @see javax.jms.Message#setJMSPriority(int)
     */
    public void setJMSPriority(int priority) throws javax.jms.JMSException {
        headerMap.put(jmsPriority, new Integer(priority));
    }


    /* (non-Javadoc)
     * @see javax.jms.Message#clearProperties()
     */
    public void clearProperties() throws javax.jms.JMSException {
        // Only the properties are cleared; the headers and the body stay.
        propertyMap.clear();
    }

    public void putProperties(Object key, Object value) {
        // Unlike JMS property setters, this takes any key and value objects; getPropertyValue
        // reads the value back with toString.
        propertyMap.put(key, value);
    }

    /* (non-Javadoc)
     * @see javax.jms.Message#propertyExists(java.lang.String)
     */
    public boolean propertyExists(String name) throws javax.jms.JMSException {
        return propertyMap.containsKey(name);
    }
    public String getData() throws java.io.IOException {
        return data;
    }

    public byte[] getBytes(){
        return bytesData;
    }
    public HashMap getHeaderMap(){
        return headerMap;
    }
    public HashMap getPropertyMap(){
        return propertyMap;
    }

    /**
     * The iterator runs over the live key set, so removing through it removes the property.
     */
    public Iterator getPropertyNames(){
        return propertyMap.keySet().iterator();
    }
    public String getPropertyValue(String key){
        // The key must be present; for a missing key, toString is called on null and throws
        // NullPointerException.
        return propertyMap.get(key).toString();
    }    
    
    public String getStrMessageLength(){
        return strMessageLength;        
    }
    public void setStrMessageLength(String strMessageLength){
        this.strMessageLength = strMessageLength;
    }

    public void setType(String attributeValue) {
        this.type = attributeValue;
    }
    public String getType(){
        return type;
    }
    
    public void addRFHNameVal(byte[] nameValToBytes){
        // The array itself is stored, not a copy.
        rfhNameValList.add(nameValToBytes);
    }
    public ArrayList getRFHNameValList(){
        return rfhNameValList;
    }
    /**
     * Writes the message body to a file named after the message ID.
     *
     * @return the path of the written file
     * @throws IOException
     */
    public String DatafileOutput() throws IOException, JMSException {
        // Prints the previous encoding, then replaces it with the charset the body declares,
        // decoding the body with the default charset only to search it. For example, a body
        // starting with <?xml version="1.0" encoding="UTF-8"?> sets encoding to UTF-8 and header
        // to "noHeader".
        System.out.println(encoding);
        encoding = getEncoding(new String(bytesData));
        // The file goes in the working directory as the message ID plus ".xml"; with no ID the
        // name is just ".xml".
        String path = getJMSMessageID()+".xml";
        File contentFile = new File(path);
        // Canonical paths resolve ".." and links, so an ID such as ../x resolves outside the
        // working directory and is refused before anything is deleted or written.
        File baseDir = new File("").getCanonicalFile();
        File resolved = contentFile.getCanonicalFile();
        if (resolved.equals(baseDir) || !resolved.toPath().startsWith(baseDir.toPath())){
            throw new IOException("message ID does not name a file in the working directory: " + path);
        }
        // An existing regular file of that name is removed first; a directory of that name is left
        // alone.
        if (contentFile.isFile()){
            contentFile.delete();
        }
    
        // An encoding name Java doesn't know throws UnsupportedEncodingException here, before the
        // file is created.
        String temp = new String(bytesData,encoding).trim();
        // trim drops leading and trailing characters up to U+0020, spaces and control characters
        // alike, before the text is copied to a char array for the BufferedWriter.
        char[] msgChar = new char[temp.length()];
        temp.getChars(0, temp.length(), msgChar, 0);
                
        // The file is written in the detected encoding, EUC-KR when the body declares none.
        FileWriter fw = new FileWriter(contentFile, Charset.forName(encoding));
        BufferedWriter bw = new BufferedWriter(fw);
        if(header.equals("noHeader")){
            // This branch writes directly to fw, ignoring the trim. bw.close then closes fw as well.
            fw.write(new String(bytesData, encoding));
        }
        else{
            bw.write(msgChar);
        }
        // Closing bw flushes its buffer into fw first; closing fw again after that has no further
        // effect.
        bw.close();
        fw.close();
        // Returns the relative path, which the MSG_DETAIL constructor stores in data.
        return path;
    }
    
    public static byte[] convert(byte[] data, String srcEncoding, String targetEncoding)
        throws UnsupportedEncodingException
    {
        // Decodes with srcEncoding and encodes the text again with targetEncoding. Unmappable
        // input is replaced by each charset's default, and an unknown name throws
        // UnsupportedEncodingException.
        String text = new String(data, srcEncoding);
        return text.getBytes(targetEncoding);
    }
    public String getEncoding(String xmlData) {
        // Returns the double-quoted value after "encoding" in the first <? ... ?> block, or EUC-KR
        // otherwise. Single quotes are not matched, so encoding='UTF-8' also gives EUC-KR.
        String retVal = "EUC-KR";
        int startIdx = xmlData.indexOf("<?");
        int endIdx = xmlData.indexOf("?>", startIdx);
        String xmlHeader = null;
        // Only a declaration at the very start marks the body "noHeader". The flag is set before
        // the parse below, whether or not an encoding is then found.
        if(startIdx == 0){
            header = "noHeader";
        }
        try {
            // Without "<?", startIdx is -1 and substring throws; it also throws when no "?>"
            // follows. The catch turns both cases into the EUC-KR default.
            xmlHeader = xmlData.substring(startIdx, endIdx);
            startIdx = xmlHeader.indexOf("encoding");
            // The test is > 0 rather than >= 0, which is enough because position 0 of the block is
            // "<".
            if (startIdx > 0) {
                startIdx = xmlHeader.indexOf("\"", startIdx);
                if (startIdx > 0) {
                    // If no closing quote follows, endIdx is -1 and substring throws, which also
                    // falls back to EUC-KR.
                    endIdx = xmlHeader.indexOf("\"", startIdx+1);
                    retVal = xmlHeader.substring(startIdx+1, endIdx);
                }
            }
        }catch(Exception e){
            //nothing to do;
        }
        return retVal;
    }
    public String getEncoding() {
        // Returns the charset set by the last DatafileOutput call, or EUC-KR before any call.
        return encoding;
    }
}
