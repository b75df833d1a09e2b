package com.dorratra.util.adt;

import com.dorratra.util.clock.MasterClock;
import com.dorratra.util.feedback.IModuleFeedbackChannel;

/**
 * This implements a FIFO queue whose dequeue operations wait until an
 * element is available.
 * 
 * @see DequeueTimedOutException
 * 
 */
public class BlockingQueue extends LimitingQueue {

    /**
     * Constructor
     * 
     * @param name the short name for the queue
     * @param feedback the feedback channel.  See com.dorratra.util.feedback package 
     *        for definitions.
     */
    public BlockingQueue(String name, IModuleFeedbackChannel feedback) {
        super(name, feedback);
    }

    @Override
    public synchronized boolean enqueue(Object data) {
        // The base enqueue can refuse the element, and waiters are woken only when something was
        // actually added.
        boolean result = super.enqueue(data);
        if (result) {
            // notifyAll rather than notify, because timed and untimed dequeuers wait on the same
            // monitor and any one of them may be the one that should run.
            notifyAll();
        }
        return result;
    }

    /**
     * Dequeue - removes and returns object.  If the queue is empty, the caller 
     * will be suspended until an object is added to the queue.
     * 
     * @return The first object in the queue.
     * 
     * @throws InterruptedException If the waiting thread is interrupted
     */
    @Override
    public synchronized Object dequeue() throws InterruptedException {
        // A loop, not an if, because another consumer may empty the queue between the wake-up and
        // this check, and wait can also return spuriously.
        while (isEmpty()) {
            wait();
        }
        return super.dequeue();
    }

    /**
     * dequeue - removes and returns first object.  This method automatically 
     * suspends caller until there is an object in the queue.  If the queue does 
     * not contain an object within timeoutInMillis milliseconds, an exception is 
     * thrown.  Interrupts received while waiting are ignored.
     * 
     * @param timeoutInMillis number of milliseconds to wait for an object.  If 0, 
     *                        wait forever...
     * 
     * @return First object in queue
     * 
     * @throws DequeueTimedOutException If the caller times out waiting for an object 
     *                                  to be enqueued
     */
    public synchronized Object dequeue(long timeoutInMillis) throws DequeueTimedOutException, InterruptedException {
        long startTime;
        long endTime;

        // Timed waits re-check emptiness after every wake-up, so a notify that another consumer
        // wins only shortens the remaining budget.
        while (isEmpty()) {
            try {
                // Both times are reset on each pass, so with a timeout of 0 they stay 0 and no
                // clock reads are made.
                startTime = endTime = 0;

                if (timeoutInMillis > 0) {
                    startTime = MasterClock.currentTimeMillis();
                }

                // wait(0) blocks with no limit, which is how a timeout of 0 means wait forever.
                wait(timeoutInMillis);

                if (timeoutInMillis > 0) {
                    endTime = MasterClock.currentTimeMillis();

                    // If we still have time left, just adjust the timeout value
                    // and wait again.
                    if (startTime + timeoutInMillis > endTime) {
                        // The remaining budget is reduced by the time actually spent. For example,
                        // 500 ms requested and a wake-up after 120 ms leaves 380 ms for the next
                        // wait.
                        timeoutInMillis -= (endTime - startTime);
                    } else {
                        // Otherwise, throw an exception and leave.
                        throw new DequeueTimedOutException();
                    }
                }

            } catch (InterruptedException e) {
                // XXX Should this check to see if an interrupt was meant for us?
                continue;
            }
        }
        // Reached only while holding the monitor with the queue non-empty, so the base dequeue has
        // an element to return.
        return super.dequeue();
    }

    /**
     * Interruptable dequeue - removes and returns object.  If the queue is empty, the caller 
     * will be suspended until an object is added to the queue or the thread is 
     * interrupted.
     * 
     * @return The first object in the queue.
     * 
     * @throws InterruptedException If the waiting thread is interrupted
     */
    public synchronized Object interruptableDequeue() throws InterruptedException {
        // Unlike the timed variant above, an interrupt is not caught here, so wait's
        // InterruptedException ends the call.
        while (isEmpty()) {
            wait();
        }
        return super.dequeue();
    }

    /**
     * Interruptable dequeue - removes and returns first object.  This method automatically 
     * suspends caller until there is an object in the queue.  If the queue does 
     * not contain an object within timeoutInMillis milliseconds, an exception is 
     * thrown.  
     * 
     * @param timeoutInMillis number of milliseconds to wait for an object.  If 0, 
     *                        wait forever...
     * 
     * @return First object in queue
     * 
     * @throws DequeueTimedOutException If the caller times out waiting for an object 
     *                                  to be enqueued
     * @throws InterruptedException     If the waiting thread is interrupted
     */
    public synchronized Object interruptableDequeue(long timeoutInMillis) throws InterruptedException,
            DequeueTimedOutException {
        long startTime;
        long endTime;

        while (isEmpty()) {
            startTime = endTime = 0;

            if (timeoutInMillis > 0) {
                startTime = MasterClock.currentTimeMillis();
            }

            // An InterruptedException from here propagates to the caller, which is the only
            // difference from dequeue(long).
            wait(timeoutInMillis);

            if (timeoutInMillis > 0) {
                endTime = MasterClock.currentTimeMillis();

                // If we still have time left, just adjust the timeout value
                // and wait again.
                if (startTime + timeoutInMillis > endTime) {
                    timeoutInMillis -= (endTime - startTime);
                } else {
                    // Otherwise, throw an exception and leave.
                    throw new DequeueTimedOutException();
                }
            }
        }
        return super.dequeue();
    }
}
