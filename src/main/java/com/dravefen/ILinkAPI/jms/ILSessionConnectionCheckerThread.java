/*
 * Runs as a daemon thread that pings the parent session about every five seconds. A nonzero ping
 * result or a JMSException raises the connection-broken event on the session and ends the loop.
 * stopThread sets the stop flag and wakes the wait so the loop can exit.
 */
package com.dravefen.ILinkAPI.jms;

import javax.jms.JMSException;

public class ILSessionConnectionCheckerThread extends Thread
{
    private static final String mILSessionConnectionCheckerThreadName = "ILSessionConnectionChecker-";
    private static int mNextSequenceNo = 0;
    
    ILSession   mParentSession = null;
    private volatile boolean mStop = false;

    protected ILSessionConnectionCheckerThread(ILSession parentSession)
    {
    	super();
        mParentSession = parentSession;
        synchronized (ILSessionConnectionCheckerThread.class) {
            // The static counter is shared by all instances, so the class lock keeps each name
            // suffix distinct, starting at 0.
            this.setName(mILSessionConnectionCheckerThreadName + mNextSequenceNo++);
        }
        this.setDaemon(true);
    }
    
    public void run() 
    {
    	int ret = 0;

    	while(!mStop)
        {
			try {
				ret = mParentSession.ping();
				
				if (ret != 0) 
				{
					mParentSession.event(ILSession.EVT_CONNECTION_IS_BROKEN);
					mStop = true;
				}
				
				synchronized (this) {
					// Testing mStop under the same lock that stopThread takes to notify means a
					// stop request cannot be missed between the test and the wait.
					if (!mStop) wait(5000);
				}
			} catch (InterruptedException e) {
				// An interrupt only restarts the loop; the thread exits only once mStop is set.
				continue;
			} catch (JMSException je) {
				mParentSession.event(ILSession.EVT_CONNECTION_IS_BROKEN);
				mStop = true;
				try {
					jmsHandler(je);
				} catch (JMSException e) {
					e.printStackTrace();
				}
				continue;
			}
        }
    }
    
    public void stopThread()
    {
		// Not interrupted: an interrupt inside a ping would leave the reply unread on the session.
		mStop = true;
		synchronized(this)
		{
			notifyAll();
		}
    }
    
	private void jmsHandler(JMSException je) throws JMSException
	{
		throw je;
	}
}
