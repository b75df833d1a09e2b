package com.dorratra.util.resource.file;

import java.io.File;

/**
 * Base of the readers and writers of files: names are resolved against the source
 * itself if it is a directory, else against its parent; absolute names stand as given.
 */
public abstract class
AFileBasedResource
{
    private final File      fSource;

    protected
    AFileBasedResource(File source)
    {
        fSource = source;
    }

    protected String
    getResourceLocation(String name)
    {
        return(getRelativeFile(name).getAbsolutePath());
    }

    protected File
    getRelativeFile(String name)
    {
        File        file = new File(name);

        if (file.isAbsolute())
        {
            return(file);
        }
        return(new File(fSource.isDirectory() ? fSource : fSource.getParentFile(), name));
    }
}
