/*
 * Drives change collection for one data source instance. The constructor restores the persisted
 * state, context and cache, or starts over from StartState with an empty cache. It then wraps the
 * state in a StateEngine proxy and registers a heartbeat behaviour that reports counters.
 * contentChangeEvent, endOfScan and requestScanRestart each run checkState, resume collection once
 * through the engine, then delegate to it. After a restart exception, restartScan or
 * restartCollection must be called before these calls proceed. Change events are batched in
 * changeEventBuffer, and flushing a batch updates the counters the heartbeat behaviour publishes.
 */
package com.dorratra.rave.agent.ds;

import com.dorratra.introscope.agent.IAgent;
import com.dorratra.introscope.agent.stat.DataAccumulatorFactory;
import com.dorratra.introscope.agent.stat.IIntegerFluctuatingCounterDataAccumulator;
import com.dorratra.introscope.agent.stat.ILongIntervalCounterDataAccumulator;
import com.dorratra.introscope.spec.metric.BadlyFormedNameException;
import com.dorratra.introscope.spec.metric.ConflictingTypesException;
import com.dorratra.isengard.messageprimitives.ConnectionException;
import com.dorratra.rave.agent.RaveAgent;
import com.dorratra.rave.agent.cache.IRaveContentCache;
import com.dorratra.rave.agent.cache.IRaveContentFullCache;
import com.dorratra.rave.agent.cache.RaveCache;
import com.dorratra.rave.agent.ds.exception.ADataSourceCollectionException;
import com.dorratra.rave.agent.ds.exception.RestartCollectionException;
import com.dorratra.rave.agent.ds.exception.RestartScanException;
import com.dorratra.rave.agent.ds.exception.StopCollectionException;
import com.dorratra.rave.agent.ds.states.IAgentDataSourceState;
import com.dorratra.rave.agent.ds.states.StartState;
import com.dorratra.rave.agent.ds.task.DataSourceTaskExecutor;
import com.dorratra.rave.agent.ds.task.IDataSourceTask;
import com.dorratra.rave.agent.task.ITaskId;
import com.dorratra.rave.agent.task.Schedule;
import com.dorratra.rave.exceptions.ACommException;
import com.dorratra.rave.server.api.IWatchedAgent;
import com.dorratra.rave.spec.DataSourceInstance;
import com.dorratra.rave.spec.IContentChangeEvent;
import com.dorratra.rave.spec.IDataSourceInstance;
import com.dorratra.rave.utils.IStateEngineAdminInterface;
import com.dorratra.rave.utils.PersistentState;
import com.dorratra.rave.utils.StateEngine;
import com.dorratra.util.feedback.IModuleFeedbackChannel;
import com.dorratra.util.heartbeat.IRegisteredBehavior;
import com.dorratra.util.heartbeat.ITimestampedRunnable;
import com.dorratra.util.heartbeat.IntervalHeartbeat;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DataSourceListener implements IDataSourceListener
{
   /**
    * Written under the per-instance root directory; holds Object[]{state, context} as built in
    * setStateAndCtx.
    */
   private static final String STATE_FILE_NAME = "state.dat";
   private static final String CACHE_FILE_NAME = "cache.dat";
   /**
    * Passed to heartbeat.addBehavior wherever the metric behaviour is registered, in the
    * constructor and in restartCollection.
    */
   private static final long   SAMPLING_PERIOD = 15000L;
   
   private RaveAgent                               raveAgent;
   private IAgent                                  coreAgent;
   private IntervalHeartbeat                       heartbeat;
   private RaveCache                               dataCache;
   /**
    * Proxy returned by StateEngine.getStateEngine; calls on it reach the engine, while state below
    * holds the persisted current state object.
    */
   private IAgentDataSourceState                   stateEngine;
   private PersistentState                         persistState;
   private IAgentDataSourceState                   state;
   /**
    * Used by resumeCollectionIfNeeded to force the engine back to StartState after a clean start.
    */
   private IStateEngineAdminInterface              stateEngineAdmin;
   /**
    * Persisted as the second array element next to state; null until something sets it.
    */
   private Serializable                            stateCtx;
   private IWatchedAgent                           watchedAgent;
   private DataSourceInstance                      dsInstance;
   /**
    * Holds only the ids of repetitive tasks, so stopCollection can cancel each of them.
    */
   private LinkedList/*ITaskId*/                   collectionTasks;
   /**
    * False until resumeCollectionIfNeeded has run once; forceCleanStart and forceScanRestart reset
    * it so the next call resumes again.
    */
   private boolean                                 collectionResumed;
   private boolean                                 collectionStopped;
   /**
    * Set when a restart exception passes through handleADataSourceCollectionException; checkState
    * then refuses work until restartScan or restartCollection clears it.
    */
   private boolean                                 restartScanThrown;
   private boolean                                 restartCollectionThrown;
   private IModuleFeedbackChannel                  feedback;
   private IRegisteredBehavior                     metricBehavior;
   /**
    * The four change counters are updated and read under this object's monitor (getEventsBuffer,
    * cleanDataSourceListener, the synchronized send methods).
    */
   private int                                     dataPointsTotalCounter;
   private final ILongIntervalCounterDataAccumulator fDataPointsPerIntervalAccumulator;
   private int                                     additionsTotalCounter;
   private int                                     deletionsTotalCounter;
   private int                                     modificationsTotalCounter;
   /**
    * Incremented only after endOfScan returns normally; cleanDataSourceListener does not reset it.
    */
   private int                                     scansCompletedCounter;
   /**
    * Set by forceCleanStart; makes the next resume go through StartState instead of crash.
    */
   private boolean                                 dbDeleted;
   /**
    * Keeps needToCommit returning true until a commit succeeds.
    */
   private boolean                                 firstScanAfterRestart;
   private int                                     batchSize = 10;
   private List/*IContentChangeEvent*/             changeEventBuffer;

   /**
    * @param raveAgent Agent that manages this data source instance.
    * @param feedback Feedback channel to report errors.
    * @param dsInstanceName Data source instance name.
    * @param dsInstanceDisplayName Data source instance display name.
    * @param dsInstanceType Data source instance type.
    * @param dsDeletionSupport Data source deletion support.
    * @param batchSize batch size for change events.
    * @param coreAgent Core agent instance.
    * @param heartbeat Interval heartbeat to track metrics.
    * @throws StopCollectionException Thrown if the listener cannot be constructed.
    */
   public DataSourceListener(RaveAgent raveAgent, IModuleFeedbackChannel feedback,
                             String dsInstanceName, String dsInstanceDisplayName, String dsInstanceType,
                             boolean dsDeletionSupport, int batchSize, IAgent coreAgent,
                             IntervalHeartbeat heartbeat) 
                             throws StopCollectionException
   {
      this.raveAgent            = raveAgent;
      this.coreAgent            = coreAgent;
      this.heartbeat            = heartbeat;
      this.feedback             = feedback;
      this.dbDeleted            = false;
      // Clamped to at least 1: bufferEvent flushes only when the size equals batchSize, so 0 or -5
      // would never flush; as 1, every event flushes at once.
      this.batchSize            = (batchSize < 1) ? 1 : batchSize;
      this.changeEventBuffer    = new ArrayList(this.batchSize);
      this.dataPointsTotalCounter = 0;
      this.additionsTotalCounter = 0;
      this.deletionsTotalCounter = 0;
      this.modificationsTotalCounter = 0;
      this.scansCompletedCounter = 0;
      
      collectionTasks         = new LinkedList();
      collectionStopped       = false;
      collectionResumed       = false;                                   
      restartScanThrown       = false;
      restartCollectionThrown = false;
      firstScanAfterRestart   = true;
      
      // Must precede getRootDirPath, which builds the directory from this instance's name and
      // type.
      dsInstance = DataSourceInstance.get(dsInstanceName, dsInstanceDisplayName, dsInstanceType, 
                                            raveAgent.getName(), dsDeletionSupport);

      final String rootDir = getRootDirPath();
      
      try 
      {
         File rootDirFile = new File(rootDir);
         
         // Creates the directory if missing; a failed mkdirs ends construction instead of failing
         // later on file writes.
         if(!rootDirFile.exists() && !rootDirFile.mkdirs())
         {
             getFeedback().error("Failed creating state directory: " + rootDirFile.getAbsolutePath());
             throw new StopCollectionException("Failed creating state directory: " + 
                     rootDirFile.getAbsolutePath());
         }
         
         persistState = new PersistentState(rootDir, STATE_FILE_NAME, false);

         // A null result means nothing was persisted yet and is handled as a first run.
         Object[] persisted = (Object[])persistState.read2(getClass().getClassLoader());

         if(persisted == null)
         {
            /* initial run */
            setState(StartState.getDataSourceState());
            // setState has already persisted StartState with a null context before the cache is
            // created.
            newCache();
         }
         else
         {
            // Element order matches the array written by setStateAndCtx: state first, context
            // second.
            state    = (IAgentDataSourceState)persisted[0];
            stateCtx = (Serializable)persisted[1];
            dataCache = loadCache();
            // A missing or unreadable cache (loadCache returns null on IOException) also discards
            // the restored state, so a saved state is not paired with a fresh cache.
            if(dataCache ==null)
            {
               setState(StartState.getDataSourceState());
               newCache();
            }
         }
         
         Object[] args = new Object[]{this};
         Class[] classes = new Class[]{DataSourceListener.class};
         
         // Must run after state is settled so the engine wraps either the restored or the start
         // state; the listener and its class are passed as the call arguments, with the two method
         // names and the two exception classes.
         StateEngine.StateEngineTuple tuple = 
            StateEngine.getStateEngine(state, "transitionToState", "crash", args, classes, IAgentDataSourceState.class,
                new Class[]{ACommException.class, ConnectionException.class});
         
         stateEngine = (IAgentDataSourceState)tuple.getStateEngine();
         stateEngineAdmin = tuple.getStateEngineAdmin();
         
         // May stay null; the accumulator is then null and every later use of it is guarded.
         DataAccumulatorFactory factory = null;

         if(coreAgent != null)
         {
             factory = coreAgent.IAgent_getDataAccumulatorFactory();
             if (factory == null)
             {
                 getFeedback().error("DataAccumulatorFactory was null! Some supportability metrics may not be created!");
             }
         } 
         else
         {
             getFeedback().error("CoreAgent was null! Some supportability metrics may not be created!");
         }
         
         // Named "ChangeDetector|DataSources|<name>:Changes Sent Per Interval" using the instance
         // name, not the display name.
         fDataPointsPerIntervalAccumulator = createClosesPerIntervalAccumulator(factory);
         if(fDataPointsPerIntervalAccumulator != null)
         {
            fDataPointsPerIntervalAccumulator.ILongIntervalCounterDataAccumulator_addBatchIncidents(0L);
         }
         
         /* Schedule behavior periodically to report metrics ... */
         if (heartbeat != null)
         {
            // Same lock as stopCollection and restartCollection, so registering and removing the
            // behaviour and setting metricBehavior never interleave.
            synchronized (this.heartbeat)
            {
               if (metricBehavior == null)
               {
                   metricBehavior = 
                       this.heartbeat.addBehavior(createMetricBehavior(), 
                              "ChangeDetector Data Source (" + dsInstance.getDisplayName() + ") Metric Behavior", 
                               true, SAMPLING_PERIOD, true);
               }
            }
         }
      } 
      catch (IOException e)
      {
         // Every failure here becomes StopCollectionException; it is thrown from methods that do
         // not declare it (setStateAndCtx), so it is unchecked.
         getFeedback().error("Failed loading state!", e);
         throw new StopCollectionException("Failed loading state! " + e.getMessage());
      } 
      catch (SecurityException e)
      {
         getFeedback().error("Failed loading state!", e);
         throw new StopCollectionException("Failed loading state! " + e.getMessage());
      } 
      catch (NoSuchMethodException e)
      {
         getFeedback().error("Failed loading state!", e);
         throw new StopCollectionException("Failed loading state! " + e.getMessage());
      } 
      catch (IllegalArgumentException e)
      {
         getFeedback().error("Failed loading state!", e);
         throw new StopCollectionException("Failed loading state! " + e.getMessage());
      }
   }
   
   /**
    * Returns null when there is no factory, leaving the listener without a per-interval metric.
    */
   private final ILongIntervalCounterDataAccumulator
       createClosesPerIntervalAccumulator(DataAccumulatorFactory factory)
   {
       if (factory != null)
       {
           return factory.
                   safeGetLongIntervalCounterDataAccumulator(
                           "ChangeDetector|DataSources|" + dsInstance.getName() + 
                               ":" + "Changes Sent Per Interval");
       }
       return null;
   }
   
   /**
    * Each run publishes five gauges; if the core agent or its factory is absent the run does
    * nothing. The first naming or type error is reported and skips the remaining sends of that
    * run.
    */
   private ITimestampedRunnable createMetricBehavior()
   {
       return new ITimestampedRunnable(){

           public void ITimestampedRunnable_execute(long nowInMillis)
           {
               if (coreAgent == null || coreAgent.IAgent_getDataAccumulatorFactory() == null)
               {
                   return;
               }
               try
               {
                   sendAdditionsTotalDataPointsMetricValue();
                   sendDeletionsTotalDataPointsMetricValue();
                   sendModificationsTotalDataPointsMetricValue();
                   sendTotalDataPointsMetricValue();
                   sendCompletedScansMetricValue();
               } 
               catch (BadlyFormedNameException e)
               {
                   DataSourceListener.this.feedback.error("Failed sending metric with " +
                                                          "addition total changes count.", e);
               } 
               catch (ConflictingTypesException e)
               {
                   DataSourceListener.this.feedback.error("Failed sending metric with " +
                                                          "addition total changes count.", e);
               }
           }};
   }
   
   /**
    * Synchronized so the counter is read under the monitor getEventsBuffer holds while updating
    * it; the metric is "ChangeDetector|DataSources|<display name>:Total Addition Changes".
    */
   private synchronized void sendAdditionsTotalDataPointsMetricValue()
               throws BadlyFormedNameException, ConflictingTypesException
   {
       // This path reads the factory from coreAgent with no null check of its own; the metric
       // behaviour checks before calling it.
       IIntegerFluctuatingCounterDataAccumulator dataPointsTotalAccumulator = 
           coreAgent.IAgent_getDataAccumulatorFactory().
           getIntegerFluctuatingCounterDataAccumulator("ChangeDetector|DataSources|" + 
                                           dsInstance.getDisplayName() + ":" + "Total Addition Changes");
       
       dataPointsTotalAccumulator.IIntegerCounterDataAccumulator_setValue(additionsTotalCounter);
   }
   
   /**
    * Same pattern as the additions gauge, publishing deletionsTotalCounter under "Total Deletion
    * Changes".
    */
   private synchronized void sendDeletionsTotalDataPointsMetricValue()
           throws BadlyFormedNameException, ConflictingTypesException
   {
       IIntegerFluctuatingCounterDataAccumulator dataPointsTotalAccumulator = 
           coreAgent.IAgent_getDataAccumulatorFactory().
           getIntegerFluctuatingCounterDataAccumulator("ChangeDetector|DataSources|" + 
                                           dsInstance.getDisplayName() + ":" + "Total Deletion Changes");
       
       dataPointsTotalAccumulator.IIntegerCounterDataAccumulator_setValue(deletionsTotalCounter);
   }
   
   /**
    * Publishes modificationsTotalCounter, which also counts any event that is neither an addition
    * nor a deletion.
    */
   private synchronized void sendModificationsTotalDataPointsMetricValue()
           throws BadlyFormedNameException, ConflictingTypesException
   {
       IIntegerFluctuatingCounterDataAccumulator dataPointsTotalAccumulator = 
           coreAgent.IAgent_getDataAccumulatorFactory().
           getIntegerFluctuatingCounterDataAccumulator("ChangeDetector|DataSources|" + 
                                           dsInstance.getDisplayName() + ":" + "Total Modification Changes");
       
       dataPointsTotalAccumulator.IIntegerCounterDataAccumulator_setValue(modificationsTotalCounter);
   }
   
   /**
    * Publishes the sum of all flushed events, equal to additions plus deletions plus modifications
    * since the last clean.
    */
   private synchronized void sendTotalDataPointsMetricValue()
           throws BadlyFormedNameException, ConflictingTypesException
   {
       IIntegerFluctuatingCounterDataAccumulator dataPointsTotalAccumulator = 
           coreAgent.IAgent_getDataAccumulatorFactory().
           getIntegerFluctuatingCounterDataAccumulator("ChangeDetector|DataSources|" + 
                                           dsInstance.getDisplayName() + ":" + "Total Changes");
       
       dataPointsTotalAccumulator.IIntegerCounterDataAccumulator_setValue(dataPointsTotalCounter);
   }
   
   /**
    * Publishes scansCompletedCounter, which survives cleanDataSourceListener.
    */
   private synchronized void sendCompletedScansMetricValue()
           throws BadlyFormedNameException, ConflictingTypesException
   {
       IIntegerFluctuatingCounterDataAccumulator dataPointsTotalAccumulator = 
           coreAgent.IAgent_getDataAccumulatorFactory().
           getIntegerFluctuatingCounterDataAccumulator("ChangeDetector|DataSources|" + 
                                           dsInstance.getDisplayName() + ":" + "Total Completed Scans");
       
       dataPointsTotalAccumulator.IIntegerCounterDataAccumulator_setValue(scansCompletedCounter);
   }
   
   private String getDSInstanceFullName()
   {
      // For name "docs" and type "fs" this gives "docs_fs".
      return dsInstance.getName() + "_" + dsInstance.getType();
   }
   
   private String getRootDirPath()
   {
      // Appended to the data dir with no separator added, e.g. "<dataDir>docs_fs".
      return raveAgent.getDataDir() + getDSInstanceFullName();
   }
   
   /**
    * First call creates the cache file in the root directory; later calls clear the existing
    * cache. Either way the empty cache is written and committed, and IOException goes to the
    * caller.
    */
   public void newCache() throws IOException
   {
      if(dataCache == null)
      {
         dataCache = new RaveCache(raveAgent.getDataDir() + 
                                       getDSInstanceFullName(), CACHE_FILE_NAME);
      }
      else
      {
         dataCache.clear();
      }

      dataCache.writeAndCommit();
   }
   
   /**
    * IOException yields null, which the constructor treats as no usable cache; other exceptions
    * propagate.
    */
   private RaveCache loadCache()
   {
      try
      {
         return RaveCache.deSerialize2(raveAgent.getDataDir() + 
                                       getDSInstanceFullName(),
                                         CACHE_FILE_NAME, getClass().getClassLoader());
      }
      catch (IOException e)
      {
         return null;
      }
   }
   
   public IRaveContentCache getCache()
   {
      return dataCache;
   }
   
   public IRaveContentFullCache getFullCache()
   {
       return dataCache;
   }
   
   public IAgentDataSourceState getStateEngine()
   {
      return stateEngine;
   }
   
   public IStateEngineAdminInterface getStateEngineAdmin()
   {
      return stateEngineAdmin;
   }
   
   /**
    * Keeps the current context; like setStateContext it goes through setStateAndCtx, so every
    * change is persisted.
    */
   public void setState(IAgentDataSourceState state)
   {
      setStateAndCtx(state, stateCtx);
   }
   
   public IAgentDataSourceState getState()
   {
      return state;
   }
   
   public void setStateContext(Serializable stateCtx)
   {
      setStateAndCtx(state, stateCtx);
   }

   public Serializable getStateContext()
   {
      return stateCtx;
   }

   /**
    * Disk is written first and the fields change only afterwards, so a failed write leaves the
    * in-memory state at the last persisted value.
    */
   public void setStateAndCtx(IAgentDataSourceState state, Serializable stateCtx)
   {
      try
      {
         persistState.writeAndCommit(new Object[] {state, stateCtx});
      } 
      catch (IOException e)
      {
         getFeedback().error("Failed storing state!", e);
         throw new StopCollectionException("Failed storing state! " + e.getMessage());
      }

      this.state = state;
      this.stateCtx = stateCtx;
   }
   
   /**
    * Fetched lazily and cached; notifyConnectionDeath clears it so the next call fetches again,
    * and needToCommit treats null as needing a commit.
    */
   public IWatchedAgent getWatchedAgentBean()
   {
      if(watchedAgent == null)
      {
         watchedAgent = raveAgent.getWatchedAgentBean();
      }
      
      return watchedAgent;
   }

   public void notifyConnectionDeath()
   {
      watchedAgent = null;
   }
   
   public IModuleFeedbackChannel getFeedback()
   {
      return feedback;
   }
   
   public IDataSourceInstance getDSInstance()
   {
      return dsInstance;
   }
      
   /**
    * checkState first refuses work after a pending restart or stop; the resume step then runs once
    * before the event reaches the state engine. Connection and communication failures become
    * RuntimeException; collection exceptions go to handleADataSourceCollectionException.
    */
   public void contentChangeEvent(IAgentContentChangeEvent contentChangeEvent)
                   throws RestartScanException, RestartCollectionException
   {
      checkState();
      try
      {
         resumeCollectionIfNeeded();
         getStateEngine().contentChangeEvent(this, contentChangeEvent);
      } 
      catch (ConnectionException e)
      {
         getFeedback().error("Unexpected exception!" + e);
         throw new RuntimeException(e.getMessage());
      }
      catch (ACommException e)
      {
         getFeedback().error("Unexpected exception!" + e);
         throw new RuntimeException(e.getMessage());
      }
      catch (ADataSourceCollectionException e)
      {
         handleADataSourceCollectionException(e);
      }
   }

   /**
    * Restart exceptions set their flag and are rethrown unchanged; any other subtype stops
    * collection and surfaces as StopCollectionException.
    */
   private void handleADataSourceCollectionException(ADataSourceCollectionException ex)
      throws RestartScanException, RestartCollectionException
   {
      if(ex instanceof RestartScanException)
      {
         restartScanThrown = true;
         throw (RestartScanException)ex;
      }
      else if(ex instanceof RestartCollectionException)
      {
         restartCollectionThrown = true;
         throw (RestartCollectionException)ex;
      }

      getFeedback().error("Unexpected ADataSourceCollectionException!", ex);
      stopCollection();
      
      throw new StopCollectionException("Unexpected data source collection exception!" + 
                                        ex.getMessage());
   }
   
   /**
    * Same guard, resume and dispatch order as contentChangeEvent; the completed-scan count rises
    * only when the engine returns without throwing.
    */
   public void endOfScan() throws RestartCollectionException, RestartScanException
   {
      checkState();
      try
      {
         resumeCollectionIfNeeded();
         getStateEngine().endOfScan(this);
         scansCompletedCounter++;
      }
      catch (ConnectionException e)
      {
         getFeedback().error("Unexpected exception!" + e);
         throw new RuntimeException(e.getMessage());
      }
      catch (ACommException e)
      {
         getFeedback().error("Unexpected exception!" + e);
         throw new RuntimeException(e.getMessage());
      }
      catch (ADataSourceCollectionException e)
      {
         handleADataSourceCollectionException(e);
      }
   }
   
   /**
    * After forceCleanStart, StartState is persisted, set on the engine admin, and entered via
    * transitionToState. Otherwise crash(this, null) lets the restored state recover. If either
    * throws, collectionResumed stays false and the next call retries; dbDeleted is cleared only
    * after the transition succeeds.
    */
   protected void resumeCollectionIfNeeded() throws ADataSourceCollectionException, ACommException, 
                                                ConnectionException
   {
      if(collectionResumed)
      {
         return;
      }
      
      if(dbDeleted)
      {
         setState(StartState.getDataSourceState());
         getStateEngineAdmin().IStateEngineAdmin_setEngineState(StartState.getDataSourceState());
         getStateEngine().transitionToState(this);
         dbDeleted = false;
      }
      else
      {
         getStateEngine().crash(this, null);
      }
      
      collectionResumed = true;
   }
   
   /**
    * Wipes and commits the cache, then zeroes the change counters under the monitor used by
    * getEventsBuffer; scansCompletedCounter is left as is.
    */
   private void cleanDataSourceListener()
   {
      try
      {
         dataCache.clear();
         dataCache.writeAndCommit();
      }
      catch (IOException e)
      {
         feedback.error("Failed clearing cache!", e);
         throw new StopCollectionException("Failed clearing cache!");
      }
      
      synchronized(this) 
      {
          dataPointsTotalCounter = 0;
          additionsTotalCounter = 0;
          deletionsTotalCounter = 0;
          modificationsTotalCounter = 0;
      }
   }
   
   /**
    * Always ends by throwing RestartCollectionException with the full instance name. Before that,
    * dbDeleted routes the next resume through StartState and buffered events are dropped.
    */
   public void forceCleanStart() throws RestartCollectionException
   {
      cleanDataSourceListener();
      dbDeleted = true;
      collectionResumed = false;
      changeEventBuffer.clear();
      throw new RestartCollectionException(getDSInstanceFullName());
   }
   
   /**
    * Passes a ConnectionException object as the crash cause rather than throwing it; the
    * ConnectionException catch below handles only ones thrown by the resume or crash calls.
    */
   public void requestScanRestart() throws RestartScanException, RestartCollectionException
   {
      checkState();
      try
      {
         resumeCollectionIfNeeded();
         getStateEngine().crash(this, new ConnectionException("Fake conn exception!"));
      }
      catch (ACommException e)
      {
         getFeedback().error("Unexpected exception!" + e);
         throw new RuntimeException(e.getMessage());
      }
      catch (ConnectionException e)
      {
         getFeedback().error("Unexpected exception!" + e);
         throw new RuntimeException(e.getMessage());
      }
      catch (ADataSourceCollectionException e)
      {
         handleADataSourceCollectionException(e);
      }
   }

   /**
    * Re-reads the cache from disk, forces a fresh resume and drops buffered events, then always
    * throws RestartScanException. That exception is not an IOException, so it leaves the method; a
    * failed read stops collection instead.
    */
   public void forceScanRestart() throws RestartScanException
   {
      try
      {
         dataCache.read();
         collectionResumed = false;
         changeEventBuffer.clear();
         throw new RestartScanException(getDSInstanceFullName());
      }
      catch (IOException e)
      {
         getFeedback().error("Failed reloading cache for data source " +
                 getDSInstanceFullName(), e);
         stopCollection();
         throw new StopCollectionException("Failed reading cache file!");
      }
   }
   
   /**
    * The task is wrapped with this listener in a DataSourceTaskExecutor; one-shot tasks are not
    * tracked, so stopCollection does not cancel them.
    */
   public ITaskId addCollectionTask(IDataSourceTask task, Schedule schedule, String taskName)
   {
      ITaskId taskId = raveAgent.addRaveTask(new DataSourceTaskExecutor(this, task, taskName), schedule);
      
      if(schedule.isRepetitive())
      {
         collectionTasks.add(taskId);
      }
      
      return taskId;
   }

   public void stopCollectionTask(ITaskId taskId)
   {
      raveAgent.rmRaveTask(taskId);
      collectionTasks.remove(taskId);
   }

   /**
    * A successful commit clears firstScanAfterRestart, which lets needToCommit return false later.
    */
   public void commit()
   {
      try
      {
         dataCache.commit();
         firstScanAfterRestart = false;
      } 
      catch (IOException e)
      {
         getFeedback().error("Failed committing cache for data source " +
                             dsInstance.getDisplayName(), e);
         stopCollection();
         throw new StopCollectionException("Failed committing cache file!");
      }
   }
   
   /**
    * Example: right after restartScan, firstScanAfterRestart is true, so this returns true even
    * with a clean cache and a current watched agent.
    */
   public boolean needToCommit()
   {
      /* We have to commit if cache was modified, if this is the first scan,
       * or if the watched agent is unknown or stale */
      if( !firstScanAfterRestart &&
          !dataCache.dirty() &&
          (watchedAgent != null) &&
          !raveAgent.staleWatchedAgent(watchedAgent))
      {
         return false;
      }
      
      return true;
   }
   
   /**
    * Writes without committing; a failure stops collection, as commit does.
    */
   public void writeCache()
   {
      try
      {
         dataCache.write();
      }
      catch (IOException e)
      {
         getFeedback().error("Failed writing cache to tmp file for data " +
                 "source " + getDSInstance(), e);
         stopCollection();
         throw new StopCollectionException("Failed writing cache to tmp file!");
      }
   }
   
   public String getTmpDir()
   {
      return raveAgent.getTmpDir();
   }
   
   public boolean collectionStopped()
   {
      return collectionStopped;
   }
   
   /**
    * Returns at once on repeat calls.
    */
   public void stopCollection()
   {
      if(collectionStopped)
      {
         return;
      }
      
      // Iterates a copy because stopCollectionTask removes from collectionTasks, which would break
      // an iterator over the list itself.
      Iterator iter = ((List)collectionTasks.clone()).iterator();

      while(iter.hasNext())
        stopCollectionTask((ITaskId)iter.next());
      
      if(heartbeat != null)
      {
         synchronized(heartbeat)
         {
            if(metricBehavior != null)
            {
               // The heartbeat no longer publishes metrics; restartCollection registers the
               // behaviour again.
               heartbeat.removeBehavior(metricBehavior);
               metricBehavior = null;
            }
         }
      }

      collectionStopped = true;
   }
   
   protected List getTasks()
   {
      return collectionTasks;
   }
   
   /**
    * A pending collection restart is checked before a scan restart, and both before stop. A
    * pending scan restart is also reported as RestartCollectionException.
    */
   private final void checkState() throws RestartCollectionException, RestartScanException
   {
      if(restartCollectionThrown)
      {
         throw new RestartCollectionException("Collection must be restarted " +
                                              "before proceeding!");
      }
      else if(restartScanThrown)
      {
         throw new RestartCollectionException("Scan must be restarted " +
                                              "before proceeding!");
      }
      else if(collectionStopped)
      {
         throw new StopCollectionException("Collection has been stopped! Cannot proceed.");
      }
   }

   /**
    * Clears only the scan flag; a pending collection restart still blocks work until
    * restartCollection.
    */
   public void restartScan()
   {
      restartScanThrown = false;
      firstScanAfterRestart = true;
   }

   /**
    * Registers the metric behaviour again because stopCollection removes it, and under a different
    * name from the constructor: instance name here, display name there. A pending scan restart is
    * cleared too, since checkState reports it as a collection restart.
    */
   public void restartCollection()
   {
      /* Schedule behavior periodically to report metrics ... */
      if (heartbeat != null)
      {
         synchronized (this.heartbeat)
         {
            if (metricBehavior == null)
            {
               metricBehavior = 
                   heartbeat.addBehavior(createMetricBehavior(), 
                                         "ChangeDetector Data Source (" + dsInstance.getName()+ 
                                         ") Metric Behavior", 
                                         true, SAMPLING_PERIOD, true);
            }
         }
      }
      
      restartCollectionThrown = false;
      restartScanThrown = false;
      // Forces the next needToCommit to return true until a commit succeeds.
      firstScanAfterRestart = true;
   }
   
   /**
    * Returns null until the buffer holds batchSize events, then hands back the whole batch. With
    * batchSize 3, the first two calls return null and the third returns three events and empties
    * the buffer. Events short of a batch stay until getEventsBuffer is called directly.
    */
   public final IContentChangeEvent[] bufferEvent(IContentChangeEvent contentChangeEvent)
   {
       changeEventBuffer.add(contentChangeEvent);
       if(changeEventBuffer.size() == batchSize)
       {
           return getEventsBuffer();
       }
       
       return null;
   }

   /**
    * Returns null when empty; otherwise it snapshots and clears the buffer, then counts each event
    * under the monitor. Each event counts as an addition, else a deletion, else a modification.
    * For [add, delete, modify, add], additions rise by 2, deletions by 1, modifications by 1 and
    * the total by 4.
    */
   public final IContentChangeEvent[] getEventsBuffer()
   {
       IContentChangeEvent[] oldBuffer = null;

       if(changeEventBuffer.size() != 0)
       {
           oldBuffer = (IContentChangeEvent[])
               changeEventBuffer.toArray(new IContentChangeEvent[changeEventBuffer.size()]);
           changeEventBuffer.clear();

           synchronized(this)
           {
               for(int x = 0; x < oldBuffer.length; x++)
               {
                   if(oldBuffer[x].isAdditionEvent())
                   {
                       additionsTotalCounter++;
                   }
                   else if(oldBuffer[x].isDeletionEvent())
                   {
                       deletionsTotalCounter++;
                   }
                   else
                   {
                       modificationsTotalCounter++;
                   }
               }
               
               dataPointsTotalCounter += oldBuffer.length;

               // A non-null accumulator exists only if the factory existed at construction; it is
               // handed back to the factory, then credited with the batch size.
               if(fDataPointsPerIntervalAccumulator != null)
               {
                   coreAgent.IAgent_getDataAccumulatorFactory().trackAccumulatorForMetric(
                               fDataPointsPerIntervalAccumulator.IDataAccumulator_getMetric(), 
                               fDataPointsPerIntervalAccumulator);
                   fDataPointsPerIntervalAccumulator.
                       ILongIntervalCounterDataAccumulator_addBatchIncidents(oldBuffer.length);            
               }

               return oldBuffer;
           }
       }

       return oldBuffer;
   }
}
