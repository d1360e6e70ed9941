package com.dravefen.ILinkAPI.manager;

/**
 * The wrapped exception is kept apart from getCause(), and the no-argument form leaves
 * getMessage() null.
 */
public class ILinkException extends Exception
{
	private String message = null;
	private Exception exception = null;

	public ILinkException()
	{	
	}

	public ILinkException(String arg0)
	{
		super(arg0);
		message = arg0;
	}

	public ILinkException(String arg0, Exception arg1)
	{
		super(arg0);
		message = arg0;
		exception = arg1;
	}

	public String getMessage()
	{
		return message;
	}

	public Exception getExcepion()
	{
		return exception;
	}
}
