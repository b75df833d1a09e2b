package com.dorratra.util.adt;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A value of a ConcurrentLRUAgingHashMap with the number of times it was used.
 */
public class UsedCounterValue<V> {

	final V fValue;
	final AtomicInteger usedCount = new AtomicInteger(0);

	public UsedCounterValue(V value) {
		fValue = value;
	}

	public V get() {
		return fValue;
	}
}
