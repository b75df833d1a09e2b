/*
 * A data source that is also a collection task, plus restart hooks.
 */
package com.dorratra.rave.agent.ds;

import com.dorratra.rave.agent.ds.task.IDataSourceTask;

public interface IPolledDataSource extends IDataSource, IDataSourceTask 
{
   public void restartScan();
   public void restartCollection();
}
