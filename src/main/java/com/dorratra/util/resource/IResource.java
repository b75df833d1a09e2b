package com.dorratra.util.resource;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A named source of content, such as a file or a class-loader resource, with a reader and a writer
 * for the resources next to it.
 */
public interface IResource {

    boolean IResource_isFileResource();

    String IResource_getLocation();

    URL IResource_getURL() throws MalformedURLException;

    InputStream IResource_getContents() throws IOException;

    FileReader IResource_getSourceContents() throws IOException;

    IResourceReader IResource_getResourceReader();

    IResourceWriter IResource_getResourceWriter();
}
