package com.dorratra.util.task;

/**
 * Thrown when a task that is still running is reset.
 */
public class TaskStillRunningException extends Exception
{
	public TaskStillRunningException()
	{
		super();
	}
}
