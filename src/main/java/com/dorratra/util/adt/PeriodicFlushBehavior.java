/*
 * Flushes a list of IFlushable items, in the order they were added, each time
 * ITimestampedRunnable_execute runs; the timestamp is not used. One lock guards the list, so add
 * and remove from another thread wait until a flush pass ends.
 */
package com.dorratra.util.adt;

import com.dorratra.util.heartbeat.ITimestampedRunnable;

import java.util.ArrayList;
import java.util.Arrays;

public class PeriodicFlushBehavior implements ITimestampedRunnable {

    private final ArrayList fFlushables = new ArrayList();

    private final Object fLock = new Object();

    public PeriodicFlushBehavior(IFlushable[] items) {
        // The array's elements are copied into the list, so later changes to the array are not
        // seen.
        fFlushables.addAll(Arrays.asList(items));
    }
    
    public void ITimestampedRunnable_execute(long nowInMillis) {
        synchronized (fLock) {

            // The size is re-read on each pass, and the lock is reentrant, so an item added by a
            // flushable on the same thread is flushed in that same pass.
            for (int x = 0; x < fFlushables.size(); x++) {
                IFlushable next = (IFlushable) fFlushables.get(x);
                next.IFlushable_flush();
            }
        }
    }
    
    public void add(IFlushable item) {
        synchronized (fLock) {
            fFlushables.add(item);
        }
    }

    public void remove(IFlushable item) {
        synchronized (fLock) {
            fFlushables.remove(item);
        }
    }

}
