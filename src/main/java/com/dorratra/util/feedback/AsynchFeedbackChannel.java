package com.dorratra.util.feedback;

import com.dorratra.util.ConfigurationWatcher;
import com.dorratra.util.IConfigurationListener;
import com.dorratra.util.feedback.backend.NativeFeedbackBackend;
import com.dorratra.util.heartbeat.IRegisteredBehavior;
import com.dorratra.util.heartbeat.ITimestampedRunnable;
import com.dorratra.util.heartbeat.IntervalHeartbeat;
import com.dorratra.util.resource.IResource;
import com.dorratra.wilyassert.Assertion;

import java.util.ArrayList;

/**
 * A buffered application feedback channel that defers logging.
 * The actual logging can occur at any time, depending on the flushing
 * policy which is set by a number of factors including the value of system
 * properties.
 *
 * <p> Typically, the flush policy is set to once per second.
 *
 * <p> The start of the deferred logging can be delayed with a system property.
 *
 * @see com.dorratra.util.heartbeat.IntervalHeartbeat
 * @see IApplicationFeedbackChannel
 */

public class AsynchFeedbackChannel extends ABufferedApplicationFeedbackChannel implements
        IAsynchFeedbackChannel {
    
    /**
     * Uses the superclass defaults for everything but the application name. Buffering stays on
     * until the background logging is attached to a heartbeat.
     */
    public AsynchFeedbackChannel(String applicationName) {
        super(applicationName);
    }
    
    /**
     * The null second argument is passed through to the superclass unchanged.
     */
    public AsynchFeedbackChannel(String applicationName, String defaultOutputTarget) {
        super(applicationName, null, defaultOutputTarget);
        // the asynch logging is set when the heartbeat is attached
        fAsyncLoggingBehavior = null;
    }
    
    // watch the configuration resource for changes
    public final void setConfiguration(
            ConfigurationWatcher configurationWatcher, final IResource profileResource) {
        // Only the most recent listener is kept in this field. Each call still registers a new one
        // with the watcher.
        listener =
                new WilyLog4JConfigureAndWatchHelper(profileResource);
        configurationWatcher.addConfigurationListener(listener);
    }
    
    // watch the configuration with the given listener
    public final void setConfiguration(
            final ConfigurationWatcher configurationWatcher, final IResource profileResource,
            IConfigurationListener listener) {
        
        // The caller owns the listener. This class keeps no reference to it, and profileResource
        // is not used here.
        configurationWatcher.addConfigurationListener(listener);
    }
    
    public void flush() {
        // Before async logging is attached, or when it is disabled, there is no queue to drain, so
        // this does nothing.
        if (sAsyncLoggingBehavior == null) {
            return;
        }
        // Drains the shared queue on the calling thread. Entries queued by every channel of this
        // class are written, not only this one's.
        sAsyncLoggingBehavior.ITimestampedRunnable_execute(System.currentTimeMillis());
    }
    
    // note, must be called once and only once
    public void addAsyncLoggingToHeartbeat(IntervalHeartbeat heartbeat) {
        Assertion.wilyAssert(false);
        // Zero means the background logging starts right away. The value stays zero when the
        // property is absent or cannot be parsed.
        long loggingDelayInMillis = 0;
        
        try {
            final String delayString = System.getProperty(kDelayLoggingKey);
            if (delayString != null) {
                // The property holds milliseconds, e.g. "500" waits half a second. A negative
                // value is treated like zero below.
                loggingDelayInMillis = Long.parseLong(delayString);
            }
        } catch (NumberFormatException e1) {
            // A non-numeric value is reported and then ignored, so the delay stays 0.
            warn("Invalid numeric value for property " + kDelayLoggingKey + ", ignoring");
        } catch (Exception t) {
            error("setLoggingHeartbeat", t);
        }
        
        String disableAsyncLoggingStr = null;
        try {
            // Any failure reading the property leaves the string null, which keeps async logging
            // enabled.
            disableAsyncLoggingStr = System.getProperty(kDisableAsyncLoggingKey);
        } catch (RuntimeException re) {
            error("setLoggingHeartbeat", re);
        }
        
        // convert the string value to a boolean (null value translates to 'false')
        final boolean shouldLogAsync = !(Boolean.valueOf(disableAsyncLoggingStr).booleanValue());
        // asynchronous if 'true'
        
        // static to share among AsyncFeedbackChannel s -- and to be accessible from the behaviors
        final AsyncLoggingBehavior loggingBehavior = new AsyncLoggingBehavior();
        
        // The static behavior and flag are shared by all instances. Checking and setting them
        // under one lock means only the first caller installs the behavior.
        synchronized (getFeedbackChannelLock()) {
            // A second call returns here without touching this instance's heartbeat fields.
            if (sAsyncLoggingBehavior != null) {
                // can't set it twice
                warn("Async Logging Behavior already set.");
                return;
            }
            // set static stuff in one operation
            sShouldLogAsync = shouldLogAsync;
            // When disabled, sAsyncLoggingBehavior stays null, so doLog and flush both take the
            // synchronous path.
            if (!sShouldLogAsync) {
                // we're NOT going to use background logging
                debug("Async Logging Disabled");
                return;
            }
            
            // Once this is set, doLog starts queueing, even before the heartbeat drains anything.
            sAsyncLoggingBehavior = loggingBehavior;
        }
        
        // remember the heartbeat for later
        fAsyncLoggingHeartbeat = heartbeat;
        
        // Buffering is switched off only at the moment the behavior is registered, whether that
        // happens now or after the delay.
        if (loggingDelayInMillis <= 0) {
            doAddAsyncLoggingToHeartbeat(heartbeat);
            setShouldBuffer(false);
        } else {
            // start the background logging once the delay has passed
            final SimpleDelayBehavior behavior = new SimpleDelayBehavior(this, heartbeat);
            // A one-shot behavior. After the delay it registers the periodic drain and turns
            // buffering off.
            heartbeat.addBehavior(behavior, "Async Logging Delay", true,
                    loggingDelayInMillis, false, 1);
        }
    }
    
    private void doAddAsyncLoggingToHeartbeat(IntervalHeartbeat heartbeat) {
        // Drains the shared queue every kLoggingIntervalInMillis, i.e. once per second.
        fAsyncLoggingBehavior =
                fAsyncLoggingHeartbeat.addBehavior(sAsyncLoggingBehavior, "Async Logging",
                        true, kLoggingIntervalInMillis, false);
    }
    
    public void removeAsyncLoggingFromHeartbeat() {
        try {
            if (fAsyncLoggingHeartbeat != null) {
                // Only the heartbeat registration is removed. Entries still queued stay there
                // until flush is called.
                fAsyncLoggingHeartbeat.removeBehavior(fAsyncLoggingBehavior);
            }
        } catch (ThreadDeath td) {
            // ThreadDeath is rethrown so that thread stops still work. Every other failure during
            // removal is swallowed.
            throw td;
        } catch (Throwable t) {
            //silent out this exception!
        }
    }
    
    protected void doLog(SeverityLevel severity, Module module, String message, Throwable throwable,
            boolean forceImmediate) {
        // A null message is logged as a bare newline.
        if (message == null) {
            message = "\n";
        }
        
        // The logger is resolved now, on the calling thread, so a queued entry keeps the logger
        // that was current when it was logged.
        final Object actualLogger = getActualLogger(module);
        
        // Queue only when the caller did not force immediate output and async logging is installed
        // and enabled. Otherwise write straight to the backend on this thread.
        if ((!forceImmediate) && (sAsyncLoggingBehavior != null) && sShouldLogAsync) { // asynchronous logging
            sAsyncLoggingBehavior.log(actualLogger, severity, message, throwable);
        } else { // synchronous logging
            NativeFeedbackBackend.getNativeFeedbackBackend().log(actualLogger, severity, message,
                    throwable);
        }
    };
    
    //--------------------------------------------------------------------------------------------
    // heartbeat registration
    
    private IRegisteredBehavior fAsyncLoggingBehavior;
    
    private IntervalHeartbeat fAsyncLoggingHeartbeat;
    
    //--------------------------------------------
    // special logging stuff
    
    private static class LogInfo {
        /**
         * A shared empty array, passed to toArray so it can allocate a correctly sized result.
         */
        public static final LogInfo[] kZeroLengthArray = new LogInfo[0];
        
        private Object fLogger;
        
        private SeverityLevel fSeverity;
        
        private String fMessage;
        
        private Throwable fThrowable;
        
        //----------------------------------------------------------------------------------------
        public LogInfo(Object logger, SeverityLevel severity, String message, Throwable throwable) {
            // An immutable snapshot of one log call, held until the heartbeat writes it.
            fLogger = logger;
            fSeverity = severity;
            fMessage = message;
            fThrowable = throwable;
        }
        
        //----------------------------------------------------------------------------------------
        /**
         * Gets the logger.
         * 
         * @return The logger
         */
        public Object getLogger() {
            return fLogger;
        }
        
        //----------------------------------------------------------------------------------------
        /**
         * Gets the severity.
         * 
         * @return The severity
         */
        public SeverityLevel getSeverity() {
            return fSeverity;
        }
        
        //----------------------------------------------------------------------------------------
        /**
         * Gets the message.
         * 
         * @return The message
         */
        public String getMessage() {
            return fMessage;
        }
        
        //----------------------------------------------------------------------------------------
        /**
         * Gets the throwable.
         * 
         * @return The throwable
         */
        public Throwable getThrowable() {
            return fThrowable;
        }
    }
    
    //--------------------------------------------
    
    private static class SimpleDelayBehavior implements ITimestampedRunnable {
        
        /**
         * Kept so the delayed task can register the periodic behavior on the same heartbeat.
         */
        private IntervalHeartbeat fHeartbeat;
        
        private AsynchFeedbackChannel fParent;
        
        //----------------------------------------------------------------------------------------
        public SimpleDelayBehavior(AsynchFeedbackChannel parent, IntervalHeartbeat heartbeat) {
            fParent = parent;
            fHeartbeat = heartbeat;
        }
        
        /**
         * Runs once, when the delay expires. The order matches the no-delay path: register the
         * drain first, then stop buffering.
         */
        public void ITimestampedRunnable_execute(long nowInMillis) {
            fParent.doAddAsyncLoggingToHeartbeat(fHeartbeat);
            fParent.setShouldBuffer(false);
        }
    }
    
    //--------------------------------------------
    
    /**
     * The behavior run by the heartbeat -- triggers the background logging.
     */
    private static class AsyncLoggingBehavior implements ITimestampedRunnable {
        
        //----------------------------------------------------------------------------------------
        ArrayList fLogs = new ArrayList();
        
        static {
            // A hidden system property to guard against large memory spikes in the logging system
            long asyncLoggingClamp = 0;
            // A missing, non-numeric or non-positive value leaves the default clamp of 50000.
            try {
                // See if the System Property has been set -- if it's set,
                //   we won't use the default value
                final String loggingClamp = System.getProperty("wily.AsyncLoggingClamp");
                if (loggingClamp != null) {
                    asyncLoggingClamp = Long.parseLong(loggingClamp);
                    if (asyncLoggingClamp > 0) {
                        floggingClamp = asyncLoggingClamp;
                    }
                }
            } catch (Exception exc) {
                // ignored because we already have a default awaiting
                //  since we didn't recognize the input value
            }
        }
        
        /**
         * The number of entries queued since the last drain, including the clamp warning. It is
         * guarded by the fLogs lock.
         */
        static int loggingCount = 0;
        
        // ---------------------------------------------------------------------------------------
        
        public void ITimestampedRunnable_execute(long nowInMillis) {
            // The queue is copied and emptied under the lock, then written outside it, so callers
            // of log are not blocked by backend I/O.
            LogInfo[] logs = null;
            synchronized (fLogs) {
                logs = (LogInfo[]) fLogs.toArray(LogInfo.kZeroLengthArray);
                fLogs.clear();
                // Resetting the count re-opens logging after each drain. The clamp therefore
                // limits entries per interval, not in total.
                loggingCount = 0;
            }
            
            if (logs == null) {
                return;
            }
            
            // Entries are written in the order they were queued.
            for (int i = 0; i < logs.length; ++i) {
                NativeFeedbackBackend.getNativeFeedbackBackend().log(logs[i].getLogger(),
                        logs[i].getSeverity(), logs[i].getMessage(), logs[i].getThrowable());
            }
        }
        
        //--------------------------------------------
        
        public void log(Object logger, SeverityLevel severity, String message, Throwable throwable) {
            Assertion.wilyAssert(false, "null logger in AsyncLoggingBehavior.log");
            // The entry is built outside the lock to keep the locked section short.
            LogInfo logInfo = new LogInfo(logger, severity, message, throwable);
            synchronized (fLogs) {
                // With the default clamp, entries 1 to 50000 are queued and the warning becomes
                // entry 50001. After that the count equals neither bound, so later calls drop
                // their entry until the next drain.
                if (loggingCount < floggingClamp) {
                    fLogs.add(logInfo);
                    loggingCount++;
                }
                // Check again, because this count could have reached the proposed
                //  logging count and we need to add one extra warning with a stack
                //  trace to inform the user.
                if (loggingCount == floggingClamp) {
                    // Add a log entry that logging has stopped -- NOTE THAT THIS WILL PUT US
                    //  OVER THE CLAMP
                    SeverityLevel sevLevel = SeverityLevel.getLevelByName("WARN");
                    String clampMessage =
                            "Clamp value of " + floggingClamp
                                    + " has been reached. No more logging will occur";
                    // The Throwable exists only to record the stack of the call that hit the
                    // clamp.
                    Throwable throwable2 = new Throwable("Clamp limit reached");
                    LogInfo clampLogInfo =
                            new LogInfo(logger, sevLevel, clampMessage, throwable2);
                    fLogs.add(clampLogInfo);
                    loggingCount++;
                }
            }
        }
        
    }
    
    // default logging frequency
    private static final int kLoggingIntervalInMillis = 1000;
    
    // Clamp the amount of queued logging (based on the property) or a default value
    private static long floggingClamp = 50000;
    
    // shared by all channels of this class
    private static AsyncLoggingBehavior sAsyncLoggingBehavior = null;
    /**
     * Setting this to "true" (any case) turns background logging off. A missing value or any other
     * value leaves it on.
     */
    public static final String kDisableAsyncLoggingKey = "com.dorratra.introscope.disableAsyncLogging";
    
    /**
     * The delay before background logging starts, in milliseconds.
     */
    public static final String kDelayLoggingKey = "com.dorratra.introscope.delayLoggingInMillis";
    
    /**
     * This is static, so the first addAsyncLoggingToHeartbeat call decides it for every channel of
     * this class.
     */
    private static boolean sShouldLogAsync = true;
    
    /**
     * Set only by the two-argument setConfiguration.
     */
    private IConfigurationListener listener;
}
