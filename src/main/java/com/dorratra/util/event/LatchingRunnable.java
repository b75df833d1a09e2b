package com.dorratra.util.event;

import EDU.oswego.cs.dl.util.concurrent.Latch;

/**
 * Runnable to run behind current action(s) in the event pump.
 */
public class LatchingRunnable implements Runnable
{
    private final Latch fLatch = new Latch();

    public LatchingRunnable ()
    {
        // EMPTY
    }

    /*
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run()
    {
        // Releasing opens the latch for good, so any acquire after run returns at once.
        fLatch.release();
    }

    public void acquire() throws InterruptedException
    {
        // Blocks until run has executed on whatever thread it was handed to.
        fLatch.acquire();
    }
}
