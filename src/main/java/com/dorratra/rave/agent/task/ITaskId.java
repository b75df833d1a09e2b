package com.dorratra.rave.agent.task;

/**
 * Handle of a scheduled rave task, used to stop it.
 */
public interface ITaskId
{
}
