package com.dorratra.util.feedback;

import com.dorratra.util.feedback.backend.IFeedbackBackend;
import com.dorratra.util.feedback.backend.NativeFeedbackBackend;
import com.dorratra.wilyassert.Assertion;

import java.util.Properties;

/**
 * Every subclass instance shares one native backend, so the settings applied here act on the whole
 * VM and not just this channel.
 */
public abstract class AApplicationFeedbackChannel extends ADefaultModuleFeedbackChannel
                                                  implements  IApplicationFeedbackChannel {
  /**
   * The lock and flag make sure only the first constructor across all threads and subclasses seeds
   * the global defaults.
   */
  private static final Object  sInitLock                      = new Object();
  private static       boolean sInitializedDefaults           = false;
  public  static final String  kDefaultToSystemError  = "DefaultSystemError";
  public  static final String  kDefaultToSystemOut    = "DefaultSystemOut";

  /**
   * This constructor takes a default output target name that
   * will be used to initialize the native logging system.
   * 
   * The first construction of an instance of ANY
   * AApplicationFeedbackChannel subclass sets the global
   * default for the feedback for the entire VM. All other
   * attempts to construct an instance with a default will
   * be ignored.
   * 
   * Suggested values for the defaultOutputTarget parameter
   * are "kDefaultToSystemError" and "kDefaultToSystemOut",
   * stored in this class for convenience.
   * 
   * @param applicationName    name of the "application"
   * @param moduleName         name of the "module" at the application
   *                           level for which this feedback instance
   *                           is providing feedback
   * @param defaultOutputTarget seed default output target
   */
  protected AApplicationFeedbackChannel(String applicationName,
                                        String moduleName,
                                        String defaultOutputTarget) {
    super(applicationName, moduleName);

    // The flag is set before the backend call, so if setGlobalDefaults throws, no later instance
    // tries again.
    synchronized (sInitLock) {
      if (sInitializedDefaults == false) {
        sInitializedDefaults = true;
        IFeedbackBackend backend = NativeFeedbackBackend.getNativeFeedbackBackend();
        backend.setGlobalDefaults(defaultOutputTarget);
      }
    }
  }
  
  /**
   * Applies the given properties as the global logging
   * configuration of the native backend.
   */
  @Override
  public final void setConfiguration(Properties properties) {
    Assertion.wilyAssert(false);
    NativeFeedbackBackend.getNativeFeedbackBackend().setGlobalConfiguration(properties);
  }

  /**
   * <p>
   * Forces logging for the root to be VERBOSE if the root's
   * level is currently less verbose. In that case this method
   * also sets this feedback channel's level to VERBOSE (has
   * no impact on other instances of feedback channels).
   */
  @Override
  public final void setRootVerbose() {
    // Holding the channel lock keeps the check and the two level changes together against other
    // callers on this channel.
    synchronized (getFeedbackChannelLock()) {
      IFeedbackBackend backend = NativeFeedbackBackend.getNativeFeedbackBackend();

      // Only raises verbosity and never lowers it, so a root already at VERBOSE or more verbose
      // stays as it is.
      if (backend.isRootEnabledFor(SeverityLevel.VERBOSE) == false) {
        backend.setRootLevel(SeverityLevel.VERBOSE);
        setLevel(SeverityLevel.VERBOSE);
        
        // Logged after setLevel, so this message is allowed through at the new level.
        verbose("Forced logging to be verbose");
      }
    }
  }
  
  /**
   * Returns <code>true</code> if a logging configuration is present
   * in the passed in properties, otherwise <code>false</code>.
   * @see com.dorratra.util.feedback.backend.IFeedbackBackend#containsLoggingConfiguration(Properties)
   */
  @Override
  public final boolean containsLoggingConfiguration(Properties properties) {
    return NativeFeedbackBackend.getNativeFeedbackBackend().containsLoggingConfiguration(properties);
  }
}
