/*
 * Declares the listener side that a data source calls while it collects. The data source reads the
 * cache and its instance, reports each change through contentChangeEvent and closes a scan with
 * endOfScan. Those two calls and requestScanRestart may throw a restart exception for the current
 * scan or for the whole collection. addCollectionTask schedules further tasks under a name and
 * returns their id.
 */
package com.dorratra.rave.agent.ds;

import com.dorratra.rave.agent.cache.IRaveContentCache;
import com.dorratra.rave.agent.ds.exception.RestartCollectionException;
import com.dorratra.rave.agent.ds.exception.RestartScanException;
import com.dorratra.rave.agent.ds.task.IDataSourceTask;
import com.dorratra.rave.agent.task.ITaskId;
import com.dorratra.rave.agent.task.Schedule;
import com.dorratra.rave.spec.IDataSourceInstance;
import com.dorratra.util.feedback.IModuleFeedbackChannel;

/**
 * What a data source sees of its listener: the cache of what was reported, the reporting calls,
 * and the scheduling of its collection tasks.
 */
public interface IDataSourceListener
{
   public IRaveContentCache getCache();

   public IModuleFeedbackChannel getFeedback();

   public IDataSourceInstance getDSInstance();

   public String getTmpDir();

   public void contentChangeEvent(IAgentContentChangeEvent contentChangeEvent)
                   throws RestartScanException, RestartCollectionException;

   public void endOfScan() throws RestartCollectionException, RestartScanException;

   public void requestScanRestart() throws RestartScanException, RestartCollectionException;

   public void restartScan();

   public void restartCollection();

   public ITaskId addCollectionTask(IDataSourceTask task, Schedule schedule, String taskName);
}
