/*
 * Exercises small runtime building blocks: a fixed-size object pool, the follow-state rules of a
 * state-machine state, a stack of bit fields packed into longs, the system clock, and an error
 * that wraps a cause. Each test builds its own objects and shares no state with the others.
 */
package com.dorratra.util.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dorratra.util.bit.SimpleBitStack;
import com.dorratra.util.exception.UnexpectedExceptionError;
import com.dorratra.util.statemachine.SimpleState;
import com.dorratra.util.time.SystemClock;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

public class RuntimeSmallBlocksTest {

    /**
     * Counts the pool's return notifications, so a test can tell which returned objects the pool
     * actually kept.
     */
    public static class Pooled implements IPoolable {
        int fReturns;

        public void IPoolable_returnedToPool() {
            fReturns++;
        }
    }

    /** Job 8: the pool hands back returned objects last-in first-out and drops them when full. */
    @Test
    public void fixedSizeObjectPool() {
        // With capacity 1 and an empty pool, both gets create objects. Returning a fills the
        // single slot and notifies a, while b finds the pool full and is dropped without a
        // notification. The next get hands back a, and the one after creates a new object.
        FixedSizeObjectPool pool = new FixedSizeObjectPool(Pooled.class, 1);
        Pooled a = (Pooled) pool.getPooledObject();
        Pooled b = (Pooled) pool.getPooledObject();
        assertNotSame(a, b);
        pool.returnPooledObject(a);
        pool.returnPooledObject(b);
        assertEquals(1, a.fReturns);
        assertEquals(0, b.fReturns);
        assertSame(a, pool.getPooledObject());
        assertNotSame(a, pool.getPooledObject());
    }

    /** Follow states: any thread, one thread, and an explicit dead end (null list). */
    @Test
    public void simpleStateFollowStates() {
        SimpleState idle = new SimpleState("idle");
        SimpleState run = new SimpleState("run");
        SimpleState stop = new SimpleState("stop");
        idle.setFollowState(run);
        idle.setFollowState(stop, new Thread[] { new Thread() });
        // A separate SimpleState named "run" is accepted, so the check does not rely on object
        // identity.
        assertTrue(idle.IState_isValidFollowState(new SimpleState("run")));
        assertFalse(idle.IState_isValidFollowState(stop));
        // A null thread list marks run as a dead end and replaces the earlier any-thread
        // permission.
        idle.setFollowState(run, (Thread[]) null);
        assertFalse(idle.IState_isValidFollowState(run));
    }

    /** Bit fields pushed across long boundaries read back in reverse order. */
    @Test
    public void simpleBitStack() {
        SimpleBitStack s = new SimpleBitStack(4);
        // The widths sum to 138 bits (5+60+3+56+13+1), so fields cross the 64- and 128-bit
        // boundaries of the four longs. Each value fits its width; for example, 4097 needs 13 bits
        // and (1L << 59) | 12345 needs 60.
        int[] widths = { 5, 60, 3, 64 - 8, 13, 1 };
        long[] values = { 21, (1L << 59) | 12345, 5, (1L << 55) | 99, 4097, 1 };
        for (int i = 0; i < widths.length; i++) {
            s.pushLong(widths[i], values[i], 0);
        }
        // Reads pop from the top using this cursor, which is why the loop runs from the last field
        // to the first and ends at the stack bottom.
        long[] cursor = s.getCursor();
        for (int i = widths.length - 1; i >= 0; i--) {
            assertEquals(values[i], s.readLong(widths[i], cursor));
        }
        assertTrue(s.atStackBottom(cursor[0]));
    }

    /** The system clock follows the process clock; a chained error prints its cause once. */
    @Test
    public void clockAndChainingError() {
        long before = System.currentTimeMillis();
        long now = new SystemClock().currentTimeMillis();
        // Bracketing the reading between two process-clock reads allows it to be any value inside
        // that window.
        assertTrue(now >= before && now <= System.currentTimeMillis());

        UnexpectedExceptionError e = new UnexpectedExceptionError(new InterruptedException("root"));
        assertEquals("root", e.getCause().getMessage());
        StringWriter w = new StringWriter();
        e.printStackTrace(new PrintWriter(w));
        String trace = w.toString();
        // Equal first and last positions mean the cause's line appears exactly once in the printed
        // trace.
        assertEquals(trace.indexOf("InterruptedException: root"), trace.lastIndexOf("InterruptedException: root"));
    }
}
