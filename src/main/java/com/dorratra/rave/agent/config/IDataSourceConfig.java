package com.dorratra.rave.agent.config;

import com.dorratra.introscope.agent.IAgent;
import com.dorratra.rave.agent.ds.IPolledDataSource;
import com.dorratra.rave.agent.task.Schedule;
import com.dorratra.util.feedback.IModuleFeedbackChannel;
import com.dorratra.util.text.IStringLocalizer;

import org.w3c.dom.Element;

/**
 * Configuration of one data source type: parses a datasource-instance element into the data source
 * that collects it, and tells how its collection is scheduled and reported.
 */
public interface IDataSourceConfig {

  public IPolledDataSource parseConfig(Element dataSourceRoot, IAgent agent, IModuleFeedbackChannel feedback,
      IStringLocalizer localizer) throws ConfigException;

  public Schedule getMainTaskSchedule();

  public String getDataSourceType();

  public boolean supportsEventDeletion();

  public boolean supportsEventBatching();

}
