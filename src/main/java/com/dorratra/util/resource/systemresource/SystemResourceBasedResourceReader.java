/*
 * Navigates class-path resources by resolving each name against a base SystemResource through the
 * inherited getRelativeResource, opening streams through the system class loader. Listing is not
 * supported here. Unlike the file-based reader, these resources are reported as not platform
 * specific.
 */
package com.dorratra.util.resource.systemresource;

import com.dorratra.util.resource.IResourceReader;
import com.dorratra.util.resource.InvalidResourceException;

import java.io.IOException;
import java.io.InputStream;

public class
SystemResourceBasedResourceReader
    extends         ASystemResourceBasedResource
    implements      IResourceReader
{
    public
    SystemResourceBasedResourceReader(SystemResource source)
    {
        super(source);
    }
    
    public String
    IResourceReader_getResourceLocation(String name)
      throws InvalidResourceException
    {
        return(getResourceLocation(name));
    }
    
    public InputStream
    IResourceReader_getResource(String name)
      throws InvalidResourceException, IOException
    {
        SystemResource      resource = getRelativeResource(name);
        
        // The stream comes from ClassLoader.getSystemResourceAsStream, so a name found nowhere on
        // the class path gives null rather than an exception.
        return(resource.getInputStream());
    }
    
    public boolean
    IResourceReader_isPlatformSpecific(String name)
      throws InvalidResourceException
    {
        return(false);
    }
    
    public IResourceReader
    IResourceReader_getResourceReader(String name)
      throws InvalidResourceException
    {
        SystemResource          resource = getRelativeResource(name);
        
        return(new SystemResourceBasedResourceReader(resource));
    }
    
    public boolean
    IResourceReader_supportsResourceLists(String name)
      throws InvalidResourceException
    {
        // No directory listing is offered for class-path resources, so this is always false and
        // getResourceList always returns an empty array.
        return(false);
    }
    
    public String[]
    IResourceReader_getResourceList(String name)
      throws InvalidResourceException
    {
        return(new String[0]);
    }
}
