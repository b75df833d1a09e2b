/*
 * Opens output streams for files beneath a base File, resolving each name with the inherited
 * getRelativeFile, as the write-side counterpart of FileBasedResourceReader.
 */
package com.dorratra.util.resource.file;

import com.dorratra.util.resource.IResourceWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class
FileBasedResourceWriter
extends         AFileBasedResource
implements      IResourceWriter
{
    public
    FileBasedResourceWriter(File source)
    {
        super(source);
    }
    
    public String
    IResourceWriter_getResourceLocation(String name)
    {
        return(getResourceLocation(name));
    }
    
    public OutputStream
    IResourceWriter_getResource(String name)
      throws IOException
    {
        File          file = getRelativeFile(name);

        // FileOutputStream creates the file or truncates an existing one, and throws
        // FileNotFoundException if a parent directory is missing.
        return(new FileOutputStream(file));
    }
}
