package com.dorratra.util.task;

/**
 * A task that reports progress and can be paused, resumed and cancelled.
 */
public interface IInterruptableTask extends ITask
{
	public boolean IInterruptableTask_hasProgressInfo();

	public double IInterruptableTask_getProgressPercentage();

	public boolean IInterruptableTask_wasCancelled();

	public void IInterruptableTask_pauseAsynch();

	public void IInterruptableTask_pauseSynch();

	public void IInterruptableTask_resume();

	public void IInterruptableTask_cancelAsynch();

	public void IInterruptableTask_cancelSynch();

	public void IInterruptableTask_waitForTask();

	public boolean IInterruptableTask_isActive();
}
