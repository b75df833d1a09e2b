package com.dorratra.util.event;

import EDU.oswego.cs.dl.util.concurrent.Executor;

/**
 * Executor that runs each task immediately on the calling thread.
 */
public class SynchronousExecutor implements Executor {

	/**
	 * Constructor for SynchronousExecutor.
	 */
	public SynchronousExecutor() {
		super();
	}

	/** @see EDU.oswego.cs.dl.util.concurrent.Executor#execute(java.lang.Runnable) */
	public void execute(final Runnable runnable) {
		// Runs on the caller's thread, so an exception from the task reaches the caller of execute
		// directly.
		runnable.run();
	}

}
