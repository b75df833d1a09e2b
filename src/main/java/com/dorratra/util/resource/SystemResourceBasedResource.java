/*
 * Presents a class-path resource, described by a SystemResource, through IResource, and reports
 * itself as not file based. Contents and URL come from the system class loader through the
 * SystemResource. Readers it hands out navigate below it, while its writer refuses every write,
 * using the stored localizer for the message.
 */
package com.dorratra.util.resource;

import com.dorratra.util.resource.systemresource.InvalidSystemResourceException;
import com.dorratra.util.resource.systemresource.SystemResource;
import com.dorratra.util.resource.systemresource.SystemResourceBasedResourceReader;
import com.dorratra.util.resource.systemresource.SystemResourceBasedResourceWriter;
import com.dorratra.util.text.IStringLocalizer;
import com.dorratra.wilyassert.Assertion;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class
SystemResourceBasedResource
implements IResource
{
  /**
   * The name is parsed and checked against the system class path at once, so a name that does not
   * resolve throws InvalidSystemResourceException here rather than on first read.
   */
  public
  SystemResourceBasedResource(String name, IStringLocalizer localizer)
    throws InvalidSystemResourceException
  {
      this(new SystemResource(name, true), localizer);
  }
  
  public
  SystemResourceBasedResource(SystemResource source, IStringLocalizer localizer)
  {
      super();
      
      Assertion.wilyAssert(false);
      
      fSource = source;
      fLocalizer = localizer;
  }
  
  private IStringLocalizer
  getStringLocalizer()
  {
      return(fLocalizer);
  }
  
  /**
   * Answering false keeps FileBasedResource.getRelativeResource from casting this to
   * FileBasedResource when it is used as a context.
   */
  public boolean       
  IResource_isFileResource()
  {
      return false;
  }

  public String
  IResource_getLocation()
  {
      return fSource.toString();
  }
  
  public URL
  IResource_getURL()
    throws MalformedURLException
  {
      return(fSource.getURL());
  }
  
  public InputStream   
  IResource_getContents()
    throws IOException
  {
      return(fSource.getInputStream());
  }
  
  /**
   * A class-path resource has no File behind it, so this always returns null and callers must
   * check before reading.
   */
  public FileReader
  IResource_getSourceContents()
    throws IOException
  {
      return(null);
  }
  
  public IResourceReader
  IResource_getResourceReader()
  {
      return(new SystemResourceBasedResourceReader(fSource));
  }
  
  public IResourceWriter
  IResource_getResourceWriter()
  {
      return(new SystemResourceBasedResourceWriter(fSource, getStringLocalizer()));
  }
  
  private final SystemResource         fSource;
  private final IStringLocalizer       fLocalizer;
}
