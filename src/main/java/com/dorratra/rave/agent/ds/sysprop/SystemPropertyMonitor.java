/*
 * Reports each Java system property whose name is not excluded as one content item, with the name
 * as key and the value as content. Each collect() call copies the properties, hands every kept
 * pair to the base class, and then reports the end of the scan once.
 */
package com.dorratra.rave.agent.ds.sysprop;

import com.dorratra.rave.agent.ds.ASimplePolledDataSource;
import com.dorratra.rave.agent.ds.exception.RestartCollectionException;
import com.dorratra.rave.agent.ds.exception.RestartScanException;
import com.dorratra.util.ExcludePattern;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class SystemPropertyMonitor extends ASimplePolledDataSource
{

    private ExcludePattern excludePatterns[];

    public SystemPropertyMonitor()
    {
    }

    public SystemPropertyMonitor(ExcludePattern excludePatterns[])
    {
        // An empty array is stored as null just like a missing one, so both cases reach
        // ExcludePattern.matches the same way.
        this.excludePatterns = excludePatterns == null || excludePatterns.length == 0 ? null : excludePatterns;
    }

    public void init()
    {
    }

    public void collect()
        throws RestartCollectionException, RestartScanException
    {
        Map systemPropCopy = new HashMap();
        Properties systemProperties = System.getProperties();
        // Holding the Properties lock during the copy keeps synchronized writers such as
        // setProperty from changing it mid-copy; the loop below works on the private copy without
        // the lock.
        synchronized(systemProperties)
        {
            systemPropCopy.putAll(systemProperties);
        }
        for(Iterator iter = systemPropCopy.entrySet().iterator(); iter.hasNext();)
        {
            java.util.Map.Entry entry = (java.util.Map.Entry)iter.next();
            String propName = (String)entry.getKey();
            if(!ExcludePattern.matches(excludePatterns, propName))
            {
                String propValue = (String)entry.getValue();
                getFeedback().debug((new StringBuilder(String.valueOf(propName))).append(":").append(propValue).toString());
                super.handContent(propName, propValue);
            }
        }

        // Sent once after the loop, even when every property was excluded.
        super.reportEndOfScan();
    }

    public void stop()
    {
    }
}
