package com.dorratra.util.event;

import com.dorratra.util.ICloseable;
import com.dorratra.util.feedback.IModuleFeedbackChannel;
import com.dorratra.utilities.properties.Messages;

import java.io.PrintWriter;
import java.util.Vector;

/**
 * Classes adhering to the event model can register themselves as listeners of these objects, allowing event objects
 * to be distributed to them.
 *
 * Every listener tracker is used together with an event pump, which sends the events. An advantage
 * of using this approach is that events can be sent from any thread safely by posting them on the pump. Client code
 * need only worry about receiving the events on the pump thread.
 */
public class ListenerTracker implements ICloseable {
    /** This static final variable is used as the target listener when an event
     * is to be sent to all broadcast listeners of the tracker.
     */
    public static final ITrackableListener kBroadcastToAllListeners = new DummyListener();

    private static final ITrackableListener[] kZeroLengthTrackableListenerArray = new ITrackableListener[0];

    /** The feedback channel for the tracker.  This field is final and thus
     * cannot be changed once assigned, so availability should be OK. */
    private final IModuleFeedbackChannel fFeedback;

    /** The textual name of this tracker. */
    private final String fName;

    /** The broadcast listeners of this tracker. **/
    private final Vector/*<ITrackableListener>*/ fAsyncListeners;

    // For debugging/cleanup only
    private static final boolean sDebug = false;
    private static Vector/*<ListenerTracker>*/ sTrackers = null;

    static {
        debug_init();
    }

    /**
     * Construct a new listener tracker with the given name that handles events of the given type.
     *
     * @param feedback  the feedback channel for errors and debugging output
     * @param name the textual name for this tracker
     * @param listenerClass the type
     */
    public ListenerTracker(final IModuleFeedbackChannel feedback, final String name, final Class listenerClass) {
        // assign the feedback channel
        fFeedback = feedback;
        fName = name;

        fAsyncListeners = new Vector(2);

        // this call does nothing by default
        debug_track(this);
    }

    /**
     * A trivial accessor.
     * @return a reference to the feedback channel
     */
    private IModuleFeedbackChannel getModuleFeedback() {
        return fFeedback;
    }

    /**
     * Return whether the given listener is a broadcast listener of this tracker.
     * @param  listener the listener to look for
     * @return whether the given listener is a broadcast listener of this tracker.
     */
    public boolean isListener(final ITrackableListener listener) {
        return fAsyncListeners.contains(listener);
    }

    /** Shutdown the tracker, but continue to hold on to it. */
    @Override
    public void close() {
        // remove all broadcast-type listeners, which is pretty much all we know how to do
        fAsyncListeners.clear();
    }

    /**
     * Return the textual name assigned to this tracker.
     * @return the textual name assigned to this tracker.
     */
    String getName() {
        return fName;
    }

    /**
     * Add a single listener to the current broadcast listener queue.
     *
     * @param newListener The new async listener.
     */
    void addBroadcastListener(final ITrackableListener newListener) {
        // The list accepts duplicates; only the pump's add path asserts against them.
        fAsyncListeners.addElement(newListener);
    }

    /**
     * Remove an asynchronous listener.
     *
     * @param listenerToRemove   The listener to remove.
     */
    void removeBroadcastListener(final ITrackableListener listenerToRemove) {
        final Object root = listenerToRemove;
        // removeElement takes out only the first equal entry, so a listener added twice stays
        // registered once.
        fAsyncListeners.removeElement(root);
    }

    /**
     * A request (!) to add a listener, which will have to be done by the event pump.
     *
     * @param listener the listener to add
     * @return Runnable to add listener to list of listeners in this tracker.
     */
    Runnable getAddListenerRunnable(final ITrackableListener listener)
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
                addBroadcastListener(listener);
            }
        };
    }

    /**
     * A request to remove a listener, which will have to be done by the event pump.
     *
     * @param listener the listener to remove
     * @return Runnable to remove listener from list of listeners in this tracker.
     */
    Runnable getRemoveListenerRunnable(final ITrackableListener listener)
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
                removeBroadcastListener(listener);
            }
        };
    }

    /**
     * Immediately deliver the event, which must have already been timestamped,
     * to a snapshot of the current listeners.
     *
     * @param event         The event to distribute to the listeners.
     */
    // note that we will NOT mark the event as complete. this must be done by the caller.
    void sendEventToAllAsyncListeners(final AListenerEvent event) {
        // clone the set of listeners
        final Vector  asyncListenersSnapshot = (Vector) fAsyncListeners.clone();

        // We will go backwards in the array while processing listener events.
        for (int i = asyncListenersSnapshot.size() - 1; i >= 0; --i) {
            sendEventToOneListener((ITrackableListener) asyncListenersSnapshot.elementAt(i), event);
        }
    }

    /**
     * Return a snapshot of the current listener list.
     * @return   A snapshot of the current listener list.
     */
    ITrackableListener[] getBroadcastListenerSnapshot() {
        // The array is a new copy, so listeners added or removed during delivery do not change an
        // iteration already in progress.
        return (ITrackableListener[]) fAsyncListeners.toArray(kZeroLengthTrackableListenerArray);
    }

    /**
     * Immediately deliver the event, which must have already been timestamped,
     * to a single listener.
     *
     * @param listener  The one listener to receive the event.
     * @param event     The event to distribute to the listener.
     */
    void sendEventToOneListener(final ITrackableListener listener, final AListenerEvent event) {
        try {
            // Throwable is caught so that one listener's failure reaches neither other listeners
            // nor the pump thread.
            listener.handleEvent(event);
        } catch (final Throwable e) {
            // Any exception thrown by a listener is logged so that the pump thread doesn't die.
            final IModuleFeedbackChannel feedbackChannel = getModuleFeedback();
            feedbackChannel.error(Messages.getString("ListenerTracker.ListenerTrackerSendEventError_Log", event, listener), e);
        }
    }

    /*
     * init stuff for debugging launch
     */
    private static void debug_init() {
    }

    /*
     * track the given tracker
     */
    private static void debug_track(final ListenerTracker tracker) {
    }

    /** Logs the tracker debugging header to the given feedback channel. **/
    public static void debugLogAll(final IModuleFeedbackChannel feedback) {
        feedback.debug(Messages.getString("ListenerTracker.DebugLogMsg_Log"));
    }

    /** Log the listeners for this tracker. Meant to be run on pump thread, converts to string! **/
    public void debugLog(final IModuleFeedbackChannel feedback) {
        feedback.debug(Messages.getString("ListenerTracker.DebugName_Log") + getName());
        feedback.debug(Messages.getString("ListenerTracker.ListenerCount_Log") + fAsyncListeners.size());

        for (int i = 0; i < fAsyncListeners.size(); ++i) {
            feedback.debug("\t" + i + "\t" + fAsyncListeners.elementAt(i).toString());
        } // end for
    }

    /** Log the listeners for this tracker. Meant to be run on pump thread, converts to string! **/
    public void debugLog(final PrintWriter log) {
        log.println(Messages.getString("ListenerTracker.DebugName_Log") + getName());
        log.println(Messages.getString("ListenerTracker.ListenerCount_Log") + fAsyncListeners.size());

        for (int i = 0; i < fAsyncListeners.size(); ++i) {
            log.println("\t" + i + "\t" + fAsyncListeners.elementAt(i).toString());
        } // end for
    }

    /* marker listener standing for "all broadcast listeners" */
    private static class DummyListener implements ITrackableListener, ITrackableListenerAllListeners {
        @Override
        public void handleEvent(final AListenerEvent event) throws BadEventException {
        }

        @Override
        public String getTrackableListenerName() {
            return "DummyListener";
        }
    }
}
