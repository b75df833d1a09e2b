package com.dorratra.rave.agent.config;

/**
 * Thrown when a data source profile element can not be parsed.
 */
public class ConfigException extends Exception {

  private static final long serialVersionUID = 1L;

  public ConfigException(String message) {
    super(message);
  }

}
