package com.dorratra.util.adt;

import com.dorratra.util.heartbeat.IntervalHeartbeat;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Concurrent map whose values count how often they are read. A LeastRecentlyUsedCleaner on a
 * heartbeat trims the map back to the lower bound, least used entries first, once it reaches the
 * upper bound. When a count reaches its limit, the next run of the cleaner resets all counts.
 */
public class ConcurrentLRUAgingHashMap<K, V> extends ConcurrentHashMap<K, UsedCounterValue<V>> {

	private static final long serialVersionUID = 1L;

	/**
	 * Set when a use count reaches Integer.MAX_VALUE; cleared by reInit.
	 */
	final AtomicBoolean ismaxUsedCount = new AtomicBoolean(false);

	/**
	 * @param heartbeat the heartbeat running the cleaner
	 * @param wait the period of the cleaner, in ms
	 * @param upperbound the size at which the map is trimmed
	 * @param lowerbound the size the map is trimmed to
	 * @param name the name of the cleaner behavior
	 */
	public ConcurrentLRUAgingHashMap(IntervalHeartbeat heartbeat, long wait, int upperbound,
			int lowerbound, String name) {
		// The cleaner registers itself on the heartbeat.
		new LeastRecentlyUsedCleaner<K, V>(this, heartbeat, wait, upperbound, lowerbound, name);
	}

	/**
	 * Counts one use of the value found.
	 */
	@Override
	public UsedCounterValue<V> get(Object key) {
		UsedCounterValue<V> value = super.get(key);
		if ((value != null) && (value.usedCount.incrementAndGet() == Integer.MAX_VALUE)) {
			ismaxUsedCount.set(true);
		}
		return value;
	}

	/**
	 * Sets every use count back to zero.
	 *
	 * @return false, so the cleaner stays scheduled
	 */
	boolean reInit() {
		for (Iterator<UsedCounterValue<V>> i = values().iterator(); i.hasNext();) {
			i.next().usedCount.set(0);
		}
		ismaxUsedCount.set(false);
		return false;
	}
}
