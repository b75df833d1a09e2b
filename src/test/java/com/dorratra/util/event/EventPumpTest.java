/*
 * Tests the event pump, which runs listener adds, removals, events and plain runnables on its own
 * thread. Recorder logs each delivery into fLog. While handling event 2, listener a posts a slave
 * event, and event 9 makes the handler throw. Tests post work, wait with syncWithExecutorSafe or a
 * latch, then compare the log against the expected order.
 */
package com.dorratra.util.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import EDU.oswego.cs.dl.util.concurrent.Latch;
import com.dorratra.util.concurrent.ExecutorUtils;
import com.dorratra.util.feedback.SystemOutFeedbackChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class EventPumpTest {

    static final class Event extends AListenerEvent {
        Event(int id) {
            super(1, id);
        }
    }

    private EventPump fPump;

    private ListenerTracker fTracker;

    /**
     * Written on the pump thread and read on the test thread, hence synchronized.
     */
    private final List fLog = Collections.synchronizedList(new ArrayList());

    final class Recorder implements ITrackableListener {
        private final String fName;

        Recorder(String name) {
            fName = name;
        }

        public void handleEvent(AListenerEvent event) throws BadEventException {
            fLog.add(fName + event.getEventID());
            if (event.getEventID() == 2 && fName.equals("a")) {
                // a slave event posted while delivering runs before the next master event
                fPump.postTargetedSlaveEvent(fTracker, this, new Event(20));
            }
            if (event.getEventID() == 9) {
                // The expected log still ends with b9 and the sync returns, so a throwing handler
                // is expected not to stall the pump.
                throw new BadEventException(event);
            }
        }

        public String getTrackableListenerName() {
            return fName;
        }
    }

    @Before
    public void setUp() {
        fPump = new EventPump("pump", new SystemOutFeedbackChannel("EventPumpTest"));
        fTracker = new ListenerTracker(new SystemOutFeedbackChannel("EventPumpTest"), "tracker", ITrackableListener.class);
    }

    @After
    public void tearDown() {
        // Closes the pump after each test so its thread does not outlive the test.
        fPump.close();
    }

    /** Job 2: events, listener changes and runnables are delivered on the pump thread in posting order. */
    @Test
    public void deliversInMarkerOrder() throws Exception {
        Recorder a = new Recorder("a");
        Recorder b = new Recorder("b");
        fPump.postAddBroadcastListener(fTracker, a);
        fPump.postBroadcastEvent(fTracker, new Event(1));
        // The event given with the add is delivered to b alone, producing b5 before the next
        // broadcast.
        fPump.postAddBroadcastListener(fTracker, b, new Event(5));
        fPump.postBroadcastEvent(fTracker, new Event(2));
        fPump.postTargetedEvent(fTracker, b, new Event(3));
        // Waits for all earlier posts to finish, so a receives 2 and its slave event 20 before the
        // removal below. An earlier removal would cut those deliveries.
        ExecutorUtils.syncWithExecutorSafe(fPump);
        fPump.postRemoveBroadcastListener(fTracker, a);
        fPump.postBroadcastEvent(fTracker, new Event(4));
        final boolean[] onPump = new boolean[1];
        fPump.execute(new Runnable() {
            public void run() {
                // Records whether the runnable really ran on the pump thread, checked after the
                // sync.
                onPump[0] = fPump.isEventPumpThread();
                fLog.add("run");
            }
        });
        fPump.postBroadcastEvent(fTracker, new Event(9));
        ExecutorUtils.syncWithExecutorSafe(fPump);
        // broadcast goes to the latest listener first (the snapshot is walked backwards)
        assertEquals("[a1, b5, b2, a2, a20, b3, b4, run, b9]", fLog.toString());
        assertTrue(onPump[0]);
    }

    /** A removal posted while events wait stops their delivery to that listener at once (death watch). */
    @Test
    public void removedListenerGetsNothingPostedBeforeRemoval() throws Exception {
        // The latch blocks the pump thread, so the broadcast and the removal are both queued
        // before any delivery happens.
        final Latch hold = new Latch();
        Recorder a = new Recorder("a");
        fPump.postAddBroadcastListener(fTracker, a);
        fPump.execute(new Runnable() {
            public void run() {
                try {
                    hold.acquire();
                } catch (InterruptedException e) {
                }
            }
        });
        fPump.postBroadcastEvent(fTracker, new Event(1));
        fPump.postRemoveBroadcastListener(fTracker, a);
        hold.release();
        ExecutorUtils.syncWithExecutorSafe(fPump);
        // An empty log shows that event 1 never reached a, although it was posted before a was
        // removed.
        assertEquals("[]", fLog.toString());
    }

    /** A latch on an event's marker is released once that event has been delivered. */
    @Test
    public void stableMarkerLatch() throws Exception {
        fPump.postAddBroadcastListener(fTracker, new Recorder("a"));
        Event e = new Event(7);
        fPump.postBroadcastEvent(fTracker, e);
        Latch latch = new Latch();
        // The latch opens once e's marker is stable. attempt waits at most 3000 ms.
        fPump.addStableEventMarkerChangeLatch(e.getEventMarker(), latch);
        assertTrue(latch.attempt(3000));
        // The pump's last stable marker has reached at least e's marker.
        assertTrue(e.getEventMarker().compareTo(fPump.getLastStableEventMarker()) <= 0);
        assertEquals("[a7]", fLog.toString());
    }
}
