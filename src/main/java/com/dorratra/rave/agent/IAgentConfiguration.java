package com.dorratra.rave.agent;

/**
 * Read access to the ChangeDetector agent properties (a system property of the same name wins).
 */
public interface IAgentConfiguration {

  public String getProperty(String propertyName);

  public int getProperty(String propertyName, int defaultValue);

  public boolean getProperty(String propertyName, boolean defaultValue);

}
