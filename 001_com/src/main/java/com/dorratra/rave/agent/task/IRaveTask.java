package com.dorratra.rave.agent.task;

/**
 * A unit of work the rave agent runs on its heartbeat by a Schedule.
 */
public interface IRaveTask
{
   public void execute();
}
