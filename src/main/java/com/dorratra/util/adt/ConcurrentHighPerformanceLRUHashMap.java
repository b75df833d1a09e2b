/*
 * Splits a map into a fixed number of segments. Each segment is an access-ordered LinkedHashMap
 * with its own ReentrantLock and its own entry cap, so threads that touch different segments do
 * not contend. Every keyed operation first maps the key to a segment index and then runs under
 * that segment's lock; the protected overloads that take an index let subclasses choose the
 * segment themselves. A segment evicts its least recently accessed entry once a put takes it past
 * its cap, and can report that entry to a removal listener. keySet, values, entrySet and putAll
 * throw UnsupportedOperationException; entries are walked with iterateThrougEntries instead.
 */
package com.dorratra.util.adt;

import com.dorratra.util.feedback.IModuleFeedbackChannel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class ConcurrentHighPerformanceLRUHashMap<T, V> implements Map<T, V>,
		ICappedMap {
	private final int fConcurrency;
	private static final long serialVersionUID = 123123;
	private final LRUCache[] LRUMaps;
	private IModuleFeedbackChannel fFeedback;

	/**
	 * Single entry object reused by iterateThrougEntries; its key and value are overwritten for
	 * each visited entry, so a delegate that keeps a reference to it will later see other entries'
	 * data.
	 */
	private class MutableMapEntry implements java.util.Map.Entry<T, V> {
		private T fKey;
		private V fValue;

		public T getKey() {
			return fKey;
		}

		public V getValue() {
			return fValue;
		}

		public V setValue(V value) {
			V oldValue = fValue;
			fValue = value;
			return oldValue;
		}

		public void setKey(T key) {
			fKey = key;
		}

	}

	/**
	 * The third constructor argument true makes the LinkedHashMap access-ordered, so every get or
	 * put moves the entry to the tail, and the head is the least recently used entry.
	 */
	private static class LRUCache extends LinkedHashMap {

		private static final long serialVersionUID = 1L;
		private final ReentrantLock lock;
		private volatile int fMaxSize;
		private volatile IOnEntryRemovedListener fCallback;

		public LRUCache(int maxSize) {
			// Capacity maxSize + 1 with load factor 1 lets the segment hold maxSize entries plus
			// the one just inserted, before eviction, without resizing.
			super(maxSize + 1, 1, true);
			fMaxSize = maxSize;
			lock = new ReentrantLock(false);
		}

		@Override
		protected boolean removeEldestEntry(java.util.Map.Entry eldest) {
			// LinkedHashMap calls this after each insertion. With a cap of 16, the seventeenth
			// entry makes size 17 > 16, so the eldest is dropped and the size returns to 16; at
			// most one entry is dropped per insertion.
			boolean result = super.size() > fMaxSize;
			if(result && (fCallback != null))
			{
				// The listener runs before the entry is removed, while the caller still holds the
				// segment lock.
				fCallback.onEntryRemoved(eldest);
			}
			return result;
		}
	}

	protected static final int kDefaultMaxSize = 16;
	protected static final int kDefaultConcurrency = 16;

	public ConcurrentHighPerformanceLRUHashMap() {
		this(kDefaultConcurrency, kDefaultMaxSize);
	}

	public ConcurrentHighPerformanceLRUHashMap(int maxSize) {
		this(kDefaultConcurrency, maxSize);
	}

	public ConcurrentHighPerformanceLRUHashMap(int concurrency, int maxSize) {
		fConcurrency = concurrency;

		// Each segment's cap applies on its own, so the whole map holds up to concurrency ×
		// maxSize entries, 256 with the defaults. Concurrency must be positive, or the modulo in
		// getIndex throws ArithmeticException.
		LRUMaps = new LRUCache[fConcurrency];
		for (int i = 0; i < fConcurrency; i++) {
			LRUMaps[i] = new LRUCache(maxSize);
		}
	}

	protected final int getIndex(Object key) {
		// Segments are chosen by key.hashCode(), so equal keys always land in the same segment.
		int hashCode = (key == null) ? 0 : key.hashCode();
		// Masking the sign bit keeps the index non-negative: a hash of -1 becomes 2147483647, and
		// 2147483647 % 16 = 15.
		return ((hashCode & 0x7fffffff) % fConcurrency);
	}

	protected final int getIndexFromHashCode(int explicitHashCode) {
		return ((explicitHashCode & 0x7fffffff) % fConcurrency);
	}

	public V get(Object key) {
		int index = getIndex(key);
		return get(index, key);
	}

	/**
	 * Reads are locked too, because get on an access-ordered LinkedHashMap relinks the entry,
	 * which is a structural change.
	 */
	protected final V get(int index, Object key) {
		LRUCache cache = LRUMaps[index];

		cache.lock.lock();
		try {
			return (V) cache.get(key);
		} finally {
			cache.lock.unlock();
		}
	}

	public V put(T key, V value) {
		int index = getIndex(key);
		return put(index, key, value);
	}

	public V putIfAbsent(T key, V value) {
		int index = getIndex(key);
		return putIfAbsent(index, key, value);
	}

	protected final V put(int index, T key, V value) {
		LRUCache cache = LRUMaps[index];

		cache.lock.lock();
		try {
			return (V) cache.put(key, value);
		} finally {
			cache.lock.unlock();
		}

	}

	/**
	 * The check and the insert happen under one lock hold, so no other put to this segment can
	 * come in between. Returns null when it inserted, and the current value otherwise.
	 */
	protected final V putIfAbsent(int index, T key, V value) {
		LRUCache cache = LRUMaps[index];

		cache.lock.lock();
		try {
			if (!cache.containsKey(key))
				return (V) cache.put(key, value);
			else
				return (V) cache.get(key);
		} finally {
			cache.lock.unlock();
		}
	}

	/**
	 * Sums segment sizes without taking any lock, so under concurrent writes the total may mix
	 * moments. size and isEmpty both rely on it.
	 */
	public int approximateSize() {
		int approximateSize = 0;
		for (int i = 0; i < fConcurrency; i++) {
			approximateSize += LRUMaps[i].size();
		}
		return approximateSize;
	}

	/**
	 * Counts each entry once, plus the size of its value when that value is a List, a QueueWrapper
	 * or a String. A segment holding a 3-element list and the string "ab" adds 3 + 2 for the
	 * values and 2 for the entries, 7 in all. Segments are locked one at a time, so the total is
	 * not a single snapshot.
	 */
	public int deepSize() {
		int approximateSize = 0;
		for (int i = 0; i < fConcurrency; i++) {
			LRUCache cache = LRUMaps[i];
			cache.lock.lock();
			try {
				java.util.Iterator it = LRUMaps[i].values().iterator();
				while (it.hasNext()) {
					Object value = it.next();

					if (value != null && value instanceof List) {
						approximateSize += ((List) value).size();
					} else if (value != null
							&& value instanceof QueueWrapper) {
						approximateSize += ((QueueWrapper) value).size();
					} else if ((value != null) && (value instanceof String)) {
						approximateSize += ((String) value).length();
					}
				}

				approximateSize += LRUMaps[i].size();
			} finally {
				cache.lock.unlock();
			}
		}
		return approximateSize;
	}

	public int size() {
		return approximateSize();
	}

	public boolean isEmpty() {
		if (approximateSize() == 0)
			return true;
		return false;
	}

	public boolean containsKey(Object key) {
		int index = getIndex(key);
		return containsKey(index, key);
	}

	protected final boolean containsKey(int index, Object key) {
		LRUCache cache = LRUMaps[index];

		cache.lock.lock();
		try {
			return cache.containsKey(key);
		} finally {
			cache.lock.unlock();
		}
	}

	/**
	 * Scans one segment at a time, holding only that segment's lock, and returns on the first
	 * match.
	 */
	public boolean containsValue(Object value) {
		for (int i = 0; i < fConcurrency; i++) {
			LRUCache cache = LRUMaps[i];

			cache.lock.lock();
			try {
				if (cache.containsValue(value))
					return true;
			} finally {
				cache.lock.unlock();
			}
		}
		return false;
	}

	public V remove(Object key) {
		int index = getIndex(key);
		return remove(index, key);
	}

	protected final V remove(int index, Object key) {
		LRUCache cache = LRUMaps[index];

		cache.lock.lock();
		try {
			return (V) cache.remove(key);
		} finally {
			cache.lock.unlock();
		}
	}

	public void putAll(Map t) {
		throw new UnsupportedOperationException();
	}

	public void clear() {
		for (int i = 0; i < fConcurrency; i++) {
			LRUCache cache = LRUMaps[i];

			cache.lock.lock();
			try {
				cache.clear();
			} finally {
				cache.lock.unlock();
			}
		}
	}

	public Set<T> keySet() {
		throw new UnsupportedOperationException();
	}

	public Collection<V> values() {
		throw new UnsupportedOperationException();
	}

	public Set<Entry<T, V>> entrySet() {
		throw new UnsupportedOperationException();
	}

	public IModuleFeedbackChannel getFeedback() {
		return fFeedback;
	}

	public void setFeedback(IModuleFeedbackChannel fFeedback) {
		this.fFeedback = fFeedback;
	}

	/**
	 * Sets the same cap on every segment without locking; because the field is volatile, the next
	 * put sees it. A smaller cap does not shrink a segment at once, since each later insertion
	 * evicts only one eldest entry.
	 */
	public void increaseMaxSize(int newMaxSize) {
		for (int i = 0; i < fConcurrency; i++)
			LRUMaps[i].fMaxSize = newMaxSize;
	}

	/**
	 * Installs the same listener on every segment; null turns reporting off.
	 */
	public void setCallback(IOnEntryRemovedListener callback) {
		for (int i = 0; i < fConcurrency; i++)
			LRUMaps[i].fCallback = callback;
	}

	/**
	 * For each segment, the keys are copied under the lock, then each value is fetched under a
	 * fresh lock hold and handed to the delegate with no lock held. Other threads can therefore
	 * change the segment meanwhile: a key removed in between is passed with a null value, and each
	 * get here also marks its entry as recently used.
	 */
	public void iterateThrougEntries(IOperateOnEntry delegate) {

		T key = null;
		V value = null;
		Collection<T> c = new ArrayList<T>();
		MutableMapEntry entry = new MutableMapEntry();

		for (int i = 0; i < fConcurrency; i++) {
			LRUCache cache = LRUMaps[i];

			// Get keys
			cache.lock.lock();
			try {
				c.addAll(cache.keySet());
			} finally {
				cache.lock.unlock();
			}

			// Iterate
			Iterator<T> j = c.iterator();
			while (j.hasNext()) {
				cache.lock.lock();
				try {
					key = j.next();
					value = (V) cache.get(key);
				} finally {
					cache.lock.unlock();
				}
				entry.setKey(key);
				entry.setValue(value);
				delegate.doOnEntry(entry);
			}
			// The key list is emptied so the next segment visits only its own keys.
			c.clear();
		}
	}
}
