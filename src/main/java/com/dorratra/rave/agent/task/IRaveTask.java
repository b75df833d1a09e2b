package com.dorratra.rave.agent.task;

/**
 * A unit of work the rave agent runs on its heartbeat by a Schedule.
 */
public interface IRaveTask
{
   /**
    * @return false when this run was cut short and must be run again, also by a one-run schedule
    */
   public boolean execute();
}
