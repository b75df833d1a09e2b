package com.dorratra.util.heartbeat;

import com.dorratra.util.IComparer;
import com.dorratra.util.adt.PriorityQueue;
import com.dorratra.util.clock.MasterClock;
import com.dorratra.util.feedback.IModuleFeedbackChannel;
import com.dorratra.util.feedback.Module;
import com.dorratra.util.feedback.SeverityLevel;
import com.dorratra.util.text.IStringLocalizer;
import com.dorratra.util.thread.DefaultThreadFactory;
import com.dorratra.util.thread.IThreadFactory;
import com.dorratra.wilyassert.Assertion;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A scheduler that will take a set of behaviors that implement ITimestampedRunnable and run them
 * with a given delay.  For example if the delay is 30 seconds the runnable will not be executed until
 * 30 seconds after the last execution started.
 * <p>
 * At most every 2 minutes, every behavior whose current execution has exceeded 1 minute is reported
 * as a warning on the feedback channel.
 */

public final class IntervalHeartbeat {
    public static final boolean kRunFirst = true;
    public static final boolean kWaitFirst = false;

    public static final boolean kActive = true;
    public static final boolean kInactive = false;

    /** Module to use for feedback channel. */
    private static final Module sModule = new Module("IntervalHeartbeat");

    /** The name of this object; used only for debugging and feedback purposes. */
    private final String fName;

    /** Feedback channel. */
    private final IModuleFeedbackChannel fFeedback;

    /** String localizer. */
    private final IStringLocalizer fLocalizer;
    /** Thread that will waits for the interval to pass, then calls execute on someone. */
    private final Thread fUnderlyingThread;

    /**
     * The current thread is actively working to activate someone.
     */
    private BehaviorNode fCurrentlyExecuting;

    /** List of all of the ITimestampedRunnables registered for this thread. */
    private ArrayList fBehaviorList;

    /** Queue of the active behaviors, ordered by next execution time. */
    private PriorityQueue fBehaviorQueue;

    /**
     * The minimum period of this heartbeat.
     */
    private long fMinimumPeriodInMillis;

    /**
     * Has this IntervalHeartbeat been killed? Been told to tear down? This is initially false.
     */
    private boolean fDead;

    /** We store the system clock last used. */
    private long fLastSystemTimeInMillis;

    /** The maximum number of milliseconds to allow a backwards clock adjustment before resync-ing. */
    private static final long kMaxClockAdjustInMillis = 15 * 1000;

    /** The max current execution time a behavior should allow itself before warnings are logged. */
    protected static final long kMaxBehaviorExecTime = 1000 * 60;

    /** The max frequency for behavior checks on current runtime in milliseconds. */
    private static final long kCheckBehaviorInterval = 1000 * 60 * 2;

    /**
     * Whether debug logging is enabled for this module.
     */
    private boolean fDebug = false;

    /** Weak references to started intervalheartbeats. */
    private final static ArrayList sStartedHeartbeats = new ArrayList();

    private static IntervalHeartbeat.BehaviorNode[] kEmptyBehaviorNodeArray = new IntervalHeartbeat.BehaviorNode[0];

    private static Object sCheckBehaviorLock = new Object();
    private static long sLastCheckBehaviorTime = 0;

    // //////////////////////////////////////////////
    // Class
    ///////////////////////////////////////////////
    //
    private interface IAuditIntervalHeartBeatAction {
        public void auditHeartbeat(IntervalHeartbeat heartbeat);
    }

    public IntervalHeartbeat(String name, IThreadFactory threadFactory, IModuleFeedbackChannel feedback,
            IStringLocalizer localizer, long minimumPeriodInMillis) {
        Assertion.wilyAssert(false);
        fName = name;
        fFeedback = feedback;
        fLocalizer = localizer;
        fUnderlyingThread = threadFactory.IThreadFactory_createNewThread(name + " Heartbeat", new HeartbeatRunnable());
        fBehaviorList = new ArrayList();
        fBehaviorQueue = new PriorityQueue(new NodeComparer());
        fCurrentlyExecuting = null;
        fMinimumPeriodInMillis = minimumPeriodInMillis;
        fLastSystemTimeInMillis = MasterClock.currentTimeMillis();
        fDebug = feedback.isDebugEnabled(sModule);

    }

    /** Creates an IntervalHeartbeat with a daemon thread. */
    public IntervalHeartbeat(String name, IModuleFeedbackChannel feedback, IStringLocalizer localizer, long minimumPeriodInMillis) {
        this(name, new DefaultThreadFactory(true), feedback, localizer, minimumPeriodInMillis);
    }

    public IntervalHeartbeat(String name, IModuleFeedbackChannel feedback, IStringLocalizer localizer) {
        this(name, feedback, localizer, 0);
    }

    public IntervalHeartbeat(String name, IThreadFactory threadFactory, IModuleFeedbackChannel feedback,
            IStringLocalizer localizer) {
        this(name, threadFactory, feedback, localizer, 0);
    }

    // //////////////////////////////////////////////
    // Accessors
    ///////////////////////////////////////////////
    //
    public IModuleFeedbackChannel getModuleFeedback() {
        return this.fFeedback;
    }

    public IStringLocalizer getStringLocalizer() {
        return this.fLocalizer;
    }

    public String getName() {
        return this.fName;
    }

    /** Return the minimum period this heartbeat is allowed to run. */
    public long getMinimumPeriodInMillis() {
        return fMinimumPeriodInMillis;
    }

    /** @return number of Behaviors. */
    public int getBehaviorCount() {
        synchronized (getStateLock()) {
            return fBehaviorList.size();
        }
    }

    // //////////////////////////////////////////////
    // Public Methods
    ///////////////////////////////////////////////
    //
    /**
     * Registers a Runnable to be activated with a given period. For example, if this is a semi-minute
     * heartbeat and an 2 minute behavior is registered then that behavior will be activated every 2
     * minutes on the behavior of the thread (not lock-step).
     *
     * @param requestedDelayInMillis -
     *            The requested period; if less than this heartbeat's minimum period the minimum period
     *            will be used instead.
     */
    public IRegisteredBehavior addBehavior(ITimestampedRunnable target, String name, boolean initiallyActive,
            long requestedDelayInMillis, boolean runFirst) {
        BehaviorNode result = new BehaviorNode(MasterClock.currentTimeMillis(), target, name, initiallyActive,
                requestedDelayInMillis, computeActualDelay(requestedDelayInMillis), runFirst);
        addBehaviorCommon(result);
        return result;

    }

    /**
     * Registers a Runnable to be activated with a given period. The the first run time. For example,
     * if this is a semi-minute heartbeat and an 2 minute behavior is registered then that behavior
     * will be activated every 2 minutes on the behavior of the thread (not lock-step).
     * 
     * In addition, for a weekly period, say, you could run sometime on Monday even if you registered
     * on Wednesday.
     *
     * @param requestedDelayInMillis -
     *            The requested period; if less than this heartbeat's minimum period the minimum period
     *            will be used instead.
     */
    public IRegisteredBehavior addBehavior(ITimestampedRunnable target, String name, boolean initiallyActive,
            long requestedDelayInMillis, long firstRunTime) {
        BehaviorNode result = new BehaviorNode(MasterClock.currentTimeMillis(), target, name, initiallyActive,
                requestedDelayInMillis, computeActualDelay(requestedDelayInMillis), firstRunTime);
        addBehaviorCommon(result);
        return result;

    }

    /**
     * Registers a Runnable to be activated with a given period but only for a total number of times.
     * <strong> Only use this method if absolutely necessary. </strong> Explicitly removing behaviors
     * is
     * much better than relying on this countdown feature as elaborate work-arounds are required for
     * long-running behaviors that get removed asynchronously.
     */
    public IRegisteredBehavior addBehavior(ITimestampedRunnable target, String name, boolean initiallyActive,
            long requestedDelayInMillis, boolean runFirst, int total) {
        Assertion.wilyAssert(false);
        // A total of zero or less is raised to 1, so the behavior still runs once before it is
        // dropped.
        if (total <= 0)
            total = 1;
        BehaviorNode result = new BehaviorNode(MasterClock.currentTimeMillis(), target, name, initiallyActive,
                requestedDelayInMillis, computeActualDelay(requestedDelayInMillis), runFirst, total);
        addBehaviorCommon(result);
        return result;
    }

    /**
     * Remove a behavior from this IntervalHeartbeat.
     *
     * Careful callers of removeBehavior should always check that the return value is true.
     */
    public boolean removeBehavior(IRegisteredBehavior behavior) {
        Assertion.wilyAssert(false, "null behavior in IntervalHeartbeat.removeBehavior");
        return removeCommon(behavior);
    }

    /**
     * Reschedule all queued behaviors based on their run-first flag and first run time.
     */
    public void syncAllBehaviors() {
        synchronized (getStateLock()) {
            long now = MasterClock.currentTimeMillis();
            // Only queued (active) nodes are rescheduled; inactive nodes keep their old
            // appointment until they are enabled again.
            BehaviorNode[] all = (BehaviorNode[]) fBehaviorQueue.toArray(kEmptyBehaviorNodeArray);
            for (int i = 0; i < all.length; ++i) {
                BehaviorNode b = all[i];
                b.scheduleBasedOnRunFirstFlagAndFirstRunTime(now);
            }
            // The queue is rebuilt because changing appointments in place would break the heap
            // order.
            fBehaviorQueue = new PriorityQueue(new NodeComparer(), all.length);
            for (int i = 0; i < all.length; ++i) {
                fBehaviorQueue.insert(all[i]);
            }
            
            // Wakes the idle thread so it picks up the new head times; skipped when nothing was
            // queued.
            if (all.length != 0) {
                interruptUnderlyingThreadIfNecessary();
            }
        }
    }

    /** Start the IntervalHeartbeat. */
    public void start() {
        // A second start throws IllegalThreadStateException, which is swallowed, but audit_track
        // has already run, so the heartbeat is tracked once more.
        try {
            IntervalHeartbeat.audit_track(this);
            fUnderlyingThread.start();
        } catch (IllegalThreadStateException e) {
            // thread already started.
        }
    }

    // //////////////////////////////////////////////
    // Implementation
    ///////////////////////////////////////////////
    //
    /** Put the behavior into the relevant containers. */
    private void addBehaviorCommon(BehaviorNode node) {
        synchronized (getStateLock()) {
            // list contains active and not-active
            fBehaviorList.add(node);
            // queue contains only active
            if (node.isActive()) {
                fBehaviorQueue.insert(node);
            }
            // A new head may be due earlier than the time the thread is sleeping until, so the
            // sleep is cut short.
            interruptUnderlyingThreadIfNecessary();
        }
    }

    /** Remove the behavior from the intervalheartbeat and from the 'currently running node.' */
    private boolean removeCommon(IRegisteredBehavior behavior) {
        synchronized (getStateLock()) {
            boolean listResult = false;
            boolean queueResult = false;

            // if is in thread then it is in list or we bail out
            listResult = fBehaviorList.remove(behavior);

            // is active
            if (behavior.IRegisteredBehavior_isActive()) {
                // is current node
                if (behavior == fCurrentlyExecuting) {
                    // need to set it to dead; that will force removal from the intervalheartbeat thread
                    fCurrentlyExecuting.markAsDeleted();
                    queueResult = true;
                } else {
                    // is not current node
                    queueResult = fBehaviorQueue.remove(behavior);
                }

            } else {
                // dont have to worry about whether or not it is in queue because IT ISNT!
                queueResult = true;
            }
            return (listResult && queueResult);
        }
    }

    /**
     * Removes the behavior, ignoring whether the removal succeeded.
     */
    private void removeBehaviorIgnoringFailures(IRegisteredBehavior behavior) {
        removeCommon(behavior);
    }

    /** Dead set boolean true interrupt underlying thread. */
    public void tearDownIntervalHeartbeat() {
        // fDead is set under the lock and is not volatile; the interrupt only helps when nothing
        // is executing. The loop exits after its current pass.
        synchronized (getStateLock()) {
            setDead();
            interruptUnderlyingThreadIfNecessary();
        }
    }

    /** Lock object for obtaining synchronizations. Must hold to read or modify behaviors and state. */
    private Object getStateLock() {
        return this;
    }

    private Thread getUnderlyingThread() {
        return this.fUnderlyingThread;
    }

    /**
     * Once we have fallen asleep or started waiting for a behavior to execute we want OTHER threads
     * that change our state to 'wake us up' with an interrupt. If someone is currently executing we
     * chose not to interrupt them as they manifestly exist. This method does the interruption only if
     * necessary. It must be called while someone has ownership of the fStateLock.
     */
    private void interruptUnderlyingThreadIfNecessary() {
        // Interrupts only when no behavior is running; a running behavior is never interrupted,
        // and its node is requeued and the wait time recomputed when it returns.
        if (fCurrentlyExecuting == null) {
            getUnderlyingThread().interrupt();
        }
    }

    /**
     * Given a requested delay compute the 'actual' delay to be used for execution. If the delay is
     * less than the min period return the min period else return the requested period.
     */
    private long computeActualDelay(long requestedDelayInMillis) {
        Assertion.wilyAssert(false);
        // Delays equal to the minimum are kept; with the default minimum of 0, any delay that is
        // not negative is used as given.
        if (requestedDelayInMillis >= this.getMinimumPeriodInMillis())
            return requestedDelayInMillis;
        else
            return this.getMinimumPeriodInMillis();
    }

    /** Find out whether the queue is empty; may block. */
    private boolean isQueueEmpty() {
        synchronized (getStateLock()) {
            return fBehaviorQueue.isEmpty();
        }
    }

    /** Run the first available behavior and decide when the next eligable behavior will be. */
    private long executeNextBehaviorAndCalculateSleepTime() {
        // An empty queue returns 0, so the loop goes straight back to waitForBehaviorIfEmpty.
        if (isQueueEmpty())
            return 0;

        // we make a call to compute 'now'
        long now = MasterClock.currentTimeMillis();
        // A backward jump of more than 15 s (fLastSystemTimeInMillis minus now above 15000) counts
        // as a clock reset; smaller backward steps are tolerated and simply delay behaviors.
        // Forward jumps are not checked, so queued behaviors become eligible at once.
        if (fLastSystemTimeInMillis - now > kMaxClockAdjustInMillis) {
            // The system clock was turned back. Reschedule behaviors so they don't wait until the
            // clock catches up with their old appointments.
            getModuleFeedback().logImmediate(SeverityLevel.WARN, sModule,
                    getStringLocalizer().IStringLocalizer_getFormattedLocalizedString("System_Clock_Turned_Back_Message", Long.toString(kMaxClockAdjustInMillis / 1000)));

            synchronized (getStateLock()) {
                // The array is taken under the state lock so the queue cannot change while nodes
                // are removed and reinserted.
                IntervalHeartbeat.BehaviorNode[] nodes = (IntervalHeartbeat.BehaviorNode[]) fBehaviorQueue.toArray(new IntervalHeartbeat.BehaviorNode[fBehaviorQueue.getSize()]);
                for (int i = 0; nodes.length > i; i++) {
                    IntervalHeartbeat.BehaviorNode node = nodes[i];
                    // Only nodes whose appointment lies beyond one full delay from the new now are
                    // moved; for a 30 s delay and now = 1000, a node due at 50000 is rescheduled
                    // to 31000, while one due at 20000 keeps its slot.
                    if (node.getNextExecutionAppointment() > (node.getActualDelayInMillis() + now)) {
                        // this node is redundantly scheduled for some future appointment. Reschedule
                        if (fBehaviorQueue.remove(node)) {//If we were able to succesfully remove...
                            node.scheduleForNowPlusDelay(now);
                            fBehaviorQueue.insert(node);
                        }
                    }
                }
            }
        }

        // Recorded on every pass, so the next pass compares against the time seen here, not the
        // time of the last clock reset.
        fLastSystemTimeInMillis = now;

        // first we ask the queue what needs to be run
        BehaviorNode behaviorNode = computeNextStep(now);
        // run it if one was eligible
        if (behaviorNode != null) {
            // execute the behavior
            behaviorNode.execute(now);
        }
        // our method figures out whether we requeue the node on which we are executing and what we
        // await; the clock is read again after the run, but never taken below now, so a clock
        // turned back during the run does not stretch the sleep
        long waitTime = reinsertAndComputeWaitTime(behaviorNode, Math.max(now, MasterClock.currentTimeMillis()));

        //audit all heartbeats looking for stuck behaviors.
        IntervalHeartbeat.checkForStuckBehaviors(this.fFeedback, now);

        return waitTime;
    }

    /** Computes the next node that should be executed. */
    private BehaviorNode computeNextStep(long now) {
        Assertion.wilyAssert(false);

        BehaviorNode bNode;
        synchronized (getStateLock()) {
            bNode = (BehaviorNode) fBehaviorQueue.peek();
            // are we ready to run it?
            if (bNode != null && bNode.isEligible(now)) {
                // pull it off the queue and signify that we are currently working on it
                fCurrentlyExecuting = (BehaviorNode) fBehaviorQueue.dequeue();
                // clear any interrupts that were received after we worked but before we inspected.
                Thread.interrupted();
                // bNode might not be the fCurrentlyExecuting object because an intervening 'remove'
                // could
                // have removed the former and installed the latter between the beginning of this
                // function
                // and the dequeue. Its possible but we do not want to run two things at once.
                return fCurrentlyExecuting;
            }
        }
        return null;
    }

    /**
     * Requeue or remove the executed node as needed, then compute when the next step should happen
     * and return the corresponding wait time as a non-negative quantity.
     */
    private long reinsertAndComputeWaitTime(BehaviorNode node, long now) {
        synchronized (getStateLock()) {
            if (node != null) {
                // A node that was removed while running, was made inactive, or has reached its
                // countdown target is not put back on the queue.
                if (node.shouldRequeue()) {
                    fBehaviorQueue.insert(node);
                } else if (node.isCountdown() && node.finishedCountingDown()) {
                    // countdown is over; drop the behavior
                    removeBehaviorIgnoringFailures(node);
                }

                // clear ownership
                fCurrentlyExecuting = null;
            }

            BehaviorNode newHead = (BehaviorNode) fBehaviorQueue.peek();
            long result = 0;
            if (newHead != null && !isDead()) // the wait time if the only thing waiting in the queue is maxed by 0
            {
                // computeWaitTimeInMillis never returns a negative value, so a head that is
                // already due gives 0 and the loop runs again without sleeping.
                result = newHead.computeWaitTimeInMillis(now);
            }

            return result;
        }
    }

    /** Wait for a new behavior. */
    private void waitForBehaviorIfEmpty() {
        synchronized (getStateLock()) {
            // wait() gives up the state lock while blocked. It returns after an interrupt from a
            // thread that adds or enables a behavior, so the empty check is repeated on the next
            // loop pass.
            if (isQueueEmpty()) {
                try {
                    // this call to wait yields; adding a behavior interrupts the underlying thread
                    // to let us know the queue is no longer empty.
                    wait();
                } catch (InterruptedException e) {
                    // ignore the interrupt;
                }
            }
        }
    }

    /** Must have the lock to pull this nugget off. We interrupt since active could change. */
    private void changeEnableState(BehaviorNode node, boolean newState) {
        synchronized (getStateLock()) {

            boolean current = node.isActive();
            if (current != newState) {
                // A node not in the list, or one that is running right now, only gets its flag
                // changed. The running node is requeued or dropped in reinsertAndComputeWaitTime
                // based on that flag.
                if (fBehaviorList.contains(node) && fCurrentlyExecuting != node) {
                    if (newState) {
                        // from disabled to enabled
                        Assertion.wilyAssert(false);
                        fBehaviorQueue.insert(node);
                    } else {
                        // from enabled to disabled
                        Assertion.wilyAssert(false);
                        fBehaviorQueue.remove(node);
                    }
                    interruptUnderlyingThreadIfNecessary();
                }
                // The flag changes even for a node that has been removed, so turning it back on
                // later does not add it to the queue again.
                node.setActive(newState);
            }
        }
    }

    private void setDead() {
        this.fDead = true;
    }

    private boolean isDead() {
        return this.fDead;
    }

    /** Compares nodes and finds out whether one is less than or equal to the other. */
    private static class NodeComparer implements IComparer {
        /**
         * Orders by appointment only; nodes with equal times come out in whatever order the queue
         * chooses.
         */
        public boolean lessThan(java.lang.Object obj1, java.lang.Object obj2) {
            if (((BehaviorNode) obj1).fNextExecutionTimeInMillis < ((BehaviorNode) obj2).fNextExecutionTimeInMillis) {
                return true;
            } else {
                return false;
            }
        }

        public boolean equalTo(java.lang.Object obj1, java.lang.Object obj2) {
            // Uses object equality; BehaviorNode does not override equals, so this compares
            // identity.
            return obj1.equals(obj2);
        }
    }

    private class HeartbeatRunnable implements Runnable {
        public void run() {
            /*
             * At thread start up time we sync all behaviors. That means that all behaviors will be
             * scheduled to run at startup plus their associated interval.
             */
            syncAllBehaviors();

            //
            // Our loop: perform two atomic operations (1) wait for something to execute then (2)
            // execute it.
            //
            while (!isDead()) {
                try {
                    waitForBehaviorIfEmpty();
                    long sleepTime = executeNextBehaviorAndCalculateSleepTime();

                    // is there someone to wait for?
                    if (sleepTime > 0) {
                        // An interrupt from a newly added or enabled behavior ends the sleep
                        // early, and the next pass recalculates the wait.
                        Thread.sleep(sleepTime);
                    }
                } catch (InterruptedException e) {
                    // this is ok; must have been interrupted when a behavior was added
                } catch (Throwable t) {
                    getModuleFeedback().error(t);
                }

            }
        }

    }

    /**
     * A BehaviorNode is the IRegisteredBehavior handed out by the IntervalHeartbeat; it also keeps
     * the scheduling state the heartbeat needs for the behavior.
     */
    public final class BehaviorNode implements IRegisteredBehavior {
        /** The interface we call. */
        private final ITimestampedRunnable fBehavior;

        /** The name of the Runnable. */
        private final String fName;

        /** The requested delay; may not be what the thread does exactly. */
        private final long fRequestedDelayInMillis;

        /**
         * The actual time we wait between calls to execute. This will be equal to the requested period
         * unless that time is less than the minimum period in which case the minimum period is used
         * instead.
         */
        private long fActualDelayInMillis;

        /** Time we will next execute this. */
        public long fNextExecutionTimeInMillis;

        /** We have been removed. */
        private boolean fHasBeenRemoved;

        /** Should this runnable first execute on startup or after it's first full delay. */
        private final boolean fRunFirst;

        /**
         * Is the runnable currently active. Initially the creator will have requested active or not
         * active.
         */
        private boolean fCurrentlyActive;

        /** We have a countdown property. */
        private final boolean fHasCountdown;

        /** If we do have one how many do we need? */
        private final int fTargetExecutions;

        /** Number of execution events so far. */
        private int fTotalExecutions;

        /** When we should truly start running. Only used when is NOT run first. */
        private final long fFirstRunTime;

        /** For synchronizing dance on execution time. */
        private final Object fExecutionTimeLock;

        /** Set when marked as "executing;" cleared when done. */
        private long fExecutionStartTimeStamp;

        /**
         * Build a node and schedule its first execution.
         *
         * @param now -
         *            'now' at the time the behavior is created.
         *
         * @param target -
         *            An object that represents the actual behavior of the node
         *
         * @param name -
         *            The name of the behavior; primarily for debugging/logging purposes.
         *
         * @param initiallyActive -
         *            Whether or not the node is activated when first created.
         *
         * @param requestedDelayInMillis -
         *            The delay between calls to execute for this node as long as it is active.
         *
         * @param actualDelayInMillis -
         *            The delay we will really use to schedule things. If this is less than the
         *            heartbeats minimums then minimum will be used. Otherwise we promise requested.
         *
         * @param runFirst -
         *            whether we should first execute at creation time or at creation time + delay
         *
         * @param doCountdown -
         *            if we are counting down this will be true.
         *
         * @param countdownValue -
         *            if we are counting down this will the number of executes we will do before
         *            removal; if doCountDown is false it is ignored.
         *
         * @param firstRunTime - if it is non-zero and running first is false then this is the first
         * time we will try to run, overriding the requested delay.
         */
        private BehaviorNode(long now, ITimestampedRunnable target, String name, boolean initiallyActive,
                long requestedDelayInMillis, long actualDelayInMillis, boolean runFirst, boolean doCountdown,
                int countdownValue, long firstRunTime) {
            Assertion.wilyAssert(false);
            Assertion.wilyAssert(false);
            Assertion.wilyAssert(false);
            Assertion.wilyAssert(false);
            Assertion.wilyAssert(false);
            Assertion.wilyAssert(false);
            Assertion.wilyAssert(false);

            fBehavior = target;
            fName = name;
            fCurrentlyActive = initiallyActive;
            fRequestedDelayInMillis = requestedDelayInMillis;
            fActualDelayInMillis = actualDelayInMillis;
            fRunFirst = runFirst;
            fHasCountdown = doCountdown;
            fTargetExecutions = countdownValue;
            fTotalExecutions = 0;
            fFirstRunTime = firstRunTime;
            fExecutionTimeLock = new Object();
            fExecutionStartTimeStamp = 0;

            scheduleBasedOnRunFirstFlagAndFirstRunTime(now);
        }

        /** Standard no countdown constructor. */
        public BehaviorNode(long now, ITimestampedRunnable target, String name, boolean initiallyActive,
                long requestedDelayInMillis, long actualDelayInMillis, boolean runFirst) {
            this(now, target, name, initiallyActive, requestedDelayInMillis, actualDelayInMillis, runFirst, false, 0,
                    0);
        }

        /** Standard no countdown constructor with non default first run time. */
        public BehaviorNode(long now, ITimestampedRunnable target, String name, boolean initiallyActive,
                long requestedDelayInMillis, long actualDelayInMillis, long firstRunTime) {
            this(now, target, name, initiallyActive, requestedDelayInMillis, actualDelayInMillis, false, false, 0,
                    firstRunTime);
        }

        /** Standard countdown constructor. */
        public BehaviorNode(long now, ITimestampedRunnable target, String name, boolean initiallyActive,
                long requestedDelayInMillis, long actualDelayInMillis, boolean runFirst, int countdown) {
            this(now, target, name, initiallyActive, requestedDelayInMillis, actualDelayInMillis, runFirst, true,
                    countdown, 0);
            Assertion.wilyAssert(false);
        }

        /**
         * Marks the BehaviorNode dead such that it will only be removed after it has returned from
         * execution. If the behavior node is currently on the queue then it will be removed
         * asynchronously. If the Behavior Node is off lists and queues it will be ignored.
         *
         * This MUST be called while someone holds the state lock. That person can execute this
         * BehaviorNode.
         */
        public void markAsDeleted() {
            this.fHasBeenRemoved = true;
        }

        /** Must be caller synchronized. */
        private boolean isAlive() {
            return !this.fHasBeenRemoved;
        }

        /** The intervalheartbeat must be synchronized. */
        public boolean isActive() {
            return this.fCurrentlyActive;
        }

        /**
         * Manually set whether this behavior should be active. Must hold follow the IntervalHeartbeat
         * state synch protocol.
         */
        public void setActive(boolean newState) {
            fCurrentlyActive = newState;
        }

        /**
         * Do we have a countdown and is that countdown finished? If we do not have a countdown this is
         * always false.
         */
        public boolean finishedCountingDown() {
            boolean result = false;
            if (fHasCountdown) {
                // With countdown 1, one successful execution completes it. Executions that threw
                // are not counted, so a behavior that keeps failing never finishes counting down.
                result = fTotalExecutions >= fTargetExecutions;

            } else {
                result = false;
            }
            return result;
        }

        /** Should the behavior be requeued? */
        public boolean shouldRequeue() {
            if (isAlive() && isActive() && !finishedCountingDown()) {
                return true;
            }
            return false;
        }

        /** Schedules this node for now plus its actual delay. */
        public void scheduleForNowPlusDelay(long now) {
            Assertion.wilyAssert(false);
            fNextExecutionTimeInMillis = now + getActualDelayInMillis();
        }

        /** States immediately that this node should be run at a certain time. */
        public void scheduleForFirstRunTime(long firstRunTime) {
            Assertion.wilyAssert(false);
            fNextExecutionTimeInMillis = firstRunTime;
        }

        /** States immediately that this node should be run as soon as physically scheduled. */
        public void scheduleForNow(long now) {
            Assertion.wilyAssert(false);
            fNextExecutionTimeInMillis = now;
        }

        public void scheduleBasedOnRunFirstFlagAndFirstRunTime(long now) {
            Assertion.wilyAssert(false);
            if (fRunFirst) {
                // as soon as possible
                scheduleForNow(now);
            } else {
                // A zero firstRunTime means there is none; an absolute time of 0 cannot be
                // requested. firstRunTime is used only when runFirst is false.
                if (fFirstRunTime != 0) {
                    // at the desired first time
                    scheduleForFirstRunTime(fFirstRunTime);
                } else {
                    // n time from now.
                    scheduleForNowPlusDelay(now);
                }
            }
        }

        /**
         * Get the first execution time that this Behavior anticipates. This is an absolute value in simple time
         * units, expressed in millis (like System.getCurrentTimeMillis).
         */
        public long getNextExecutionAppointment() {
            return this.fNextExecutionTimeInMillis;
        }

        /**
         * Has the behavior achieved eligibility for the given time? True if it has done so at or
         * previously to the given time; otherwise false.
         */
        public boolean isEligible(long nowInMillis)

        {
            Assertion.wilyAssert(false);
            if (this.getNextExecutionAppointment() <= nowInMillis) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Returns the necessary wait time in milliseconds given a current time. If delta == 0 return 0, if
         * delta > 0 return delta, if delta <= 0 return 0.
         */
        public long computeWaitTimeInMillis(long nowInMillis) {
            Assertion.wilyAssert(false);
            Assertion.wilyAssert(false);

            long target = this.getNextExecutionAppointment();
            if (nowInMillis >= target) {
                return 0;
            }

            return target - nowInMillis;
        }

        /**
         * Returns execution time for this node in milliseconds. If 0 is returned, the current behavior is
         * NOT
         * executing.
         */
        public long computeExecutionTimeInMillis(long nowInMillis) {
            synchronized (fExecutionTimeLock) {
                // A start stamp of 0 means the behavior is not running. A negative difference,
                // caused by the clock going backwards, is reported as 0.
                if (fExecutionStartTimeStamp == 0) {
                    return 0;
                }
                long execTime = nowInMillis - fExecutionStartTimeStamp;
                if (execTime < 0) {
                    return 0;
                }
                return execTime;
            }
        }

        /**
         * Set the execution statistics in this node. nowInMillis == 0 implies NOT running. Time for
         * execution is (now - fExecutionStartTimeStamp)
         */
        public void updateExecutionTimeInMillis(long nowInMillis) {
            synchronized (fExecutionTimeLock) {
                this.fExecutionStartTimeStamp = nowInMillis;
            }

        }

        public long getActualDelayInMillis() {

            return this.fActualDelayInMillis;
        }

        public void setActualDelayInMillis(long delay) {

            this.fActualDelayInMillis = delay;
        }

        /** Get the Behavior's name. */
        public String getName() {

            return this.fName;
        }

        /**
         * Run the behavior. If a throwable is encountered in the run
         * methond
         * of the Runnable then it is logged on the feedback channel.
         */
        public void execute(long nowInMilliseconds) {
            try {
                // The start stamp is set before running, so checkForStuckBehaviors, running on
                // another heartbeat's thread, can measure a call that has not returned.
                updateExecutionTimeInMillis(nowInMilliseconds);
                fBehavior.ITimestampedRunnable_execute(nowInMilliseconds);
                updateExecutionTimeInMillis(0);
                this.fTotalExecutions++;
            } catch (Throwable t) {
                try {
                    updateExecutionTimeInMillis(0);
                    // we MUST eat this
                    IModuleFeedbackChannel feedbackChannel = getModuleFeedback();
                    feedbackChannel.error("IntervalHeartbeat.execute threw executing: " + this.toString(), t);
                } catch (Throwable e) {
                }
            }//Calculate next execution appointment regardless of failures
            // The next appointment is counted from when this run started, not when it ended, so a
            // 30 s behavior that takes 40 s is due again as soon as it returns.
            scheduleForNowPlusDelay(nowInMilliseconds);

        }

        public String toString() {
            return this.getName();
        }

        public boolean isCountdown() {
            return fHasCountdown;
        }

        public String toDebugString() {
            String result = getName() + " askPeriod: " + this.fRequestedDelayInMillis + " actualPeriod: " + this.fActualDelayInMillis + " nextTime: " + this.fNextExecutionTimeInMillis + " dead: " + this.fHasBeenRemoved + " active: "
                    + this.fCurrentlyActive + " runFirst: " + this.fRunFirst + " countdown: " + this.fHasCountdown + " countdownTarget: " + this.fTargetExecutions + " total: " + this.fTotalExecutions;
            return result;
        }

        /** From IRegisteredBehavior. */
        public String IRegisteredBehavior_getName() {
            return this.getName();
        }

        /** From IRegisteredBehavior. */
        public ITimestampedRunnable IRegisteredBehavior_getRunnable() {
            return this.fBehavior;
        }

        /** From IRegisteredBehavior. */
        public long IRegisteredBehavior_getPeriod() {
            return this.getActualDelayInMillis();
        }

        /** From IRegisteredBehavior. */
        public boolean IRegisteredBehavior_getRunFirst() {
            return fRunFirst;
        }

        /** From IRegisteredBehavior. */
        public boolean IRegisteredBehavior_isActive() {
            return this.isActive();
        }

        /** From IRegisteredBehavior. */
        public boolean IRegisteredBehavior_isCountdown() {
            return this.isCountdown();
        }

        /** From IRegisteredBehavior. */
        public int IRegisteredBehavior_getCountdown() {
            // Without a countdown this is 0 minus the execution count, which is zero or negative.
            return this.fTargetExecutions - this.fTotalExecutions;
        }

        /** From IRegisteredBehavior. */
        public void IRegisteredBehavior_setEnableState(boolean isEnabled) {
            changeEnableState(this, isEnabled);
        }

        /** From IRegisteredBehavior. */
        public void IRegisteredBehavior_setPeriod(long period) {
            // Only the actual delay changes; the minimum period is not applied and the node's
            // current appointment stays as it is.
            setActualDelayInMillis(period);
        }

        public void close() {
            removeBehavior(this);
        }

    }

    // //////////////////////////////////////////////
    // Audits!
    ///////////////////////////////////////////////
    //

    /** Records a started heartbeat for later audits. */
    private static void audit_track(IntervalHeartbeat heartbeat) {
        synchronized (sStartedHeartbeats) {
            // Weak references let a discarded heartbeat be garbage collected; its entry is removed
            // in auditStartedHeartbeats.
            sStartedHeartbeats.add(new WeakReference(heartbeat));
        }
    }

    /** Audits the list of started intervalheartbeats. */
    private static void auditStartedHeartbeats(IAuditIntervalHeartBeatAction action) {
        synchronized (sStartedHeartbeats) {
            // The registry lock is held while the action runs for every heartbeat, so audits and
            // starts wait for each other.
            for (Iterator it = sStartedHeartbeats.iterator(); it.hasNext();) {
                WeakReference ref = (WeakReference) it.next();
                IntervalHeartbeat aHeartbeat = (IntervalHeartbeat) ref.get();
                if (aHeartbeat == null) {
                    // the heartbeat is collected...remove it. 
                    it.remove();
                } else {
                    //Pass it off.
                    action.auditHeartbeat(aHeartbeat);
                }
            }
        }
    }

    /**
     * Checks all the behavior's currently running time in all the heartbeats. Will report on behaviors
     * that
     * have been running too long.
     * 
     * @param fb
     *  The active feedback channel.
     */
    private static void checkForStuckBehaviors(final IModuleFeedbackChannel fb, final long nowInMillis) {
        final IModuleFeedbackChannel feedback = fb;
        final long now = nowInMillis;
        synchronized (sCheckBehaviorLock) {
            // The first call always runs because the timestamp starts at 0; after that, at most
            // one audit runs every two minutes.
            if (sLastCheckBehaviorTime + IntervalHeartbeat.kCheckBehaviorInterval > now) {
                //Its too soon.
                return;
            } else {
                sLastCheckBehaviorTime = now;
            }
        }
        feedback.debug("Checking IntervalHeartbeats.");
        IntervalHeartbeat.auditStartedHeartbeats(new IAuditIntervalHeartBeatAction() {
            public void auditHeartbeat(IntervalHeartbeat heartbeat) {
                // The list is copied while holding that heartbeat's state lock.
                Object[] allNodes;
                synchronized (heartbeat.getStateLock()) {
                    allNodes = heartbeat.fBehaviorList.toArray();
                }
                BehaviorNode current;
                for (int x = 0; x < allNodes.length; x++) {
                    current = (BehaviorNode) allNodes[x];
                    long execTime = current.computeExecutionTimeInMillis(now);
                    if (execTime > kMaxBehaviorExecTime) {
                        feedback.warn("Heartbeat: " + heartbeat.getName() + ", Behavior: " + current.getName() + " has been running for excessively long time (" + execTime + " ms).");
                    }
                }

            }
        });
    }

    /**
     * Static method used to log all currently started IntervalHeartbeats and their behaviors to the
     * feedback channel.
     * 
     * @param fb
     *  The active feedback channel on which to log.
     */
    public static void debugLogAll(final IModuleFeedbackChannel fb) {
        final IModuleFeedbackChannel feedback = fb;
        if (!feedback.isDebugEnabled(IntervalHeartbeat.sModule)) {
            feedback.debug("IntervalHeartbeat debugLog facility not available. Turn debug on to use.");
        } else {
            feedback.debug("Logging all IntervalHeartbeats");
            IntervalHeartbeat.auditStartedHeartbeats(new IAuditIntervalHeartBeatAction() {
                public void auditHeartbeat(IntervalHeartbeat heartbeat) {
                    feedback.debug("--------------");
                    heartbeat.debugLog(feedback);
                }
            });
        }
    }

    /**
     * Log the contents of this IntervalHeartbeat to the provided feedback channel.
     * 
     * @param feedback
     *  The active feedback channel.
     */
    public void debugLog(IModuleFeedbackChannel feedback) {
        // Only queued nodes are listed; inactive nodes and the node that is running now are left
        // out.
        Object[] allNodes;
        synchronized (getStateLock()) {
            allNodes = fBehaviorQueue.toArray();
        }
        feedback.debug("IntervalHeartbeat: \"" + this.getName() + "\" has node count of: " + allNodes.length);
        BehaviorNode current;
        for (int x = 0; x < allNodes.length; x++) {
            current = (BehaviorNode) allNodes[x];
            feedback.debug("\t" + current.toString());
        }

    }

}
