package com.dravefen.ILinkAPI.manager;

/**
 * The record of a receiver (receiving) channel, in the ChannelProperty layout.
 */
public class ReceiverChannelProperty extends ChannelProperty {

	public ReceiverChannelProperty(byte[] channelProperty) {
		super(channelProperty);
	}

	public ReceiverChannelProperty(byte[] channelProperty, int size) {
		super(channelProperty, size);
	}
}
