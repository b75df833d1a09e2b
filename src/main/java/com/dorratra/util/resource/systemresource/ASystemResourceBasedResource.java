package com.dorratra.util.resource.systemresource;

import com.dorratra.util.resource.InvalidResourceException;

/**
 * Base of the readers and writers of class-loader resources: names are resolved
 * relative to the source resource.
 */
public abstract class
ASystemResourceBasedResource
{
    private final SystemResource    fSource;

    protected
    ASystemResourceBasedResource(SystemResource source)
    {
        fSource = source;
    }

    protected String
    getResourceLocation(String name)
      throws InvalidResourceException
    {
        return(getRelativeResource(name).toString());
    }

    protected SystemResource
    getRelativeResource(String name)
      throws InvalidSystemResourceException
    {
        return(new SystemResource(fSource, name, false));
    }
}
