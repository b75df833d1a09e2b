package com.dorratra.rave.agent.ds.task;

import com.dorratra.rave.agent.ds.IDataSourceListener;
import com.dorratra.rave.agent.ds.exception.RestartCollectionException;
import com.dorratra.rave.agent.ds.exception.RestartScanException;

/**
 * A collection task of a data source: initialized once with its listener, then collected by its
 * schedule.
 */
public interface IDataSourceTask
{
   public void init(IDataSourceListener listener) throws RestartCollectionException, RestartScanException;

   public void collect() throws RestartCollectionException, RestartScanException;

   public void stop() throws RestartCollectionException, RestartScanException;

   public void restartScan();

   public void restartCollection();
}
