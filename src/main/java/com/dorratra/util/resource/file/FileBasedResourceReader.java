/*
 * Reads files and lists directory entries beneath a base File, resolving each name with the
 * inherited getRelativeFile. Child readers are new readers rooted at the resolved file, so a
 * caller can descend a directory tree one step at a time.
 */
package com.dorratra.util.resource.file;

import com.dorratra.util.resource.IResourceReader;
import com.dorratra.util.resource.InvalidResourceException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class
FileBasedResourceReader
extends         AFileBasedResource
implements      IResourceReader
{
    public
    FileBasedResourceReader(File source)
    {
        super(source);
    }
    
    public String
    IResourceReader_getResourceLocation(String name)
    {
        return(getResourceLocation(name));
    }
    
    public InputStream
    IResourceReader_getResource(String name)
      throws IOException
    {
        // FileInputStream throws FileNotFoundException when the resolved file is missing, is a
        // directory or cannot be opened.
        File          file = getRelativeFile(name);
        
        return(new FileInputStream(file));
    }
    
    public boolean
    IResourceReader_isPlatformSpecific(String name)
    {
        return(true);
    }
    
    public IResourceReader
    IResourceReader_getResourceReader(String name)
    {
        File          file = getRelativeFile(name);
        
        return(new FileBasedResourceReader(file));
    }
    
    public boolean
    IResourceReader_supportsResourceLists(String name)
      throws InvalidResourceException
    {
        File            dir = getRelativeFile(name);
        
        return(dir.isDirectory());
    }
    
    public String[]
    IResourceReader_getResourceList(String name)
    {
        File            dir = getRelativeFile(name);
        
        // A missing path or a plain file yields an empty array rather than an exception; for a
        // directory, list gives bare entry names, not full paths.
        if (!dir.isDirectory())
        {
            return(new String [0]);
        }

        return(dir.list());
    }
}
