/*
 * Wraps one file-system path as an IResource, so that its streams, URL, reader and writer all work
 * on the same File fixed at construction. The static helpers turn a path that may be relative into
 * a resource. Absolute paths are used as they stand. Relative ones are resolved against the
 * directory of a context resource when that context is file based, and are otherwise left to
 * resolve against the working directory.
 */
package com.dorratra.util.resource;

import com.dorratra.util.io.ExtendedFile;
import com.dorratra.util.resource.file.FileBasedResourceReader;
import com.dorratra.util.resource.file.FileBasedResourceWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class
FileBasedResource
implements IResource
{
  public
  FileBasedResource(String source)
  {
      super();

      // A null source is rejected here, before ExtendedFile is asked for the File, so no resource
      // ever holds a null path.
      if (source == null)
      {
          throw new IllegalArgumentException("source cannot be null");
      }
    
      fSource = ExtendedFile.getCanonicalFile(source);
  }
  
  public boolean       
  IResource_isFileResource()
  {
      return true;
  }

  public String
  IResource_getLocation()
  {
      return fSource.getAbsolutePath();
  }
  
  public URL
  IResource_getURL()
    throws MalformedURLException
  {
      return(fSource.toURL());
  }
  
  public InputStream   
  IResource_getContents()
    throws IOException
  {
      return(new FileInputStream(fSource));
  }
  
  public FileReader
  IResource_getSourceContents()
    throws IOException
  {
      return(new FileReader(fSource));
  }
  
  public IResourceReader
  IResource_getResourceReader()
  {
      return(new FileBasedResourceReader(fSource));
  }

  public IResourceWriter
  IResource_getResourceWriter()
  {
      return(new FileBasedResourceWriter(fSource));
  }
  
  /**
   * Exposes the wrapped File so that getRelativeResource can read where a context resource lives.
   */
  protected File
  getFile()
  {
    return fSource;
  }
  
  /**
   * Picks the resource by the form of source: "/data/a.xml" is wrapped directly, while
   * "conf/a.xml" goes through getRelativeResource to be placed beside contextResource.
   */
  public static final IResource
  getRelativeResourceIfNotAbsolute(String source, IResource contextResource)
  {
    IResource           rLog;
    File                inputFile = new File(source);

    if ( inputFile.isAbsolute() )
    {
      rLog = new FileBasedResource(source);
    }
    else
    {
      rLog = getRelativeResource(source, contextResource);
    }

    return rLog;
  }
  
  public static IResource
  getRelativeResource(String source, IResource contextResource)
  {
    // This unresolved resource is the fallback. It is returned when there is no context, when the
    // context is not file based, or when any exception is thrown on the way.
    IResource           result = new FileBasedResource(source);
    
    try {
    // The cast below relies on IResource_isFileResource being true, which
    // SystemResourceBasedResource never answers, so only file-based contexts reach it.
    if ( (contextResource != null) && contextResource.IResource_isFileResource() )
    {
      // Should we check the path to ensure that it isn't absolute?
      
      String 		  relPath = "." + File.separator + source;
      File            relFile = new File( relPath );
      File            inputFile = new File( source );
    
      // "./" + source and source canonicalise to the same path only when source is relative; "./"
      // + "/abs/a.xml" lands under the working directory instead.
      if ( relFile.getCanonicalPath().equals ( inputFile.getCanonicalPath() ))
      {
        FileBasedResource   contextFileResource = (FileBasedResource)contextResource;
        File                contextFile = contextFileResource.getFile();
      
        // An existing plain file as context is replaced by its parent, while a directory or a path
        // not yet created is used as the directory itself. For example, context /app/main.xml with
        // source conf/a.xml gives /app/conf/a.xml.
        if (contextFile.exists() && !contextFile.isDirectory())
        {
          contextFile = contextFile.getParentFile();
        }
      
        String       contextDirString = contextFile.getCanonicalPath();
        String       fullPath = contextDirString + File.separator + source;
        result = new FileBasedResource( fullPath );
      }
    }
    }
    catch (Exception e)
    {
    }
    
    return result;
  }

  private final   File           fSource;
}
