package com.dravefen.ILinkAPI.jms;

import java.util.Enumeration;
import java.util.LinkedList;

/**
 * An enumeration filled by add(), returned in the order added.
 */
public class ILEnumeration implements Enumeration {

	private LinkedList elements = new LinkedList();

	public void add(Object element) {
		elements.addLast(element);
	}

	public boolean hasMoreElements() {
		return !elements.isEmpty();
	}

	public Object nextElement() {
		return elements.removeFirst();
	}
}
