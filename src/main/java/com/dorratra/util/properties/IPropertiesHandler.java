package com.dorratra.util.properties;

import java.util.Enumeration;

/**
 * Gives the current keys and values of a set of properties, so that a new listener can be sent
 * every current value ("rewind").
 */
public interface IPropertiesHandler
{
	boolean IPropertiesHandler_supportsRewind();

	Enumeration IPropertiesHandler_getKeys();

	String IPropertiesHandler_getValue(String name);
}
