package com.dorratra.util.task;

/**
 * An item of work for an IExecutionQueue.
 */
public interface IExecutableItem
{
	public boolean IExecutableItem_shouldStillExecute();

	public void IExecutableItem_executionAborted();

	public void IExecutableItem_execute();
}
