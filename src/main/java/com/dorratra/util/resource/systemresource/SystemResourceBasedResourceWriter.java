/*
 * Write side of class-path resources: locations are still resolved through the inherited
 * getResourceLocation, but opening a resource always fails. The failure is an IOException whose
 * message comes from the localizer given at construction.
 */
package com.dorratra.util.resource.systemresource;

import com.dorratra.util.resource.IResourceWriter;
import com.dorratra.util.resource.InvalidResourceException;
import com.dorratra.util.text.IStringLocalizer;

import java.io.IOException;
import java.io.OutputStream;

public class
SystemResourceBasedResourceWriter
    extends         ASystemResourceBasedResource
    implements      IResourceWriter
{
    public
    SystemResourceBasedResourceWriter(SystemResource source, IStringLocalizer localizer)
    {
        super(source);
        
        fLocalizer = localizer;
    }
    
    private IStringLocalizer
    getStringLocalizer()
    {
        return(fLocalizer);
    }
    
    public String
    IResourceWriter_getResourceLocation(String name)
      throws InvalidResourceException
    {
        return(getResourceLocation(name));
    }
    
    public OutputStream
    IResourceWriter_getResource(String name)
      throws InvalidResourceException, IOException
    {
        // Nothing is resolved before throwing, so the name is never checked and every call fails
        // the same way.
        String          message = getStringLocalizer().
            IStringLocalizer_getLocalizedString(
            "Resource_Unable_To_Write_To_System_Resource_Message");
        throw new IOException(message);
    }

    private final IStringLocalizer      fLocalizer;
}
