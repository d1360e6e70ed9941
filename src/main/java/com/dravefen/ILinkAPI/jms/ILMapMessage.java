package com.dravefen.ILinkAPI.jms;

import java.io.IOException;
import java.util.Enumeration;

import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.MessageNotReadableException;
import javax.jms.MessageNotWriteableException;

/**
* A <CODE>MapMessage</CODE> object is used to send a self-defining set
* of name-value pairs where names are <CODE>String</CODE> objects and
* values are primitive data types in the Java programming language. The
* names must have a value that is not null, and not an empty string. The
* entries can be accessed sequentially or randomly by name. The
* <CODE>MapMessage</CODE> interface provides the
* same getter and setter methods as the <CODE>Message</CODE> interface,
* adding methods for accessing data by name.
* <P>
* In addition to the values defined by <CODE>Message</CODE>, the formats of
* <CODE>MapMessage</CODE> values are the Java primitive equivalents (
* <CODE>boolean, byte, short, char, int, long, float, double</CODE>), plus
* the Java object equivalents (<CODE>Boolean, Byte, Short, ...</CODE>),
* <CODE>String</CODE>, and <CODE>byte[]</CODE>.
*/
public class ILMapMessage extends ILMessage implements MapMessage {
    /**
     * Internal ByteArrayOutputStream contains all the data.
     */
    protected ILByteArrayOutputStream mByteArrayStream = null;

    /**
     * Default Constructor
     */
    public ILMapMessage () {
        super ();
        // Mode 2 is refused by neither setHelper, which rejects only mode 0, nor getHelper, which
        // rejects only mode 1, so a new message can be both written and read.
        setMode(FREE_TO_USE);
        messageType = 2012;
        mByteArrayStream = new ILByteArrayOutputStream();
    }

    /**
     * Returns the byte array representation of this object. Used to pass this
     * object through the API.
     *
     * @return Returns the byte array representation of this object.
     */
    public byte[] toByteArray() {
        // Layout: the parent's bytes, then a fixed field of ILTextMessage.dataLengthLength bytes
        // holding the body length as decimal text, then the body entries.
        int currentPosition = 0;
        // Sized by getLength, which must count exactly the three parts copied below.
        byte[] resultArray = new byte[this.getLength()];

        super.toBytes(resultArray);
        currentPosition = super.getLength();

        String tempString = Integer.toString(mByteArrayStream.size());
        byte [] dataLengthArray = tempString.getBytes();
        // The digits go at the start of the field, and any unused bytes stay zero because a new
        // array is zero-filled. For a 37-byte body the field starts with the two characters "37".
        System.arraycopy(dataLengthArray, 0, resultArray,currentPosition,dataLengthArray.length);
        // Advance by the full field width rather than the digit count, so the body always starts
        // at the same offset after the parent's bytes.
        currentPosition += ILTextMessage.dataLengthLength;

        // Copies getBodyLength bytes, the same count getLength reserved for the body.
        System.arraycopy(mByteArrayStream.toByteArray(),0,resultArray,currentPosition,mByteArrayStream.getBodyLength());
        currentPosition += mByteArrayStream.getBodyLength();

        return resultArray;
    }

    /**
     * Returns the length of this message's byte representation.
     *
     * @return an int value representing the message's length.
     */

    protected int getLength () {
        int superLength = super.getLength();
        // Parent bytes + fixed length field + body bytes; this must agree with what toByteArray
        // writes.
        return (superLength + ILTextMessage.dataLengthLength + mByteArrayStream.getBodyLength());
    }

    /**
     * Replaces the map data with the given byte image.
     *
     * @param data Byte array containing the data image.
     */
    public void setData(byte[] data) throws IOException {
        // Replaces the whole body. The array must already be a sequence of name/value entries for
        // the getters and getMapNames to read it.
        mByteArrayStream = new ILByteArrayOutputStream();
        mByteArrayStream.write(data);
    }

    /**
     * Helper method to validate the mode and the name for setter methods.
     * @param name name of the parameter to be set.
     */
    private void setHelper(String name) throws JMSException{
        // Mode 0 is read-only; modes 1 and 2 accept writes.
        if ( getMode() == READ_ONLY) { // this is in read mode
            throw(new MessageNotWriteableException ( "This message is in read-only mode.",
                    new Integer(155) .toString()));
        }

        // Setters report a bad name with IllegalArgumentException, while getters report it with
        // JMSException code 157.
        if (name == null || name.length() == 0) {
            throw ( new IllegalArgumentException( "The name is null or empty string."));
        }
    }

    /**
     * Helper method to find startposition of the particular element
     * @param name  name of the particular parameter
     * @return start position of the particular parameter.
     */
    private int findStartPosition(String name) throws JMSException {
       // Scans entries from offset 0; each entry is a name field followed by a value field. On an
       // empty body the loop does not run and the result is -1.
       byte [] data = mByteArrayStream.toByteArray();
       int currentPosition = 0;
       while ( data.length > currentPosition ) {
           String tempName = ILStreamHelper.readString ( data, currentPosition);

           // Exact, case-sensitive match. Because setters only append, a name set twice has two
           // entries and this returns the first, so getters see the value written first. A null
           // name throws NullPointerException here once the body holds any entry.
           if ( tempName.compareTo(name) == 0){
               return currentPosition;
           } else {
               // Increment twice to get to the next name.
               currentPosition = incrementCurrentPositionTwice(data, currentPosition);
           }
       }
       // getHelper turns -1 into JMSException code 156, and itemExists turns it into false.
       return -1;
    }

    /**
     * helper method to increment current position twice.
     * @param byteArray byte[] representation.
     * @param position current position in byte[].
     * @return incremented position.
     */
    private int incrementCurrentPositionTwice( byte [] byteArray, int position) {

      // Skips one whole entry: the name field, then the value field.
      int currentPosition = position;
      // A field is a header ending in a null byte, followed by extractLength bytes of payload. If
      // the null is at offset 5 and the length is 4, the next field starts at 5 + 1 + 4 = 10.
      int nullPosition = ILStreamHelper.findNullTerm( byteArray, currentPosition);
      int dataLength = ILStreamHelper.extractLength( byteArray, currentPosition);
      currentPosition = nullPosition + 1;
      currentPosition += dataLength;
      // Same step for the value field, landing on the next entry's name.
      nullPosition = ILStreamHelper.findNullTerm( byteArray, currentPosition);
      dataLength = ILStreamHelper.extractLength( byteArray, currentPosition);
      currentPosition = nullPosition + 1;
      currentPosition += dataLength;

      return currentPosition;

    }

    /**
     * helper method to increment current position.
     * @param byteArray byte[] representation.
     * @param position current position in byte[].
     * @return incremented position.
     */
    private int incrementCurrentPosition( byte [] byteArray, int position) {

      // Skips only the name field, so callers land on the start of that entry's value.
      int currentPosition = position;
      int nullPosition = ILStreamHelper.findNullTerm( byteArray, currentPosition);
      int dataLength = ILStreamHelper.extractLength( byteArray, currentPosition);
      currentPosition = nullPosition + 1;
      currentPosition += dataLength;

      return currentPosition;

    }

    /**
     * Helper method to validate the mode and the name for getter methods and
     * locate the named entry.
     * @param name name of the parameter to be obtained .
     * @return start position of the named entry.
     */
    private int getHelper(String name) throws JMSException{
        // Mode 1 refuses reads; modes 0 and 2 allow them.
        if ( getMode() == WRITE_ONLY) { // this is in write mode
            throw(new MessageNotReadableException ( "This message is in read-only mode.",
                    new Integer(155) .toString()));
        }

        // A null or empty name is a JMSException with code 157, and a name with no entry is one
        // with code 156, not an IllegalArgumentException as in the setters.
        if (name == null || name.length() == 0) {
            throw (new JMSException("The name is null or empty string.",
                    new Integer(157).toString()));
        }
        int position =findStartPosition( name);

        if ( position < 0) {
            throw (new JMSException("The name does not exist.",
                                       new Integer(156).toString()));
        }

        return position;
    }

    /**
     * Return the <CODE>boolean</CODE> value with the given name.
     *
     * @param name the name of the <CODE>boolean</CODE>
     * @exception JMSException if the name is null, empty or does not exist.
     * @exception MessageNotReadableException if message in write-only mode.
     */
    public boolean getBoolean(String name) throws JMSException {
        int position = getHelper(name);
        byte[] data = mByteArrayStream.toByteArray();
        // Step past the name field so the typed read starts at the value. Every getter below
        // follows these same three steps.
        position = incrementCurrentPosition(data, position);
        return ILStreamHelper.readBoolean ( data, position);
    }

  /**
   * Return the <CODE>byte</CODE> value with the given name.
   *
   * @param name the name of the <CODE>byte</CODE>
   * @return the <CODE>byte</CODE> value with the given name.
   * @exception JMSException if the name is null, empty or does not exist.
     * @exception MessageNotReadableException if message in write-only mode.
   *  @see javax.jms.MapMessage#getByte(String)
   */
    public byte getByte(String name) throws JMSException {
        int position = getHelper(name);
        byte[] data = mByteArrayStream.toByteArray();
        position = incrementCurrentPosition(data, position);
        return ILStreamHelper.readByte ( data, position);
    }

   /**
    * Return the <CODE>short</CODE> value with the given name.
    *
    * @param name the name of the <CODE>short</CODE>
    * @return the <CODE>short</CODE> value with the given name.
    * @exception JMSException if the name is null, empty or does not exist.
   * @exception MessageNotReadableException if message in write-only mode.
    *  @see javax.jms.MapMessage#getShort(String)
    */
    public short getShort(String name) throws JMSException {
        int position = getHelper(name);
        byte[] data = mByteArrayStream.toByteArray();
        position = incrementCurrentPosition(data, position);
        return ILStreamHelper.readShort ( data, position);
    }

    /**
     * Return the <CODE>Unicode character</CODE> value with the given name.
     *
     * @param name the name of the <CODE>Unicode character</CODE>
     * @return the <CODE>Unicode character</CODE> value with the given name.
     * @exception JMSException if the name is null, empty or does not exist.
     * @exception MessageNotReadableException if message in write-only mode.
     *  @see javax.jms.MapMessage#getChar(String)
     */
    public char getChar(String name) throws JMSException {
        int position = getHelper(name);
        byte[] data = mByteArrayStream.toByteArray();
        position = incrementCurrentPosition(data, position);
        return ILStreamHelper.readChar ( data, position);
    }

    /**
     * Return the <CODE>int</CODE> value with the given name.
     *
     * @param name the name of the <CODE>int</CODE>
     * @return the <CODE>int</CODE> value with the given name.
     * @exception JMSException if the name is null, empty or does not exist.
    * @exception MessageNotReadableException if message in write-only mode.
     *  @see javax.jms.MapMessage#getInt(String)
     */
    public int getInt(String name) throws JMSException{
        int position = getHelper(name);
        byte[] data = mByteArrayStream.toByteArray();
        position = incrementCurrentPosition(data, position);
        return ILStreamHelper.readInt ( data, position);
   }

   /**
    * Return the <CODE>long</CODE> value with the given name.
    *
    * @param name the name of the <CODE>long</CODE>
    * @return the <CODE>long</CODE> value with the given name.
    * @exception JMSException if the name is null, empty or does not exist.
    * @exception MessageNotReadableException if message in write-only mode.
    *  @see javax.jms.MapMessage#getLong(String)
    */
    public long getLong(String name) throws JMSException{
        int position = getHelper(name);
        byte[] data = mByteArrayStream.toByteArray();
        position = incrementCurrentPosition(data, position);
        return ILStreamHelper.readLong ( data, position);
    }

   /**
    * Return the <CODE>float</CODE> value with the given name.
    *
    * @param name the name of the <CODE>float</CODE>
    * @return the <CODE>float</CODE> value with the given name.
    * @exception JMSException if the name is null, empty or does not exist.
   * @exception MessageNotReadableException if message in write-only mode.
    *  @see javax.jms.MapMessage#getFloat(String)
    */
    public float getFloat(String name) throws JMSException{
        int position = getHelper(name);
        byte[] data = mByteArrayStream.toByteArray();
        position = incrementCurrentPosition(data, position);
        return ILStreamHelper.readFloat ( data, position);
   }

   /**
    * Return the <CODE>double</CODE> value with the given name.
    *
    * @param name the name of the <CODE>double</CODE>
    * @return the <CODE>double</CODE> value with the given name.
    * @exception JMSException if the name is null, empty or does not exist.
   * @exception MessageNotReadableException if message in write-only mode.
    *  @see javax.jms.MapMessage#getDouble(String)
    */
    public double getDouble(String name) throws JMSException{
        int position = getHelper(name);
        byte[] data = mByteArrayStream.toByteArray();
        position = incrementCurrentPosition(data, position);
        return ILStreamHelper.readDouble ( data, position);
   }


    /**
     * Return the <CODE>String</CODE> value with the given name.
     *
     * @param name the name of the <CODE>String</CODE>
     * @return the <CODE>String</CODE> value with the given name.
     *
     * @exception JMSException if the name is null, empty or does not exist.
     * @exception MessageNotReadableException if message in write-only mode.
     *  @see javax.jms.MapMessage#getString(String)
     */
    public String getString(String name) throws JMSException{
        int position = getHelper(name);
        byte[] data = mByteArrayStream.toByteArray();
        position = incrementCurrentPosition(data, position);
        return ILStreamHelper.readString ( data, position);

    }

    /**
     * Return the Java object value with the given name.
     *
     * @param name the name of the Java object
    *
     * @return the Java object value with the given name.

     * @exception JMSException if the name is null, empty or does not exist.
     * @exception MessageNotReadableException if message in write-only mode.
     *  @see javax.jms.MapMessage#getObject(String)
     */
    public Object getObject(String name) throws JMSException{
        int position = getHelper(name);
        byte[] data = mByteArrayStream.toByteArray();
        position =incrementCurrentPosition(data, position);
        return ILStreamHelper.readObject ( data, position);
   }


     /**
      * Return the <CODE>byte array</CODE> value with the given name.
      *
      * @param name the name of the <CODE>byte array</CODE>
      * @return the <CODE>byte array</CODE> value with the given name.
     *
      * @exception JMSException if the name is null, empty or does not exist.
      * @exception MessageNotReadableException if message in write-only mode.
      *  @see javax.jms.MapMessage#getBytes(String)
      */
     public byte[] getBytes(String name) throws JMSException{
        int position = getHelper(name);
        byte[] data = mByteArrayStream.toByteArray();
        position =incrementCurrentPosition(data, position);
        return ILStreamHelper.readBytes ( data, position);
     }

    /**
     * Return an  <CODE>Enumeration </CODE> of all the names in the
     * <CODE>MapMessage</CODE>.
     *
     * @return an Enumeration of all the names in this message.
     *  @see javax.jms.MapMessage#getMapNames()
     */
    public Enumeration getMapNames () throws JMSException{

        ILEnumeration mapNames = new ILEnumeration();

        byte [] data = mByteArrayStream.toByteArray();
        int currentPosition = 0;
        // Adds each entry's name in the order entries are stored, so a name set more than once is
        // added more than once. An empty body gives an empty enumeration. There is no mode check,
        // so this works in every mode.
        while ( data.length > currentPosition ) {
            String tempName = ILStreamHelper.readString ( data, currentPosition);
            mapNames.add(tempName);
            // Increment twice to get to the next name.
            currentPosition = incrementCurrentPositionTwice(data, currentPosition);
        }

        return mapNames;
    }

    /**
     * Set a <CODE>boolean</CODE> value with the given name, into the Map.
     *
     * @param name the name of the <CODE>boolean</CODE>
     * @param value the <CODE>boolean</CODE> value to set in the Map
     * @exception JMSException if JMS fails due to internal error.
     * @exception MessageNotWriteableException if message in read-only mode.
     * @exception IllegalArgumentException if name is null or empty.
     *  @see javax.jms.MapMessage#setBoolean(String, boolean)
     */
    public void setBoolean(String name, boolean value) throws JMSException{
        setHelper(name);

        try {
            //write the name followed by the value.
            byte[] nameArray = ILStreamHelper.writeString( name);
            byte []dataArray = ILStreamHelper.writeBoolean(value);

            // Both parts are encoded before either is written, so a failure while encoding leaves
            // the body unchanged. The new entry is appended after any earlier entry with the same
            // name.
            mByteArrayStream.write( nameArray);
            mByteArrayStream.write ( dataArray);

        } catch ( IOException e) {
            // Any IOException becomes a JMSException with code 151, the code every setter uses.
            throw new JMSException("Cannot write the boolean value.", new Integer(151).toString());
        }

        return;
    }

    /**
     * Set a <CODE>byte</CODE> value with the given name, into the Map.
     *
     * @param name the name of the <CODE>byte</CODE>
     * @param value the <CODE>byte</CODE> value to set in the Map
     * @exception JMSException if JMS fails due to internal error.
     * @exception MessageNotWriteableException if message in read-only mode.
     * @exception IllegalArgumentException if name is null or empty.
     *  @see javax.jms.MapMessage#setByte(String, byte)
     */
    public void setByte(String name, byte value) throws JMSException{
        setHelper(name);

        try {
            //write the name followed by the value.
            byte[] nameArray = ILStreamHelper.writeString( name);
            byte []dataArray = ILStreamHelper.writeByte(value);

            mByteArrayStream.write( nameArray);
            mByteArrayStream.write ( dataArray);

        } catch ( IOException e) {
            throw new JMSException("Cannot write the byte value.", new Integer(151).toString());
        }

        return;
    }

    /**
     * Set a <CODE>short</CODE> value with the given name, into the Map.
     *
     * @param name the name of the <CODE>short</CODE>
     * @param value the <CODE>short</CODE> value to set in the Map
     * @exception JMSException if JMS fails due to internal error.
     * @exception MessageNotWriteableException if message in read-only mode.
     * @exception IllegalArgumentException if name is null or empty.
     *  @see javax.jms.MapMessage#setShort(String, short)
     */

    public void setShort(String name, short value) throws JMSException{
        setHelper(name);

        try {
            //write the name followed by the value.
            byte[] nameArray = ILStreamHelper.writeString( name);
            byte []dataArray = ILStreamHelper.writeShort(value);

            mByteArrayStream.write( nameArray);
            mByteArrayStream.write ( dataArray);

        } catch ( IOException e) {
            throw new JMSException("Cannot write the short value.", new Integer(151).toString());
        }

        return;
    }

    /**
     * Set a <CODE>Unicode character</CODE> value with the given name, into the
     * Map.
     *
     * @param name the name of the <CODE>Unicode character</CODE>
     * @param value the <CODE>Unicode character</CODE> value to set in the Map
     *
     * @exception JMSException if JMS fails due to internal error.
     * @exception MessageNotWriteableException if message in read-only mode.
     * @exception IllegalArgumentException if name is null or empty.
     *  @see javax.jms.MapMessage#setChar(String, char)
     */
    public void setChar(String name, char value) throws JMSException{
        setHelper(name);

        try {
            //write the name followed by the value.
            byte[] nameArray = ILStreamHelper.writeString( name);
            byte []dataArray = ILStreamHelper.writeChar(value);

            mByteArrayStream.write( nameArray);
            mByteArrayStream.write ( dataArray);

        } catch ( IOException e) {
            throw new JMSException("Cannot write the char value.", new Integer(151).toString());
        }

        return;
    }

    /**
     * Set an <CODE>int</CODE> value with the given name, into the Map.
     *
     * @param name the name of the <CODE>int</CODE>
     * @param value the <CODE>int</CODE> value to set in the Map
     * @exception JMSException if JMS fails due to internal error.
     * @exception MessageNotWriteableException if message in read-only mode.
     * @exception IllegalArgumentException if name is null or empty.
     *  @see javax.jms.MapMessage#setInt(String, int)
     */
    public void setInt(String name, int value) throws JMSException{
        setHelper(name);

        try {
            //write the name followed by the value.
            byte[] nameArray = ILStreamHelper.writeString( name);
            byte []dataArray = ILStreamHelper.writeInt(value);

            mByteArrayStream.write( nameArray);
            mByteArrayStream.write ( dataArray);

        } catch ( IOException e) {
            throw new JMSException("Cannot write the integer value.", new Integer(151).toString());
        }

        return;
    }

    /**
     * Set a <CODE>long</CODE> value with the given name, into the Map.
     *
     * @param name the name of the <CODE>long</CODE>
     * @param value the <CODE>long</CODE> value to set in the Map
     * @exception JMSException if JMS fails due to internal error.
     * @exception MessageNotWriteableException if message in read-only mode.
     * @exception IllegalArgumentException if name is null or empty.
     *  @see javax.jms.MapMessage#setLong(String, long)
     */
    public void setLong(String name, long value) throws JMSException{
        setHelper(name);

        try {
            //write the name followed by the value.
            byte[] nameArray = ILStreamHelper.writeString( name);
            byte []dataArray = ILStreamHelper.writeLong(value);

            mByteArrayStream.write( nameArray);
            mByteArrayStream.write ( dataArray);

        } catch ( IOException e) {
            throw new JMSException("Cannot write the long value.", new Integer(151).toString());
        }

        return;
    }

    /**
     * Set a <CODE>float</CODE> value with the given name, into the Map.
     *
     * @param name the name of the <CODE>float</CODE>
     * @param value the <CODE>float</CODE> value to set in the Map
     * @exception JMSException if JMS fails due to internal error.
     * @exception MessageNotWriteableException if message in read-only mode.
     * @exception IllegalArgumentException if name is null or empty.
     *  @see javax.jms.MapMessage#setFloat(String, float)
     */
    public void setFloat(String name, float value) throws JMSException{
        setHelper(name);

        try {
            //write the name followed by the value.
            byte[] nameArray = ILStreamHelper.writeString( name);
            byte []dataArray = ILStreamHelper.writeFloat(value);

            mByteArrayStream.write( nameArray);
            mByteArrayStream.write ( dataArray);

        } catch ( IOException e) {
            throw new JMSException("Cannot write the float value.", new Integer(151).toString());
        }

        return;
    }

    /**
     * Set a <CODE>double</CODE> value with the given name, into the Map.
     *
     * @param name the name of the <CODE>double</CODE>
     * @param value the <CODE>double</CODE> value to set in the Map
     * @exception JMSException if JMS fails due to internal error.
     * @exception MessageNotWriteableException if message in read-only mode.
     * @exception IllegalArgumentException if name is null or empty.
     *  @see javax.jms.MapMessage#setDouble(String, double)
     */
    public void setDouble(String name, double value) throws JMSException{
        setHelper(name);

        try {
            //write the name followed by the value.
            byte[] nameArray = ILStreamHelper.writeString( name);
            byte []dataArray = ILStreamHelper.writeDouble(value);

            mByteArrayStream.write( nameArray);
            mByteArrayStream.write ( dataArray);

        } catch ( IOException e) {
            throw new JMSException("Cannot write the double value.", new Integer(151).toString());
        }

        return;
    }

    /**
     * Set a <CODE>String</CODE> value with the given name, into the Map.
     *
     * @param name the name of the <CODE>String</CODE>
     * @param value the <CODE>String</CODE> value to set in the Map
     * @exception JMSException if JMS fails due to internal error.
     * @exception MessageNotWriteableException if message in read-only mode.
     * @exception IllegalArgumentException if name is null or empty.
     *  @see javax.jms.MapMessage#setString(String, String)
     */
    public void setString(String name, String value) throws JMSException{
        setHelper(name);

        try {
            //write the name followed by the value.
            byte[] nameArray = ILStreamHelper.writeString( name);
            byte []dataArray = ILStreamHelper.writeString(value);

            mByteArrayStream.write( nameArray);
            mByteArrayStream.write ( dataArray);

        } catch ( IOException e) {
            throw new JMSException("Cannot write the string value.", new Integer(151).toString());
        }

        return;
    }

     /**
      * Set a <CODE>byte</CODE> array value with the given name, into the Map.
      *
      * @param name the name of the <CODE>byte</CODE>
      * @param value the <CODE>byte</CODE> value to set in the Map
      * @exception JMSException if JMS fails due to internal error.
      * @exception MessageNotWriteableException if message in read-only mode.
      * @exception IllegalArgumentException if name is null or empty.
      *  @see javax.jms.MapMessage#setBytes(String, byte[])
      */
     public void setBytes(String name, byte[] value) throws JMSException{
         setHelper(name);

         try {
             //write the name followed by the value.
             byte[] nameArray = ILStreamHelper.writeString( name);
             byte []dataArray = ILStreamHelper.writeBytes(value);

             mByteArrayStream.write( nameArray);
             mByteArrayStream.write ( dataArray);

         } catch ( IOException e) {
             throw new JMSException("Cannot write the byte array value.", new Integer(151).toString());
         }

         return;
     }

     /**
      * Set a portion of the <CODE>byte</CODE> array value with the
      * given name, into the Map.
      *
      * @param name the name of the <CODE>byte </CODE>
      * @param value the <CODE>byte</CODE> value to set in the Map
      * @param offset the initial offset within the byte array
      * @param length the number of bytes to use
      *
      * @exception JMSException if JMS fails due to internal error.
      * @exception MessageNotWriteableException if message in read-only mode.
      * @exception IllegalArgumentException if name is null or empty.
      *  @see javax.jms.MapMessage#setBytes(String, byte[], int, int)
      */
     public void setBytes(String name, byte[] value, int offset, int length)
         throws JMSException {
         setHelper(name);

         try {
             //write the name followed by the value.
             byte[] nameArray = ILStreamHelper.writeString( name);
             byte []dataArray = ILStreamHelper.writeBytes(value, offset, length);

             mByteArrayStream.write( nameArray);
             mByteArrayStream.write ( dataArray);

         } catch ( IOException e) {
             throw new JMSException("Cannot write the byte array value.", new Integer(151).toString());
         }

         return;
     }

    /**
      * Set an object value with the given name, into the Map.
      *
      * @param name the name of the Java object
      * @param value the Java object value to set in the Map
     *
     * @exception JMSException if JMS fails due to internal error.
     * @exception MessageNotWriteableException if message in read-only mode.
      * @exception IllegalArgumentException if name is null or empty.
      *  @see javax.jms.MapMessage#setObject(String, Object)
      */
    public void setObject(String name, Object value) throws JMSException{

        setHelper(name);

        try {
            //write the name followed by the value.
            byte[] nameArray = ILStreamHelper.writeString( name);
            byte []dataArray = ILStreamHelper.writeObject(value);

            mByteArrayStream.write( nameArray);
            mByteArrayStream.write ( dataArray);

        } catch ( IOException e) {
            throw new JMSException("Cannot write the object.", new Integer(151).toString());
        }

        return;
   }

    /**
     *  Indicates whether an item exists in this <CODE>MapMessage</CODE> .
     *
     * @return true if the item does exist.
     *
     * @exception JMSException if JMS fails due to internal error.
     *  @see javax.jms.MapMessage#itemExists(String)
     */
    public boolean itemExists(String name) throws JMSException{
        // Unlike getHelper, this checks neither the mode nor the name, so it answers in every
        // mode.
        int position = findStartPosition ( name);
        if ( position < 0 ) {
            return false;
        }
        return true;
    }

    /**
     * Clears out the message body and puts the message back into write mode,
     * leaving the body in the same state as an empty body in a newly created
     * message.
     *
     * @exception JMSException if JMS fails due to internal error.
     *  @see javax.jms.Message#clearBody()
     */
    public void clearBody() throws JMSException{
        super.clearBody();
        // A fresh stream drops every entry. Mode 2 makes the message writable and readable again,
        // as it is when new.
        mByteArrayStream = new ILByteArrayOutputStream ();
        setMode (FREE_TO_USE);
    }

    /**
     * Reset this message to read-only mode.
     */
    public void reset() {
        // Setters now throw MessageNotWriteableException, and getters keep working. Each getter
        // scans from offset 0, so there is no read position to rewind.
        setMode(READ_ONLY);
    }
}
