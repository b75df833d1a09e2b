package com.dorratra.util.task;

/**
 * What the work of an interruptable task uses to report progress and to honour pause and cancel.
 */
public interface IInterruptSource
{
	public void IInterruptSource_setProgress( double percentage );

	public void IInterruptSource_setProgress( int currentCount, int totalCount );

	public void IInterruptSource_pauseIfNecessary();

	public boolean IInterruptSource_shouldStop();

	public void IInterruptSource_hasFinished();

	public void IInterruptSource_hasCancelled();
}
