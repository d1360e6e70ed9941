/*
 * Checked exception that keeps its message and an optional wrapped exception in its own fields;
 * the wrapped exception is reachable only through getExcepion.
 */
package com.dravefen.ILinkAPI.manager;

public class ILinkException extends Exception
{
	private String message = null;
	private Exception exception = null;

	public ILinkException()
	{	
	}

	public ILinkException(String message)
	{
		super(message);
		this.message = message;
	}

	public ILinkException(String message, Exception exception)
	{
		super(message);
		this.message = message;
		this.exception = exception;
	}

	/**
	 * Returns the stored field, so an instance built with no arguments reports null.
	 */
	public String getMessage()
	{
		return message;
	}

	public Exception getExcepion()
	{
		return exception;
	}
}
