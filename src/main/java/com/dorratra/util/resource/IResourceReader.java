/*
 * Resolves names relative to one resource, giving each name's location, contents, platform flag,
 * nested reader and, where supported, resource list; every method throws InvalidResourceException
 * when a name cannot be resolved.
 */
package com.dorratra.util.resource;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the resources named relative to a resource.
 */
public interface IResourceReader {

    String IResourceReader_getResourceLocation(String name) throws InvalidResourceException;

    InputStream IResourceReader_getResource(String name) throws InvalidResourceException, IOException;

    boolean IResourceReader_isPlatformSpecific(String name) throws InvalidResourceException;

    IResourceReader IResourceReader_getResourceReader(String name) throws InvalidResourceException;

    boolean IResourceReader_supportsResourceLists(String name) throws InvalidResourceException;

    String[] IResourceReader_getResourceList(String name) throws InvalidResourceException;
}
