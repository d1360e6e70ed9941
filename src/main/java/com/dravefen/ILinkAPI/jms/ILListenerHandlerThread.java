package com.dravefen.ILinkAPI.jms;

import java.util.LinkedList;

import javax.jms.JMSException;

/**
 * ListenerHandlerThread is an event handling thread which will take
 * consumers that have registered as listeners and delivers its messages
 * to the appropriate listeners.
 *
 */

class ILListenerHandlerThread extends Thread {
    static final private String mILListenerHandlerThreadName = "ILListenerHandler-";
    /**
     * Shared by every instance; each constructor call takes the next value, so threads are named
     * ILListenerHandler-0, ILListenerHandler-1 and so on.
     */
    static private int mNextSequenceNo = 0;

    ILSession mParentSession = null;

    private volatile boolean mStop = false;
    private volatile boolean mStopped = true;

    /**
     * Constructor.
     *
     * @param parentSession - parent Session.
     */
    protected ILListenerHandlerThread(ILSession parentSession) {
        super();
        mParentSession = parentSession;
        synchronized (ILListenerHandlerThread.class) {
            this.setName(mILListenerHandlerThreadName + mNextSequenceNo++);
        }

        // A daemon thread does not keep the JVM alive once the application's other threads have
        // ended.
        this.setDaemon(true);
    }

    /*
     * @see Runnable#run
     */
    public void run() {
        mStopped = false;
        LinkedList list = mParentSession.getListenerConsumerList();
        boolean allEmpty = true;

        try {
            while (!mStop && !Thread.currentThread().isInterrupted() &&
                   mParentSession.isStarted() &&
                   mParentSession.isConnected() ) {
                allEmpty = true;
                // The list lock is held for the whole sweep, so every onMessage call runs while
                // holding it.
                synchronized(list) {
                    for(int i = 0; i < list.size(); i++) {
                        ILMessageConsumer consumer;
                        consumer = (ILMessageConsumer) list.get(i);

                        ILMessage message;
                        message = (ILMessage)consumer.receiveNoWait();
                        if (message != null) {
                            consumer.getMessageListener().onMessage( message );
                            allEmpty = false;
                        }
                    }
                }
                //if all consumers did not sent any messages then don't go right
                //back to receive if a consumer has a onMessage that takes very
                //long to process it will have time to do so.
                if (allEmpty) {
                    if (list.size() == 0) {
                        synchronized(list) {
                            // With no consumers registered, wait on the list for up to 10 seconds;
                            // a notify on the list ends the wait early, and the loop conditions
                            // are rechecked either way.
                            list.wait( 10000 );
                        }
                    } else {
                        Thread.sleep(50);
                    }
                }
            }
        }catch(JMSException ex) {
            //exit.
        }catch(InterruptedException ex) {
            //exit.

        }finally {
            mStopped = true;
        }
    }

    /**
     * Stop this thread.
     */
    protected void stopThread() {
        // The thread leaves the loop at its next check; a notify ends its wait for consumers. It is
        // not interrupted: an interrupt inside a request would leave the reply unread on the session.
        mStop = true;
        LinkedList list = mParentSession.getListenerConsumerList();
        synchronized(list) {
            list.notifyAll();
        }
    }

    /**
     *
     * @return boolean - true once the worker loop has ended, or before it has begun.
     */
    protected boolean isStopped() {
        return mStopped;
    }
}
