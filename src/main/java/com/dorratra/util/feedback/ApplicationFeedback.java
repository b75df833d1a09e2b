/*
 * A concrete buffered channel whose constructors choose between the property-driven buffering
 * default and an explicit setting. Its setConfiguration overloads put the configuration file, as a
 * FileBasedResource, under the key "loggingConfigFile" and build a ConfigurationWatcher driven by
 * the given heartbeat, with this channel passed in. They then register a
 * WilyLog4JConfigureAndWatchHelper as the watcher's listener.
 */
package com.dorratra.util.feedback;

import com.dorratra.util.ConfigurationWatcher;
import com.dorratra.util.IConfigurationListener;
import com.dorratra.util.heartbeat.IntervalHeartbeat;
import com.dorratra.util.resource.FileBasedResource;
import com.dorratra.util.resource.IResource;

import java.util.HashMap;

public class ApplicationFeedback extends ABufferedApplicationFeedbackChannel {
  
  /**
   * Holds the helper from the latest setConfiguration call; each call replaces it.
   */
  IConfigurationListener listener;
  public ApplicationFeedback(String applicationName, String moduleName) {
    super(applicationName, moduleName);
  }
  public ApplicationFeedback(String applicationName) {
    super(applicationName, null);
  }
  /**
   * The boolean forms override the system-property default chosen in the superclass constructor;
   * passing false also flushes anything queued by then.
   */
  public ApplicationFeedback(String applicationName, boolean enableBuffering) {
    this(applicationName, null, enableBuffering);
  }
  public ApplicationFeedback(String applicationName, String moduleName, boolean enableBuffering) {
    super(applicationName,moduleName);
    setShouldBuffer(enableBuffering);
  }
  
  /**
   * Watches the given configuration file and reconfigures logging
   * when it changes.
   * @param configurationFile
   * @param heartbeat
   */
  public final void setConfiguration(String configurationFile, IntervalHeartbeat heartbeat) {
    HashMap resources = new HashMap();
    resources.put( "loggingConfigFile", new FileBasedResource( configurationFile ));
    ConfigurationWatcher watcher = new ConfigurationWatcher(heartbeat, resources, this);
    // The helper gets null here, whereas the three-argument form with referenceResourceLocation
    // true passes it the file resource.
    listener = new WilyLog4JConfigureAndWatchHelper(null);
    watcher.addConfigurationListener( listener );
  }
  
  /**
   * If referenceResourceLocation is true, then the configuration file resource is passed
   * to the listener that reconfigures logging; otherwise this behaves like
   * setConfiguration(configurationFile, heartbeat).
   * @param configurationFile
   * @param heartbeat
   * @param referenceResourceLocation
   */
  public final void setConfiguration(String configurationFile, IntervalHeartbeat heartbeat, boolean referenceResourceLocation) {
    // With false this is the same as the two-argument form; with true the one resource instance is
    // shared by the watcher map and the helper.
    if( !referenceResourceLocation ) {
      setConfiguration( configurationFile,heartbeat );
    } else {
      IResource configurationResource = new FileBasedResource( configurationFile );
      HashMap resources = new HashMap();
      resources.put( "loggingConfigFile", configurationResource );
      ConfigurationWatcher watcher = new ConfigurationWatcher(heartbeat, resources, this);
      listener = new WilyLog4JConfigureAndWatchHelper(configurationResource);
      watcher.addConfigurationListener( listener );
    }
  }

  
}
