/*
 * Wraps an application feedback channel for a fixed module and answers the per-level enabled
 * checks (debug, trace, verbose, info, warn, error) from six aged maps keyed by Module, one map
 * per level. Each public isXxxEnabled(Module) hands its map to a CheckLevel instance whose
 * getLevelFromUnderlyingLayer calls an isXxxEnabled1 method, which asks the superclass and so the
 * delegate. The maps stay null until setMapFactory runs, and until then every check goes straight
 * to the delegate. Configuration, heartbeat, buffering and flush calls are passed on when the
 * delegate is of the asynchronous type, and otherwise only produce a warning.
 */
package com.dorratra.util.feedback;

import com.dorratra.util.ConfigurationWatcher;
import com.dorratra.util.IConfigurationListener;
import com.dorratra.util.adt.IAgedMap;
import com.dorratra.util.adt.IConcurrentMapFactory;
import com.dorratra.util.heartbeat.IntervalHeartbeat;
import com.dorratra.util.resource.IResource;

import java.util.Properties;

/*
 * A delegating feedback channel that caches the enabled state of each level per module.
 */
public final class CachingDelegatingFeedbackChannel extends DelegatingFeedbackChannel implements
        IApplicationFeedbackChannel,
        IAsynchFeedbackChannel {
    
    /**
     * Each map holds Boolean.TRUE or Boolean.FALSE per Module for one level; all six are null
     * until setMapFactory fills them.
     */
    private IAgedMap fLogDebugEnabledMap;
    
    private IAgedMap fLogVerboseEnabledMap;
    
    private IAgedMap fLogTraceEnabledMap;
    
    private IAgedMap fLogInfoEnabledMap;
    
    private IAgedMap fLogWarnEnabledMap;
    
    private IAgedMap fLogErrorEnabledMap;
    
    //---------------------------------------------------------------------------------------------
    
    public CachingDelegatingFeedbackChannel(IApplicationFeedbackChannel delegate, Module module) {
        super(delegate, module);
    }
    
    //--------------------------------------------
    // cache management
    
    public void setMapFactory(IConcurrentMapFactory factory) {
        // Fetches one map per level by name from the factory; calling this again replaces the
        // maps, so answers cached in the earlier maps are no longer consulted.
        fLogDebugEnabledMap = factory.getConcurrentAgingMap("FeedbackChannelDebugCache");
        
        fLogVerboseEnabledMap = factory.getConcurrentAgingMap("FeedbackChannelVerboseCache");
        
        fLogTraceEnabledMap = factory.getConcurrentAgingMap("FeedbackChannelTraceCache");
        
        fLogInfoEnabledMap = factory.getConcurrentAgingMap("FeedbackChannelInfoCache");
        
        fLogWarnEnabledMap = factory.getConcurrentAgingMap("FeedbackChannelWarnCache");
        
        fLogErrorEnabledMap = factory.getConcurrentAgingMap("FeedbackChannelErrorCache");
    }
    
    //----------------------------------------------------------------------------------------
    
    /*
     * Looks up the enabled state of a level in a cache, falling back to the underlying layer.
     */
    public abstract static class CheckLevel {
        /**
         * Return true if the given Module should be considered enabled for the
         * given severity.
         */
        public abstract boolean getLevelFromUnderlyingLayer(Module module);
        
        //---------------------------------------------------------------------------------------
        
        public boolean isEnabled(Module key, IAgedMap map) {
            // first check the cache, if any
            if (map != null) {
                // A null from the map counts as a miss, so only a stored Boolean short-circuits
                // the call to the underlying layer.
                final Object resultFromMap = map.getAged(key);
                if (resultFromMap != null) {
                    return ((Boolean) resultFromMap).booleanValue();
                }
            }
            // not found in the cache, so invoke the underlying implementation
            final boolean valueFromUnderlyingValue = getLevelFromUnderlyingLayer(key);
            
            // Stores the shared Boolean constants rather than new objects. Example: the first
            // isDebugEnabled(m) finds nothing, asks the superclass, gets true and stores TRUE; the
            // next call for m returns TRUE from the map without reaching the delegate, so a later
            // setLevel on the delegate is only seen once the map stops returning that entry.
            if (map != null) {
                map.addAged(key, valueFromUnderlyingValue ? Boolean.TRUE : Boolean.FALSE);
            }
            return valueFromUnderlyingValue;
        }
    };
    
    //--------------------------------------------
    
    private final CheckLevel debugCheckLevel = new CheckLevel() {
        public boolean getLevelFromUnderlyingLayer(Module module) {
            // Must call the uncached isDebugEnabled1; calling isDebugEnabled(module) here would
            // re-enter CheckLevel.isEnabled and recurse without end on every cache miss.
            return CachingDelegatingFeedbackChannel.this.isDebugEnabled1(module);
        }
    };
    
    private final CheckLevel traceCheckLevel = new CheckLevel() {
        public boolean getLevelFromUnderlyingLayer(Module module) {
            return CachingDelegatingFeedbackChannel.this.isTraceEnabled1(module);
        }
    };
    
    private final CheckLevel verboseCheckLevel = new CheckLevel() {
        public boolean getLevelFromUnderlyingLayer(Module module) {
            return CachingDelegatingFeedbackChannel.this.isVerboseEnabled1(module);
        }
    };
    
    private final CheckLevel warnCheckLevel = new CheckLevel() {
        public boolean getLevelFromUnderlyingLayer(Module module) {
            return CachingDelegatingFeedbackChannel.this.isWarningEnabled1(module);
        }
    };
    
    private final CheckLevel infoCheckLevel = new CheckLevel() {
        public boolean getLevelFromUnderlyingLayer(Module module) {
            return CachingDelegatingFeedbackChannel.this.isInfoEnabled1(module);
        }
    };
    
    private final CheckLevel errorCheckLevel = new CheckLevel() {
        public boolean getLevelFromUnderlyingLayer(Module module) {
            return CachingDelegatingFeedbackChannel.this.isErrorEnabled1(module);
        }
    };
    
    //----------------------------------------------------------------------------------------
    
    /*
     * uncached checks, delegated to the superclass
     */
    public boolean isDebugEnabled1(Module module) {
        // These go straight to the superclass and skip the cached overrides below, which is what
        // lets the CheckLevel instances reach the delegate without looping back through the cache.
        return super.isDebugEnabled(module);
    }
    
    public boolean isErrorEnabled1(Module module) {
        return super.isErrorEnabled(module);
    }
    
    public boolean isInfoEnabled1(Module module) {
        return super.isInfoEnabled(module);
    }
    
    public boolean isTraceEnabled1(Module module) {
        return super.isTraceEnabled(module);
    }
    
    public boolean isVerboseEnabled1(Module module) {
        return super.isVerboseEnabled(module);
    }
    
    public boolean isWarningEnabled1(Module module) {
        return super.isWarningEnabled(module);
    }
    
    //----------------------------------------------------------------------------------------
    // cached or delegated methods
    
    public boolean isDebugEnabled() {
        // The no-argument form uses the module given at construction and still goes through the
        // cache.
        return isDebugEnabled(fModule);
    }
    
    public boolean isDebugEnabled(Module module) {
        return debugCheckLevel.isEnabled(module, fLogDebugEnabledMap);
    }
    
    public boolean isErrorEnabled(Module module) {
        return errorCheckLevel.isEnabled(module, fLogErrorEnabledMap);
    }
    
    public boolean isInfoEnabled(Module module) {
        return infoCheckLevel.isEnabled(module, fLogInfoEnabledMap);
    }
    
    /**
     * Takes any severity, so there is no per-level map for it and every call reaches the delegate.
     */
    public boolean isLogEnabled(SeverityLevel severity, Module module) {
        // not cached
        return super.isLogEnabled(severity, module);
    }
    
    public boolean isTraceEnabled() {
        return isTraceEnabled(fModule);
    }
    
    public boolean isTraceEnabled(Module module) {
        return traceCheckLevel.isEnabled(module, fLogTraceEnabledMap);
    }
    
    public boolean isVerboseEnabled() {
        return isVerboseEnabled(fModule);
    }
    
    public boolean isVerboseEnabled(Module module) {
        return verboseCheckLevel.isEnabled(module, fLogVerboseEnabledMap);
    }
    
    public boolean isWarningEnabled(Module module) {
        return warnCheckLevel.isEnabled(module, fLogWarnEnabledMap);
    }
    
    //----------------------------------------------------------------------------------------
    /**
     * @see com.dorratra.util.feedback.IApplicationFeedbackChannel#setRootVerbose()
     */
    public void setRootVerbose() {
        ((IApplicationFeedbackChannel) fDelegate).setRootVerbose();
    }
    
    /**
     * @see com.dorratra.util.feedback.IApplicationFeedbackChannel#setConfiguration(java.util.Properties)
     */
    public void setConfiguration(Properties properties) {
        ((IApplicationFeedbackChannel) fDelegate).setConfiguration(properties);
    }
    
    /**
     * @see com.dorratra.util.feedback.IApplicationFeedbackChannel#containsLoggingConfiguration(java.util.Properties)
     */
    public boolean containsLoggingConfiguration(Properties properties) {
        return ((IApplicationFeedbackChannel) fDelegate).containsLoggingConfiguration(properties);
    }
    
    /**
     * @see com.dorratra.util.feedback.IAsynchFeedbackChannel#addAsyncLoggingToHeartbeat(com.dorratra.util.heartbeat.IntervalHeartbeat)
     */
    public void addAsyncLoggingToHeartbeat(IntervalHeartbeat commonHeartbeat) {
        // This accepts any IAsynchFeedbackChannel delegate, while removal, buffering and flush
        // below require the concrete AsynchFeedbackChannel.
        if (fDelegate != null && fDelegate instanceof IAsynchFeedbackChannel) {
            ((IAsynchFeedbackChannel) fDelegate).addAsyncLoggingToHeartbeat(commonHeartbeat);
        } else {
            // warn(Module, String) is inherited: it forwards to the delegate and also raises the
            // warning count.
            warn(fModule,
                    "Cannot initialize log hearthbeat because the log implementation is not asynchronous");
        }
    }
    
    public void removeAsyncLoggingFromHeartbeat() {
        // A delegate that implements IAsynchFeedbackChannel but is not an AsynchFeedbackChannel
        // takes the warning branch here.
        if (fDelegate != null && fDelegate instanceof AsynchFeedbackChannel) {
            ((AsynchFeedbackChannel) fDelegate).removeAsyncLoggingFromHeartbeat();
        } else {
            warn(fModule,
                    "Cannot de-initialize log hearthbeat because the log implementation is not asynchronous");
        }
    }
    
    public void setShouldBuffer(boolean shouldBuffer) {
        if (fDelegate != null && fDelegate instanceof AsynchFeedbackChannel) {
            ((AsynchFeedbackChannel) fDelegate).setShouldBuffer(shouldBuffer);
        } else {
            warn(fModule, "Cannot set buffer policy because the log implementation is not asynchronous");
        }
    }
    
    
    public void flush() {
        // With an AsynchFeedbackChannel delegate the queued async writes are run on the calling
        // thread, once async logging has been set up there; other delegate types only get the
        // warning.
        if (fDelegate != null && fDelegate instanceof AsynchFeedbackChannel) {
            ((AsynchFeedbackChannel) fDelegate).flush();
        } else {
            warn(fModule, "Cannot flush because the log implementation is not asynchronous");
        }
    }

    /**
     * @see com.dorratra.util.feedback.IAsynchFeedbackChannel#setConfiguration(com.dorratra.util.ConfigurationWatcher, com.dorratra.util.resource.IResource)
     */
    public void setConfiguration(ConfigurationWatcher configurationWatcher, IResource profileResource) {
        if (fDelegate != null && fDelegate instanceof IAsynchFeedbackChannel) {
            ((IAsynchFeedbackChannel) fDelegate).setConfiguration(configurationWatcher, profileResource);
        } else {
            warn(fModule, "Cannot set configuration for heartbeat because the log implementation is not asynchronous");
        }
    }


    /**
     * @see com.dorratra.util.feedback.IAsynchFeedbackChannel#setConfiguration(com.dorratra.util.ConfigurationWatcher, com.dorratra.util.resource.IResource, com.dorratra.util.IConfigurationListener)
     */
    public final void setConfiguration(
            final ConfigurationWatcher configurationWatcher, 
            final IResource profileResource, 
            IConfigurationListener listener) {
        // Passes the caller's listener through unchanged, whereas the two-argument form leaves
        // creating a listener to the delegate.
        if (fDelegate != null && fDelegate instanceof IAsynchFeedbackChannel) {
            ((IAsynchFeedbackChannel) fDelegate).setConfiguration(configurationWatcher, profileResource, listener);
        } else {
            warn(fModule, "Cannot set configuration for heartbeat because the log implementation is not asynchronous");
        }
    }

}
