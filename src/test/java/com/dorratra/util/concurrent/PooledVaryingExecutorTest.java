/*
 * Tests the growing and shrinking worker pool, along with the thread factories and the lock hash.
 * Twenty tasks wait on one gate, holding every worker busy so that the pool size can be read at
 * its peak. The test then counts completions, collects thread names and polls until idle workers
 * leave. The final sync and shutdown steps wait for the pool to finish.
 */
package com.dorratra.util.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dorratra.util.thread.DefaultThreadFactory;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class PooledVaryingExecutorTest {

    /** Job 5: the pool grows to its maximum before queueing, runs all work, and falls back to its minimum. */
    @Test
    public void growsRunsAllAndShrinks() throws Exception {
        // Per the test's doc comment, 1 and 4 are the minimum and maximum worker counts.
        PooledVaryingExecutor ex = new PooledVaryingExecutor("pool", 1, 4);
        final CountDownLatch gate = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(20);
        // Tasks run on pool threads, so these shared collectors must be thread-safe.
        final Set names = Collections.synchronizedSet(new HashSet());
        final AtomicInteger ran = new AtomicInteger();
        for (int i = 0; i < 20; i++) {
            ex.execute(new Runnable() {
                public void run() {
                    try {
                        gate.await();
                    } catch (InterruptedException e) {
                    }
                    names.add(Thread.currentThread().getName());
                    ran.incrementAndGet();
                    done.countDown();
                }
            });
        }
        // With every task blocked on the gate, all four workers are busy and the remaining 16
        // tasks wait in the queue.
        assertEquals(4, ex.getPoolSize());
        gate.countDown();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(20, ran.get());
        // Every worker carries the same constant name, so the set holds one entry.
        assertEquals(Collections.singleton("pool Pooled Worker"), names);
        ExecutorUtils.syncWithExecutorSafe(ex);
        long end = System.currentTimeMillis() + 4000;
        // Polls for up to four seconds while idle workers time out.
        while (ex.getPoolSize() > 1 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // idle workers time out together and may all leave (the minimum check races), so at most 1 is left
        assertTrue(ex.getPoolSize() <= 1);
        ExecutorUtils.syncWithExecutorSafe(ex);
        // Shutdown comes after a final sync; the 3000 ms wait must see termination.
        ex.shutdownAfterProcessingCurrentlyQueuedTasks();
        assertTrue(ex.awaitTerminationAfterShutdown(3000));
    }

    /** Thread factories name and configure the threads they make; lock hash maps low bits to locks. */
    @Test
    public void threadFactoriesAndLockHash() {
        Runnable r = new Runnable() {
            public void run() {
            }
        };
        // The true flag makes daemon threads, as the isDaemon check confirms. Names number from 1
        // with a space separator.
        IncrementingNameThreadFactoryOLD inc = new IncrementingNameThreadFactoryOLD("w", new DefaultThreadFactory(true));
        Thread t1 = inc.newThread(r);
        Thread t2 = inc.newThread(r);
        assertEquals("w 1", t1.getName());
        assertEquals("w 2", t2.getName());
        assertTrue(t1.isDaemon());
        Thread c = new ConstantNameThreadFactory("same").newThread(r);
        assertEquals("same", c.getName());
        // Creates a non-daemon thread with the priority passed in.
        Thread p = new DefaultThreadFactory(DefaultThreadFactory.kGenerateUserThreads).IThreadFactory_createNewThread(Thread.MIN_PRIORITY, "low", r);
        assertFalse(p.isDaemon());
        assertEquals(Thread.MIN_PRIORITY, p.getPriority());

        LockHash locks = new LockHash(4);
        // 3 and 19 differ only by 16, so their low four bits match and they share a lock. 3 and 4
        // differ in those bits and get different locks.
        assertSame(locks.getLock(3), locks.getLock(3 + 16));
        assertNotSame(locks.getLock(3), locks.getLock(4));
    }
}
