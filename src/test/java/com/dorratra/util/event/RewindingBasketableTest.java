/*
 * Tests rewinding basketables and the weak-reference collection. A Basket tracks every state
 * change of its Item, and Item reports changes through broadcastNoticeStateChanged. The Listener
 * logs event IDs and the state each event carries. The assertions read the logs right after each
 * call with no waiting, so delivery must complete before those calls return.
 */
package com.dorratra.util.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dorratra.util.ICloseable;
import com.dorratra.util.feedback.SystemOutFeedbackChannel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.Test;

public class RewindingBasketableTest {

    static final class Event extends AListenerEvent {
        /**
         * The state an event carries: the new state, the basketable key, or null, depending on who
         * allocated the event.
         */
        final Object fNew;

        Event(int id, Object newState) {
            super(77, id);
            fNew = newState;
        }
    }

    static final class Basket extends ARewindingBasket {
        final List fChanges = new ArrayList();

        Basket() {
            super(new SystemOutFeedbackChannel("RewindingBasketableTest"), new SynchronousExecutor());
        }

        public void noticeBasketableStateChange(AListenerEvent changeEvent) {
            // The basket records every state change, whether or not any listener is attached.
            fChanges.add(((Event) changeEvent).fNew);
        }

        public AListenerEvent allocateBasketableEvent(int eventId, ARewindingBasketable basketable) {
            // Events the basket allocates carry the basketable key; the gone event in the log
            // shows the key for that reason.
            return new Event(eventId, basketable.IBasketable_getBasketableKey());
        }
    }

    static final class Item extends ARewindingBasketable {
        Object fState = "initial";

        Item(Basket basket) {
            super(basket, IBasketableListener.class);
        }

        public void doBasketableRewind(IBasketableListener listener, EDU.oswego.cs.dl.util.concurrent.Executor ex) {
        }

        protected Object getEggLock() {
            return this;
        }

        public AListenerEvent IBasketable_allocateEvent(int eventId) {
            // Events allocated by the item itself carry null instead.
            return new Event(eventId, null);
        }

        public Object IBasketable_getBasketableKey() {
            return "key";
        }

        public Object IBasketable_getBasketableValue() {
            return fState;
        }

        protected Object doGetCurrentState() {
            return fState;
        }

        protected AListenerEvent doAllocateStateChangedEvent(int id, Object newState, Object oldState) {
            return new Event(id, newState);
        }

        /**
         * Swaps in the new state, then broadcasts both new and old values.
         */
        void change(Object s) {
            Object old = fState;
            fState = s;
            broadcastNoticeStateChanged(s, old);
        }
    }

    static final class Listener implements IBasketableListener {
        final List fSeen = new ArrayList();

        public void rewound(AListenerEvent event) {
            fSeen.add("rewound " + event.getEventID());
        }

        public void noticeStateChanged(AListenerEvent event) {
            fSeen.add(event.getEventID() + " " + ((Event) event).fNew);
        }

        public void noticeBasketableDisappeared(AListenerEvent event) {
            fSeen.add("gone " + event.getEventID() + " " + ((Event) event).fNew);
        }
    }

    /** Job 3: a new listener gets the current state and the rewind end, then live changes until it is removed. */
    @Test
    public void rewindThenLiveChangesThenRemove() {
        Basket basket = new Basket();
        Item item = new Item(basket);
        Listener l = new Listener();
        // The true flag asks for a rewind on add, which delivers the current state, initial, then
        // the rewind-end event.
        ICloseable handle = item.addBroadcastListenerWithRewind(l, true);
        item.change("second");
        // Reported to the listener as the gone event.
        item.noticeRemoved();
        // Closing the handle detaches l, so the change to third below never reaches it.
        handle.close();
        item.change("third");
        assertEquals("[1005 initial, rewound 1007, 1005 second, gone 1003 key]", l.fSeen.toString());
        // initial is absent because a rewind is not a change. third is present because the basket
        // sees changes after l is gone.
        assertEquals("[second, third]", basket.fChanges.toString());

        Listener late = new Listener();
        // Added without a rewind; the explicit broadcastRewind then sends the current state,
        // third, and the rewind end.
        item.IBasketable_addBroadcastListener(late);
        item.broadcastRewind();
        assertEquals("[1005 third, rewound 1007]", late.fSeen.toString());
    }

    /** A removed element is no longer counted, and removing it again finds nothing. */
    @Test
    public void weakCollectionForgetsRemovedElements() {
        Collection c = WeakReferenceCollection.decorate(new ArrayList());
        // Distinct string objects held by local variables, so the weakly referenced elements stay
        // reachable for the whole test.
        String a = new String("a");
        String b = new String("b");
        c.add(a);
        c.add(b);
        assertTrue(c.remove(a));
        assertEquals(1, c.size());
        // The second removal finds nothing, and b is the element left.
        assertFalse(c.remove(a));
        assertSame(b, c.iterator().next());
    }
}
