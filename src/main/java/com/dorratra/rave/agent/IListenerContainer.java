package com.dorratra.rave.agent;

import com.dorratra.rave.agent.ds.IDataSourceListener;
import com.dorratra.rave.agent.ds.exception.StopCollectionException;

/**
 * Hands out the listener of a data source instance, one per name and type.
 */
public interface IListenerContainer {

  public IDataSourceListener getListener(String dataSourceName, String dataSourceDisplayName, String dataSourceType,
      boolean deletionSupport, int batchSize) throws StopCollectionException;

}
