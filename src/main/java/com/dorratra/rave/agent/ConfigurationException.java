package com.dorratra.rave.agent;

/**
 * Thrown when the ChangeDetector agent configuration can not be resolved.
 */
public class ConfigurationException extends Exception {

  private static final long serialVersionUID = 1L;

  public ConfigurationException(String message) {
    super(message);
  }

}
