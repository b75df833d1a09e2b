/*
 * Runs each test against a started heartbeat named "test" and tears it down afterwards. Behaviours
 * are registered with a period, an active flag and kRunFirst, and the tests watch them through
 * latches and counters updated on the heartbeat thread. waitFor polls a counter for at most three
 * seconds instead of sleeping a fixed time. The tests cover periodic runs, enabling, removal, a
 * waiting behaviour that repeats until done, run-count limits, a throwing behaviour that keeps
 * running, and a prompt stop on teardown.
 */
package com.dorratra.util.heartbeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorratra.util.adt.IFlushable;
import com.dorratra.util.adt.PeriodicFlushBehavior;
import com.dorratra.util.feedback.SystemOutFeedbackChannel;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class IntervalHeartbeatTest {

    private IntervalHeartbeat fHeartbeat;

    @Before
    public void setUp() {
        fHeartbeat = new IntervalHeartbeat("test", new SystemOutFeedbackChannel("IntervalHeartbeatTest"), null);
        fHeartbeat.start();
    }

    @After
    public void tearDown() {
        // This also runs after tearDownDuringRunEndsThreadPromptly has already torn the heartbeat
        // down, so a second teardown must not fail.
        fHeartbeat.tearDownIntervalHeartbeat();
    }

    /** Job 1: behaviours run at their periods on the heartbeat thread; flush, disable, remove. */
    @Test
    public void runsBehaviorsPeriodicallyAndStopsWhenDisabledOrRemoved() throws Exception {
        // Three flushes at a 20 ms period should arrive well within the three seconds allowed.
        final CountDownLatch flushed = new CountDownLatch(3);
        PeriodicFlushBehavior flush = new PeriodicFlushBehavior(new IFlushable[] { new IFlushable() {
            public void IFlushable_flush() {
                flushed.countDown();
            }
        } });
        IRegisteredBehavior b = fHeartbeat.addBehavior(flush, "flush", IntervalHeartbeat.kActive, 20L,
                IntervalHeartbeat.kRunFirst);
        assertTrue(flushed.await(3, TimeUnit.SECONDS));

        final AtomicInteger ticks = new AtomicInteger();
        // An array, so that the anonymous runnable can record which thread ran it.
        final Thread[] runner = new Thread[1];
        IRegisteredBehavior t = fHeartbeat.addBehavior(new ITimestampedRunnable() {
            public void ITimestampedRunnable_execute(long now) {
                runner[0] = Thread.currentThread();
                ticks.incrementAndGet();
            }
        }, "tick", IntervalHeartbeat.kInactive, 10L, IntervalHeartbeat.kRunFirst);
        Thread.sleep(100);
        // The 100 ms sleep covers about ten 10 ms periods, any of which would have run an active
        // behaviour.
        assertEquals("an inactive behavior does not run", 0, ticks.get());
        t.IRegisteredBehavior_setEnableState(true);
        waitFor(ticks, 2);
        // The heartbeat thread is named from the heartbeat's name plus " Heartbeat".
        assertEquals("test Heartbeat", runner[0].getName());

        assertTrue(fHeartbeat.removeBehavior(t));
        assertTrue(fHeartbeat.removeBehavior(b));
        // The 50 ms lets any run already under way finish before the baseline count is taken.
        Thread.sleep(50);
        int after = ticks.get();
        Thread.sleep(100);
        assertEquals(after, ticks.get());
        assertEquals(0, fHeartbeat.getBehaviorCount());
    }

    /** WaitAndExecuteBehavior waits first, repeats while execute() is false, and is removed once it is true. */
    @Test
    public void waitAndExecuteRepeatsUntilDone() throws Exception {
        final AtomicInteger runs = new AtomicInteger();
        final long start = System.currentTimeMillis();
        final long[] first = new long[1];
        // The instance is never stored or added to the heartbeat, so its constructor has to
        // register it; the counter rising shows it did.
        new WaitAndExecuteBehavior(fHeartbeat, 60L, "three times") {
            protected boolean execute() {
                if (runs.get() == 0) {
                    first[0] = System.currentTimeMillis();
                }
                return runs.incrementAndGet() == 3;
            }
        };
        waitFor(runs, 3);
        // 10 ms below the 60 ms wait, to allow for timer coarseness.
        assertTrue("first run comes after the wait", first[0] - start >= 50);
        // 250 ms would leave room for several more runs if the behaviour were still scheduled.
        Thread.sleep(250);
        assertEquals(3, runs.get());
        assertEquals(0, fHeartbeat.getBehaviorCount());
    }

    /** A countdown behavior runs its number of times and is dropped; a throwing behavior keeps running. */
    @Test
    public void countdownAndFailingBehaviors() throws Exception {
        final AtomicInteger counted = new AtomicInteger();
        fHeartbeat.addBehavior(new ITimestampedRunnable() {
            public void ITimestampedRunnable_execute(long now) {
                counted.incrementAndGet();
            }
        }, "countdown", IntervalHeartbeat.kActive, 10L, IntervalHeartbeat.kRunFirst, 2);
        final AtomicInteger failing = new AtomicInteger();
        IRegisteredBehavior f = fHeartbeat.addBehavior(new ITimestampedRunnable() {
            public void ITimestampedRunnable_execute(long now) {
                failing.incrementAndGet();
                throw new IllegalStateException("expected by the test");
            }
        }, "failing", IntervalHeartbeat.kActive, 10L, IntervalHeartbeat.kRunFirst);
        // Three runs show that the exception did not remove the behaviour.
        waitFor(failing, 3);
        Thread.sleep(100);
        assertEquals(2, counted.get());
        // Only the failing behaviour is still registered.
        assertEquals(1, fHeartbeat.getBehaviorCount());
        f.close();
        assertEquals(0, fHeartbeat.getBehaviorCount());
    }

    /** Tearing down while a behavior runs stops the thread when the run returns, not a period later. */
    @Test
    public void tearDownDuringRunEndsThreadPromptly() throws Exception {
        final CountDownLatch running = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        final Thread[] runner = new Thread[1];
        fHeartbeat.addBehavior(new ITimestampedRunnable() {
            public void ITimestampedRunnable_execute(long now) {
                runner[0] = Thread.currentThread();
                running.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                }
            }
        }, "slow", IntervalHeartbeat.kActive, 3600000L, IntervalHeartbeat.kRunFirst);
        assertTrue(running.await(3, TimeUnit.SECONDS));
        // Torn down while the behaviour is blocked in release.await.
        fHeartbeat.tearDownIntervalHeartbeat();
        release.countDown();
        runner[0].join(3000);
        assertFalse("heartbeat thread still alive", runner[0].isAlive());
    }

    private static void waitFor(AtomicInteger counter, int value) throws InterruptedException {
        // A three-second deadline; the assert after the loop fails the test if the counter never
        // got there.
        long end = System.currentTimeMillis() + 3000;
        while (counter.get() < value && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        assertTrue("reached " + value, counter.get() >= value);
    }
}
