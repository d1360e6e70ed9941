package com.dravefen.ILinkAPI.jms;

/**
 * Thrown by JMSSelector when a message selector does not follow the JMS 1.1 selector syntax.
 */
public class ParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParseException(String message) {
		super(message);
	}
}
