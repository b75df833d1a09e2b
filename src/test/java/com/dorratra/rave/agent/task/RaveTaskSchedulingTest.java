/*
 * Checks how collection tasks added through a data source listener are run on an interval
 * heartbeat by RaveTaskExecutor. HeartbeatAgent sends addRaveTask to a new executor that is bound
 * to this test's heartbeat, and it sends rmRaveTask to stopTask on that executor. CountingTask
 * counts its calls and throws on purpose: a restart on its first collect, and a stop when flagged.
 * Each test must assign heartbeat before it builds any agent, because the agent constructor copies
 * the field. tearDown ends the heartbeat after every test, and the tests check progress by polling
 * counters with bounded sleeps.
 */
package com.dorratra.rave.agent.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorratra.rave.agent.ds.DataSourceListener;
import com.dorratra.rave.agent.ds.IDataSourceListener;
import com.dorratra.rave.agent.ds.RaveDsHarness;
import com.dorratra.rave.agent.ds.exception.RestartScanException;
import com.dorratra.rave.agent.ds.exception.StopCollectionException;
import com.dorratra.rave.agent.ds.task.IDataSourceTask;
import com.dorratra.util.heartbeat.IntervalHeartbeat;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RaveTaskSchedulingTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Assigned by each test before any HeartbeatAgent exists; the agent constructor reads it and
     * tearDown ends it.
     */
    private IntervalHeartbeat heartbeat;

    /** Schedules tasks as RaveAgent.addRaveTask does, on a heartbeat of its own. */
    private class HeartbeatAgent extends RaveDsHarness.Agent {
        volatile boolean shuttingDown;

        HeartbeatAgent(File dir) {
            super(dir);
            // Replaces the harness heartbeat with this test's, so tasks are scheduled on the
            // heartbeat the test itself starts.
            fHeartbeat = heartbeat;
        }

        public ITaskId addRaveTask(IRaveTask task, Schedule schedule) {
            // Every call builds a separate executor, and the executor is itself the returned task
            // id, which rmRaveTask casts back to stop the task.
            return new RaveTaskExecutor(this, RaveDsHarness.feedback(), task, schedule, fHeartbeat);
        }

        public void rmRaveTask(ITaskId taskId) {
            ((RaveTaskExecutor) taskId).stopTask();
        }

        /**
         * The second test sets this on one agent so that its task must never collect.
         */
        public boolean raveShuttingDown() {
            return shuttingDown;
        }
    }

    /** Counts its calls; the first collect asks for a scan restart, a later one may stop. */
    private static class CountingTask implements IDataSourceTask {
        /**
         * Volatile because the heartbeat thread writes these while the test thread polls and
         * asserts them.
         */
        volatile int inits, collects, restarts, stops;
        volatile boolean stopOnNextCollect;
        IDataSourceListener listener;

        public void init(IDataSourceListener l) { inits++; listener = l; }
        public void collect() throws RestartScanException {
            collects++;
            // The expected reaction is restartScan followed by another collect, which gives the
            // counts inits 1, collects 2, restarts 1.
            if (collects == 1) throw new RestartScanException("first run");
            if (stopOnNextCollect) throw new StopCollectionException("stop");
        }
        public void stop() { stops++; }
        /**
         * Forwards to the listener so that the data source itself rescans, not just this counter.
         */
        public void restartScan() { restarts++; listener.restartScan(); }
        public void restartCollection() { }
    }

    private static void waitFor(CountingTask task, int collects) throws InterruptedException {
        // Polls every 50 ms for at most 100 rounds (about 5 s) and returns silently on timeout,
        // leaving the verdict to the assertions that follow.
        for (int i = 0; i < 100 && task.collects < collects; i++) Thread.sleep(50);
    }

    @After
    public void tearDown() {
        heartbeat.tearDownIntervalHeartbeat();
    }

    @Test
    public void oneRunTaskIsRetriedAfterARestartThenDone() throws Exception {
        heartbeat = new IntervalHeartbeat("RAVEDS once", RaveDsHarness.feedback(), null);
        HeartbeatAgent agent = new HeartbeatAgent(tmp.getRoot());
        DataSourceListener listener = agent.listener("once", "T", 1);
        CountingTask task = new CountingTask();
        // A one-run schedule must not treat the restart as completion: collect runs again once,
        // and init is not repeated.
        listener.addCollectionTask(task, Schedule.getOneRunSchedule(), "T:once");
        heartbeat.start();

        waitFor(task, 2);
        // Waits past another second so that a stray third collect or second init would appear
        // before the counts are checked.
        Thread.sleep(1100);
        assertEquals(Arrays.asList(1, 2, 1), Arrays.asList(task.inits, task.collects, task.restarts));
    }

    @Test
    public void repetitiveTaskRunsUntilStoppedAndNoTaskRunsAfterShutdown() throws Exception {
        heartbeat = new IntervalHeartbeat("RAVEDS every", RaveDsHarness.feedback(), null);
        HeartbeatAgent agent = new HeartbeatAgent(tmp.getRoot());
        DataSourceListener listener = agent.listener("every", "T", 1);
        CountingTask stopped = new CountingTask();
        listener.addCollectionTask(stopped, Schedule.getRepetetiveSchedule(1), "T:stopped");
        // Shares the heartbeat and directory with the first agent but reports that it is shutting
        // down.
        HeartbeatAgent down = new HeartbeatAgent(tmp.getRoot());
        down.shuttingDown = true;
        CountingTask neverRun = new CountingTask();
        down.listener("down", "T", 1).addCollectionTask(neverRun, Schedule.getRepetetiveSchedule(1), "T:down");
        heartbeat.start();

        waitFor(stopped, 2);
        // The third collect throws StopCollectionException; the listener must then report
        // collection stopped, stop must run once, and no fourth collect may follow.
        stopped.stopOnNextCollect = true;
        waitFor(stopped, 3);
        Thread.sleep(1100);

        assertTrue(listener.collectionStopped());
        assertEquals(Arrays.asList(3, 1), Arrays.asList(stopped.collects, stopped.stops));
        // The shutting-down agent's task was scheduled on the same running heartbeat, yet it never
        // collected.
        assertEquals(0, neverRun.collects);
    }
}
