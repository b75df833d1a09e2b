package com.dorratra.util.adt;

/**
 * A value stamped with the time it was created, as stored by ConcurrentAgingThreadLocalHashMap.
 */
public class DatedValue<V> {

	final long fDate;
	final V fObject;

	public DatedValue(V object) {
		fObject = object;
		fDate = System.currentTimeMillis();
	}

	public V get() {
		return fObject;
	}
}
