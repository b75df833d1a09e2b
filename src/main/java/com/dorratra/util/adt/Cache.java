package com.dorratra.util.adt;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * This implements a cache facility with LRU (Least Recently Used) 
 * replacement.
 * 
 * The key can be any object and the calling code must work with the values 
 * as objects and cast them to expected types.
 * 
 * A max size of -1 means the cache has no maximum size and simply grows;
 * a max size of 0 means nothing is cached.
 * 
 */
public class Cache {
	
	/**
	 * A value of -1 means unbounded, 0 means every put is dropped, and any positive value is the
	 * entry limit enforced in put.
	 */
	private final int fMaxSize;
	private final boolean fUniqueValues;
	private final HashMap fLookup;						// Key -> ValueWrapper.
	private final HashMap fReverseLookup;				// Value -> Key. Only filled if fUniqueValues.
	/**
	 * Lazily rebuilt by keySnapshot, so every mutation must null it or callers would see stale
	 * keys.
	 */
	private HashMap fSnapshot;							// Snapshot of fLookup, discarded on change.
	
	private ValueWrapper fFirst;						// The least recently used end of the linked list.
	private ValueWrapper fLast;							// The most recently used end of the linked list.
	
	/**
	 * Constructor.
	 * 
	 * Creates a Cache instance that has no maximum allowed size.
	 */
	public Cache() {
	    this(-1, false);
	}

	/**
	 * Constructor.
	 * 
	 * Creates a Cache instance with the specified size and default properties.
	 * 
	 * @param maxSize The maximum number of entries permitted in cache. Must be at least zero. A value of -1 means
	 *        unlimited cache size.
	 */
	public Cache(int maxSize) {
	    this(maxSize, false);
	}
	
	/**
	 * Constructor.
	 * 
	 * Creates a Cache instance with the specified size.
	 * 
	 * @param maxSize The maximum number of entries permitted in cache. Must be at least zero. A value of -1 means
	 *        unlimited cache size.
	 * @param uniqueValues Requires unique keys and values. 
	 */
	public Cache(int maxSize, boolean uniqueValues) {

		// Any value from -1 upward is accepted, so 0 (cache nothing) passes this check.
		if (maxSize < -1)
			throw new IllegalArgumentException("the cache size must be at least zero (or -1 if no max size)");

		fMaxSize = maxSize;
		fUniqueValues = uniqueValues;
		
		fLookup = new HashMap();
		fReverseLookup = new HashMap();
		
		fSnapshot = null;
		fFirst = null;
		fLast = null;
	}
	
	/**
	 * Clear all items from cache, calling objectRemoved for each entry.
	 */
	public synchronized void clear() {
	    // objectRemoved runs for every value before the maps are cleared, giving subclasses one
	    // notification per entry.
	    Iterator entries = fLookup.values().iterator();
	    
	    while (entries.hasNext()) {
	        objectRemoved(entries.next());
	    }
	    
		fLookup.clear();
		fReverseLookup.clear();
		
		fSnapshot = null;
		fFirst = null;
		fLast = null;
	}
	
    /**
     * @return A set of cache entry keys, taken from a clone of the internal map to avoid 
     *   concurrent modification exceptions.
     */
    public synchronized Set keySnapshot() {
        
        // The clone is shared until the next change, so repeated calls without mutations cost one
        // copy. The returned set is a view of the clone, not of the live map.
        if (fSnapshot == null)
            fSnapshot = (HashMap)fLookup.clone();
        
        return fSnapshot.keySet();
    }
	
	/**
	 * Get size of the cache.
	 * 
	 * @return Number of cached elements.
	 */
	public synchronized int size() {
		return fLookup.size();
	}
	
	/**
	 * Get a value from the cache, updating its position in the cache table.
	 * 
	 * @param key Look up key.
	 * 
	 * @return Associated value or null if there is none.
	 */
	public synchronized Object get(Object key) {
		ValueWrapper wrapper = (ValueWrapper)fLookup.get(key);
		
		if (wrapper == null)
			return null;
		
		// A read counts as use, so get moves the entry to the most recently used end.
		updateItem(wrapper);
		return wrapper.fValue;
	}

	/**
	 * Add or replace a key and its associated value.
	 * 
	 * @param key The key to map to the value.
	 * @param value The value to be cached.
	 */
	public synchronized void put(Object key, Object value) {
		
		// Quick return for zero length cache.
		if (fMaxSize == 0)
			return;
		
		// If the size is at the max, bump the least recently used
		// item from the cache.
		if ((fMaxSize != -1) && (size() == fMaxSize)) {
			// Eviction happens even when the key is already present, so replacing a key in a full
			// cache can also drop the least recently used entry.
			fSnapshot = null;
			
			// The head is unlinked here, and then remove() looks it up by key. Unlinking twice is
			// harmless because the links of the node are already null.
			ValueWrapper removed = removeItem();
			if (removed != null)
				remove(removed.fKey);
		}
		
		// Add/replace the item in the cache.
		ValueWrapper wrapper = (ValueWrapper)fLookup.get(key);
		
		if (wrapper != null) {
			fSnapshot = null;
			// The old node is unlinked, and a new wrapper replaces it so the entry moves to the
			// tail. The old value's reverse mapping is removed as well.
			removeItem(wrapper);
			fReverseLookup.remove(wrapper.fValue);
		}
		
		wrapper = new ValueWrapper(key, value);
		fLookup.put(key, wrapper);
		fSnapshot = null;
		
		addItem(wrapper);
		
		if (fUniqueValues)
			fReverseLookup.put(value, key);
	}

	/**
	 * Here for subclasses to override.
	 * 
	 * @param value
	 */
	protected void objectRemoved(Object value) {
	    
	}
	
	/**
	 * Remove a mapping from the cache.
	 * 
	 * @param key The key of the mapping to remove.
	 * 
	 * @return The previously associated value or null if there is none.
	 */
	public synchronized Object remove(Object key) {
		ValueWrapper wrapper = (ValueWrapper)fLookup.remove(key);
		
		if (wrapper == null)
			return null;
		
		fSnapshot = null;
		removeItem(wrapper);
		fReverseLookup.remove(wrapper.fValue);
		// Subclasses are notified only after the entry is gone from both maps and the list.
		objectRemoved(wrapper.fValue);
		return wrapper.fValue;
	}
	
	/**
	 * Get a value from the cache, updating its position in the cache table, based on its value.
	 * Allows values that are unique to have an inverse lookup based on value. Useful when keys
	 * are not unique but values are always unique.
	 * 
	 * @param value Value.
	 * 
	 * @return Associated key or null if there is none.
	 */
	public synchronized Object reverseGet(Object value) {
		// The reverse map is filled only when values are unique, so without that option a reverse
		// lookup could not return a correct result.
		if (!fUniqueValues)
			throw new IllegalStateException("can only do a reverse cache lookup when the values are unique");
		
		Object key = fReverseLookup.get(value);
		
		if (key != null) {
			ValueWrapper wrapper = (ValueWrapper)fLookup.get(key);
			if (wrapper != null) {
				// A reverse hit also refreshes recency, the same as get.
				updateItem(wrapper);
			}
		}
		
		return key;
	}
	
	/*
	 * The following private methods manage the doubly linked list that enables value replacement
	 * based on how recently each value was used.
	 */
	
	/**
	 * Add item to list.
	 * 
	 * @param wrapper The wrapped value.
	 */
	private void addItem(ValueWrapper wrapper) {
		if (fFirst == null) {
			fFirst = wrapper;
			fLast = wrapper;
		}
		else {
			wrapper.fPrev = fLast;
			// fLast is non-null whenever fFirst is non-null, so this guard does not normally fire.
			if (fLast != null)
				fLast.fNext = wrapper;
			
			fLast = wrapper;
		}
	}

	/**
	 * Mark an item as used (move it to the tail of the list).
	 * 
	 * @param wrapper
	 */
	private void updateItem(ValueWrapper wrapper) {
		removeItem(wrapper);
		addItem(wrapper);
	}

	/**
	 * Remove the head (least recently used item) of the list.
	 * 
	 * @return The removed value wrapper or null if the list is empty.
	 */
	private ValueWrapper removeItem() {
		ValueWrapper item = fFirst;
		
		if (item != null)
			removeItem(item);

		return item;
	}

	/**
	 * Remove a given item from the list.
	 * 
	 * @param wrapper The value wrapper to remove.
	 */
	private void removeItem(ValueWrapper wrapper) {
		if (wrapper.fPrev == null) {
			if (wrapper.fNext == null) {
				// Only empty the list if this wrapper is its sole element.
				if (fFirst == wrapper) {
					fFirst = null;
					fLast = null;
				}
			}
			else {
				fFirst = wrapper.fNext;
				fFirst.fPrev = null;
			}
		}
		else if (wrapper.fNext == null) {
			fLast = wrapper.fPrev;
			fLast.fNext = null;
		}
		else {
			wrapper.fNext.fPrev = wrapper.fPrev;
			wrapper.fPrev.fNext = wrapper.fNext;
		}

		// The node's links are cleared so that it can be re-added by addItem or removed a second
		// time without corrupting the list.
		wrapper.fPrev = null;
		wrapper.fNext = null;
	}
	
	/*
	 * Internal wrapper class for maintaining the value and usage data.
	 */
	private class ValueWrapper implements ICacheable {
		
		public Object fKey;
		public Object fValue;
		public ValueWrapper fPrev;
		public ValueWrapper fNext;
				
		/**
		 * Constructor.
		 * 
		 * @param key
		 * @param value
		 */
		public ValueWrapper(Object key, Object value) {
		    fKey = key;
			fValue = value;
			
			fPrev = null;
			fNext = null;
		}
		
		/*
		 * (non-Javadoc)
		 * @see com.dorratra.util.adt.ICacheable#ICacheable_addedToCache(com.dorratra.util.adt.NotifyingCache)
		 */
		@Override
		public void ICacheable_addedToCache(NotifyingCache cache) 
		{
		    // Callbacks are forwarded only for values that implement ICacheable themselves.
		    if (fValue instanceof ICacheable) {
		        ((ICacheable)fValue).ICacheable_addedToCache(cache);
		    }
		}
		
		/*
		 * (non-Javadoc)
		 * @see com.dorratra.util.adt.ICacheable#ICacheable_removedFromCache(com.dorratra.util.adt.NotifyingCache)
		 */
		@Override
		public void ICacheable_removedFromCache(NotifyingCache cache) 
		{
		    if (fValue instanceof ICacheable) {
		        ((ICacheable)fValue).ICacheable_removedFromCache(cache);
		    }
		}
		
	}
}
