/*
 * Decodes one byte array holding a selector and a serialized message, then evaluates the selector
 * against that message's header and properties. The input is read in this order: a 5-byte length
 * text, the selector bytes, an ILinkMessage header, the static JMS header part, a property length
 * text, and the property bytes. The answer is the String "true" or "false", not a Boolean. Any
 * exception along the way is printed and gives "false".
 */
package com.dravefen.ILinkAPI.jms;

public class ILJMSMessageSelector implements CJProxy {

	public Object execute (Object args) {
		try {
			byte[] inputByteArray = (byte[]) args;
			boolean result = false;
			new ILSession();
			ILinkMessage message = new ILinkMessage(0);
			byte [] messageBArray;     // Header, static part and properties of the message
			String selectorString;   // Selector string
			int selectorLength;
            byte[] tempByteArray;
            int currentPosition = 0;
        
            ////////////////////////////////////////////////////////////////////////////////////////
            // 2. Get the string selector
            byte[] lengthByteArray = new byte[5];
        
            // The first five bytes give the selector length as text. For example, if the trimmed
            // text is "12", the next 12 bytes are the selector.
            System.arraycopy(inputByteArray, currentPosition, lengthByteArray, 0, lengthByteArray.length);
            currentPosition += lengthByteArray.length;
            String lengthString = new String(lengthByteArray);
            selectorLength = Integer.parseInt(ILinkMessage.truncateCString(lengthString));
        
            byte[] selectorByteArray = new byte[selectorLength];
        
            System.arraycopy(inputByteArray, currentPosition, selectorByteArray, 0, selectorLength);
            currentPosition += selectorLength;
                
            selectorString = new String(selectorByteArray);
            selectorString = ILinkMessage.truncateCString(selectorString);
        
            ////////////////////////////////////////////////////////////////////////////////////////
            // 3. Get the message, header, property
            messageBArray = new byte[inputByteArray.length - currentPosition];
        
            System.arraycopy(inputByteArray, currentPosition, messageBArray, 0, messageBArray.length);
            currentPosition += messageBArray.length;
        
            currentPosition = 0;
        
            /////////////////////////////////////
            // 3 - 1 header byte
            tempByteArray = new byte[message.getHeaderLength()];
        
            System.arraycopy(messageBArray, currentPosition, tempByteArray, 0, tempByteArray.length);
            currentPosition += tempByteArray.length;
        
            message.setHeader(tempByteArray);
        
            /////////////////////////////////////
            // * Set the JMS message header
            tempByteArray = new byte[ILMessage.getStaticLength()];

            System.arraycopy(messageBArray, currentPosition, tempByteArray, 0, tempByteArray.length);
            currentPosition += tempByteArray.length;
            
            // initialize() runs before setHeader on this fresh message.
            ILMessage tempMessage = new ILMessage();
        
            tempMessage.initialize();
        
            tempMessage.setHeader(tempByteArray);
        
            
            /////////////////////////////////////
            // 3 - 2 property
            byte[] propertyLengthArray = new byte[ILMessage.messagePropertyLengthLength];
        
            System.arraycopy(messageBArray, currentPosition, propertyLengthArray, 0, propertyLengthArray.length);
            currentPosition += propertyLengthArray.length;
        
            String propertyLengthString = new String(propertyLengthArray);
            propertyLengthString = ILMessage.truncateCString(propertyLengthString);
        
            // If the length text trims to empty, the length stays 0 and setProperty is never
            // called, so the selector is matched against a message with header fields only.
            int propertyLength = 0;
            if( propertyLengthString.length() > 0 ){
                propertyLength = Integer.parseInt(propertyLengthString);
            }
        
            byte[] propertyArray = null;
            if( propertyLength != 0 ){
                propertyArray = new byte[propertyLength];
                
                System.arraycopy(messageBArray, currentPosition, propertyArray, 0, propertyArray.length);
                currentPosition += propertyArray.length;
            }
                
            if( propertyArray != null ){
                tempMessage.setProperty(propertyArray);
            }
        
            // <<<<< start filter >>>>>>>>
            JMSSelector selector  = new JMSSelector("", tempMessage);
            
            selector.setPattern(selectorString);
        
            
            // 3. Message Check to Property
            if( selector.match(tempMessage) )
                result = true;
            else
                result = false;

            if ( result == false ) return "false";
            else return "true";
            
    	}
        catch(Exception error) {
        	// This also covers a malformed length (NumberFormatException) and input too short for
        	// a copy (IndexOutOfBoundsException from arraycopy). Either one is printed to standard
        	// output and treated as no match.
        	System.out.println(error.toString());
            
        }      
		return "false";
	}

}
