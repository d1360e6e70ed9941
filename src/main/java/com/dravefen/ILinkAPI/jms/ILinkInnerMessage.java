package com.dravefen.ILinkAPI.jms;

/**
 * Common base of what an ILinkMessage carries: a request, a report, or a JMS message.
 */
public abstract class ILinkInnerMessage {
}
