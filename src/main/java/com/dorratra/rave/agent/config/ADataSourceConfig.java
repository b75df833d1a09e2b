/*
 * Default data source config that reports both event deletion and event batching as supported.
 */
package com.dorratra.rave.agent.config;

public abstract class ADataSourceConfig implements IDataSourceConfig {

  public ADataSourceConfig() {
  }

  public boolean supportsEventDeletion() {
    return true;
  }

  public boolean supportsEventBatching() {
    return true;
  }

}
