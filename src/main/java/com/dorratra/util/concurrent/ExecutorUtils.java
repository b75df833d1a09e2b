package com.dorratra.util.concurrent;

import EDU.oswego.cs.dl.util.concurrent.Executor;
import EDU.oswego.cs.dl.util.concurrent.Latch;
import com.dorratra.util.exception.UnexpectedExceptionError;

/**
 * Utility methods for Executors from the util.concurrent package.
 * @see Executor
 *
 */
public class ExecutorUtils {

	/**
	 * Synchronizes with the input Executor. Blocks until a job scheduled on it has run.
	 * @throws InterruptedException
	 */
	public static void syncWithExecutor(Executor e) throws InterruptedException {
		// The latch is released by a job queued behind earlier work. For a single-threaded or FIFO
		// executor, that means those earlier jobs have run first.
		final Latch l = new Latch();
		e.execute(new Runnable() {
			public void run() {
				l.release();
			}
		});
		// Blocks forever if the executor never runs the job, for example after shutdown.
		l.acquire();
	}

	/**
	 * Wraps any InterruptedException thrown during synchronization in an UnexpectedExceptionError.
	 */
	public static void syncWithExecutorSafe(Executor e) {
		try {
			syncWithExecutor(e);
		}
		catch (InterruptedException e1) {
			// Restore nothing here: the interrupt status is not re-set before wrapping.
			throw new UnexpectedExceptionError(e1);
		}
	}
}
