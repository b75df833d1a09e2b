package com.dorratra.util.adt;

/**
 * Told of each entry an aging map removes, before it is removed.
 */
public interface IListenerOnAging<K, V> {
	/**
	 * @param date the time the value was put, in ms
	 * @param agingTime the aging time of the map, in ms
	 */
	public void onAging(K key, V value, long date, long agingTime);
}
