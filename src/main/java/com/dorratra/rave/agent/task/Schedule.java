package com.dorratra.rave.agent.task;

/**
 * When a rave task runs: once, or again every given number of seconds.
 */
public final class Schedule
{
   private static final Schedule ONE_RUN_SCHEDULE = new Schedule(false, 0);

   private final boolean fRepetitive;
   private final int     fIntervalInSec;

   private Schedule(boolean repetitive, int intervalInSec)
   {
      fRepetitive = repetitive;
      fIntervalInSec = intervalInSec;
   }

   /**
    * A task run every intervalInSec seconds; an interval below one second is taken as one second.
    */
   public static Schedule getRepetetiveSchedule(int intervalInSec)
   {
      return new Schedule(true, (intervalInSec < 1) ? 1 : intervalInSec);
   }

   /**
    * A task run once, after startup.
    */
   public static Schedule getOneRunSchedule()
   {
      return ONE_RUN_SCHEDULE;
   }

   public boolean isRepetitive()
   {
      return fRepetitive;
   }

   public int getIntervalInSec()
   {
      return fIntervalInSec;
   }

   public String toString()
   {
      return fRepetitive ? ("every " + fIntervalInSec + " sec") : "one run";
   }
}
