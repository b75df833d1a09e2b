package com.dorratra.util.adt;

import com.dorratra.util.feedback.Module;
import com.dorratra.util.heartbeat.IntervalHeartbeat;
import com.dorratra.util.heartbeat.WaitAndExecuteBehavior;

import java.lang.ref.ReferenceQueue;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

// ConcurrentWeakIdentityHighPerformanceLRUHashMap is technically more a cache than a map.
// Therefore, underlying LRU map is not protected by calls to put(), putIfAbsent(), get(),
// entrySet(), containsKey(), etc. Instead, as items get put into the map, underlying weak references
// are queued, awaiting detection of a stale key. Therefore, this map requires a separate thread
// to check for stale keys, so it should be invoked via the startStaleCheck method.
public class ConcurrentWeakIdentityHighPerformanceLRUHashMap<K, V> extends
		ConcurrentHighPerformanceLRUHashMap<IIdentityKey<K>, V> {

	private final Object fBehaviorKillLock = new Object();

	private volatile WaitAndExecuteBehavior fStaleCheckBehavior;

	/**
	 * One reusable lookup key per segment, borrowed with getAndSet(null) so concurrent lookups in
	 * a segment never share one; a thread that finds it taken allocates its own.
	 */
	private final AtomicReference<SimpleIdentityKey<K>>[] identityKeys;

	protected transient volatile ReferenceQueue<Object> fWeakReferenceQueue = null;

	protected static final Module kModule = new Module(
			"ConcurrentWeakIdentityHighPerformanceLRUHashMap");

	public ConcurrentWeakIdentityHighPerformanceLRUHashMap() {
		this(ConcurrentHighPerformanceLRUHashMap.kDefaultConcurrency,
				ConcurrentHighPerformanceLRUHashMap.kDefaultMaxSize);
	}

	public ConcurrentWeakIdentityHighPerformanceLRUHashMap(int maxSize) {
		this(ConcurrentHighPerformanceLRUHashMap.kDefaultConcurrency, maxSize);
	}

	public ConcurrentWeakIdentityHighPerformanceLRUHashMap(int concurrency,
			int maxSize) {
		super(concurrency, maxSize);

		fWeakReferenceQueue = new ReferenceQueue<Object>();
		identityKeys = new AtomicReference[concurrency];
		for (int i = 0; i < identityKeys.length; i++) {
			identityKeys[i] = new AtomicReference<SimpleIdentityKey<K>>(
					new SimpleIdentityKey<K>(null));
		}
	}

	public final V putWeak(K key, V value) {
		int index = getIndexFromHashCode(System.identityHashCode(key));
		// Each put wraps the key in a new weak key registered on the queue; once the referent is
		// collected, removeStaleKeys can find and remove the entry.
		return super.put(index, new WeakIdentityKey<K>(key, fWeakReferenceQueue), value);
	}

	public final V putWeakIfAbsent(K key, V value) {
		int index = getIndexFromHashCode(System.identityHashCode(key));
		return super.putIfAbsent(index, new WeakIdentityKey<K>(key,
				fWeakReferenceQueue), value);
	}

	public final V removeWeak(K key) {
		int index = getIndexFromHashCode(System.identityHashCode(key));
		SimpleIdentityKey<K> sik = getIdentityKey(key, index);
		V result = super.remove(index, sik);
		// Returns the borrowed key to its slot, still pointing at the key, which keeps that object
		// reachable until the next lookup in the segment.
		identityKeys[index].set(sik);
		return result;
	}

	public final V getWeak(K key) {
		int index = getIndexFromHashCode(System.identityHashCode(key));
		SimpleIdentityKey<K> sik = getIdentityKey(key, index);
		V result = super.get(index, sik);
		identityKeys[index].set(sik);
		return result;
	}

	public final boolean containsWeakKey(K key) {
		int index = getIndexFromHashCode(System.identityHashCode(key));
		SimpleIdentityKey<K> sik = getIdentityKey(key, index);
		boolean result = super.containsKey(index, sik);
		identityKeys[index].set(sik);
		return result;
	}

	private final SimpleIdentityKey<K> getIdentityKey(K key, int index) {

		SimpleIdentityKey<K> sik = identityKeys[index].getAndSet(null);
		if (sik == null) {
			sik = new SimpleIdentityKey<K>(key);
		} else {
			sik.set(key);
		}

		return sik;
	}

	public final void removeStaleKeys() {

		boolean isTraceEnabled = ((getFeedback() != null) ? getFeedback()
				.isTraceEnabled(kModule) : false);
		int initialSize = 0;
		if (isTraceEnabled)
			initialSize = this.size();

		if (isTraceEnabled)
			getFeedback().trace(
					kModule,
					"Starting check for stale keys at "
							+ new Date() + " on a map size of "
							+ initialSize);

		Object key;
		int removeCount = 0;
		while ((key = fWeakReferenceQueue.poll()) != null) {
			// The referent is gone, but the weak key cached its identity hash, so this recomputes
			// the same segment that was used when it was put.
			int index = getIndexFromHashCode(key.hashCode());
			// WeakIdentityKey.equals matches a cleared key only to another cleared key with the same
			// hash, so only an entry whose key was also cleared may be removed in its place.
			Object removed = remove(index, key);
			if (isTraceEnabled && (removed != null))
				removeCount++;
		}

		if (isTraceEnabled)
			getFeedback().trace(kModule,
					"End check for stale keys at " + new Date() + ": map size = "
							+ this.size());

		if (isTraceEnabled)
			if (removeCount > 0)
				getFeedback().trace(
						kModule,
						"Check for stale keys: initial size = " + initialSize
								+ ", removed = " + removeCount + ", size = "
								+ this.size());
	}

	@Override
	public void putAll(Map t) {
		// Bulk insertion is not supported and is silently ignored.
		return;
	}

	public void startStaleCheck(IntervalHeartbeat heartbeat,
			long staleCheckFrequency) {
		synchronized (fBehaviorKillLock) {
			if (fStaleCheckBehavior != null)
				fStaleCheckBehavior.kill();

			// Replacing the behaviour kills the previous one under the same lock the check runs
			// under, so an old check cannot overlap the new one.
			fStaleCheckBehavior = new WaitAndExecuteBehavior(heartbeat,
					staleCheckFrequency, System.identityHashCode(this)
							+ "concurrentMapStaleCheck") {
				@Override
				protected boolean execute() {
					synchronized (fBehaviorKillLock) {
						removeStaleKeys();
					}
					// Returning false leaves the map as it is after each stale check.
					return false;
				}
			};
		}
	}
}
