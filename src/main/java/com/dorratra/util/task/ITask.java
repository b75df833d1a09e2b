/*
 * Declares the life cycle of a task run on its own thread: it is started in one of four ways,
 * differing in thread name, daemon flag or thread factory, then reports whether it succeeded,
 * failed or completed and keeps the TaskException of a failure. Completion handlers are registered
 * to hear how it ended.
 */
package com.dorratra.util.task;

import com.dorratra.util.thread.IThreadFactory;

/**
 * A piece of work run once on its own thread.
 */
public interface ITask
{
	/**
	 * Starting an already started task is declared to throw TaskAlreadyStartedException.
	 */
	public void ITask_startTask() throws TaskAlreadyStartedException;

	public void ITask_startTask( boolean isDaemon ) throws TaskAlreadyStartedException;

	public void ITask_startTask( String name, boolean isDaemon ) throws TaskAlreadyStartedException;

	public void ITask_startTask( String name, IThreadFactory factory ) throws TaskAlreadyStartedException;

	public boolean ITask_isStarted();

	public boolean ITask_wasSuccessful();

	public boolean ITask_wasFailed();

	public boolean ITask_isCompleted();

	public TaskException ITask_getException();

	/**
	 * Resetting while the task still runs is declared to throw TaskStillRunningException.
	 */
	public void ITask_resetTask() throws TaskStillRunningException;

	public void ITask_addTaskCompletionHandler( ITaskCompletionHandler taskCompletionHandler );

	public void ITask_setExecutionQueue( IExecutionQueue queue );

	public IExecutionQueue ITask_getExecutionQueue();
}
