package com.dravefen.ILinkAPI.manager;

/**
 * The record of a transmitter (sending) channel, in the ChannelProperty layout.
 */
public class TransmitterChannelProperty extends ChannelProperty {

	public TransmitterChannelProperty(byte[] channelProperty) {
		super(channelProperty);
	}

	public TransmitterChannelProperty(byte[] channelProperty, int size) {
		super(channelProperty, size);
	}
}
