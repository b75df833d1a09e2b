package com.dorratra.util.adt;

import java.util.Map;

/**
 * An extension to the map interface.
 */
public interface IConcurrentMap extends Map{
	/**
	 * Stores the value only if no mapping for the key exists.
	 */
	public Object putIfAbsent(Object key, Object value);
}
