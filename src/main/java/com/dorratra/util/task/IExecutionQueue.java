/*
 * Declares a queue of IExecutableItem work, with operations to add items, sync with the queue and
 * stop it.
 */
package com.dorratra.util.task;

/**
 * Runs executable items one after another.
 */
public interface IExecutionQueue
{
	public void IExecutionQueue_addExecutableItem( IExecutableItem item );

	public void IExecutionQueue_addExecutableItemAndWait( IExecutableItem item );

	public void IExecutionQueue_syncWithQueue();

	public void IExecutionQueue_stop();
}
