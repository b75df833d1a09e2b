package com.dorratra.util.adt;

import java.util.Map;

/**
 *	This class makes no promise of remaining completely
 *	immutable, but it certainly isn't going to change any though it
 *	might make some changes over time.  Therefore, this object
 *	does NOT define an Equals() method.
 */
public interface IStringDictionaryReader
	{
	/**
	 * Retrieves the value associated with the given key
	 */
	public String getValue(String key);

	/**
	 * @return The number of items in the collection
	 */
	public int size();

	/**
	 * @return true iff the collection is empty
	 */
	public boolean isEmpty();

	/**
	 * @return true iff the collection contains the key
	 */
	public boolean containsKey(String key);

	/**
	 * @return true iff the collection contains the value
	 */
	public boolean containsValue(String value);

	/**
	 * @return a mutable copy of this collection
	 */
	public Map newMap();
	}
