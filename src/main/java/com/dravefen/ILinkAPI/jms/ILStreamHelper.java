package com.dravefen.ILinkAPI.jms;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.jms.JMSException;
import javax.jms.MessageFormatException;

/**
 * Helpers that encode single typed values as self-describing byte fields and decode them again.
 * Each field is a two-letter ASCII type code, then the data length as decimal ASCII digits, then
 * one 0 byte, then the data bytes. For example, writeBoolean(true) gives "BO4", 0, "true", which
 * is 8 bytes, and writeString of a 12-byte string starts with the 5-byte header "ST12", 0. Readers
 * take the offset of a field's first byte, and the next field starts at the data start plus the
 * length.
 */
class ILStreamHelper {

    /**
     * Given a specific position of an array this method extract the length of the
     * data section of a StreamMessage.
     *
     * @param byteArray The array from which the length needs to be extracted.
     * @param startPosition Theposition of the first byte ion where the length can
     * be extracted.
     * @return the length of the data section.
     */
    protected static int extractLength(byte[] byteArray, int startPosition) {
        // Skips the two code bytes so that only the length digits are parsed. For a field at
        // offset 10, the digits start at 12.
        int start = startPosition + 2;
        // If no 0 byte follows, end is byteArray.length and every remaining byte is taken as
        // length text.
        int end = findNullTerm(byteArray, startPosition);
        String lengthStr = new String(byteArray, start, end - start);
        // Empty or non-digit length text makes parseInt throw NumberFormatException, which is
        // unchecked and not a JMSException.
        return Integer.parseInt(lengthStr);
    }
    
    /**
     * Given a specific position of an array this method returns the position of the
     * null terminator for that string.
     *
     * @param byteArray The array in which the null terminator needs to be found.
     * @param startPosition the position of the first byte in the array.
     * @return the position of the null terminator.
     */
    protected static int findNullTerm(byte[] byteArray, int startPosition) {
        int end = 0;
        // The scan starts at the code bytes, not after them. The code letters and length digits
        // are never byte 0, so the first 0 found is always the header terminator, even when the
        // data itself holds zeros.
        for (end = startPosition; end < byteArray.length && byteArray[end] != 0; end++) ;
        return end;
    }
    
    /**
     * This method deteremins whether data of one type can be readaed into another
     * type.  For example readString can be called on a field which is a boolean 
     * but readDouble cannot be called on a field which is a boolean.
     *
     * @param dataCode The type code of the stored data.
     * @param tryReadCode The type code of the requested read.
     * @return Ture if dataCdoe can be converted to a type that is equivalent to readCode.
     */
    private static boolean isReadable(String dataCode, String tryReadCode) throws JMSException {
        // Conversion table from stored code to requested code. Integer types widen only (BY to SH,
        // IN or LO; SH to IN or LO; IN to LO), FL widens to DO, and every type except BA can be
        // read as ST.
        boolean readable = false;
        
        /* Compare data with try read. */
        if (dataCode.compareTo("BO") == 0) {
            if (tryReadCode.compareTo("BO") == 0) {
                readable = true;
            } else if (tryReadCode.compareTo("ST") == 0) {
                readable = true;
            }
        } else if (dataCode.compareTo("BY") == 0) {
            if (tryReadCode.compareTo("BY") == 0) {
                readable = true;
            } else if (tryReadCode.compareTo("SH") == 0) {
                readable = true;
            } else if (tryReadCode.compareTo("IN") == 0) {
                readable = true;
            } else if (tryReadCode.compareTo("LO") == 0) {
                readable = true;
            } else if (tryReadCode.compareTo("ST") == 0) {
                readable = true;
            }
        } else if (dataCode.compareTo("SH") == 0) {
            if (tryReadCode.compareTo("SH") == 0) {
                readable = true;
            } else if (tryReadCode.compareTo("IN") == 0) {
                readable = true;
            } else if (tryReadCode.compareTo("LO") == 0) {
                readable = true;
            } else if (tryReadCode.compareTo("ST") == 0) {
                readable = true;
            }
        } else if (dataCode.compareTo("CH") == 0) {
            if (tryReadCode.compareTo("CH") == 0) {
                readable = true;
            } else if (tryReadCode.compareTo("ST") == 0) {
                readable = true;
            }
        } else if (dataCode.compareTo("IN") == 0) {
            if (tryReadCode.compareTo("IN") == 0) {
                readable = true;
            } else if (tryReadCode.compareTo("LO") == 0) {
                readable = true;
            } else if (tryReadCode.compareTo("ST") == 0) {
                readable = true;
            }
        } else if (dataCode.compareTo("LO") == 0) {
            if (tryReadCode.compareTo("LO") == 0) {
                readable = true;
            } else if (tryReadCode.compareTo("ST") == 0) {
                readable = true;
            }
        } else if (dataCode.compareTo("FL") == 0) {
            if (tryReadCode.compareTo("FL") == 0) {
                readable = true;
            } else if (tryReadCode.compareTo("DO") == 0) {
                readable = true;
            } else if (tryReadCode.compareTo("ST") == 0) {
                readable = true;
            }
        } else if (dataCode.compareTo("DO") == 0) {
            if (tryReadCode.compareTo("DO") == 0) {
                readable = true;
            } else if (tryReadCode.compareTo("ST") == 0) {
                readable = true;
            }
        } else if (dataCode.compareTo("ST") == 0) {
            // Text can be requested as any type except CH and BA. Whether it actually converts
            // depends on the text, because the typed reader parses it and may throw
            // NumberFormatException.
            if (tryReadCode.compareTo("BO") == 0) {
                readable = true;
            } else if (tryReadCode.compareTo("BY") == 0) {
                readable = true;
            } else if (tryReadCode.compareTo("SH") == 0) {
                readable = true;
            } else if (tryReadCode.compareTo("IN") == 0) {
                readable = true;
            } else if (tryReadCode.compareTo("LO") == 0) {
                readable = true;
            } else if (tryReadCode.compareTo("FL") == 0) {
                readable = true;
            } else if (tryReadCode.compareTo("DO") == 0) {
                readable = true;
            } else if (tryReadCode.compareTo("ST") == 0) {
                readable = true;
            }
        } else if (dataCode.compareTo("BA") == 0) {
            // Byte arrays convert to nothing else, not even ST.
            if (tryReadCode.compareTo("BA") == 0) {
                readable = true;
            }
        }
        
        // A code not in the table, including a truncated or corrupt one, gives false, so the
        // caller reports it as unreadable.
        return readable;
    }
    
    /**
     * Converts a boolean to a sequence of bytes.
     *
     * @param value The value to be converted.
     * @return a byte[] representation of value.
     * @throw IOException: If an I/O error occurs.
     */
    protected static byte[] writeBoolean(boolean value) throws IOException {

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        
        try {
            /* Pull code */
            String code = "BO";

            /* Pull Data */
            String dataStr = new Boolean(value).toString();
            // Boolean text is "true" or "false". Like all writers here, it is encoded with the
            // platform default charset, so writer and reader must run with matching default
            // charsets.
            byte[] dataArray = dataStr.getBytes();

            /* Pull length */
            String lengthStr = Integer.toString(dataArray.length);
            byte[] lengthArray = lengthStr.getBytes();
            
            // Readers depend on this exact order: code, length digits, 0 terminator, data.
            out.write(code.getBytes());
            out.write(lengthArray);
            // The terminator is needed because the length digits have no fixed width, so readers
            // cannot know where the data begins without it.
            out.write(0);
            out.write(dataArray);
            
            return out.toByteArray();
        }  finally {
            if (out != null) {
                out.close();
            }
            out = null;
        }
    }
    
    /**
     * Reads a boolean from a byte array.
     *
     * @param byteArray The representation of the value to be read.
     * @param startPosition position were to start reading.
     * @return the value of the data section
     * @throws JMSException if the boolean cannot be read
     */
    protected static boolean readBoolean(byte[] byteArray, int startPosition) throws JMSException {
        /* Evaluate opcode readability */
        String code = new String(byteArray, startPosition, 2);
        if (! isReadable(code, "BO")) {
            // The type check comes before any length parsing, so a mismatched type is reported as
            // MessageFormatException rather than a parse error.
            throw new MessageFormatException("Cannot read " + code + " in readBoolean", (new Integer(151)).toString());
        }
        
        /* Extract length and position */
        int length = extractLength(byteArray, startPosition);
        // Data begins one byte after the terminator. In "BO4", 0, "true" at offset 0, the
        // terminator is at 3 and the data starts at 4.
        int dataStart = findNullTerm(byteArray, startPosition) + 1;
        
        /* Find data */
        String data = new String(byteArray, dataStart, length);        
        // Boolean.valueOf returns true only for "true" in any letter case. Any other stored ST
        // text reads as false without an error.
        return (Boolean.valueOf(data)).booleanValue();
    }
    
    /**
     * Converts a byte to a sequence of bytes.
     *
     * @param value The value to write.
     * @return a byte[] representation of value.
     * @throw IOException if an I/O error occurs.
     */
    protected static byte[] writeByte(byte value) throws IOException {

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        
        try {
            /* Pull code */
            String code = "BY";
            
            /* Pull Data */
            String byteString = new Byte(value).toString();
            byte[] dataArray = byteString.getBytes();
            
            /* Pull length */
            String lengthStr = Integer.toString(dataArray.length);
            byte[] lengthArray = lengthStr.getBytes();
            
            out.write(code.getBytes());
            out.write(lengthArray);
            out.write(0);
            out.write(dataArray);
            
            return out.toByteArray();
        } finally {
            if (out != null) out.close();
            out = null;
        }
    }

    /**
     * Reads a byte value from a byte array.
     *
     * @param byteArray The represenation of the values to be read.
     * @param startPosition The position were to start reading.
     * @return the byte value from the specified array.
     * @throws JMSException thrown if the byte cannot be read from this type.
     */
    protected static byte readByte(byte[] byteArray, int startPosition) throws JMSException {
        
        /* Evaluate opcode readability */
        String code = new String(byteArray, startPosition, 2);
        if (! isReadable(code, "BY")) {
            throw new MessageFormatException("Cannot read " + code + " in readByte", (new Integer(151)).toString());
        }
        
        /* Extract length and position */
        int length = extractLength(byteArray, startPosition);
        int dataStart = findNullTerm(byteArray, startPosition) + 1;
        
        /* Find data */
        String data = new String(byteArray, dataStart, length);        
        // Byte.valueOf throws NumberFormatException for text outside -128 to 127. For example, ST
        // "300" passes the type check but fails here.
        return (Byte.valueOf(data)).byteValue();
    }
    
    /**
     * Converts an array to a sequence of bytes.
     *
     * @param value the array to be written.
     * @return a byte[] representation of the array.
     * @throw IOException if an I/O error occurs.
     */
    protected static byte[] writeBytes(byte[] value) throws IOException {

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        
        try {
            
            /* Pull code */
            String code = "BA";
            
            /* Pull length */
            String lengthStr = Integer.toString(value.length);
            byte[] lengthArray = lengthStr.getBytes();
            
            out.write(code.getBytes());
            out.write(lengthArray);
            out.write(0);
            // Array contents are copied verbatim and may contain 0 bytes. This is harmless because
            // the terminator search stops at the header.
            out.write(value);
            
            return out.toByteArray();
        } finally {
            if (out != null) out.close();
            out = null;
        }
    }

    /**
     * Reads an array of values from a byte array.
     *
     * @param byteArray The representation of the value to be read.
     * @param startPosition The position were to start reading.
     * @return the array of values from the array.
     * @throws JMSException thrown if the array of bytes cannot be read from this type.
     */
    protected static byte[] readBytes(byte[] byteArray, int startPosition) throws JMSException {
        
        /* Evaluate opcode readability */
        String code = new String(byteArray, startPosition, 2);
        if (! isReadable(code, "BA")) {
            throw new MessageFormatException("Cannot read " + code + " in readBytes", (new Integer(151)).toString());
        }
        
        /* Extract length and position */
        int length = extractLength(byteArray, startPosition);
        int dataStart = findNullTerm(byteArray, startPosition) + 1;
        
        /* Extract data */
        if (length < 0 || length > byteArray.length - dataStart) {
            throw new MessageFormatException("Invalid length " + length + " in readBytes", (new Integer(151)).toString());
        }
        byte[] resultArray = new byte[length];
        System.arraycopy(byteArray, dataStart, resultArray, 0, resultArray.length);
        
        return resultArray;
    }
    
    /**
     * Converts a section of an array to a a sequence of bytes.
     *
     * @param value The array containing the values.
     * @param offset The offset of the section of the  array.
     * @param length The length of the section of the array.
     * @return a byte[] representation of the specified values.
     * @throw IOException if an I/O error occurs.
     */
    protected static byte[] writeBytes(byte[] value, int offset, int length) throws IOException {

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        
        try {
            
            /* Pull code */
            String code = "BA";
            
            /* Pull length */
            String lengthStr = Integer.toString(length);
            byte[] lengthArray = lengthStr.getBytes();
            
            out.write(code.getBytes());
            out.write(lengthArray);
            out.write(0);
            // If offset and length fall outside value, this throws IndexOutOfBoundsException after
            // the header is already written, and no result is returned.
            out.write(value, offset, length);
            
            return out.toByteArray();
            
        } finally {
            
            if (out != null) out.close();
            out = null;
        }
    }
    
    /**
     * Converts a character to a sequence of bytes
     *
     * @param value The char value to write.
     * @return a byte[] representation of the specified value.
     * @throw IOException if an I/O error occurs.
     */
    protected static byte[] writeChar(char value) throws IOException {

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            
            /* Pull the code */
            String code = "CH";
            
            /* Pull the data */
            String dataStr = new Character(value).toString();
            // One char can encode to more than one byte in the default charset. The header counts
            // bytes, so readChar decodes all of them back to the single char.
            byte[] dataArray = dataStr.getBytes();
            
            /* Pull the length */
            int length = dataArray.length;
            String lengthStr = Integer.toString(length);
            byte[] lengthArray = lengthStr.getBytes();
            
            out.write(code.getBytes());
            out.write(lengthArray);
            out.write(0);
            out.write(dataArray);
            
            return out.toByteArray();
            
        } finally {
            if (out != null) out.close();
            out = null;
        }
    }
    
    /**
     * Reads a character from a byte array.
     *
     * @param byteArray The representation of the value to be read.
     * @param startPosition The position were to start reading.
     * @return The char value from byteArray.
     * @throws JMSException thrown if the char cannot be read from this type.
     */
    protected static char readChar(byte[] byteArray, int startPosition) throws JMSException {
        
         /* Evaluate opcode readability */
        String code = new String(byteArray, startPosition, 2);
        if (! isReadable(code, "CH")) {
            throw new MessageFormatException("Cannot read " + code + " in readChar", (new Integer(151)).toString());
        }
        
        /* Extract length and position */
        int length = extractLength(byteArray, startPosition);
        int dataStart = findNullTerm(byteArray, startPosition) + 1;
        
        /* Find data */
        String data = new String(byteArray, dataStart, length);        
        // The first decoded char is taken. A zero-length data section would make this index throw
        // ArrayIndexOutOfBoundsException.
        return (data.toCharArray())[0];
    }
    
    /**
     * Converts a double to a sqeuence of bytes.
     *
     * @param value The double value to write.
     * @return a byte[] representation of the value.
     * @throw IOException If an I/O error occurs.
     */
    protected static byte[] writeDouble(double value) throws IOException {

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            
            /* Pull the code */
            String code = "DO";
            
            /* Pull the data */
            String dataStr = new Double(value).toString();
            // Double text round-trips exactly through Double.valueOf, including "NaN" and
            // "Infinity". For example, 1.5 is written as "DO3", 0, "1.5".
            byte[] dataArray = dataStr.getBytes();
            
            /* Pull the length */
            int length = dataArray.length;
            String lengthStr = Integer.toString(length);
            byte[] lengthArray = lengthStr.getBytes();
            
            out.write(code.getBytes());
            out.write(lengthArray);
            out.write(0);
            out.write(dataArray);
            
            return out.toByteArray();
            
        } finally {
            
            if (out != null) out.close();
            out = null;
            
        }
        
    }
    
    /**
     * Converts a float value to a sequence of bytes.
     *
     * @param value The float value to write.
     * @return a byte[] representation of the value.
     * @throw IOException if an I/O error occurs.
     */
    protected static byte[] writeFloat(float value) throws IOException {

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        
        try {
            /* Pull Code */
            String code = "FL";

            /* Pull Data*/
            String dataStr = new Float(value).toString();
            // Float text is the shortest decimal that identifies the float, so readDouble on an FL
            // field parses that text. 0.1f therefore reads back as the double 0.1, not as (double)
            // 0.1f.
            byte[] dataArray = dataStr.getBytes();
            
            /* Pull Length */
            int length = dataArray.length;
            String lengthStr = Integer.toString(length);
            byte[] lengthArray = lengthStr.getBytes();

            out.write(code.getBytes());
            out.write(lengthArray);
            out.write(0);
            out.write(dataArray);
            
            return out.toByteArray();
        } finally {
            
            if (out != null) out.close();
            out = null;
            
        }
    }
    
    /**
     * Converts an int value to a sequence of bytes.
     *
     * @param value The int value to write.
     * @return a byte[] representation of the value.
     * @throw IOException if an I/O error occurs.
     */
    protected static byte[] writeInt(int value) throws IOException {

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        
        try {
            
            /* Pull the code */
            String code = "IN";
            
            /* Pull the data */
            String dataStr = new Integer(value).toString();
            byte[] dataArray = dataStr.getBytes();
            
            /* Pull the length */
            int length = dataArray.length;
            String lengthStr = Integer.toString(length);
            byte[] lengthArray = lengthStr.getBytes();
            
            // The IN header counts text bytes including the sign. writeInt(-42) gives "IN3", 0,
            // "-42".
            out.write(code.getBytes());
            out.write(lengthArray);
            out.write(0);
            out.write(dataArray);
            
            return out.toByteArray();
            
        } finally {
            
            if (out != null) out.close();
            out = null;
            
        }
    }
    
    /**
     * Converts a long value to a sequence of bytes.
     *
     * @param value The long value to write.
     * @return a byte[] representation of the value.
     * @throw IOException if an I/O errro occurs.
     */
    protected static byte[] writeLong(long value) throws IOException {

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        
        try {
            
            /* Pull the code */
            String code = "LO";
            
            /* Pull the data */
            String dataStr = new Long(value).toString();
            byte[] dataArray = dataStr.getBytes();
            
            /* Pull the length */
            int length = dataArray.length;
            String lengthStr = Integer.toString(length);
            byte[] lengthArray = lengthStr.getBytes();
            
            out.write(code.getBytes());
            out.write(lengthArray);
            out.write(0);
            out.write(dataArray);
            
            return out.toByteArray();
            
        } finally {
            
            if (out != null) out.close();
            out = null;
            
        }
    }
    
    /**
     * Converts an object to a sequence of bytes.
     *
     * @param value The object to write.
     * @return a byte[] representation of the value.
     * @throw IOException If an I/O error occurs.
     * @throw JMSException if the object cannot be converted.
     */
    protected static byte[] writeObject(Object value) throws IOException, JMSException {
        
        // A null value matches no instanceof test and falls through to the exception. The wrapper
        // classes are unrelated final types, so the order of the tests does not change the result.
        if (value instanceof Character) {
            return writeChar(((Character) value).charValue());
        } else if (value instanceof Integer) {
            return writeInt(((Integer) value).intValue());
        } else if (value instanceof Double) {
            return writeDouble(((Double) value).doubleValue());
        } else if (value instanceof Long) {
            return writeLong(((Long) value).longValue());
        } else if (value instanceof Boolean) {
            return writeBoolean(((Boolean) value).booleanValue());
        } else if (value instanceof Short) {
            return writeShort(((Short) value).shortValue());
        } else if (value instanceof Float) {
            return writeFloat(((Float) value).floatValue());
        } else if(value instanceof Byte) {
            return writeByte(((Byte) value).byteValue());
        } else if(value instanceof String) {
            return writeString((String) value);
        } else if(value instanceof byte[]) {
            // Only byte[] is accepted as an array. Other array types get the exception below.
            return writeBytes((byte[]) value);
        }
        
        // Any unsupported type, including null, is rejected without writing anything.
        throw new MessageFormatException("Invalid message format.", (new Integer(151)).toString());
    }
    
    /**
     * Converts a short value to a sequence of bytes.
     *
     * @param value The short value to write.
     * @return a byte[] representation of the value.
     * @throw IOException If an I/O error occurs.
     */
    protected static byte[] writeShort(short value) throws IOException {

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        
        try {
            
            /* Pull code */
            String code = "SH";
            
            /* pull data */
            String dataStr = new Short(value).toString();
            byte[] dataArray = dataStr.getBytes();
            
            /* Pull length */
            int length = dataArray.length;
            String lengthStr = Integer.toString(length);
            byte[] lengthArray = lengthStr.getBytes();
            
            out.write(code.getBytes());
            out.write(lengthArray);
            out.write(0);
            out.write(dataArray);
            
            return out.toByteArray();
            
        } finally {
            
            if (out != null) out.close();
            out = null;
            
        }
    }
    
    /**
     * Converts a string value to a sequence of bytes.
     *
     * @param value The string to write.
     * @return a byte[] representation oft he string.
     * @throw IOException if an I/O error occurs.
     */
    protected static byte[] writeString(String value) throws IOException {

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        
        try {
            
            /* Pull the code */
            String code = "ST";
            
            /* Pull the data */
            byte[] dataArray = value.getBytes();
            
            /* Pull the length */
            int length = dataArray.length;
            // The length is the encoded byte count, not the char count. With a UTF-8 default
            // charset, a five-char string containing one accented letter gives length 6.
            String lengthStr = Integer.toString(length);
            byte[] lengthArray = lengthStr.getBytes();
            
            out.write(code.getBytes());
            out.write(lengthArray);
            out.write(0);
            out.write(dataArray);
            
            return out.toByteArray();
            
        } finally {
            
            if (out != null) out.close();
            out = null;
            
        }
        
        
    }
    
    /**
     * Reads a double value from a byte array.
     *
     * @param byteArray The representation from which the double needs to be read.
     * @param startPosition The position were the double starts.
     * @return the double value represented by the array.
     * @throws JMSException if the double cannot be read from the current type.
     */
    protected static double readDouble(byte[] byteArray, int startPosition) throws JMSException {
        
         /* Evaluate opcode readability */
        String code = new String(byteArray, startPosition, 2);
        if (! isReadable(code, "DO")) {
            throw new MessageFormatException("Cannot read " + code + " in readDouble", (new Integer(151)).toString());
        }
        
        /* Extract length and position */
        int length = extractLength(byteArray, startPosition);
        int dataStart = findNullTerm(byteArray, startPosition) + 1;
        
        /* Find data */
        String data = new String(byteArray, dataStart, length);        
        // DO data, FL data and numeric ST text are all accepted here. Non-numeric ST text throws
        // NumberFormatException.
        return (Double.valueOf(data)).doubleValue();
    }
    
    /**
     * Reads a float value from a byte array.
     *
     * @param byteArray The array representation of the float value.
     * @param startPosition The position were the float starts.
     * @return the float value represented by the array.
     * @throws JMSException if the float value cannot be read from the current type.
     */
    protected static float readFloat(byte[] byteArray, int startPosition) throws JMSException {
        
        /* Evaluate opcode readability */
        String code = new String(byteArray, startPosition, 2);
        if (! isReadable(code, "FL")) {
            throw new MessageFormatException("Cannot read " + code + " in readFloat", (new Integer(151)).toString());
        }
        
        /* Extract length and position */
        int length = extractLength(byteArray, startPosition);
        int dataStart = findNullTerm(byteArray, startPosition) + 1;
        
        /* Find data */
        String data = new String(byteArray, dataStart, length);        
        return (Float.valueOf(data)).floatValue();
    }
    
    /**
     * Reads an int value from a bayte array.
     *
     * @param byteArray The array representation of the int value.
     * @param startPosition The position were the int starts.
     * @return The int value is represented by the array.
     * @throws JMSException if an int cannot be read from the current type.
     */
    protected static int readInt(byte[] byteArray, int startPosition) throws JMSException {
        
        /* Evaluate opcode readability */
        String code = new String(byteArray, startPosition, 2);
        if (! isReadable(code, "IN")) {
            throw new MessageFormatException("Cannot read " + code + " in readInt", (new Integer(151)).toString());
        }
        
        /* Extract length and position */
        int length = extractLength(byteArray, startPosition);
        int dataStart = findNullTerm(byteArray, startPosition) + 1;
        
        /* Find data */
        String data = new String(byteArray, dataStart, length);        
        // ST text outside the int range, such as "2147483648", passes the type check but throws
        // NumberFormatException here.
        return (Integer.valueOf(data)).intValue();
    }
    
    /**
     * Reads a long value form a byte array.
     *
     * @param byteArray The array representation of the long value.
     * @param startPosition The position were the long starts.
     * @return The long value is represented by the array.
     * @throws JMSException if a long cannot be read from the type.
     */
    protected static long readLong(byte[] byteArray, int startPosition) throws JMSException {
        
        /* Evaluate opcode readability */
        String code = new String(byteArray, startPosition, 2);
        if (! isReadable(code, "LO")) {
            throw new MessageFormatException("Cannot read " + code + " in readLong", (new Integer(151)).toString());
        }
        
        /* Extract length and position */
        int length = extractLength(byteArray, startPosition);
        int dataStart = findNullTerm(byteArray, startPosition) + 1;
        
        /* Find data */
        String data = new String(byteArray, dataStart, length);        
        return (Long.valueOf(data)).longValue();
    }
    
    /**
     * Reads an object from a byte array.
     *
     * @param byteArray The array representation of the object.
     * @param startPosition The position were the object starts.
     * @return The object represented by the array.
     * @throws JMSException if an object cannot be read.
     */
    protected static Object readObject(byte[] byteArray, int startPosition) throws JMSException {
        
        Object result = null;
        
        /* Extract the code */
        String code = new String(byteArray, startPosition, 2);

        // Dispatches on the stored code so that each value comes back as its own wrapper type. The
        // typed reader re-checks readability, which always passes because the codes are equal.
        if (code.compareTo("BO") == 0) {
            
            /* Extract value */
            boolean tempBoolean = readBoolean(byteArray, startPosition);
            
            /* Convert to object */
            result = new Boolean(tempBoolean);
            
        } else if (code.compareTo("BY") == 0) {
            
            /* Extract value */
            byte tempByte = readByte(byteArray, startPosition);
            
            /* Convert to object */
            result = new Byte(tempByte);
            
        } else if (code.compareTo("SH") == 0) {
            
            /* Extract value */
            short tempShort = readShort(byteArray, startPosition);
            
            /* Convert to object */
            result = new Short(tempShort);
            
        } else if (code.compareTo("CH") == 0) {
            
            /* Extract value */
            char tempChar = readChar(byteArray, startPosition);
            
            /* Convert to object */
            result = new Character(tempChar);
            
        } else if (code.compareTo("IN") == 0) {
            
            /* Extract value */
            int tempInt = readInt(byteArray, startPosition);
            
            /* Convert to object */
            result = new Integer(tempInt);
            
        } else if (code.compareTo("LO") == 0) {
            
            /* Extract value */
            long tempLong = readLong(byteArray, startPosition);
            
            /* Convert to object */
            result = new Long(tempLong);
            
        } else if (code.compareTo("FL") == 0) {
            
            /* Extract value */
            float tempFloat = readFloat(byteArray, startPosition);
            
            /* Convert to object */
            result = new Float(tempFloat);
            
        } else if (code.compareTo("DO") == 0) {
            
            /* Extract value */
            double tempDouble = readDouble(byteArray, startPosition);
            
            /* Convert to object */
            result = new Double(tempDouble);
            
        } else if (code.compareTo("ST") == 0) {
            
            /* Extract value */
            String tempString = readString(byteArray, startPosition);
            
            /* Convert to object */
            result = tempString;
            
        } else if (code.compareTo("BA") == 0) {
            
            /* Extract value */
            byte[] tempBytes = readBytes(byteArray, startPosition);
            
            /* Convert to object */
            result = tempBytes;
            
        } else {
            // An unknown code is rejected here instead of falling through to return null.
            throw new MessageFormatException("Invalid message format.", (new Integer(151)).toString());
        }
        
        return result;
    }
    /**
     * Reads a short value from a byte array.
     *
     * @param byteArray The array representation of the short value.
     * @param startPosition The position were the short starts.
     * @returns The short value is represented by the array.
     * @throws JMSException If a short cannot be read from the current type.
     */
    protected static short readShort(byte[] byteArray, int startPosition) throws JMSException {
        /* Evaluate opcode readability */
        String code = new String(byteArray, startPosition, 2);
        if (! isReadable(code, "SH")) {
            throw new MessageFormatException("Cannot read " + code + " in readShort", (new Integer(151)).toString());
        }
        
        /* Extract length and position */
        int length = extractLength(byteArray, startPosition);
        int dataStart = findNullTerm(byteArray, startPosition) + 1;
        
        /* Find data */
        String data = new String(byteArray, dataStart, length);        
        // Short.valueOf accepts BY, SH and numeric ST text, and throws NumberFormatException
        // outside -32768 to 32767.
        return (Short.valueOf(data)).shortValue();
    }
    
    /**
     * Reads a string from a byte array.
     *
     * @param byteArray The array representation of hte string.
     * @param startPosition The position were the string starts.
     * @return The string value is represented by the array.
     * @throws JMSException If a string cannot be read from the current type.
     */
    protected static String readString(byte[] byteArray, int startPosition) throws JMSException {
        /* Evaluate opcode readability */
        String code = new String(byteArray, startPosition, 2);
        if (! isReadable(code, "ST")) {
            throw new MessageFormatException("Cannot read " + code + " in readString", (new Integer(151)).toString());
        }
        
        /* Extract length and position */
        int length = extractLength(byteArray, startPosition);
        int dataStart = findNullTerm(byteArray, startPosition) + 1;
        
        /* Find data */
        String data = new String(byteArray, dataStart, length);        
        // Stored text of any readable type is returned as-is. A BO field, for example, yields
        // "true" or "false", and a numeric field yields its written decimal form.
        return data;
        
    }
    
}
