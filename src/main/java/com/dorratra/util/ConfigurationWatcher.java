package com.dorratra.util;

import com.dorratra.util.adt.WeakHashSet;
import com.dorratra.util.feedback.IModuleFeedbackChannel;
import com.dorratra.util.heartbeat.IRegisteredBehavior;
import com.dorratra.util.heartbeat.ITimestampedRunnable;
import com.dorratra.util.heartbeat.IntervalHeartbeat;
import com.dorratra.util.properties.IndexedProperties;
import com.dorratra.util.resource.FileBasedResource;
import com.dorratra.util.resource.IResource;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Polls the file-backed resources on each heartbeat tick and, when any of their timestamps
 * advance, rebuilds the merged properties and hands them to every listener.
 */
public class ConfigurationWatcher implements ITimestampedRunnable {

    /**
     * Keyed by profile name, in insertion order; that order decides which profile wins when two
     * define the same key.
     */
    private LinkedHashMap configWatcherElements = new LinkedHashMap();

    private IntervalHeartbeat heartbeat;    

    private IRegisteredBehavior behavior;
    
    private WeakHashSet listeners;
    
    private WeakHashSet resolvers;

    private IModuleFeedbackChannel feedback;

    /**
     * Replaced wholesale on each reload, so readers of getProperties see either the old or the new
     * set, never a half-built one.
     */
    private volatile IndexedProperties props;

    private volatile boolean isRunning = false;
    
    /**
     * After this many failed loads in a row, an element is skipped on every later reload and the
     * polling behavior is removed.
     */
    private static final int kConsecutiveFailureThreshold = 10;

    /**
     * ConfigurationWatcher constructor
     * 
     * @param heartbeat
     * @param resources
     * @param feedback
     */
    public ConfigurationWatcher(IntervalHeartbeat heartbeat, HashMap resources, IModuleFeedbackChannel feedback) {
        this.heartbeat = heartbeat;
        this.feedback = feedback;
        this.listeners = new WeakHashSet();
        this.resolvers = new WeakHashSet();
        
        // iterate through the resources and find FileBasedResources
        Iterator resourcesItr = resources.keySet().iterator();
        while (resourcesItr.hasNext()) {
            final String profileName = (String)resourcesItr.next();
            final IResource resource = (IResource) resources.get(profileName);
            // Only file resources are watched; other resources in the map are neither polled nor
            // loaded.
            if (resource.IResource_isFileResource()) {
                ConfigurationWatcherElement configWatcherElem = new ConfigurationWatcherElement();
                final FileBasedResource fileResource = (FileBasedResource)resource;
                File fConfigurationFile = new File(fileResource.IResource_getLocation());
                // The starting timestamp, so a file already on disk does not count as a change on
                // the first poll.
                long fLastModified = fConfigurationFile.lastModified();
                configWatcherElem.setfConfigurationFile(fConfigurationFile);
                configWatcherElem.setfLastModified(fLastModified);
                configWatcherElem.setResource(resource);
                configWatcherElem.setConsecutiveFailures(0);
                configWatcherElements.put(profileName,configWatcherElem);
            }
        }
        // Loaded eagerly so a listener added before any change still gets a full configuration.
        this.props = reloadConfiguration();        
    }

    /**
     * Notify listeners that something has changed
     */
    public synchronized void processContentChange() {
        Set iterateOn = null;
        
        synchronized (listeners) {
            // With no listeners, nothing is reloaded even if files changed; the timestamps have
            // still been advanced by contentsChanged.
            if (listeners.size() > 0)
                iterateOn = new HashSet(listeners.keySet());
        }

        if (iterateOn != null) {
            IndexedProperties newProps = reloadConfiguration();
            // Set before listeners are called, so getProperties already returns the new values
            // inside onChange.
            this.props = newProps;
            
            if (newProps != null) {
	            // clone the set of listeners so that a listener can be added/removed
	            // as a result of the change
                Iterator it = iterateOn.iterator();
                while (it.hasNext()) {
                    final IConfigurationListener listener = (IConfigurationListener)it.next();
                    listener.onChange(newProps);
                }
            }
        }
    }
    
    /**
     * Resolve variables in the new configuration
     * @param props
     */
    private synchronized void resolveVariables(IndexedProperties props, ConfigurationWatcherElement configWatcherElem) {
        Set iterateOn = null;
        
        // Resolvers are copied under their own lock so a resolver may add or remove resolvers
        // while resolving.
        synchronized (resolvers) {
            if (resolvers.size() > 0)
                iterateOn = new HashSet(resolvers.keySet());
        }

        if (iterateOn != null) {            
            // iterate over a copy of the resolvers so that a resolver can be added/removed
            // while resolving
            Iterator it = iterateOn.iterator();
            while (it.hasNext()) {
                final IConfigurationVariableResolver resolver = (IConfigurationVariableResolver)it.next();
                resolver.resolve(props, configWatcherElem);
            }
        }
    }

    /*
     * public ITimestampedRunnable_execute(long)
     * 
     * @see com.dorratra.util.heartbeat.ITimestampedRunnable#ITimestampedRunnable_execute(long)
     */
    public void ITimestampedRunnable_execute(long nowInMillis) {
        // Read by checkForChangeNow to wait for a check in progress; it is left true if the check
        // throws.
        isRunning = true;
        if (contentsChanged()) {
            processContentChange();
        }
        isRunning = false;
    }
    
    private synchronized IndexedProperties reloadConfiguration() {
        IndexedProperties result = new IndexedProperties();
        Iterator itr = configWatcherElements.keySet().iterator();
        // Sized to all elements; slots for skipped or failed elements stay null and are filled
        // with empty properties below.
        IndexedProperties indexPropertiesArr[] = new IndexedProperties[configWatcherElements.size()];
        String profileNameArr[] = new String[configWatcherElements.size()];
        int indexPropertyCount = 0;
        while (itr.hasNext()) {
            final String profileName = (String)itr.next();
            final ConfigurationWatcherElement configWatcherElem = (ConfigurationWatcherElement)configWatcherElements.get(profileName);
            try {
                final IndexedProperties newProps = new IndexedProperties();
                // An element that has failed the threshold number of times is no longer read, and
                // its slot stays empty.
                if (configWatcherElem.getConsecutiveFailures() < kConsecutiveFailureThreshold) {
                    // file-based resources are read from their source contents
                    if (configWatcherElem.getResource() instanceof FileBasedResource) {       
                        // File resources are read from their source contents, other resources from
                        // their contents.
                        try (Reader contents = configWatcherElem.getResource().IResource_getSourceContents()) {
                            newProps.load(contents);
                        }
                    }
                    else {
                        try (InputStream contents = configWatcherElem.getResource().IResource_getContents()) {
                            newProps.load(contents);
                        }
                    }
    
                    // resolve the configuration elements
                    resolveVariables(newProps, configWatcherElem);

                    indexPropertiesArr[indexPropertyCount] = newProps;
                    profileNameArr[indexPropertyCount] = profileName;
                    indexPropertyCount++;
                    
                    // Any successful load resets the count, so only unbroken runs of failures
                    // reach the threshold.
                    configWatcherElem.setConsecutiveFailures(0);

                    if (feedback != null)
                    feedback.info("re-loading configuration resource " + 
                    		configWatcherElem.getResource().IResource_getLocation());
                }
            } catch (final Exception e) {
                if (feedback != null) {
                    feedback.warn("Error re-loading configuration resource " + 
                            configWatcherElem.getResource().IResource_getLocation());
                    feedback.verbose(e);
                }
                int consecutiveFailures = configWatcherElem.getConsecutiveFailures();
                configWatcherElem.setConsecutiveFailures(consecutiveFailures+1);                
				// Checks for equality, so the giving-up warning and removal happen once, on the
				// tenth failure in a row.
				if (consecutiveFailures + 1 == kConsecutiveFailureThreshold) {
					if (feedback != null)
					feedback.warn(kConsecutiveFailureThreshold + " consecutive failures attempting to re-load properties, giving up");
					// Stops all polling, not only for the failing element; all other files stop
					// being watched too.
					heartbeat.removeBehavior(behavior);
				}

            }
        }
        
		// combine the list of indexProperties into one
        HashSet keySet = new HashSet();
        // Only a warning is logged for keys defined by more than one profile; which value wins is
        // left to combineIndexProperties.
        for (int i = 0; i < indexPropertiesArr.length; i++) {
            if (indexPropertiesArr[i] != null) {
                // The first profile cannot overwrite anything, so the overlap check starts at the
                // second.
                if (i > 0) {
                    HashSet keys = new HashSet(indexPropertiesArr[i].keySet());
                    keys.retainAll(keySet);
					if (!keys.isEmpty()) {
						Iterator it = keys.iterator();
						while (it.hasNext()) {
							final String key = (String)it.next();
							if (feedback != null)
							feedback.info("Property " + key + " in " + profileNameArr[i]
							        + " overwrites previously defined property with new value: "  
									+  indexPropertiesArr[i].getProperty(key));
						}
					}
				}
                keySet.addAll(indexPropertiesArr[i].keySet());
            } else {
                // create empty properties object
                indexPropertiesArr[i] = new IndexedProperties();
            }
        }

        // combine properties
        if (indexPropertiesArr.length > 0) {
            result.combineIndexProperties(indexPropertiesArr);
        }
        
        return result;
    }

    /**
     * Shutdown the configuration watcher.
     */
    public void shutdown() {
        if (behavior != null) {
            heartbeat.removeBehavior(behavior);
        }
    }

    /**
     * Forcefully re-check for configuration changes right now. If a check is
     * currently running, wait briefly for it to finish first.
     */
    public void checkForChangeNow() {
        // Assumes the heartbeat hands back a BehaviorNode; null means no listener has started
        // polling yet.
        IntervalHeartbeat.BehaviorNode node = (IntervalHeartbeat.BehaviorNode)behavior;

        if (node != null) {
            // wait a bit if we're currently running
            for (int count = 0; isRunning && count < 10; count++) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // keep the interrupt status for the caller and stop waiting
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            node.scheduleForNow(System.currentTimeMillis());
            // Toggling the enable state after rescheduling makes the new run time take effect.
            node.IRegisteredBehavior_setEnableState(false);
            node.IRegisteredBehavior_setEnableState(true);
        }
    }

    /**
     * Add a configuration listener to the watcher. If this is the first listener 
     * added, the watcher will start up.
     * 
     * @param listener The configuration listener to add.
     */
    public void addConfigurationListener(IConfigurationListener listener) {
        boolean startBehavior = false;
        synchronized (this) {
            // Only the transition from zero to one listener starts polling, so the behavior is
            // registered once.
            if (listeners.size() == 0) {
                // the first listener is being added, time to start up the periodic
                // behavior that checks for configuration changes.
                startBehavior = true;
            }
            
            listeners.add(listener);
        }

        // Called outside the lock with the current properties, so a new listener gets the
        // configuration without waiting for a change.
        listener.onChange(props);

        if (startBehavior) {
            behavior = heartbeat.addBehavior(
                    this, 
                    "Configuration Watcher", 
                    true, 
                    60 * 1000l, 
                    false);
        }
    }

    /**
     * Remove a configuration listener from the watcher. If this was the last
     * listener, the watcher will shutdown.
     * 
     * @param listener The configuration listener to remove.
     * @return True if the given listener was removed, false otherwise
     */
    public boolean removeConfigurationListener(IConfigurationListener listener) {
        boolean stopBehavior = false;
        boolean result = false;
        synchronized (this) {
            if (listeners.size() > 0) {
                result = listeners.remove(listener);
                
                // Polling stops when the last listener is removed; a later add starts it again.
                if (listeners.size() == 0)
                    stopBehavior = true;
            }
        }
        if (stopBehavior)
            shutdown();
        return result;
    }

    /**
     * Add a configuration variable resolver to the watcher. This will register
     * a resolver to resolve variables in newly read configurations.
     *  
     * @param resolver A configuration variable resolver
     */
    public void addVariableResolver(IConfigurationVariableResolver resolver) {
        synchronized (this) {
            resolvers.add(resolver);
        }
    }

    /**
     * Remove a configuration variable resolver from the watcher. 
     * 
     * @param resolver A configuration variable resolver
     * @return True if the given resolver was removed from this watcher, false otherwise
     */
    public boolean removeVariableResolver(IConfigurationVariableResolver resolver) {
        boolean result = false;
        synchronized (this) {
            if (resolvers.size() > 0) {
                result = resolvers.remove(resolver);
            }
        }
        return result;
    }

    /**
     * Check if any of the Configuration Files monitored by this class have changed
     * @return boolean
     */
    private synchronized boolean contentsChanged() {
        boolean hasChanged = false;
        Iterator configWatcherElemItr = configWatcherElements.keySet().iterator();
        while (configWatcherElemItr.hasNext()) {
            String profileName = (String)configWatcherElemItr.next();
            ConfigurationWatcherElement elem = (ConfigurationWatcherElement)configWatcherElements.get(profileName);
            // check if file is available
            if (elem.getfConfigurationFile().exists()) {
                final long currentLastModified = elem.getfConfigurationFile().lastModified();
                // Only a newer timestamp counts; a file that goes missing or moves back in time is
                // not reported.
                if (currentLastModified > elem.getfLastModified()) {
                    // Stored at once, so each change is reported by one poll only.
                    elem.setfLastModified(currentLastModified);
                    hasChanged = true;
                } 
            }
        }
        return hasChanged;
    }

    /**
     * Get the properties from the configuration.
     * 
     * @return Properties configured.
     */
    public IndexedProperties getProperties() {
        return props;
    }

    /**
     * Add a new Configuration Watcher Element under the given profile name
     * @param profileName
     * @param configWatcherElem
     */
    public synchronized void addConfigWatcherElement(String profileName, ConfigurationWatcherElement configWatcherElem) {
        if (profileName != null && configWatcherElem != null) {
            configWatcherElements.put(profileName,configWatcherElem);
        }
    }

    /**
     * Remove the Configuration Watcher Element registered under the given profile name
     * @param profileName
     */
    public synchronized void removeConfigWatcherElement(String profileName) {
        if (configWatcherElements.containsKey(profileName)) {
            configWatcherElements.remove(profileName);
        }
    }
    
    public void reloadConfig() {    	
        processContentChange();
    }

}
