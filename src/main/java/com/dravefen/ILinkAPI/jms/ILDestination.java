package com.dravefen.ILinkAPI.jms;

import javax.jms.Destination;

/**
 * A destination known by its name alone; toString() gives the name.
 */
public class ILDestination implements Destination {

	private String name;

	public ILDestination(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
