package com.dorratra.util.resource;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the resources named relative to a resource.
 */
public interface IResourceWriter {

    String IResourceWriter_getResourceLocation(String name) throws InvalidResourceException;

    OutputStream IResourceWriter_getResource(String name) throws InvalidResourceException, IOException;
}
