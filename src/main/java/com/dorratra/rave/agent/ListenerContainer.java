/*
 * Creates data source listeners on first request and returns the same instance for later requests
 * with the same name and type. The listeners are kept in a map guarded by the object's monitor.
 * getListener calls createListener only when no listener exists for the key, so a subclass can
 * change what is built by overriding that one method.
 */
package com.dorratra.rave.agent;

import com.dorratra.introscope.agent.IAgent;
import com.dorratra.rave.agent.ds.DataSourceListener;
import com.dorratra.rave.agent.ds.IDataSourceListener;
import com.dorratra.rave.agent.ds.exception.StopCollectionException;
import com.dorratra.util.feedback.IModuleFeedbackChannel;
import com.dorratra.util.heartbeat.IntervalHeartbeat;

import java.util.HashMap;
import java.util.Map;

/**
 * Factory class for producing IDataSourceListener instances.
 */
class ListenerContainer implements IListenerContainer {
  
  /**
   * Maps "name_:_type" keys to listeners; nothing here removes entries, so the map only grows.
   */
  protected final Map listeners;

  protected RaveAgent raveAgent;

  protected IAgent coreAgent;

  protected IModuleFeedbackChannel feedback;

  protected IntervalHeartbeat heartbeat;
  
  
  ListenerContainer(RaveAgent raveAgent, IAgent coreAgent, IModuleFeedbackChannel feedback, IntervalHeartbeat heartbeat) {
  	this.raveAgent = raveAgent;
    this.feedback = feedback;
    this.coreAgent = coreAgent;
    this.heartbeat = heartbeat;
    this.listeners = new HashMap();
  }
  
  public synchronized IDataSourceListener getListener(String dataSourceName, 
                                                      String dataSourceDisplayName,
                                                      String dataSourceType, 
                                                      boolean deletionSupport, 
                                                      int batchSize) throws StopCollectionException {

    // Example: name "orders" and type "jdbc" give "orders_:_jdbc". Display name, deletion support
    // and batch size are not part of the key, so a later call with other values gets the existing
    // listener unchanged.
    String dataSourceFullName = dataSourceName + "_:_" + dataSourceType;
    
    // The cast holds because only results of createListener, which returns DataSourceListener, are
    // stored.
    DataSourceListener listener = (DataSourceListener) listeners.get(dataSourceFullName);
    
    if (listener == null) {
      // Creation runs under the monitor, so two threads asking for the same key get one listener;
      // a StopCollectionException from creation leaves the map unchanged.
      listener = createListener(dataSourceName, dataSourceDisplayName, dataSourceType, deletionSupport, batchSize);
      listeners.put(dataSourceFullName, listener);      
    }
    
    return listener;
  }
  
  /**
   * Hands the request arguments plus the shared agent, feedback and heartbeat to the
   * DataSourceListener constructor.
   */
  protected DataSourceListener createListener(String dataSourceName, 
                                              String dataSourceDisplayName,
                                              String dataSourceType, 
                                              boolean deletionSupport, 
                                              int batchSize) throws StopCollectionException {
    
    return new DataSourceListener(raveAgent, feedback, dataSourceName, dataSourceDisplayName, dataSourceType, 
                                  deletionSupport, batchSize, coreAgent, heartbeat);
  }

}
