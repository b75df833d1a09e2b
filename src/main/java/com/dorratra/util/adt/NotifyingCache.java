package com.dorratra.util.adt;

import com.dorratra.wilyassert.Assertion;

public class NotifyingCache extends Cache {

	public NotifyingCache() {
		super();
	}

	public NotifyingCache(int maxSize) {
		super(maxSize);
	}

	public NotifyingCache(int maxSize, boolean uniqueValues) {
		super(maxSize, uniqueValues);
	}

    /**
     * The objects entered should
     * support the <code>ICacheable</code> interface.
     * @see com.dorratra.util.adt.ICacheable
     */
    public synchronized void put(Object key, Object value) {

        // Values must implement ICacheable; the cast below relies on it.
        Assertion.wilyAssert(value instanceof ICacheable);

        put(key, (ICacheable) value);
    }

    /**
     * Add something into the cache and notify the added value.
     */
    public synchronized void put(Object key, ICacheable value) {
        super.put(key, value);
        // The value is notified only after the superclass put has returned.
        value.ICacheable_addedToCache(this);
    }

    /*
     * Notifies the given object that it has been removed from the cache.
     */
    protected void objectRemoved(Object value) {
        // Called for values leaving the cache; each must be ICacheable so it can be told it was
        // removed.
        Assertion.wilyAssert(value instanceof ICacheable);

        ICacheable cacheable = (ICacheable) value;

        cacheable.ICacheable_removedFromCache(this);

    }

}
