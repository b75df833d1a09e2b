/*
 * Periodic task, driven by WaitAndExecuteBehavior, that trims a ConcurrentLRUAgingHashMap whose
 * values carry use counts. When the map's ismaxUsedCount flag is set, it returns reInit's result
 * instead. Otherwise, once the map reaches upperbound entries, it removes the least used entries
 * down toward lowerbound and returns true. It returns false when nothing is due.
 */
package com.dorratra.util.adt;

import com.dorratra.util.heartbeat.IntervalHeartbeat;
import com.dorratra.util.heartbeat.WaitAndExecuteBehavior;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

class LeastRecentlyUsedCleaner<K, V> extends WaitAndExecuteBehavior {

	private final ConcurrentLRUAgingHashMap<K, V> map;

	private int lowerbound;
	private int upperbound;

	private final Object behaviorKillLock = new Object();

	public LeastRecentlyUsedCleaner(ConcurrentLRUAgingHashMap<K, V> map,
			IntervalHeartbeat register,
			long wait, int upperbound, int lowerbound, String name) {
		super(register, wait, name);
		this.map = map;
		this.lowerbound = lowerbound;
		this.upperbound = upperbound;
	}

	@Override
	protected boolean execute() {

		if (map.ismaxUsedCount.get()) {
			return map.reInit();
		} else if (map.size() >= upperbound) {

			synchronized (behaviorKillLock) {

				// For example, 1200 entries with lowerbound 1000 gives 200 removals; the loop ends
				// early if the snapshot has fewer entries.
				int blockClear = map.size() - lowerbound;

				// Entries and their use counts are snapshotted and sorted by ascending use count,
				// so entries changing during the sort do not disturb it.
				ArrayList templist = new ArrayList(map.entrySet());
				final Map<Object, Long> counts = new IdentityHashMap<Object, Long>();
				for (Object e : templist) {
					counts.put(e, ((UsedCounterValue) ((java.util.Map.Entry) e).getValue()).usedCount.longValue());
				}

				Collections.sort(templist, new Comparator() {

					public int compare(Object o1, Object o2) {
						return Long.compare(counts.get(o1), counts.get(o2));
					}
				});

				Iterator<Map.Entry<K, UsedCounterValue<V>>> iterator = templist
						.iterator();

				for (int i = 0; iterator.hasNext() && i != blockClear; i++) {
					map.remove(iterator.next().getKey());

				}
				return true;
			}
		}
		return false;

	}

}
