package com.dorratra.util.concurrent;

import EDU.oswego.cs.dl.util.concurrent.Channel;
import EDU.oswego.cs.dl.util.concurrent.LinkedQueue;
import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;
import EDU.oswego.cs.dl.util.concurrent.ThreadFactory;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Thread pool that varies the number of threads used as work is added or is
 * removed from the pool. While the pool is below its maximum size, new work
 * starts a new thread; otherwise the work is staged into the "handOff"
 * channel, where an existing thread will pick it up. Threads linger until
 * they do not see a task for the keepAliveTime; threads above the minimum
 * pool size then exit.
 * @see PooledExecutor#setMinimumPoolSize(int) for pool size configuration
 */
public class PooledVaryingExecutor extends PooledExecutor
{
	/** Worker threads that have been let go on timeout and may still be counted in poolSize_. */
	private final Set fExitingThreads = new HashSet();

	public PooledVaryingExecutor(String name, int minPoolSize, int maxPoolSize)
	{
		this(name, new LinkedQueue(), minPoolSize, maxPoolSize, Thread.NORM_PRIORITY);
	}

	public PooledVaryingExecutor(String name, Channel channel, int minPoolSize, int maxPoolSize)
	{
		this(name, channel, minPoolSize, maxPoolSize, Thread.NORM_PRIORITY);
	}

	public PooledVaryingExecutor(String name, int minPoolSize, int maxPoolSize, int threadPriority)
	{
		this(name, new LinkedQueue(), minPoolSize, maxPoolSize, threadPriority);
	}

	public PooledVaryingExecutor(String name, Channel channel, int minPoolSize, int maxPoolSize, int threadPriority)
	{
		super(channel, maxPoolSize);
		// Submitters block instead of dropping work when the handoff cannot take it.
		waitWhenBlocked();
		setThreadFactory(new PooledVaryingThreadFactory(name, threadPriority));
		setMinimumPoolSize(minPoolSize);
		// Idle threads above the minimum exit after 1000 ms without a task.
		setKeepAliveTime(1000);
	}

	private static class PooledVaryingThreadFactory implements ThreadFactory
	{
		private final String fName;
		private final int fPriority;

		PooledVaryingThreadFactory(String name, int priority)
		{
			fName = name;
			fPriority = priority;
		}

		public Thread newThread(Runnable command)
		{
			Thread t = new Thread(command);
			t.setName(fName + " Pooled Worker");
			t.setPriority(fPriority);
			return t;
		}
	}
	
	/**
	 * Takes work from handOff_, waiting up to keepAliveTime_. Idle threads
	 * keep waiting while the pool is at or below its minimum size.
	 * @see EDU.oswego.cs.dl.util.concurrent.PooledExecutor#getTask()
	 */
	protected Runnable getTask() throws InterruptedException
	{
		long waitTime;
		synchronized (this)
		{
			// This happens when the maximum was lowered while threads were running; the surplus
			// threads exit at once.
			if (poolSize_ > maximumPoolSize_)
			{ // Cull on overflow
				return null;
			}
			// After shutdown, a poll of zero drains the remaining work without waiting.
			waitTime = shutdown_ ? 0L : keepAliveTime_;
		}

		for (;;)
		{
			Runnable work = null;
			if (waitTime >= 0L)
			{
				// The condition is always true here because waitTime is never negative, so take()
				// is never reached.
				work = (Runnable) handOff_.poll(waitTime);
			} else
			{
				work = (Runnable) handOff_.take();
			}

			if (shutdown_ || work != null)
				return work;
			synchronized (this)
			{
				// Threads at or below the minimum loop and poll again, so the minimum number of
				// threads stays alive.
				for (Iterator it = fExitingThreads.iterator(); it.hasNext();)
				{
					if (!((Thread) it.next()).isAlive())
						it.remove();
				}
				if (poolSize_ - fExitingThreads.size() > minimumPoolSize_ )
				{ // Cull on timeout
					fExitingThreads.add(Thread.currentThread());
					return null;
				}
			}
		}
	}

	/**
	 * Adds a thread for the command while there are spare slots, otherwise
	 * hands it off to an idle thread.
	 * @see EDU.oswego.cs.dl.util.concurrent.PooledExecutor#execute(java.lang.Runnable)
	 */
	public void execute(Runnable command) throws InterruptedException
	{

		for (;;)
		{

			synchronized (this)
			{
				if (!shutdown_)
				{

					int size = poolSize_;

					// Add a thread if there are spare slots
					if (size < maximumPoolSize_)
					{
						addThread(command);
						return;
					}

					// Otherwise try to hand the command to an existing thread
					if (handOff_.offer(command, 0))
					{
						return;
					}

				}
			}

			// Runs outside the lock so a waiting handler does not hold the executor monitor. A
			// false result retries the whole sequence.
			if (getBlockedExecutionHandler().blockedAction(command))
			{
				break;
			}
		}
	}
	
}
