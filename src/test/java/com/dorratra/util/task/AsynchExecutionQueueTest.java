/*
 * Exercises the asynchronous task and execution-queue classes from the caller's side: queued items
 * run one after another on a worker, refused or late items get their abort callback, and tasks
 * report how they ended to completion handlers. Completion handlers may be called after
 * waitForTask has returned, so those results are polled for with a deadline. Where order matters,
 * the tests coordinate with worker threads through latches. The remaining sleeps only give the
 * worker time to run. Items and handlers record what happened in synchronized lists, which the
 * assertions compare as strings.
 */
package com.dorratra.util.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class AsynchExecutionQueueTest {

    /** Job 4: items run one at a time in order; add-and-wait and sync return after the work; stop aborts the rest. */
    @Test
    public void serialQueueRunsInOrderAndStops() throws Exception {
        // The queue takes and runs work right after construction, with no start call; after a
        // reset, the last test has to call start itself.
        AsynchExecutionQueue q = new AsynchExecutionQueue("work");
        // Synchronized because worker threads add to it while the test thread reads it.
        final List log = Collections.synchronizedList(new ArrayList());
        for (int i = 0; i < 5; i++) {
            // The loop index is copied into a final boxed value so each anonymous item logs its
            // own number.
            final Integer n = Integer.valueOf(i);
            q.IExecutionQueue_addExecutableItem(new ASimpleExecutableItem() {
                public void IExecutableItem_execute() {
                    log.add(n);
                }
            });
        }
        // Because this item says it should no longer run, the queue calls executionAborted instead
        // of execute, as the expected log shows.
        q.IExecutionQueue_addExecutableItem(new ASimpleExecutableItem() {
            public boolean IExecutableItem_shouldStillExecute() {
                return false;
            }

            public void IExecutableItem_executionAborted() {
                log.add("aborted");
            }

            public void IExecutableItem_execute() {
                log.add("should not run");
            }
        });
        // Returns only after this item has run, and the queue is serial, so all earlier items are
        // done and the log can be checked at once.
        q.IExecutionQueue_addExecutableItemAndWait(new ASimpleExecutableItem() {
            public void IExecutableItem_execute() {
                log.add("waited");
            }
        });
        assertEquals("[0, 1, 2, 3, 4, aborted, waited]", log.toString());

        // One item throwing must not stop the worker: after syncing, the queue is still active.
        q.IExecutionQueue_addExecutableItem(new ASimpleExecutableItem() {
            public void IExecutableItem_execute() {
                throw new RuntimeException("expected by the test");
            }
        });
        q.IExecutionQueue_syncWithQueue();
        assertTrue(q.IInterruptableTask_isActive());

        // Returns with the queue stopped, after which the queue reports that it was cancelled.
        q.IInterruptableTask_cancelSynch();
        assertTrue(q.IInterruptableTask_wasCancelled());
        // An item added after the stop is not run; its abort callback runs before the add returns,
        // since the assertion below does not wait.
        q.IExecutionQueue_addExecutableItem(new ASimpleExecutableItem() {
            public void IExecutableItem_execute() {
                log.add("after stop");
            }

            public void IExecutableItem_executionAborted() {
                log.add("aborted after stop");
            }
        });
        assertEquals("aborted after stop", log.get(log.size() - 1));
    }

    /** A task that reports progress can be paused, resumed and cancelled; handlers hear how it ended. */
    @Test
    public void asynchTaskPauseResumeCancel() throws Exception {
        final List ended = Collections.synchronizedList(new ArrayList());
        AAsynchTask task = new AAsynchTask() {
            protected void doTask() {
                // Loops until a stop is requested, reporting progress 0 to 9 out of 10;
                // pauseIfNecessary is the only point where a pause can hold the loop.
                for (int i = 0; !IInterruptSource_shouldStop(); i++) {
                    IInterruptSource_setProgress(i % 10, 10);
                    IInterruptSource_pauseIfNecessary();
                    // Interrupts are swallowed; the loop condition is the only way out.
                    try {
                        Thread.sleep(2);
                    } catch (InterruptedException e) {
                    }
                }
            }
        };
        task.ITask_addTaskCompletionHandler(new Recorder(ended));
        task.ITask_startTask(true);
        // Gives the loop time to report progress at least once.
        Thread.sleep(20);
        assertTrue(task.IInterruptableTask_hasProgressInfo());
        // Once pauseSynch returns, the task is held at its pause point, so after 30 ms the
        // progress must be exactly unchanged (delta 0).
        task.IInterruptableTask_pauseSynch();
        double p = task.IInterruptableTask_getProgressPercentage();
        Thread.sleep(30);
        assertEquals(p, task.IInterruptableTask_getProgressPercentage(), 0.0);
        // Resumes first so the held loop can run on and see the stop request.
        task.IInterruptableTask_resume();
        task.IInterruptableTask_cancelSynch();
        task.IInterruptableTask_waitForTask();
        assertTrue(task.IInterruptableTask_wasCancelled());
        assertFalse(task.ITask_wasSuccessful());
        // The handler may run after waitForTask returns, so its call is polled for.
        waitForSize(ended, 1);
        assertEquals("cancelled", ended.get(0));
    }

    /** A task whose work throws is failed and keeps the exception; a finished task can be reset and run again. */
    @Test
    public void failedAndResetTask() throws Exception {
        final List ended = Collections.synchronizedList(new ArrayList());
        final TaskException failure = new TaskException("boom");
        // A one-element array gives the anonymous task a flag the test can change between runs.
        final boolean[] fail = { true };
        AAsynchTask task = new AAsynchTask() {
            protected void doTask() throws TaskException {
                if (fail[0]) {
                    // The task must keep this very instance as its exception, which assertSame
                    // checks.
                    throw failure;
                }
            }
        };
        task.ITask_addTaskCompletionHandler(new Recorder(ended));
        task.ITask_startTask(true);
        task.IInterruptableTask_waitForTask();
        assertTrue(task.ITask_wasFailed());
        assertSame(failure, task.ITask_getException());
        // A finished task that has not been reset cannot be started again.
        try {
            task.ITask_startTask(true);
            assertTrue("second start must fail", false);
        } catch (TaskAlreadyStartedException expected) {
        }
        // Waits for the failure report before resetting, so the two reports keep their order.
        waitForSize(ended, 1);
        // Reset makes the task startable again and keeps the completion handler added earlier,
        // which records the second run's "finished".
        task.ITask_resetTask();
        fail[0] = false;
        task.ITask_startTask(true);
        task.IInterruptableTask_waitForTask();
        assertTrue(task.ITask_wasSuccessful());
        waitForSize(ended, 2);
        // The Recorder writes a failure as "failed " plus the exception message, giving "failed
        // boom".
        assertEquals("[failed boom, finished]", ended.toString());
    }

    /** A task whose work throws an unchecked exception fails with that cause, and waiters and handlers hear of it. */
    @Test(timeout = 10000)
    public void uncheckedExceptionFailsTask() throws Exception {
        final List ended = Collections.synchronizedList(new ArrayList());
        // An unchecked exception is wrapped in a TaskException whose cause is this same object.
        final RuntimeException boom = new IllegalStateException("expected by the test");
        AAsynchTask task = new AAsynchTask() {
            protected void doTask() {
                throw boom;
            }
        };
        task.ITask_addTaskCompletionHandler(new ITaskCompletionHandler() {
            public void ITaskCompletionHandler_taskFinished() {
                ended.add("finished");
            }

            public void ITaskCompletionHandler_taskFailed(TaskException e) {
                // Records the cause object itself so the assertion below can compare identity.
                ended.add(e.getCause());
            }

            public void ITaskCompletionHandler_taskCancelled() {
                ended.add("cancelled");
            }
        });
        task.ITask_startTask(true);
        task.IInterruptableTask_waitForTask();
        assertTrue(task.ITask_wasFailed());
        assertSame(boom, task.ITask_getException().getCause());
        waitForSize(ended, 1);
        assertSame(boom, ended.get(0));
    }

    /** pauseSynch returns when the task ends before it reaches a pause point. */
    @Test(timeout = 10000)
    public void pauseSynchReturnsWhenTaskEndsFirst() throws Exception {
        // The latch guarantees doTask is running before the pause is requested.
        final java.util.concurrent.CountDownLatch running = new java.util.concurrent.CountDownLatch(1);
        AAsynchTask task = new AAsynchTask() {
            protected void doTask() {
                running.countDown();
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }
            }
        };
        task.ITask_startTask(true);
        running.await();
        // doTask never reaches a pause point, so pauseSynch can only return because the task
        // ended; the timeout catches a hang.
        task.IInterruptableTask_pauseSynch();
        task.IInterruptableTask_waitForTask();
        // A pause request that never took hold leaves the task successful.
        assertTrue(task.ITask_wasSuccessful());
    }

    /** An item refused by a full queue is aborted; a stopped and reset queue takes items again before its restart. */
    @Test(timeout = 10000)
    public void refusedItemsAreAbortedAndResetQueueTakesItems() throws Exception {
        final List log = Collections.synchronizedList(new ArrayList());
        final java.util.concurrent.CountDownLatch running = new java.util.concurrent.CountDownLatch(1);
        final java.util.concurrent.CountDownLatch release = new java.util.concurrent.CountDownLatch(1);
        AsynchExecutionQueue q = new AsynchExecutionQueue("full");
        // With a limit of 1, the item being run does not count: "queued" fills the one waiting
        // place and "refused" is turned away.
        q.setMaxQueueSize(1);
        q.IExecutionQueue_addExecutableItem(new ASimpleExecutableItem() {
            public void IExecutableItem_execute() {
                running.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                }
            }
        });
        // Waits until the worker has taken the blocking item off the queue and started it.
        running.await();
        q.IExecutionQueue_addExecutableItem(new LoggingItem(log, "queued"));
        q.IExecutionQueue_addExecutableItem(new LoggingItem(log, "refused"));
        // The refused item is aborted before the add returns, and "queued" has not run yet because
        // the worker is still blocked.
        assertEquals("[refused aborted]", log.toString());
        q.setMaxQueueSize(0);
        release.countDown();
        // After release, syncing returns once "queued" has run.
        q.IExecutionQueue_syncWithQueue();
        assertEquals("[refused aborted, queued]", log.toString());

        q.IInterruptableTask_cancelSynch();
        q.IInterruptableTask_waitForTask();
        Thread.sleep(100);
        // After a reset, items can be added before start and run once start is called.
        q.ITask_resetTask();
        q.IExecutionQueue_addExecutableItem(new LoggingItem(log, "after reset"));
        q.start();
        q.IExecutionQueue_syncWithQueue();
        assertEquals("[refused aborted, queued, after reset]", log.toString());
        // Stops the worker so its thread does not outlive the test.
        q.IExecutionQueue_stop();
    }

    /** cancelSynch returns only after the worker has run through, for a task and for a queue busy with an item. */
    @Test(timeout = 10000)
    public void cancelSynchWaitsForTheWorker() throws Exception {
        final List log = Collections.synchronizedList(new ArrayList());
        AAsynchTask task = new AAsynchTask() {
            protected void doTask() throws TaskException {
                // Busy-waits on the stop request, yielding so other threads get time.
                while (!IInterruptSource_shouldStop()) {
                    Thread.yield();
                }
                // Work lasting about 200 ms after the stop is seen; cancelSynch must wait it out,
                // so the log is checked with no wait.
                pause(log, "task ended");
            }
        };
        task.ITask_startTask(true);
        task.IInterruptableTask_cancelSynch();
        assertEquals("[task ended]", log.toString());

        AsynchExecutionQueue q = new AsynchExecutionQueue("cancel");
        final java.util.concurrent.CountDownLatch running = new java.util.concurrent.CountDownLatch(1);
        q.IExecutionQueue_addExecutableItem(new ASimpleExecutableItem() {
            public void IExecutableItem_execute() {
                running.countDown();
                // pause ignores interrupts, so the item runs its full time even if cancelling
                // interrupts the worker.
                pause(log, "item ended");
            }
        });
        running.await();
        q.IInterruptableTask_cancelSynch();
        assertEquals("[task ended, item ended]", log.toString());
    }

    /** Sleeps a while, through interrupts, then logs the text. */
    private static void pause(List log, String text) {
        // Works to a deadline rather than one sleep, so a swallowed interrupt only ends one 10 ms
        // step and the loop goes on until the time is up.
        long end = System.currentTimeMillis() + 200;
        while (System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
        }
        log.add(text);
    }

    /**
     * Logs its name when run and its name plus " aborted" when the queue aborts it, so one log
     * shows both outcomes in order.
     */
    private static final class LoggingItem extends ASimpleExecutableItem {
        private final List fLog;
        private final String fName;

        LoggingItem(List log, String name) {
            fLog = log;
            fName = name;
        }

        public void IExecutableItem_execute() {
            fLog.add(fName);
        }

        public void IExecutableItem_executionAborted() {
            fLog.add(fName + " aborted");
        }
    }

    /**
     * Polls every 5 ms for up to 3 s, then asserts the exact size, so too many entries fail as
     * well as too few.
     */
    private static void waitForSize(List l, int n) throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        while (l.size() < n && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        assertEquals(n, l.size());
    }

    private static final class Recorder implements ITaskCompletionHandler {
        private final List fEnded;

        Recorder(List ended) {
            fEnded = ended;
        }

        public void ITaskCompletionHandler_taskFinished() {
            fEnded.add("finished");
        }

        public void ITaskCompletionHandler_taskFailed(TaskException e) {
            fEnded.add("failed " + e.getMessage());
        }

        public void ITaskCompletionHandler_taskCancelled() {
            fEnded.add("cancelled");
        }
    }
}
