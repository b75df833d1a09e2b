package com.dorratra.util.adt;

import com.dorratra.util.heartbeat.IntervalHeartbeat;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Concurrent map whose values count how often they are read. Once the map holds upperbound
 * entries, a LeastRecentlyUsedCleaner is put on the heartbeat; after its wait it trims the map back
 * to lowerbound entries, least used first, and ends. When a use count reaches its limit, a cleaner
 * resets all counts instead.
 */
public class ConcurrentLRUAgingHashMap<K, V> extends ConcurrentHashMap<K, UsedCounterValue<V>> {

	private static final long serialVersionUID = 1L;

	/**
	 * Set when a use count reaches Integer.MAX_VALUE; cleared by reInit.
	 */
	final AtomicBoolean ismaxUsedCount = new AtomicBoolean(false);

	/**
	 * True from the scheduling of a cleaner until it has done its work.
	 */
	private final AtomicBoolean fCleanerPending = new AtomicBoolean(false);

	private final transient IntervalHeartbeat fHeartbeat;
	private final long fWait;
	private final int fUpperbound;
	private final int fLowerbound;
	private final String fName;

	/**
	 * @param heartbeat the heartbeat running the cleaners
	 * @param wait the wait of a cleaner before it looks at the map, in ms
	 * @param upperbound the size at which the map is trimmed
	 * @param lowerbound the size the map is trimmed to
	 * @param name the name of the cleaner behavior
	 */
	public ConcurrentLRUAgingHashMap(IntervalHeartbeat heartbeat, long wait, int upperbound,
			int lowerbound, String name) {
		fHeartbeat = heartbeat;
		fWait = wait;
		fUpperbound = upperbound;
		fLowerbound = lowerbound;
		fName = name;
	}

	@Override
	public UsedCounterValue<V> put(K key, UsedCounterValue<V> value) {
		UsedCounterValue<V> previous = super.put(key, value);
		if (size() >= fUpperbound) {
			scheduleCleaner();
		}
		return previous;
	}

	/**
	 * Counts one use of the value found.
	 */
	@Override
	public UsedCounterValue<V> get(Object key) {
		UsedCounterValue<V> value = super.get(key);
		if ((value != null) && (value.usedCount.incrementAndGet() == Integer.MAX_VALUE)) {
			ismaxUsedCount.set(true);
			scheduleCleaner();
		}
		return value;
	}

	/**
	 * Sets every use count back to zero.
	 *
	 * @return true: the cleaner that calls it is done
	 */
	boolean reInit() {
		for (Iterator<UsedCounterValue<V>> i = values().iterator(); i.hasNext();) {
			i.next().usedCount.set(0);
		}
		ismaxUsedCount.set(false);
		return true;
	}

	private void scheduleCleaner() {
		if (fCleanerPending.compareAndSet(false, true)) {
			// Registers itself on the heartbeat; it is removed once execute returns true.
			new LeastRecentlyUsedCleaner<K, V>(this, fHeartbeat, fWait, fUpperbound, fLowerbound, fName) {
				@Override
				protected boolean execute() {
					boolean done = super.execute();
					if (done) {
						fCleanerPending.set(false);
						// the map may have filled up again while this one was working
						if (size() >= fUpperbound) {
							scheduleCleaner();
						}
					}
					return done;
				}
			};
		}
	}
}
