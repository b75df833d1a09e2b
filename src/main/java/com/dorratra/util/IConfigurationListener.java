package com.dorratra.util;

import com.dorratra.util.properties.IndexedProperties;

/**
 *	Permits the watching for configuration changes.
 */
public interface IConfigurationListener
	{
	/**
	 * Receives the whole new configuration, not just the changed keys.
	 */
	public void onChange(IndexedProperties newProperties);
	}
