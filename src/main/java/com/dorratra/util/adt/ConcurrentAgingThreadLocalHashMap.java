package com.dorratra.util.adt;

import com.dorratra.util.feedback.IModuleFeedbackChannel;
import com.dorratra.util.feedback.Module;
import com.dorratra.util.heartbeat.IntervalHeartbeat;
import com.dorratra.util.heartbeat.WaitAndExecuteBehavior;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Thread local concurrent map whose values carry a date. A behavior running on a heartbeat
 * removes the entries whose date is older than the aging time and notifies the registered
 * {@link IListenerOnAging} listeners of each removed entry.
 * After an aging check, the thread local maps created before it are flushed on the next get or put.
 */
public class ConcurrentAgingThreadLocalHashMap<K, V> extends ConcurrentThreadLocalHashMap<K, DatedValue<V>> {
    /**
     * The CopyOnWriteArraySet of listeners of this object.
     */
    private final CopyOnWriteArraySet fListenersOnAging = new CopyOnWriteArraySet();

    /**
     * In ms. An entry is aged when its date is before the last check time minus this value.
     */
    private volatile long fAgingTime;
    private volatile long fUpdateAgingFrequency;
    private volatile IntervalHeartbeat fHeartbeat;

    /**
     * Starts at construction time, so thread local maps created before construction are flushed on
     * their first access.
     */
    private volatile long fLastCheckAged = System.currentTimeMillis();

    private static final Module kModule = new Module("ConcurrentAgingThreadLocalHashMap");

    private volatile WaitAndExecuteBehavior agingBehavior;

    /**
     * Lock used to create and kill the aging behavior.
     */
    private final Object behaviorKillLock = new Object();

    private static final long serialVersionUID = 1L;

    public ConcurrentAgingThreadLocalHashMap(IntervalHeartbeat heartBeat, IModuleFeedbackChannel feedback,
                                             boolean enableThreadLocal,
                                             final int initialCapacity,
                                             final int threadLocalCapacity,
                                             final float loadFactor, long aging,
                                             long updateAgingFrequency, int concurrency) {
        super(feedback, enableThreadLocal, enableThreadLocal, initialCapacity, threadLocalCapacity, loadFactor, concurrency);

        startAging(heartBeat, aging, updateAgingFrequency);
    }

    public ConcurrentAgingThreadLocalHashMap(IntervalHeartbeat heartBeat, IModuleFeedbackChannel feedback, boolean enableThreadLocal,
                                             long aging, long updateAgingFrequency) {
        this(heartBeat, feedback, enableThreadLocal, 750, 75, 0.75F, aging,
                updateAgingFrequency, 8);
    }

    /**
     * Neither of these constructors starts aging; startAging must be called.
     */
    public ConcurrentAgingThreadLocalHashMap(IModuleFeedbackChannel feedback, boolean enableThreadLocal) {
        super(feedback, enableThreadLocal, enableThreadLocal);
    }

    public ConcurrentAgingThreadLocalHashMap(IModuleFeedbackChannel feedback, boolean enableThreadLocal, int concurrency, int initialCapacity) {
        // The concurrency argument is doubled before it is passed to the parent.
        super(feedback, enableThreadLocal, enableThreadLocal, concurrency * 2, initialCapacity);
    }

    /**
     * No-arg constructor; no aging is started.
     */
    public ConcurrentAgingThreadLocalHashMap() {
        super();
    }

    /**
     * Start the aging behavior
     *
     * @param heartbeat the heartbeat driving the aging behavior; if null, aging is not started
     * @param agingTime the time (in ms) beyond which a value of this map is considered aged
     * @param updateAgingFrequency the frequency of the aging check
     */
    public void startAging(IntervalHeartbeat heartbeat, long agingTime, long updateAgingFrequency) {
        // A null heartbeat leaves any running behavior untouched and only logs at debug.
        if (heartbeat != null) {
            synchronized (behaviorKillLock) {
                // stop any running behavior
                if (agingBehavior != null) {
                    agingBehavior.kill();
                }

                this.fHeartbeat = heartbeat;
                this.fUpdateAgingFrequency = updateAgingFrequency;
                this.fAgingTime = agingTime;

                this.agingBehavior = new WaitAndExecuteBehavior(fHeartbeat, this.fUpdateAgingFrequency, "concurrentMapAging") {
                    protected boolean execute() {
                        // Read before taking the lock; getAging takes the same lock itself.
                        final long currentAging = getAging();
                        synchronized (behaviorKillLock) {
                            // The listeners are copied once per sweep, so a listener added during
                            // a sweep is first called on the next one.
                            ArrayList listOfListeners = new ArrayList();
                            for (Iterator i = fListenersOnAging.iterator(); i.hasNext();) {
                                listOfListeners.add(i.next());
                            }
                            IListenerOnAging[] listenersAsArray = new IListenerOnAging[listOfListeners.size()];
                            listenersAsArray = (IListenerOnAging[])listOfListeners.toArray(listenersAsArray);
                            final int lengthOfListeners = listenersAsArray.length;

                            // Set before the scan, and again after it. Local maps created before the
                            // scan ends are flushed by onGet/onPut, so they cannot keep serving
                            // entries that the scan removed.
                            fLastCheckAged = System.currentTimeMillis();
                            final boolean isTraceEnabled = getFeedback().isTraceEnabled(kModule);
                            if (isTraceEnabled) {
                                getFeedback().trace(kModule, "Starting check for aging at " + new Date()
                                            + " on a map size of " + size());
                            }
                            //entries dated before this time are aged
                            final long oldestValid = fLastCheckAged - currentAging;
                            for (Iterator<Map.Entry<K, DatedValue<V>>> iterator = entrySet().iterator(); iterator.hasNext();) {
                                Map.Entry<K, DatedValue<V>> entry = iterator.next();
                                if (oldestValid > entry.getValue().fDate) {
                                    if (getFeedback().isTraceEnabled(kModule)) {
                                        getFeedback().trace(kModule, "Aging key " + entry.getKey());
                                    }
                                    // Every listener is called before the entry is removed, so
                                    // each listener still sees the key and value.
                                    if (lengthOfListeners > 0) {
                                        for (int listenerIndex = 0; listenerIndex < lengthOfListeners; listenerIndex++) {
                                            listenersAsArray[listenerIndex].onAging(entry.getKey(), entry.getValue().fObject, entry.getValue().fDate, currentAging);
                                        }
                                    }
                                    iterator.remove();
                                }
                            }

                            fLastCheckAged = System.currentTimeMillis();

                            // Uses the module-less isTraceEnabled, unlike the checks above.
                            if (getFeedback().isTraceEnabled()) {
                                getFeedback().trace(kModule, "End check for aging at " + new Date() + ": map size = " + size());
                            }
                        }
                        //neverStop
                        return false;
                    }
                };
            }
        } else {
            if (getFeedback().isDebugEnabled(kModule)) {
                getFeedback().debug(kModule, "Cannot Start Aging: heartbeat supplied is null");
            }
        }
    }

    /**
     * Flush the local map if it was created before the last aging check.
     */
    @Override
    protected void onGet() {
        if (fUseThreadLocal) {
            // A local map is flushed when it was created before the last aging check.
            if (fLastCheckAged > getLocalMapCreationTime()) {
                setShouldFlushLocalMap();
            }
        }
    }

    /**
     * Same as onGet.
     */
    @Override
    protected void onPut() {
        if (fUseThreadLocal) {
            if (fLastCheckAged > getLocalMapCreationTime()) {
                setShouldFlushLocalMap();
            }
        }
    }

    /**
     * Put a value in a aged map
     *
     * @return the previous value, or null
     */
    @SuppressWarnings({"unchecked"})
    public V putAged(K key, V value) {
        // Each put stamps a new date, so rewriting a key resets its age.
        DatedValue<V> result = put(key, new DatedValue<V>(value));
        if (result != null) {
            return (V)result.get();
        }
        return null;
    }


    /**
     * Put a value in a aged map if the key is not already set
     *
     * @return the existing value, or null
     */
    @SuppressWarnings({"unchecked"})
    public V putAgedIfAbsent(K key, V value) {
        // When the key is present its existing date is kept, and so is its age.
        DatedValue<V> result = putIfAbsent(key, new DatedValue<V>(value));
        if (result != null) {
            return (V)result.get();
        }
        return null;
    }


    /**
     * @return the aging time
     */
    private long getAging() {
        // Holds the same lock as the sweep, so setAging waits for a running sweep to finish. The
        // new value is used from the next sweep on.
        synchronized(behaviorKillLock) {
            return fAgingTime;
        }
    }

    public void setAging(long newValue) {
        synchronized(behaviorKillLock) {
            fAgingTime = newValue;
        }
    }


    public void addListenerOnAging(IListenerOnAging listener) {
        fListenersOnAging.add(listener);
    }

    public void removeListenerOnAging(IListenerOnAging listener) {
        fListenersOnAging.remove(listener);
    }

}
