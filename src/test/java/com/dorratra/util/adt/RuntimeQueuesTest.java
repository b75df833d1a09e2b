/*
 * Exercises the blocking, priority and pooling data structures through JUnit tests. Each test
 * builds its structure, drives it from one or two threads, and checks the order, count or identity
 * of what comes back. The two priority-queue tests share one Integer comparer. The blocking tests
 * rely on short sleeps, so that one thread is already waiting before another supplies data, and on
 * bounded waits, so that a failure cannot hang the run.
 */
package com.dorratra.util.adt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dorratra.util.IComparer;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class RuntimeQueuesTest {

    /**
     * Orders boxed Integers by their int values and tests equality with equals. Any non-Integer
     * element makes lessThan throw ClassCastException, so the queues using it may hold only
     * Integers.
     */
    private static final IComparer kIntComparer = new IComparer() {
        public boolean lessThan(Object a, Object b) {
            return ((Integer) a).intValue() < ((Integer) b).intValue();
        }

        public boolean equalTo(Object a, Object b) {
            return a.equals(b);
        }
    };

    /** Job 6: a blocking FIFO hands elements to a waiting consumer in order; a limit drops extras. */
    @Test
    public void blockingQueueDeliversInOrderAndLimits() throws Exception {
        final BlockingQueue q = new BlockingQueue("q", null);
        final Object[] got = new Object[3];
        Thread consumer = new Thread() {
            public void run() {
                try {
                    for (int i = 0; i < 3; i++) {
                        // Each dequeue waits at most 2000 ms. Any exception is stored in got[0],
                        // so the array check below fails visibly instead of the thread dying
                        // unnoticed.
                        got[i] = q.dequeue(2000L);
                    }
                } catch (Exception e) {
                    got[0] = e;
                }
            }
        };
        consumer.start();
        // Gives the consumer time to block inside dequeue first, so the enqueues exercise waking a
        // waiting reader rather than filling an idle queue.
        Thread.sleep(20);
        q.enqueue("a");
        q.enqueue("b");
        q.enqueue("c");
        // The bounded join keeps a stuck consumer from hanging the test. The consumer's unfilled
        // slots stay null and the array assertion then fails.
        consumer.join(3000);
        assertArrayEquals(new Object[] { "a", "b", "c" }, got);

        q.setLimit(2);
        assertTrue(q.enqueue("1"));
        assertTrue(q.enqueue("2"));
        // With the limit at 2, the third enqueue is refused and reported as false. Size stays 2,
        // so the element was dropped rather than queued.
        assertFalse(q.enqueue("3"));
        assertEquals(2, q.size());
        q.removeAllElements();
        assertTrue(q.isEmpty());
        try {
            // The queue is empty, so a 50 ms wait must end in DequeueTimedOutException. Returning
            // normally reaches fail().
            q.dequeue(50L);
            fail();
        } catch (DequeueTimedOutException expected) {
        }
    }

    /** The heap gives the smallest first, whatever the insert order, and remove keeps it ordered. */
    @Test
    public void priorityQueueOrdersAndRemoves() {
        PriorityQueue pq = new PriorityQueue(kIntComparer, 0);
        // Ten distinct values 0..9 in scrambled order. Removing 6 leaves nine, which the length
        // check on the array copy confirms.
        int[] values = { 7, 3, 9, 1, 8, 2, 6, 5, 4, 0 };
        for (int i = 0; i < values.length; i++) {
            pq.insert(Integer.valueOf(values[i]));
        }
        assertTrue(pq.remove(Integer.valueOf(6)));
        // An absent value reports false and must not disturb the heap, as the full ordered drain
        // below shows.
        assertFalse(pq.remove(Integer.valueOf(42)));
        Integer[] all = (Integer[]) pq.toArray(new Integer[0]);
        assertEquals(9, all.length);
        // peek must not remove anything, because the drain loop still expects 0 first.
        assertEquals(Integer.valueOf(0), pq.peek());
        int[] expected = { 0, 1, 2, 3, 4, 5, 7, 8, 9 };
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], ((Integer) pq.dequeue()).intValue());
        }
        // An emptied queue answers dequeue with null rather than throwing.
        assertNull(pq.dequeue());
        assertTrue(pq.isEmpty());
    }

    /** A blocked priority dequeue wakes for the next insert. */
    @Test
    public void blockingPriorityQueueWaitsForInsert() throws Exception {
        final BlockingPriorityQueue q = new BlockingPriorityQueue(kIntComparer);
        new Thread() {
            public void run() {
                try {
                    // Delays the inserts so that interruptableDequeue in the test thread blocks
                    // first.
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                }
                q.insert(Integer.valueOf(5));
                q.insert(Integer.valueOf(2));
            }
        }.start();
        Object first = q.interruptableDequeue();
        Object second = q.dequeue();
        // The consumer may wake after the first insert (getting 5) or after both (getting 2), so
        // only the sum is fixed: 5 + 2 = 7.
        assertEquals(7, ((Integer) first).intValue() + ((Integer) second).intValue());
    }

    /** The pool returns the first value stored for an equal key and filters its contents. */
    @Test
    public void canonicalObjectPoolWithKey() {
        CanonicalObjectPoolWithKey pool = new CanonicalObjectPoolWithKey();
        // Two distinct but equal strings, so assertSame can tell which instance the pool hands
        // back.
        String v1 = new String("value");
        String v2 = new String("value");
        assertSame(v1, pool.getCanonicalObject("k", v1));
        // An equal but separate key finds the existing entry, and the pool returns v1, not the
        // newly offered v2.
        assertSame(v1, pool.getCanonicalObject(new String("k"), v2));
        KeyValueWrapper w = pool.getCanonicalObjectWrapper("k");
        assertSame(v1, w.getValue());
        pool.getCanonicalObject("other", "x");
        // Only the value "x", stored under "other", passes the filter. The result comes back typed
        // as the supplied String array.
        Object[] matched = pool.toArray(new IObjectFilter() {
            public boolean matches(Object o) {
                return "x".equals(o);
            }
        }, new String[0]);
        assertArrayEquals(new String[] { "x" }, matched);
    }

    /** Putting a new value for a key drops the old value's reverse entry. */
    @Test
    public void cacheReplacedValueLosesReverseKey() {
        Cache cache = new Cache(-1, true);
        cache.put("k", "old");
        cache.put("k", "new");
        // Overwriting "k" must drop the reverse mapping from "old", leaving only "new" -> "k".
        assertNull(cache.reverseGet("old"));
        assertEquals("k", cache.reverseGet("new"));
    }

    /** Provider keys stored by putAll, or fetched before the backing map changes, are counted once. */
    @Test
    public void lazyMapSizeCountsEachKeyOnce() {
        // The provider reports keys a and b and lazily computes each value as the key plus "!".
        LazyMap.ILazyMapProvider provider = new LazyMap.ILazyMapProvider() {
            public void warn(String message) {
            }

            public Set getKeySet() {
                return new HashSet(Arrays.asList(new String[] { "a", "b" }));
            }

            public Object get(Object key) {
                return key + "!";
            }
        };
        LazyMap put = new LazyMap(provider);
        Map given = new HashMap();
        given.put("a", "given");
        put.putAll(given);
        // Key a is both put explicitly and offered by the provider, yet it is counted once: 2, not
        // 3.
        assertEquals(2, put.size());

        LazyMap fetched = new LazyMap(provider);
        assertEquals("a!", fetched.get("a"));
        // The backing map is replaced after "a" was fetched through the provider. The size must
        // still count a and b once each.
        fetched.changeMap(new HashMap());
        assertEquals(2, fetched.size());
    }

    /** An enumeration taken before a put grows the table still lists every value, each once. */
    @Test
    public void longHashtableEnumerationSurvivesRehash() {
        LongHashtable table = new LongHashtable(11);
        // Eleven keys fill a table created with capacity 11. 10, 21 and 32 all leave remainder 10
        // when divided by 11.
        long[] keys = { 10, 21, 32, 0, 1, 2, 3, 4, 5, 6, 7 };
        for (int i = 0; i < keys.length; i++) {
            table.put(keys[i], Long.valueOf(keys[i]));
        }
        Enumeration values = table.elements();
        // The twelfth put comes after the enumeration was taken, so the enumeration must cope with
        // the table changing under it.
        table.put(100, Long.valueOf(100));
        Set seen = new HashSet();
        int count = 0;
        while (values.hasMoreElements()) {
            seen.add(values.nextElement());
            count++;
        }
        // A count equal to the distinct-set size means no value was returned twice. The loop below
        // checks that none of the original eleven was lost.
        assertEquals(seen.size(), count);
        for (int i = 0; i < keys.length; i++) {
            assertTrue(seen.contains(Long.valueOf(keys[i])));
        }
        // Lookup still finds 21 after the extra put.
        assertEquals(Long.valueOf(21), table.get(21));
    }
}
