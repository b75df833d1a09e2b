package com.dorratra.util.feedback;

import java.util.Properties;

/**
 * A module feedback channel that also carries the logging configuration of the whole application.
 */
public interface IApplicationFeedbackChannel extends IModuleFeedbackChannel {

  void setConfiguration(Properties properties);

  void setRootVerbose();

  boolean containsLoggingConfiguration(Properties properties);
}
