package com.dorratra.util;

import com.dorratra.util.properties.IndexedProperties;

/**
 * Interface for resolving variables in configuration.
 * 
 */
public interface IConfigurationVariableResolver {

    /**
     * Resolve the given configuration.
     *  
     * @param props Configuration properties.
     * @param configWatcherElem A configuration watcher element.
     */
    public void resolve(IndexedProperties props, ConfigurationWatcherElement configWatcherElem);
    
}
