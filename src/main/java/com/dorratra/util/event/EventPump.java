package com.dorratra.util.event;

import EDU.oswego.cs.dl.util.concurrent.Executor;
import EDU.oswego.cs.dl.util.concurrent.Latch;
import com.dorratra.util.HashCodeUtils;
import com.dorratra.util.IComparer;
import com.dorratra.util.adt.BlockingQueue;
import com.dorratra.util.adt.PriorityQueue;
import com.dorratra.util.feedback.IModuleFeedbackChannel;
import com.dorratra.wilyassert.Assertion;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * This guy is the key component of the event service. A single pump thread delivers events,
 * listener adds and removes, and queued runnables in event marker order.
 */

public final class EventPump implements Executor {
    /** A factory object to generate initial sequential markers for master events. */
    private final EventMarkerGenerator fEventMarkerGenerator;

    /** A repository for stable-event information (e.g. latches + last stable eventmarker). */
    private final IStableEventMarkerTracker fStableEventMarkerTracker;

    /** A table mapping listeners to dead counters. If a listener is on this table then a remove has
     * been posted but not yet delivered, and the listener should not be allowed to receive any events. */
    private final DeathWatchTable fDeathWatchTable;

    /** the pump thread. */
    private final EventPumpThread fPumpThread;

    /** The feedback channel for the pump.  This field is final and thus
     * cannot be changed once assigned, so availability should be OK. */
    private final IModuleFeedbackChannel fFeedback;

    /** The queue of master postings waiting to be delivered by the pump thread. */
    private final BlockingQueue fMasterQueue;

    /** A priority queue of slave events to be delivered, ordered by event marker. These events are
     * only taken while fewer than kEventLimit postings wait on the MasterQueue. Slave events may
     * only be posted from the pump thread itself. */
    private final PriorityQueue fSlaveQueue;

    /** A output stream for logging information about the object's execution. Access to the stream is not
     * synchronized, so if you have processes or objects trying to log information simultaneously the logged
     * information will probably get scrambled. */
    private PrintWriter fLog;

    /** Once the eventpump has been closed no more postings are accepted. */
    private boolean fClosed;

    // tunables
    /** avoid clogging the eventpump with master events **/
    private final int kEventLimit = 250;

    /**
     * Construct an event pump with a default stable event marker tracker and start its thread.
     *
     * @param name      the name of the pump thread
     * @param feedback  the place to log exceptions
     */
    public EventPump(final String name, final IModuleFeedbackChannel feedback) {
        // run the event pump on its own thread by default
        this(name, feedback, new EventMarkerGenerator(), new DefaultStableEventMarkerTracker(), true);
    }

    /**
     * Construct an event pump with the given stable event marker tracker and start its thread.
     *
     * @param name      the name of the pump thread
     * @param feedback  the place to log exceptions
     * @param stableEventMarkerTracker tracker for event completions
     */
    public EventPump(final String name, final IModuleFeedbackChannel feedback,
                     final IStableEventMarkerTracker stableEventMarkerTracker) {
        // run the event pump on its own thread by default
        this(name, feedback, new EventMarkerGenerator(), stableEventMarkerTracker, true);
    }

    /**
     * Construct an event pump with the given stable event marker tracker.
     *
     * @param name      the name of the pump thread
     * @param feedback  the place to log exceptions
     * @param stableEventMarkerTracker tracker for event completions
     * @param startEventPump start the event pump thread now; otherwise call startEventPump() later
     */
    public EventPump(final String name, final IModuleFeedbackChannel feedback,
                     final IStableEventMarkerTracker stableEventMarkerTracker, final boolean startEventPump) {
        // The generator is created here, so each pump built this way numbers its master events
        // independently.
        this(name, feedback, new EventMarkerGenerator(), stableEventMarkerTracker, startEventPump);
    }

    /**
     * Construct an event pump with the given name (for logging/testing/tracking purposes)
     * and start its thread.
     *
     * @param name a way of referring to this hunk of code
     * @param feedback  the place to log exceptions
     * @param eventMarkerGenerator responsible for sequential id assignments to event markers
     * @param stableEventMarkerTracker tracker for event completions
     */
    // create listener data structures and the pump thread, and start it immediately
    public EventPump(final String name, final IModuleFeedbackChannel feedback,
                     final EventMarkerGenerator eventMarkerGenerator,
                     final IStableEventMarkerTracker stableEventMarkerTracker) {
        this(name, feedback, eventMarkerGenerator, stableEventMarkerTracker, true);
    }

    /**
     * Construct an event pump with the given name, event marker generator and stable event
     * marker tracker.
     *
     * @param name a way of referring to this hunk of code
     * @param feedback  the place to log exceptions
     * @param eventMarkerGenerator responsible for sequential id assignments to event markers
     * @param stableEventMarkerTracker tracker for event completions
     * @param startEventPump start the event pump on its own thread, right now
     */
    public EventPump(final String name, final IModuleFeedbackChannel feedback,
                     final EventMarkerGenerator eventMarkerGenerator,
                     final IStableEventMarkerTracker stableEventMarkerTracker, final boolean startEventPump) {
        // initialization
        fEventMarkerGenerator = eventMarkerGenerator;
        fStableEventMarkerTracker = stableEventMarkerTracker;
        fFeedback = feedback;
        fDeathWatchTable = new DeathWatchTable();

        // create the master event queue and the pump thread
        fSlaveQueue = new PriorityQueue(new PostingComparer()); // comparer for event marker priority
        fMasterQueue = new BlockingQueue("master event queue", feedback);
        fPumpThread = new EventPumpThread(name);

        // Seed the stable event marker tracker with the first event marker.
        getStableEventMarkerTracker().IStableEventMarkerTracker_setInitialEventMarker(getEventMarkerGenerator().getFirstEventMarker());

        // spin up the dispatcher thread, or leave it suspended
        if (startEventPump) {
            fPumpThread.start();
        }
    }

    /**
     * Needed for delayed-construction situations, where the pump was constructed
     * without starting its thread.
     */
    public void startEventPump() {
        fPumpThread.start();
    }

    /**
     * Disable this pump by marking it closed. The pump thread is flagged to close and
     * a NOP runnable is posted to wake it up. Then wait for the thread to finish and
     * discard whatever is left on the master queue.
     */
    public void close() {
        // The close flag is set on the thread before the wake-up runnable is posted, so the thread
        // sees it as soon as it takes that or any other posting and stops without delivering it.
        try {
            fPumpThread.close();
            // might be sitting around without an event to process. Need to kick it into
            // action so that it can go into the closed state.
            invokeLater(new IEventMarkedRunnable() {
                @Override
                public void IEventMarkedRunnable_run(final EventMarker eventMarker) {
                    // nothing
                }
            });

            // now flag the pump as closed
            synchronized (this) {
                // fClosed is set after the wake-up runnable is queued; setting it first would drop
                // that runnable and could leave the thread blocked on an empty queue.
                fClosed = true;
            }

            // the pump will terminate, eventually. Wait for it to finish.
            fPumpThread.join();

            // clear out any remaining events left on the masterqueue
            fMasterQueue.removeAllElements();
        } catch (final InterruptedException ie) {
            // return quietly, this is okay
        }
    }

    /** A trivial accessor */
    private IModuleFeedbackChannel getModuleFeedback() {
        return fFeedback;
    }

    /**
     * Return the current event generator. This object creates sequential eventmarkers.
     * @return  the current event generator.
     */
    private EventMarkerGenerator getEventMarkerGenerator() {
        return fEventMarkerGenerator;
    }

    /**
     * Private method for getting the stable event marker tracker.
     * @return  the stable event marker tracker
     */
    private IStableEventMarkerTracker getStableEventMarkerTracker() {
        return fStableEventMarkerTracker;
    }

    /**
     * Return the textual name of the thread running this event pump.
     * @return  the textual name of the thread running this event pump.
     */
    public String getName() {
        return fPumpThread.getName();
    }

    /** Is the current thread the event pump thread? */
    public boolean isEventPumpThread() {
        if (Thread.currentThread() == fPumpThread) {
            return true;
        }
        return false;
    }

    /**
     * Immediately deliver the event, which must have already been timestamped,
     * to all broadcast listeners of the tracker, then mark it as completed.
     *
     * @param tracker       The listener manager that knows which listeners to inform.
     * @param event         The event to distribute to the listeners.
     */
    private void immediateDeliverBroadcastEventAsync(final ListenerTracker tracker, final AListenerEvent event) {
        // First, get the current list snapshot, so that listeners added or removed
        // during delivery don't affect this iteration.
        final ITrackableListener[] listeners = tracker.getBroadcastListenerSnapshot();

        // starting from the last array element, go through the snapshot and send out
        // the event to the listeners in the list.
        for (int i = listeners.length - 1; i >= 0; --i) {
            // Listeners with a pending remove in the death watch table
            // should not be allowed to receive events.
            immediateDeliverEventIfListenerNotDead(tracker, listeners[i], event);
        }

        // we've sent it out, so now mark it as completed.
        getStableEventMarkerTracker().IStableEventMarkerTracker_noticeCompletedEvent(event);
    }

    private void immediateDeliverTargetEventAsync(final ListenerTracker tracker, final ITrackableListener specificListener, final AListenerEvent event) {
        immediateDeliverEventIfListenerNotDead(tracker, specificListener, event);

        // now mark it as completed.
        getStableEventMarkerTracker().IStableEventMarkerTracker_noticeCompletedEvent(event);
    }

    /**
     * Only send the event if the listener is not marked as dead, i.e. no remove
     * is pending for it in the death watch table.
     *
     * @param tracker       The listener manager that knows which listeners to inform.
     * @param specificListener the listener to receive the event
     * @param event         The event to distribute to the listener.
     */
    private void immediateDeliverEventIfListenerNotDead(final ListenerTracker tracker, final ITrackableListener specificListener, final AListenerEvent event) {
        assert specificListener != null;
        assert !(specificListener instanceof ITrackableListenerAllListeners);

        // Checked per listener at delivery time, so a remove posted during this broadcast stops
        // delivery to the remaining listeners.
        if (!fDeathWatchTable.isDead(tracker, specificListener)) {
            tracker.sendEventToOneListener(specificListener, event);
        }
    }


    /**
     * Add the listener to the broadcast listeners of the tracker.
     *
     * @param tracker the set of async listeners to receive the event.
     * @param specificListener the listener to be added to the set
     */
    private void immediateAddBroadcastListener(final ListenerTracker tracker, final ITrackableListener specificListener) {
        Assertion.wilyAssert(specificListener != null, "Listener is null, contact jsmith");
        // An add is expected only for a listener not already present, so duplicates in the
        // tracker's list are rejected.
        Assertion.wilyAssert(!tracker.isListener(specificListener), "Illegal add for Listener");

        tracker.addBroadcastListener(specificListener);
    }

    /**
     * Remove the given listener from the broadcast listeners of the tracker.
     *
     * @param tracker the set of async listeners in which the event resides
     * @param specificListener the listener to remove from the set
     */
    private void immediateRemoveBroadcastListener(final ListenerTracker tracker, final ITrackableListener specificListener) {
        Assertion.wilyAssert(specificListener != null, "Listener is null, contact jsmith");
        tracker.removeBroadcastListener(specificListener);
    }

    private void immediateRun(final EventMarker eventMarker, final IEventMarkedRunnable runnable) {
        assert runnable != null;

        runnable.IEventMarkedRunnable_run(eventMarker);
    }

    /**
     * Post a broadcast event by packing up the event data into an event posting and then
     * deliver this event posting to the core master queue, using the synchronized internal
     * posting method. ListenerTracker.kBroadcastToAllListeners is used as the target.
     *
     * @pre the event has NOT already been assigned an eventmarker
     *
     * @param tracker the set of async listeners which the caller wants to inform of this event
     * @param event the event to post to all the broadcast listeners
     */
    public synchronized void postBroadcastEvent(final ListenerTracker tracker, final AListenerEvent event) {
        postTargetedEvent(tracker, ListenerTracker.kBroadcastToAllListeners, event);
    }

    /**
     * Post a targeted event by packing up the event data into an event posting and then
     * deliver this event posting to the core master queue, using the synchronized internal
     * posting method.
     *
     * @pre the event has NOT already been assigned an eventmarker
     *
     * @param tracker the set of async listeners which the caller wants to inform of this event
     * @param specificListener the listener to receive this event
     * @param event the event to post to the given listener only
     * @see AListenerEvent
     */
    public synchronized void postTargetedEvent(final ListenerTracker tracker, final ITrackableListener specificListener, final AListenerEvent event) {
        Assertion.wilyAssert(specificListener != null, "Listener is null, contact jsmith");

        // The marker is assigned inside the synchronized post method, so markers increase in the
        // same order postings reach the master queue.
        event.setEventMarker(getEventMarkerGenerator().generateMasterEventMarker());
        post(new Posting(tracker, specificListener, event));
    }

    /**
     * This takes a event, timestamps it as a slave of the current posting and then enqueues it
     * on the eventpump at a low priority so that it doesn't interfere with master events. This
     * must only be called from within the eventpump thread itself.
     *
     * @param tracker the tracker containing the event listeners
     * @param event the event to post to all the broadcast listeners
     * @return the event marker assigned to the event
     * @see AListenerEvent
     */
    public synchronized EventMarker postBroadcastSlaveEvent(final ListenerTracker tracker, final AListenerEvent event) {
        return postTargetedSlaveEvent(tracker, ListenerTracker.kBroadcastToAllListeners, event);
    }

    public synchronized EventMarker postTargetedSlaveEvent(final ListenerTracker tracker, final ITrackableListener specificListener,
                                                           final AListenerEvent event) {
        assert isEventPumpThread() : "Slave events can only be posted from the event pump thread itself";
        assert specificListener != null : "Listener is null, contact jsmith";

        // The marker is derived from the posting being delivered right now, so a slave event is
        // ordered relative to the master event that spawned it.
        final EventMarker marker = getEventMarkerGenerator().generateSlaveEventMarker(fPumpThread.getCurrentEventMarker());
        event.setEventMarker(marker);
        postSlave(new Posting(tracker, specificListener, event));
        return marker;
    }

    /**
     * Register a new broadcast listener. The add is carried out on the pump thread.
     *
     * @param tracker the tracker containing the listener
     * @param specificListener listener to add
     */
    public void postAddBroadcastListener(final ListenerTracker tracker, final ITrackableListener specificListener) {
        postAddBroadcastListener(tracker, specificListener, null);
    }

    /**
     * Register a new broadcast listener. The add is carried out on the pump thread; if a
     * notification event is given, it is delivered to the new listener right after the add.
     *
     * @param tracker the tracker containing the event listener
     * @param specificListener listener to add
     * @param notificationEvent the notification associated with this listener, may be null
     */
    // generate the eventmarker for the add, and generate the notification event as its slave.
    public synchronized void postAddBroadcastListener(final ListenerTracker tracker, final ITrackableListener specificListener,
                                                      final AListenerEvent notificationEvent) {
        // The notification takes a slave marker of the add's master marker, so it orders right
        // after the add and before any later master event.
        final EventMarker addListenerMarker = getEventMarkerGenerator().generateMasterEventMarker();
        if (notificationEvent != null) {
            notificationEvent.setEventMarker(getEventMarkerGenerator().generateSlaveEventMarker(addListenerMarker));
        }
        // The posting carries its own marker because the notification event may be null;
        // getEventMarker then falls back to this marker.
        post(new Posting(Posting.kPostingAdd, tracker, specificListener, notificationEvent, addListenerMarker));
    }

    /**
     * Post the removal of a broadcast listener. The listener is put on the death watch
     * table right away, so it gets no more events until the remove has been delivered.
     *
     * @param tracker the tracker containing the event listener
     * @param specificListener to register as a disallowed listener
     */
    public synchronized void postRemoveBroadcastListener(final ListenerTracker tracker, final ITrackableListener specificListener) {
        // The listener goes on the death watch table before the remove is queued, so events
        // already queued ahead of the remove skip it from this moment on.
        fDeathWatchTable.incrementDeathWatchCounter(tracker, specificListener);
        // Each posted remove adds one to the count and its delivery takes one off, so two removes
        // posted for the same listener keep it dead until both are delivered.
        post(new Posting(Posting.kPostingRemove, tracker, specificListener, null, getEventMarkerGenerator().generateMasterEventMarker()));
    }

    // Run the given runnable on the pump thread, in order with the master events.
    public synchronized void invokeLater(final IEventMarkedRunnable runnable) {
        assert runnable != null;

        post(new Posting(runnable, getEventMarkerGenerator().generateMasterEventMarker()));
    }

    /**
     * Return the last stable event in the sequence.
     * @return   the last stable event in the sequence.
     */
    public EventMarker getLastStableEventMarker() {
        return getStableEventMarkerTracker().IStableEventMarkerTracker_getLastStableEventMarker();
    }

    /**
     * Add the latch to the set of latches to notify when the given event has stabilized.
     *
     * @param eventToWaitFor  the event marker to wait for.
     * @param notifyMe        the Latch to notify
     */
    public void addStableEventMarkerChangeLatch(final EventMarker eventToWaitFor, final Latch notifyMe) {
        getStableEventMarkerTracker().IStableEventMarkerTracker_addStableEventMarkerChangeLatch(eventToWaitFor, notifyMe);
    }

    // debugging stuff

    /**
     * Initialize the logging.
     *
     * @param log                output stream for log output.
     */
    // NOTE: the caller should be synchronized with the pump thread!!
    public void setLog(final PrintWriter log) {
        // The log field is not volatile or synchronized, so the pump thread may not see a new
        // value until it synchronizes on something.
        fLog = log;
        getLog().println("initializing log for EventPump: " + getName());
    }

    /**
     * Return whether the log is enabled.
     * @return   whether the log is enabled.
     */
    private boolean loggingEnabled() {
        if (fLog != null) {
            return true;
        }
        return false;
    }

    /**
     * Return the log.
     *
     * @return the log
     */
    private PrintWriter getLog() {
        return fLog;
    }


    // paths through the pump

    /**
     * Always pull from the master queue unless we have dropped below the limit of events and have slave events
     * waiting around to be dispatched.
     *
     * @return  the next event in the appropriate master or slave queue.
     */
    private Posting getNextPosting() throws InterruptedException {
        // Slave postings wait while 250 or more master postings are queued, so a busy pump drains
        // master work first; with 249 queued and a slave waiting, the slave goes next. An empty
        // slave queue always falls through to a blocking take on the master queue.
        if (!fSlaveQueue.isEmpty() && fMasterQueue.size() < kEventLimit) {
            return (Posting) fSlaveQueue.dequeue();
        }
        return (Posting) fMasterQueue.dequeue();
    }

    /** Enqueue the new posting as a master event. **/
    private void post(final Posting newPosting) {
        // The closed check and the enqueue are not one atomic step, so a posting that passes the
        // check just before close() sets the flag can still land on the queue; close() clears the
        // master queue after the join for that reason.
        synchronized (this) {
            if (fClosed) {
                return;
            }
        }
        fMasterQueue.enqueue(newPosting);
    }

    /** Enqueue the new posting as a slave event.**/
    private void postSlave(final Posting newPosting) {
        synchronized (this) {
            if (fClosed) {
                return;
            }
        }
        // The slave queue is not a blocking queue, so a slave posting is only picked up when the
        // pump next returns to getNextPosting; it is only ever filled from the pump thread itself.
        fSlaveQueue.insert(newPosting);
    }

    // classes private to the event pump

    private final class PostingComparer implements IComparer {
        public PostingComparer() {
            // nothing
        }

        /** Orders postings by event marker. */
        @Override
        public boolean lessThan(final Object obj1, final Object obj2) {
            final Posting posting1 = (Posting) obj1;
            final Posting posting2 = (Posting) obj2;

            // Lower markers sort first, so the slave queue hands out the earliest slave event.
            if (posting1.getEventMarker().compareTo(posting2.getEventMarker()) < 0) {
                return true;
            } else {
                return false;
            }
        }

        /** Two postings are equal when their event markers are. */
        @Override
        public boolean equalTo(final Object obj1, final Object obj2) {
            final Posting posting1 = (Posting) obj1;
            final Posting posting2 = (Posting) obj2;

            if (posting1.getEventMarker().compareTo(posting2.getEventMarker()) == 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Posting is a class used to encapsulate a directive for the pump: an event with its
     * target listener set, a listener add or remove, or a runnable. Postings are created by
     * the methods whose names start with "post" (and invokeLater), enqueued, and later
     * carried out on the pump thread by deliver().
     */
    final private class Posting {
        // don't move!
        public static final int kPostingAdd = 5;
        public static final int kPostingRemove = 6;

        // ok to move as long as you don't overlap previous codes
        private static final int kPostingEvent = 4;
        private static final int kPostingInvokeLater = 7;

        // posting data
        private final int fCode;
        private final ListenerTracker fTargetListeners;
        private final ITrackableListener fSpecificListener; // target listener
        private final AListenerEvent fEvent;
        private final IEventMarkedRunnable fRunnable;
        private final EventMarker fEventMarker;

        // used for sending events
        public Posting(final ListenerTracker tracker, final AListenerEvent event) {
            fCode = kPostingEvent;
            fTargetListeners = tracker;
            fSpecificListener = null;
            fEvent = event;
            fRunnable = null;
            fEventMarker = null;
        }

        // used for targeted sending of events
        public Posting(final ListenerTracker tracker, final ITrackableListener specificListener, final AListenerEvent event) {
            Assertion.wilyAssert(specificListener != null, "Listener is null, contact jsmith");
            fCode = kPostingEvent;
            fTargetListeners = tracker;
            fSpecificListener = specificListener; // kBroadcastToAllListeners to "send to all"
            fEvent = event;
            fRunnable = null;
            fEventMarker = null;
        }

        public Posting(final int op, final ListenerTracker tracker, final ITrackableListener specificListener,
                       final AListenerEvent notificationEvent, final EventMarker postingMarker) {
            Assertion.wilyAssert(specificListener != null, "Listener is null, contact jsmith");

            fCode = op;
            fTargetListeners = tracker;
            fSpecificListener = specificListener;
            fEvent = notificationEvent; // may be null!!
            fRunnable = null;
            fEventMarker = postingMarker;
        }

        public Posting(final IEventMarkedRunnable runnable, final EventMarker postingMarker) {
            fCode = kPostingInvokeLater;
            fTargetListeners = null;
            fSpecificListener = null;
            fEvent = null;
            fRunnable = runnable;
            fEventMarker = postingMarker;
        }

        private AListenerEvent getEvent() {
            return fEvent;
        }

        /** Return the event marker associated with the event posting or own marker if no event. **/
        public EventMarker getEventMarker() {
            // Every posting has either an event carrying a marker or a marker of its own; the
            // event's marker wins when both exist.
            assert fEvent != null || fEventMarker != null;
            if (getEvent() != null) {
                return getEvent().getEventMarker();
            }
            return fEventMarker;
        }

        /** This is the core function of the thing. **/
        public void deliver() {
            // log contents if logging enabled
            if (loggingEnabled()) {
                final PrintWriter log = getLog();
                switch (fCode) {
                    case kPostingEvent:
                        log.println("[" + getEventMarker() + "] " + fEvent.toString());
                        break;
                    case kPostingAdd:
                        log.println("[" + getEventMarker() + "] adding new broadcast listener");
                        break;
                    case kPostingRemove:
                        log.println("[" + getEventMarker() + "] removing existing broadcast listener");
                        break;
                    case kPostingInvokeLater:
                        log.println("[" + getEventMarker() + "] running " + fRunnable.toString());
                        break;
                }

                // runnable postings have no tracker
                if (fTargetListeners != null) {
                    fTargetListeners.debugLog(log);
                }
            }

            // carry out the event delivery
            switch (fCode) {
            case kPostingEvent:
                // The broadcast constant is recognised by its marker interface, not by identity
                // with kBroadcastToAllListeners.
                if (fSpecificListener instanceof ITrackableListenerAllListeners) {
                    // send out the event to the broadcast listeners only
                    immediateDeliverBroadcastEventAsync(fTargetListeners, fEvent);
                } else {
                    // don't waste the time if the listener has spun down
                    if (!fDeathWatchTable.isDead(fTargetListeners, fSpecificListener)) {
                        immediateDeliverTargetEventAsync(fTargetListeners, fSpecificListener, fEvent);
                    }
                }
                break;

            // The counter is dropped before the removal; a listener that had no remove posted
            // would fail the assertion in decrementDeathWatchCounter.
            case kPostingRemove:
                // Decrement the death counter and then remove the listener
                fDeathWatchTable.decrementDeathWatchCounter(fTargetListeners, fSpecificListener);

                // now go ahead and actually remove the listener from the tracker
                immediateRemoveBroadcastListener(fTargetListeners, fSpecificListener);
                break;

            case kPostingAdd:
                // Add the listener into the set of listeners only if the listener is not
                // marked to be killed, and then send it the notification event, if any.
                if (!fDeathWatchTable.isDead(fTargetListeners, fSpecificListener)) {
                    immediateAddBroadcastListener(fTargetListeners, fSpecificListener);

                    // Send out the notification, which was stuffed as an event to the posting.
                    if (getEvent() != null) {
                        // The notification goes through the death check and completion marking
                        // like any targeted event.
                        immediateDeliverTargetEventAsync(fTargetListeners, fSpecificListener, getEvent());
                    }
                }
                break;

            case kPostingInvokeLater:
                immediateRun(getEventMarker(), fRunnable);
                break;
            }
        }

        // for debugging only!!
        @Override
        public String toString() {
            final StringBuilder result = new StringBuilder();
            result.append("[");
            result.append(getEventMarker().toString());
            result.append("] ");

            switch (fCode) {
            case kPostingEvent:
                result.append("kPostingEvent: ");
                if (fEvent == null) {
                    result.append("<null>");
                } else {
                    result.append(fEvent.toString());
                }
                break;

            case kPostingAdd:
                result.append("kPostingAdd: ");
                if (fSpecificListener == null) {
                    result.append("<null>");
                } else {
                    result.append(fSpecificListener.toString());
                }
                break;

            case kPostingRemove:
                result.append("kPostingRemove");
                if (fSpecificListener == null) {
                    result.append("<null>");
                } else {
                    result.append(fSpecificListener.toString());
                }
                break;

            case kPostingInvokeLater:
                result.append(fRunnable.toString());
                break;
            default:
                result.append("!!unknown posting code!!");
            } // end switch

            return result.toString();
        }
    }

    /**
     * Counts the removes posted but not yet delivered for each tracker/listener pair.
     * A listener with a pending remove is considered dead and gets no more events.
     */
    final private static class DeathWatchTable {
        /**
         * Keys are tracker/listener pairs compared by identity, so the same listener in two
         * trackers is counted separately.
         */
        private final Map<TrackerListenerPairKey, Integer> fDeathCountMap;

        public DeathWatchTable() {
            fDeathCountMap = new HashMap<>();
        }

        /**
         * Count one more pending remove for the given listener.
         *
         * @param tracker the tracker containing the listener
         * @param specificListener the listener to age in the doghouse
         */
        public synchronized void incrementDeathWatchCounter(final ListenerTracker tracker, final ITrackableListener specificListener) {
            final TrackerListenerPairKey key = new TrackerListenerPairKey(tracker, specificListener);

            Integer deathCount = fDeathCountMap.get(key);
            if (deathCount == null) {
                deathCount = 1;
            } else {
                deathCount += 1;
            }
            fDeathCountMap.put(key, deathCount);
        }

        /**
         * Count one less pending remove for the given listener, dropping it from the
         * table when none are left.
         *
         * @param tracker the tracker containing the listener
         * @param listener the listener to forgive
         */
        public synchronized void decrementDeathWatchCounter(final ListenerTracker tracker, final ITrackableListener listener) {
            final TrackerListenerPairKey key = new TrackerListenerPairKey(tracker, listener);

            final Integer deathCount = fDeathCountMap.get(key);

            // A decrement with no entry means a remove was delivered without a matching post,
            // which the counts do not allow.
            Assertion.wilyAssert(deathCount != null, "death count cannot be negative");
            final int intDeathCount = deathCount; // unbox
            // The entry is removed at 1 rather than stored as 0, because isDead only tests whether
            // an entry exists.
            if (intDeathCount == 1) {
                fDeathCountMap.remove(key);
            } else {
                fDeathCountMap.put(key, intDeathCount - 1);
            }
        }

        /**
         * See if the listener has a pending remove in the given tracker.
         *
         * @param tracker the tracker containing the listener
         * @param listener the listener to query
         * @return  has the listener been marked for removal?
         */
        public synchronized boolean isDead(final ListenerTracker tracker, final ITrackableListener listener) {
            final TrackerListenerPairKey key = new TrackerListenerPairKey(tracker, listener);

            final Object deathCount = fDeathCountMap.get(key);

            if (deathCount != null) {
                return true;
            }
            return false;
        }
    }

    /**
     * Key pairing a tracker with a listener, compared by identity.
     */
    private static class TrackerListenerPairKey {
        private ListenerTracker fListenerTracker;
        private ITrackableListener fTrackableListener;

        // Create a new pair
        public TrackerListenerPairKey(final ListenerTracker tracker, final ITrackableListener listener) {
            Assertion.wilyAssert(tracker != null && listener != null);
            fListenerTracker = tracker;
            fTrackableListener = listener;
        }

        @Override
        public boolean equals(final Object obj) {
            // A key is only compared with other keys, so the cast does not check the type;
            // equality is by reference on both parts.
            final TrackerListenerPairKey candidate = (TrackerListenerPairKey) obj;
            if (candidate.fListenerTracker == fListenerTracker && candidate.fTrackableListener == fTrackableListener) {
                return true;
            }
            return false;
        }

        @Override
        public int hashCode() {
            int hash = 17;
            hash = HashCodeUtils.accumulateHashCode(hash, fListenerTracker.hashCode());
            hash = HashCodeUtils.accumulateHashCode(hash, fTrackableListener.hashCode());
            return hash;
        }
    }

    /**
     * This is the actual thread running within the eventpump. It takes postings
     * from the queues of the event pump and delivers them one at a time.
     */
    private final class EventPumpThread extends Thread {
        private Posting fCurrentPosting;
        private boolean fClosing;

        /**
         * Constructor for a named daemon thread.
         * @param name  the thread's name.
         */
        public EventPumpThread(final String name) {
            super(name);
            // As a daemon the pump thread does not keep the JVM alive on its own.
            setDaemon(true); // automatically die if no one's using me
            fCurrentPosting = null;
        }

        /**
         * Return the event marker of the posting being delivered. May only be called
         * from the pump thread itself.
         *
         * @return  the current event marker, or null if no posting is being delivered.
         */
        public EventMarker getCurrentEventMarker() {
            assert Thread.currentThread() == this;

            if (fCurrentPosting != null) {
                return fCurrentPosting.getEventMarker();
            }

            return null;
        }

        /**
         * Flag the thread to stop before delivering the next posting it takes.
         */
        public synchronized void close() {
            fClosing = true;
        }

        /**
         * Work the queues, passing out postings as appropriate. Every posting is run
         * on this thread, which keeps the stream of events globally ordered.
         */
        @Override
        public void run() {
            while (true) {
                try {
                    // capture the current dispatch entry
                    fCurrentPosting = getNextPosting();

                    // See if the thread has been marked for death
                    synchronized (this) {
                        if (fClosing) {
                            break;
                        }
                    }

                    fCurrentPosting.deliver();
                } catch (final InterruptedException e) {
                    // interrupted while waiting for work: stop the pump
                    break;
                } catch (final Throwable t) {
                    // A listener's or runnable's failure is logged and the pump keeps running.
                    final String msg = "Exception in event pump thread: " + t.getMessage();
                    final IModuleFeedbackChannel feedback = getModuleFeedback();
                    feedback.error(msg);
                    if (feedback.isDebugEnabled()) {
                        feedback.debug(msg, t);
                    }
                } finally {
                    // Cleared after every posting, so getCurrentEventMarker returns null between
                    // deliveries.
                    fCurrentPosting = null;
                }
            }
        }
    }

    @Override
    public void execute(final java.lang.Runnable runnable) {
        // Wraps a plain Runnable so it runs on the pump thread in master-event order, ignoring the
        // marker.
        final IEventMarkedRunnable eventMarkerRunnable = new IEventMarkedRunnable()
        {
            @Override
            public void IEventMarkedRunnable_run(final EventMarker eventMarker)
            {
                runnable.run();
            }
        };
        invokeLater(eventMarkerRunnable);
    }
}
