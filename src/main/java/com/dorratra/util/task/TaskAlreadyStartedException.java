package com.dorratra.util.task;

/**
 * Thrown when a task that has already been started is started again.
 */
public class TaskAlreadyStartedException extends Exception
{
	public TaskAlreadyStartedException()
	{
		super();
	}
}
