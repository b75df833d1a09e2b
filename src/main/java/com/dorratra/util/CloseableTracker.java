package com.dorratra.util;

import com.dorratra.util.feedback.IModuleFeedbackChannel;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * The feedback channel argument is not stored. Adding a closeable after teardown closes it at once
 * and returns false.
 */
public class CloseableTracker {
    private final Collection<ICloseable> fCloseables = new HashSet<ICloseable>();
    private volatile boolean fTorndown;

    public CloseableTracker(final IModuleFeedbackChannel feedbackChannel) {
    }

    public boolean addCloseable(final ICloseable closeable) {
        // The flag is read under the lock, so an add that races with teardown either lands
        // before closeAll snapshots the set or closes the closeable here.
        synchronized (fCloseables) {
            if (fTorndown) {
                closeable.close();
                return false;
            }
            else {
                fCloseables.add(closeable);
            }
        }
        return true;
    }

    /**
     * The callback runs under the lock; a true return drops the entry without closing it.
     */
    public void cleanup(final Cleanup callback) {
        synchronized (fCloseables) {
            for (final Iterator<ICloseable> i = fCloseables.iterator(); i.hasNext();) {
                final ICloseable e = i.next();
                if (callback.clean(e)) {
                    i.remove();
                }
            }
        }
    }

    /**
     * The set is snapshotted and cleared under the lock, and the closeables are closed outside it,
     * so close calls cannot block other add or cleanup calls.
     */
    public void closeAll() {
        ICloseable[] closeableArray = null;

        synchronized (fCloseables) {
            closeableArray = fCloseables.toArray(new ICloseable[fCloseables.size()]);
            fCloseables.clear();
        }

        if (closeableArray != null) {
            for (int i = 0; i < closeableArray.length; i++) {
                closeableArray[i].close();
            }
        }
    }

    public void teardown() {
        fTorndown = true;
        closeAll();
    }

    public boolean isTorndown() {
        return fTorndown;
    }

    /**
     * Returns the object used to synchronize about the tracker state.
     * @return the object used to synchronize about the tracker state.
     */
    public Object getSynchronizationLock() {
        return fCloseables;
    }

    public interface Cleanup {
        public boolean clean(final ICloseable closeable);
    }
}
