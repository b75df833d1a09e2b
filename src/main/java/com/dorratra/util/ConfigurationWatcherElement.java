package com.dorratra.util;

import com.dorratra.util.resource.IResource;

import java.io.File;

/**
 * A ConfigurationWatcherElement contains a Configuration File and it's Last Modified Date Time Stamp
 * 
 */
public class ConfigurationWatcherElement {


    /**
     * Holds one watched file, the last timestamp seen for it, its resource and its run of load
     * failures; ConfigurationWatcher reads and updates all of these.
     */
    private File      fConfigurationFile;
    private long      fLastModified;

    private IResource resource;
    
    /**
     * Reset to zero on each successful load; once it reaches the watcher's threshold the resource
     * is no longer read.
     */
    private int consecutiveFailures;

    /**
     * @return File
     */
    public File getfConfigurationFile() {
        return fConfigurationFile;
    }

    /**
     * Sets the fConfigurationFile.
     * @param fConfigurationFile
     */
    public void setfConfigurationFile(File fConfigurationFile) {
        this.fConfigurationFile = fConfigurationFile;
    }

    /**
     * @return long
     */
    public long getfLastModified() {
        return fLastModified;
    }

    /**
     * Sets the fLastModified.
     * @param fLastModified
     */
    public void setfLastModified(long fLastModified) {
        this.fLastModified = fLastModified;
    }

    public IResource getResource() {
        return resource;
    }

    public void setResource(IResource resource) {
        this.resource = resource;
    }
    
    

    public int getConsecutiveFailures()
    {
        return consecutiveFailures;
    }

    
    public void setConsecutiveFailures(int consecutiveFailures)
    {
        this.consecutiveFailures = consecutiveFailures;
    }
    

}
