/*
 * A queue known by its name; getQueueName returns the destination name.
 */
package com.dravefen.ILinkAPI.jms;

import javax.jms.Queue;

public class ILQueue extends ILDestination implements Queue {

	public ILQueue(String queueName) {
		super(queueName);
	}

	public String getQueueName() {
		return toString();
	}
}
