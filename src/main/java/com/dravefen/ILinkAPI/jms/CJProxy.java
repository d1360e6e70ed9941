package com.dravefen.ILinkAPI.jms;

/**
 * A call the server makes into this library: one argument in, one result out.
 */
public interface CJProxy {
	public Object execute(Object args);
}
