/*
 * Adapts an IDataSourceTask to the scheduler's IRaveTask. Each execute call skips a stopped
 * listener, calls init on the first run, then runs collect. It turns the task's control exceptions
 * into a restart or a stop. It returns false only when a restart or an unexpected runtime failure
 * cut the run short.
 */
package com.dorratra.rave.agent.ds.task;

import com.dorratra.rave.agent.ds.DataSourceListener;
import com.dorratra.rave.agent.ds.exception.RestartCollectionException;
import com.dorratra.rave.agent.ds.exception.RestartScanException;
import com.dorratra.rave.agent.ds.exception.StopCollectionException;
import com.dorratra.rave.agent.task.IRaveTask;

/**
 * Runs a data source task for its listener: init(listener) once, then collect() on each run.
 * A restart asked by the listener is answered with the task's restartScan or restartCollection,
 * and the run counts as not done; a stop ends the collection of the listener.
 */
public class DataSourceTaskExecutor implements IRaveTask
{
   private final DataSourceListener fListener;
   private final IDataSourceTask    fTask;
   private final String             fName;
   /**
    * Set only after init returns normally, so an init that throws is called again on the next run.
    */
   private boolean                  fInitialized;

   public DataSourceTaskExecutor(DataSourceListener listener, IDataSourceTask task, String name)
   {
      fListener = listener;
      fTask = task;
      fName = name;
      fInitialized = false;
   }

   public boolean execute()
   {
      // A stopped listener counts as a finished run, so a one-run schedule drops this task and a
      // repeating one just idles.
      if (fListener.collectionStopped())
      {
         return true;
      }

      try
      {
         if (!fInitialized)
         {
            fTask.init(fListener);
            fInitialized = true;
         }
         fTask.collect();
         return true;
      }
      catch (RestartScanException e)
      {
         fListener.getFeedback().info("Restarting scan of " + fName + ": " + e.getMessage());
         fTask.restartScan();
      }
      catch (RestartCollectionException e)
      {
         fListener.getFeedback().info("Restarting collection of " + fName + ": " + e.getMessage());
         fTask.restartCollection();
      }
      catch (StopCollectionException e)
      {
         fListener.getFeedback().error("Stopping collection of " + fName + ": " + e.getMessage());
         // The listener is stopped before the task, so every later execute returns at the
         // collectionStopped check.
         fListener.stopCollection();
         try
         {
            // Restart requests thrown while stopping are only logged at debug level; the
            // collection stays stopped and the run still counts as done.
            fTask.stop();
         }
         catch (RestartScanException ex)
         {
            fListener.getFeedback().debug("Ignored on stop of " + fName, ex);
         }
         catch (RestartCollectionException ex)
         {
            fListener.getFeedback().debug("Ignored on stop of " + fName, ex);
         }
         return true;
      }
      catch (RuntimeException e)
      {
         // Any other runtime failure is handled like a scan restart, and the run counts as not
         // done.
         fListener.getFeedback().error("Collection of " + fName + " failed; restarting its scan.", e);
         fTask.restartScan();
      }
      // Reached only through the restart branches; false makes a one-run schedule run this task
      // again.
      return false;
   }

   public String toString()
   {
      return fName;
   }
}
