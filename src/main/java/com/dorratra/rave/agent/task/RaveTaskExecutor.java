package com.dorratra.rave.agent.task;

import com.dorratra.rave.agent.RaveAgent;
import com.dorratra.util.feedback.IModuleFeedbackChannel;
import com.dorratra.util.heartbeat.IRegisteredBehavior;
import com.dorratra.util.heartbeat.ITimestampedRunnable;
import com.dorratra.util.heartbeat.IntervalHeartbeat;

/**
 * Runs a rave task on the agent heartbeat by its schedule. A one-run task is removed after its
 * first complete run; every task is removed when the agent shuts down. While the agent should not send
 * data the task waits for the next beat.
 */
public class RaveTaskExecutor implements ITaskId, ITimestampedRunnable
{
   /** Period of the beat that retries a one-run task that has not run yet. */
   private static final long ONE_RUN_RETRY_PERIOD = 1000L;

   private final RaveAgent              fRaveAgent;
   private final IModuleFeedbackChannel fFeedback;
   private final IRaveTask              fTask;
   private final Schedule               fSchedule;
   private final IntervalHeartbeat      fHeartbeat;
   private IRegisteredBehavior          fBehavior;

   public RaveTaskExecutor(RaveAgent raveAgent, IModuleFeedbackChannel feedback, IRaveTask task,
                           Schedule schedule, IntervalHeartbeat heartbeat)
   {
      fRaveAgent = raveAgent;
      fFeedback = feedback;
      fTask = task;
      fSchedule = schedule;
      fHeartbeat = heartbeat;

      long period = schedule.isRepetitive() ? schedule.getIntervalInSec() * 1000L : ONE_RUN_RETRY_PERIOD;
      synchronized (this)
      {
         fBehavior = heartbeat.addBehavior(this, "ChangeDetector task " + task + " (" + schedule + ")",
                                           true, period, true);
      }
   }

   public void ITimestampedRunnable_execute(long nowInMillis)
   {
      if (fRaveAgent.raveShuttingDown())
      {
         stopTask();
         return;
      }

      if (!fRaveAgent.shouldSendData())
      {
         return;
      }

      boolean done = false;
      try
      {
         done = fTask.execute();
      }
      catch (RuntimeException e)
      {
         fFeedback.error("ChangeDetector task " + fTask + " failed!", e);
      }

      if (done && !fSchedule.isRepetitive())
      {
         stopTask();
      }
   }

   public synchronized void stopTask()
   {
      if (fBehavior != null)
      {
         fHeartbeat.removeBehavior(fBehavior);
         fBehavior = null;
      }
   }

   public String toString()
   {
      return String.valueOf(fTask);
   }
}
