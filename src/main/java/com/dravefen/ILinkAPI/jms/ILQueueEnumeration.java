package com.dravefen.ILinkAPI.jms;

/**
 * This class is used to retrieve the set of messages in the queue. 
 * In this implementation, one enumeration mapped to one QueueBrowser.
 */
public class ILQueueEnumeration implements java.util.Enumeration 
{
    ILQueueBrowser mParentBrowser = null;
    
    public ILQueueEnumeration(ILQueueBrowser parentBrowser)
    {   
        mParentBrowser = parentBrowser;
    }
    
    /**
     * Determines whether or not all of the messages have been enumerated. 
     * @return Boolean If there are messages left in the queue.
     */
    public boolean hasMoreElements()
    {
        return mParentBrowser.hasMoreElements();
    }
    
    /**
     * Returns the next element in the message queue enumeration. The iterator may be used to retrieve the next object in the queue sequence.
     * If there is no more message, this method throws NoSuchElementException.
     * @return Object The next message in the queue.
     */
    public Object nextElement()
    {
        Object returnObject = mParentBrowser.nextElement();
        
        if (returnObject == null)
            throw new java.util.NoSuchElementException("There is no more element in the queue.");
            
        return returnObject; 
    }

    /**
     * Same function with nextElement(), except the body content of the message
     * 
     * @return Object The next message in the queue.
     */    
    public Object nextElementDataless()
    {
        Object returnObject = mParentBrowser.nextElementDataless();
        
        if (returnObject == null)
            throw new java.util.NoSuchElementException("There is no more element in the queue.");
            
        return returnObject; 
    }
    

    /**
     * skip Elements inside the queue browser.
     * 
     * @return reportCode The report code by the server itself.
     */
	public int skipElement(int count) {
		return mParentBrowser.skipElement(count);
	}

}
