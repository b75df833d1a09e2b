package com.dorratra.util.task;

/**
 * This abstract class provides base functionality for an asynchronous task.
 * 		The purpose of this is to provide a base class which can be used under
 * 		any threading system, and which also provides pausing and cancelling
 * 		functionality.
 */
public abstract class AAsynchTask extends ATask implements IInterruptableTask,
													IInterruptSource
{
	/**
	 * The name of the thread doing this task
	 */
	private static final String kTaskThreadName =
						"Asynchronous Task Thread";
										
	/**
	 * Our state for paused
	 */
	protected static final int kPausedState = 4;
	
	/**
	 * Our state for cancelled
	 */
	protected static final int kCancelledState = 5;
	
	/**
	 * We need a private variable to show we're paused, as well as state.
	 * 		There is some brief timing in the system when we can legally
	 * 		pause, before we're officially already paused.
	 */
	private boolean fIsPaused = false;
	
	/**
	 * The current completeness of the task, as a percentage. 0 if there is
	 * 		no progress yet. A value of -1 indicates that we don't know our
	 * 		percentage completion.
	 */
	private double fPercentage;
	
	/**
	 * The total number of update increments during this task. A value of -1
	 * 		indicates that we don't have a known size for this task.
	 */
	private int fTotalCount;
	
	/**
	 * The current number of increments updated. A value of -1
	 * 		indicates that we don't know our increment. The actual percentage
	 * 		completion will be the current count divided by the total.
	 */
	private int fCurrentCount;
	
	/**
	 * True once the worker has run through, so cancelSynch can wait for it: a cancel alone
	 * 		already counts as completed.
	 */
	private boolean fWorkerEnded;
	
	/**
	 * Constructor
	 */
	public AAsynchTask()
	{
		// ATask's constructor has already called initialize(); it runs again here, and since that
		// is overridden, both calls run this class's version.
		initialize();
	}
	
	/**
	 * Initializes the values of our ATask
	 */
	protected void initialize()
	{
		super.initialize();
		// Clears any queue so a reset task creates a fresh one on next request.
		ITask_setExecutionQueue(null);
		
		// -1 in all three fields means no progress is known until a setProgress call.
		fPercentage = -1.0;
		fTotalCount = -1;
		fCurrentCount = -1;
		fWorkerEnded = false;
	}
	
	/**
	 * Starts the task in a new non-daemon thread.
	 */
	public void ITask_startTask() throws TaskAlreadyStartedException
	{
		super.ITask_startTask(kTaskThreadName, false);
	}

	/**
	 * Starts the task in a new thread.
	 */
	public void ITask_startTask(boolean isDaemon) throws TaskAlreadyStartedException
	{
		super.ITask_startTask(kTaskThreadName, isDaemon);
	}
	
	/**
	 * Sets our task to finished, when it is beyond our reach for correct
	 * completion.
	 */
	protected void forceFinished()
	{
		synchronized( getStateLock() )
		{
			int state = getState();
			if( !isFinishedState( state ) )
				setState(kFinishedState);
		}
	}
	
	/**
	 * Returns true if this state is one of the finished states; false
	 * 		otherwise. Note that cancelled counts as a finished state.
	 * @param state  The final state that we are testing
	 * @return isFinished true if the state is finished, false otherwise
	 */
	protected boolean isFinishedState( int state )
	{
		// Cancelled is finished too, so forceFinished() never overwrites a cancel with
		// kFinishedState.
		boolean isFinished = super.isFinishedState( state );
		if( isFinished || state == kCancelledState )
			return true;
		else
			return false;
	}
	
	/**
	 * Returns true if we have enough information to say:
	 * 		Our task is (n)% finished
	 */
	public boolean IInterruptableTask_hasProgressInfo()
	{	
		if( fPercentage >= 0.0 || fTotalCount >= 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Returns our percentage completon of this task.
	 * @return percentage double			0.0 for unknown or no progress, 
	 * 										1.0 for completion, and
	 * 										between 0 and 1 otherwise
	 */
	public double IInterruptableTask_getProgressPercentage()
	{
		// A percentage that was set takes precedence over counts; a total of zero reports no
		// progress.
		if( fPercentage >= 0.0 )
			return fPercentage;
		else if( fTotalCount > 0 )
			return (double)fCurrentCount / (double)fTotalCount;
		else
			return 0.0;
	}
	
	/**
	 * Returns true if this task is finished because it was cancelled.
	 */
	public boolean IInterruptableTask_wasCancelled()
	{
		int state = getState();
		if( state == kCancelledState )
			return true;
		else
			return false;
	}
	
	/**
	 * Advises this task to suspend itself. There is no guarantee that
	 * 		it will be paused upon exit of this call. This request will be 
	 *		ignored if the task is not currently running. Note that
	 * 		as soon as this is called, if the task is running, then
	 * 		the paused state will come into effect. Thus, if you change
	 * 		your mind with a call to Resume() right away, the pause will
	 * 		not be registered, rather your task will keep running.
	 */
	public void IInterruptableTask_pauseAsynch()
	{
		synchronized( getStateLock() )
		{
			pause();
		}
	}
	
	/**
	 * Advises this task to suspend itself. This request only takes effect
	 *		if the task was running originally, otherwise it is ignored.
	 *		The call does not return until the task has actually paused.
	 */
	public void IInterruptableTask_pauseSynch()
	{
		synchronized( getStateLock() )
		{
			// Waits only when this call moved the task from running to paused, otherwise it could
			// block forever.
			if( pause() )
			{
				// wait until we are paused
				while( fIsPaused == false && getState() == kPausedState )
				{
					try
					{
						// Interrupts are swallowed; the loop simply waits again.
						getStateLock().wait();
					}
					catch( InterruptedException e )
					{
					}
				}	
			}
		}
	}
	
	/**
	 * Worker method that correctly manages the state change and get out
	 */
	private boolean pause()
	{
		// Caller must hold the state lock so the check and the change are atomic.
		int state = getState();
		if( state == kRunningState )
		{
			setState( kPausedState );
			return true;
		}
		else
			return false;
	}
	
	/**
	* Advises this task to resume itself. There is no guarantee that
	* 		it will be actually be changing its state status upon
	*		exit of this call. This request will be ignored if the
	*		task is not currently paused. Note that there is no way
	*		inform the user when the state has finally changed.
	*/
	public void IInterruptableTask_resume()
	{
		synchronized( getStateLock() )
		{
			int state = getState();
			if( state == kPausedState )
				setState(kRunningState);
		}
	}
	
	/**
	 * Advises this task to cancel itself. There is no guarantee that
	 * 		it will be cancelled upon exit of this call. This request will be 
	 *		ignored if the task is not new, running or paused. Note that
	 * 		as soon as this is called, if the task is new, running or paused,
	 * 		then the cancelled state will come into effect.
	 */
	public void IInterruptableTask_cancelAsynch()
	{
		synchronized( getStateLock() )
		{
			cancel();
		}
	}
	
	/**
	 * Advises this task to cancel itself. This request only takes effect
	 *		if the task was new, running, paused or already cancelled, otherwise
	 *		it is ignored. The call does not return until the task has completed.
	 */
	public void IInterruptableTask_cancelSynch()
	{
		synchronized( getStateLock() )
		{
			// A task already cancelled is waited for too, since its worker may still be running.
			if( cancel() || getState() == kCancelledState )
			{
				// wait until the worker has run through; a task never started has none
				while( ITask_isStarted() && !fWorkerEnded )
				{
					try
					{
						getStateLock().wait();
					}
					catch( InterruptedException e )
					{
					}
				}	
			}
		}
	}
	
	/**
	 * Worker method that correctly manages the state change and get out
	 */
	private boolean cancel()
	{
		boolean result = true;
		int curState = getState();
		
		// A new task can be cancelled before it runs; setAsRunning() then leaves the cancelled
		// state alone.
		if( curState == kNewState || curState == kPausedState || curState == kRunningState )
			setState( kCancelledState );
		else 
			result = false;
			
		return result;
	}
	
	/**
	 * Waits for this task to run through to completion. 
	 * 		(This is intended for use when one thread wishes to make sure 
	 * 		that the current task has completed, and status is available.)
	 */
	public void IInterruptableTask_waitForTask()
	{
		synchronized( getStateLock() )
		{
			while( !ITask_isCompleted() )
			{
				try
				{
					getStateLock().wait();
				}
				catch( InterruptedException e )
				{
				}
			}
		}
	}
	
	/**
	 * Returns true if running or paused
	 */
	public boolean IInterruptableTask_isActive()
	{
		if( ITask_isStarted() && !ITask_isCompleted() )
			return true;
		else
			return false;
	}
	
	/**
	 * This is called to set the percentage completeness of the task,
	 * 		clamped between 0 and 1.
	 * @param percentage  percentage done with this process.
	 */
	public void IInterruptSource_setProgress( double percentage )
	{		
		// Values outside 0..1 are clamped, e.g. 1.5 becomes 1.0 and -0.2 becomes 0.0.
		if( percentage < 0.0 )
			percentage = 0.0;
		if( percentage > 1.0 )
			percentage = 1.0;
		
		fPercentage = percentage;
	}
	
	/**
	 * This is called to set the completeness of the task as a current
	 * 		count out of a total count.
	 * @param currentCount   The current placement within this task
	 * @param totalCount  The task's maximum value
	 */
	public void IInterruptSource_setProgress(int currentCount, int totalCount)
	{
		if( totalCount < 0 )
			totalCount = 0;
		if( currentCount < 0 )
			currentCount = 0;
		// Keeps current within total, e.g. (7, 5) is stored as 5 of 5.
		if( currentCount > totalCount )
			currentCount = totalCount;
		
		fCurrentCount = currentCount;
		fTotalCount = totalCount;
	}

	/**
	 *	This is called as a result of the state of the Task changing. We will block
	 *		inside this method, until the state is correctly unpaused (or
	 *		cancelled). If an interruption occurs, because the paused
	 *		state continues, we will block here again. Cancelling must be
	 *		checked via IInterruptSource_shouldStop() in the caller.
	 */
	public void IInterruptSource_pauseIfNecessary()
	{
		// give some other threads a chance to execute
		Thread.yield();
	
		synchronized( getStateLock() )
		{
			// Loops because a wakeup may come from any state change or interrupt; only a state
			// other than paused lets the worker go on.
			while( getState() == kPausedState )
			{
				fIsPaused = true;
			
				try
				{
					// tell whoever is waiting that we are in paused state
					getStateLock().notifyAll();
					try
					{
						getStateLock().wait();
					}
					catch( InterruptedException e )
					{ 
					}
				}
				finally
				{
					// Clears the flag even if wait() throws, so a later pause is detected afresh.
					fIsPaused = false;
				}
			}	// end of while
		}
	}
	
	/**
	 * This is called report if this  Task has cancelled or not,
	 *  in some cases this may affect how the user's work is done
	 * @return boolean true if this work is to be cancelled
	 */
	public boolean IInterruptSource_shouldStop()
	{
		if( getState() == kCancelledState )
			return true;
		else
			return false;
	}
	
	/**
	 * Marks this task as finished
	 */
	public void IInterruptSource_hasFinished()
	{
		synchronized( getStateLock() )
		{	
			setState(kFinishedState);
		}
	}
	
	/**
	 * Marks this task as cancelled
	 */
	public void IInterruptSource_hasCancelled()
	{
		synchronized( getStateLock() )
		{
			setState(kCancelledState);
		}
	}
	
	/**
	 * Returns true if the state passed in to this is valid for this class. 
	 *		Note that we will always treat kPausedState and kCancelledState
	 *		as valid states as well.
	 */
	protected boolean isValidState(int state)
	{
	 	boolean isValid = super.isValidState( state );
	 	// Extends the base range so setState() accepts the paused and cancelled states.
	 	if( isValid || state == kPausedState
	 					|| state == kCancelledState )
	 		return true;
	 	else
	 		return false;
	}
	
	/**
	 * Gets whether the task was completed, either due to failure,
	 * 		completion, or cancelling
	 * @return boolean			true if finished or failed or cancelled
	 */
	public boolean ITask_isCompleted()
	{
		boolean isCompleted = super.ITask_isCompleted();
		if( isCompleted || getState() == kCancelledState )
			return true;
		else
			return false;						
	}
	
	/**
	 * Notifies the handlers, then wakes the callers of cancelSynch; this is the worker's last step.
	 */
	void notifyTaskCompletionHandlers()
	{
		super.notifyTaskCompletionHandlers();
		synchronized( getStateLock() )
		{
			fWorkerEnded = true;
			getStateLock().notifyAll();
		}
	}
	
	/**
	 * Notifies a Task Completion Handler
	 */
	protected void notifyCompletionHandler(ITaskCompletionHandler handler)
	{
		// Cancelled is reported separately, since the base class ignores states it does not know.
		if( getState() == kCancelledState )
			handler.ITaskCompletionHandler_taskCancelled();
		else
			super.notifyCompletionHandler(handler);
	}
	
	/**
	 * This method actually resets the task. If the task has been started
	 * 		and is not yet completed, it is cancelled first.
	 */
	public void ITask_resetTask()
	{
		synchronized( getStateLock() )
		{
			// The state lock is reentrant, so cancelSynch() can be called while holding it; its
			// wait releases the lock for the worker.
			if( ITask_isStarted() && !ITask_isCompleted() )
				IInterruptableTask_cancelSynch();
			
			// Unlike the base class, a running task is cancelled and waited for rather than
			// rejected.
			initialize();
		}
	}	
	
}
