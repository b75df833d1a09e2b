package com.dorratra.util.task;

import com.dorratra.util.exception.AChainingException;

/**
 * Thrown by a task's work; kept by the task as the reason it failed.
 */
public class TaskException extends AChainingException
{
	public TaskException()
	{
		super();
	}

	public TaskException( String message )
	{
		super( message );
	}

	public TaskException( Throwable cause )
	{
		super( cause );
	}
}
