/*
 * Extends the application channel with deferred logging hooked onto an IntervalHeartbeat, and with
 * configuration taken from a profile resource under a ConfigurationWatcher.
 */
package com.dorratra.util.feedback;

import com.dorratra.util.ConfigurationWatcher;
import com.dorratra.util.IConfigurationListener;
import com.dorratra.util.heartbeat.IntervalHeartbeat;
import com.dorratra.util.resource.IResource;

/**
 * An application feedback channel whose messages are written later, on a heartbeat.
 */
public interface IAsynchFeedbackChannel extends IApplicationFeedbackChannel {

  void addAsyncLoggingToHeartbeat(IntervalHeartbeat heartbeat);

  void setConfiguration(ConfigurationWatcher configurationWatcher, IResource profileResource);

  /**
   * The same as the two-argument form, plus an IConfigurationListener.
   */
  void setConfiguration(ConfigurationWatcher configurationWatcher, IResource profileResource,
                        IConfigurationListener listener);
}
