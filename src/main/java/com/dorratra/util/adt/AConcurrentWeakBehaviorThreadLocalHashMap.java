package com.dorratra.util.adt;

import com.dorratra.util.feedback.IModuleFeedbackChannel;
import com.dorratra.util.feedback.Module;
import com.dorratra.util.heartbeat.IntervalHeartbeat;
import com.dorratra.util.heartbeat.WaitAndExecuteBehavior;

import java.lang.ref.ReferenceQueue;
import java.util.Date;

/**
 * Thread local concurrent map whose stale keys, polled from a reference queue,
 * are removed periodically by a behavior running on a heartbeat.
 */
public class AConcurrentWeakBehaviorThreadLocalHashMap<K, V> extends ConcurrentThreadLocalHashMap<K, V> {

    /**
     * Frequency at which the stale keys are deleted
     */
    private volatile long fStaleCheckFrequency;
    /**
     * Beat of fStaleCheckBehavior
     */
    private volatile IntervalHeartbeat fHeartbeat;
    /**
     * Trace output of removeStaleKeys is enabled per this module.
     */
    protected static Module kModule = new Module("AConcurrentWeakBehaviorThreadLocalHashMap");

    /**
     * The map itself never adds to this queue; removeStaleKeys only drains it, so anything polled
     * from it must be a key this map can remove.
     */
    protected transient volatile ReferenceQueue<Object> fWeakReferenceQueue;
    private volatile WaitAndExecuteBehavior fStaleCheckBehavior;
    /**
     * Lock for sync of Behavior changes.
     */
    private final Object fBehaviorKillLock = new Object();

    private static final long serialVersionUID = 1L;


    /**
     * @param heartBeat heartbeat used to remove the stale keys
     * @param staleCheckFrequency frequency at which the stale keys are deleted
     */
    public AConcurrentWeakBehaviorThreadLocalHashMap(IntervalHeartbeat heartBeat, IModuleFeedbackChannel feedback,
                                                    boolean isWeak,
                                                    long staleCheckFrequency) {
        this(heartBeat, feedback, isWeak, 750, 75, 0.75F,
                staleCheckFrequency, 8);
    }


    /**
     * @param heartBeat heartbeat used to remove the stale keys
     * @param initialCapacity The initial capacity for this Map (not local -- ie: the real capacity)
     * @param threadLocalCapacity The initial capacity for each thread local map
     * @param loadFactor the initial loadFactor for this Map (not local -- ie: the real map loadFactor)
     * @param staleCheckFrequency frequency at which the stale keys are deleted
     */
    public AConcurrentWeakBehaviorThreadLocalHashMap(IntervalHeartbeat heartBeat, IModuleFeedbackChannel feedback,
                                                    boolean isWeak,
                                                    final int initialCapacity,
                                                    final int threadLocalCapacity,
                                                    final float loadFactor,
                                                    long staleCheckFrequency, int concurrency) {
        // The same isWeak flag goes to both boolean parameters of the parent constructor.
        super(feedback, isWeak, isWeak, initialCapacity, threadLocalCapacity, loadFactor, concurrency);
        fWeakReferenceQueue = new ReferenceQueue<Object>();

        // A null heartbeat means no stale check runs until startStaleCheck is called.
        if (heartBeat != null) {
            startStaleCheck(heartBeat, staleCheckFrequency);
        }
    }

    /**
     * No-arg constructor; no stale check is started.
     */
    public AConcurrentWeakBehaviorThreadLocalHashMap() {
        fWeakReferenceQueue = new ReferenceQueue<Object>();
    }

    /**
     * Calling again replaces the running behavior. The old one is killed under the same lock that
     * execute holds, so a kill never lands in the middle of a sweep.
     */
    public void startStaleCheck(IntervalHeartbeat heartbeat, long staleCheckFrequency) {
        synchronized (fBehaviorKillLock) {
            // stop any running behavior
            if (fStaleCheckBehavior != null) {
                fStaleCheckBehavior.kill();
            }

            // create a new behavior
            fHeartbeat = heartbeat;
            this.fStaleCheckFrequency = staleCheckFrequency;
            this.fStaleCheckBehavior = new WaitAndExecuteBehavior(fHeartbeat, this.fStaleCheckFrequency, "concurrentMapStaleCheck") {
                // Returning false keeps the behavior scheduled on every beat.
                protected boolean execute() {
                    synchronized (fBehaviorKillLock) {
                        removeStaleKeys();
                    }
                    //never stop
                    return false;
                }
            };
        }
    }

        
    /**
     * Remove all the stale keys. If the trace is enabled, log them
     */
    public void removeStaleKeys() {
        // Read once, so a trace level change during a sweep takes effect on the next sweep.
        boolean isTraceEnabled = getFeedback().isTraceEnabled(kModule);
        int initialSize = 0; //used for trace

        if (isTraceEnabled) {
            initialSize = size();
        }

        if (isTraceEnabled) {
            getFeedback().trace(kModule, "Starting check for stale keys at " + new Date()
                        + " on a map size of " + initialSize);
        }
        int removeCount=0;
        // Drains the queue until poll returns null. Each polled object is passed straight to
        // remove.
        for (Object savedKey; (savedKey = fWeakReferenceQueue.poll()) != null; ) {
            remove(savedKey);
            if(isTraceEnabled) {
                // Counted only when tracing, since the count is used only in the trace message.
                removeCount++;
            }
        }

        if (isTraceEnabled) {
            getFeedback().trace(kModule, "End check for stale keys at " + new Date() + ": map size = " + size());
        }
        // The summary line is written only when at least one key was removed.
        if (isTraceEnabled && removeCount > 0) {
            getFeedback().trace(kModule, "Check for stale keys: initial size = "
                    + initialSize + ", removed = " + removeCount + ", size = " + size());
        }
    }

    /**
     * No-op hooks: this map does no per-access work.
     */
    @Override
    protected void onGet() {
    }

    @Override
    protected void onPut() {
    }
}
