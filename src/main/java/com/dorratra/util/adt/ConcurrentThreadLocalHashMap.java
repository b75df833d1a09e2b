/*
 * Extends ConcurrentHashMap with an optional per-thread layer. When thread-local mode is on, puts,
 * gets and removes go first to a HashMap owned by the calling thread, and the shared map is
 * written to only when consolidation is also on. Without consolidation, each thread's gets see
 * only what that thread put. A thread's local map is replaced by an empty one after
 * checkFlushThreadLocal finds it too big or too old; that method sets a per-thread flag, and the
 * next access acts on it. With thread-local mode off, every call goes straight to the
 * ConcurrentHashMap, and a put of null removes the key.
 */
package com.dorratra.util.adt;

import com.dorratra.util.feedback.ADefaultModuleFeedbackChannel;
import com.dorratra.util.feedback.IModuleFeedbackChannel;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConcurrentThreadLocalHashMap<K, V> extends ConcurrentHashMap<K, V> {

	private static final float kDefaultLoadFactor = 0.75f;
	private static final int kDefaultThreadLocalSize = 750;
	private static final int kDefaultMapSize = 75000;
	/**
	 * When false, every operation goes straight to the shared map and the thread-local fields are
	 * unused.
	 */
	final boolean fUseThreadLocal;
	/**
	 * Used only with thread-local mode on: writes are copied to the shared map, and get and the
	 * value-checked remove fall back to it.
	 */
	final boolean fConsolidateThreadLocals;

	final int fThreadLocalSize;

	final float fLoadFactor;

	private IModuleFeedbackChannel fFeedback;

	private static final long serialVersionUID = 1L;

	private static class NullFeedbackChannel extends ADefaultModuleFeedbackChannel {
		private NullFeedbackChannel() {
			super("NullFeedbackChannel-ConcurrentThreadLocalHashMap");
		}
	}

	public ConcurrentThreadLocalHashMap(IModuleFeedbackChannel feedback,
			boolean useThreadLocal, boolean consolidateThreadLocals,
			int initialSize, int threadLocalSize, float loadFactor,
			int numberOfThreads) {
		// Passes initial capacity, load factor and concurrency level to ConcurrentHashMap; the
		// load factor is also kept for sizing each thread's HashMap.
		super(initialSize, loadFactor, numberOfThreads);

		setFeedback(feedback);

		fUseThreadLocal = useThreadLocal;
		fThreadLocalSize = threadLocalSize;
		fLoadFactor = loadFactor;

		fConsolidateThreadLocals = consolidateThreadLocals;
	}

	public ConcurrentThreadLocalHashMap(IModuleFeedbackChannel feedback,
			boolean useThreadLocal, boolean consolidateThreadLocals,
			int numberOfThreads) {
		this(feedback, useThreadLocal, consolidateThreadLocals, kDefaultMapSize, kDefaultThreadLocalSize, kDefaultLoadFactor, numberOfThreads);
	}
	
	public ConcurrentThreadLocalHashMap(IModuleFeedbackChannel feedback,
			boolean useThreadLocal, boolean consolidateThreadLocals,
			int numberOfThreads, int size) {
		this(feedback, useThreadLocal, consolidateThreadLocals, size, kDefaultThreadLocalSize, kDefaultLoadFactor, numberOfThreads);
	}

	public ConcurrentThreadLocalHashMap(IModuleFeedbackChannel feedback,
			boolean useThreadLocal, boolean consolidateThreadLocals) {
		this(feedback, useThreadLocal, consolidateThreadLocals, 8);
	}

	public ConcurrentThreadLocalHashMap(IModuleFeedbackChannel feedback) {
		this(feedback, false, false, 8);
	}
	
	public ConcurrentThreadLocalHashMap() {
		this(new NullFeedbackChannel(), false, false, 8);
	}

	/**
	 * Each instance has its own local map, creation time and flush flag on each thread.
	 */
	private transient ThreadLocal<Map<?, ?>> fLocalMap = new ThreadLocal<Map<?, ?>>();
	/**
	 * Per-thread creation time of the local map, in milliseconds, and a per-thread flag that makes
	 * the next access replace that map.
	 */
	private transient ThreadLocal<Long> fCreationDate = new ThreadLocal<Long>();
	private transient ThreadLocal<Boolean> fShouldFlush = new ThreadLocal<Boolean>();

	public int getLocalMapSize() {
		return getLocalMap().size();
	}

	/**
	 * Flags the calling thread's local map when it holds more than maxValues entries or is older
	 * than maxTime milliseconds. For example, a map created at 1000 with maxTime 500, checked at
	 * 1600, gives 1100 > 1000 and is flagged. Only the flag is set here, and the map is swapped on
	 * the next access; calling this also creates a local map if the thread had none.
	 */
	public boolean checkFlushThreadLocal(int maxValues, long maxTime) {
		if ((getLocalMapSize() > maxValues)
				|| ((System.currentTimeMillis() - maxTime) > getLocalMapCreationTime())) {
			fShouldFlush.set(Boolean.TRUE);
			return true;
		}
		return false;
	}

	protected long getLocalMapCreationTime() {
		Long creationDate = (Long) fCreationDate.get();
		if (creationDate != null) {
			return ((Long) creationDate).longValue();
		}
		// With no recorded creation time, Long.MAX_VALUE makes the age test in
		// checkFlushThreadLocal false.
		return Long.MAX_VALUE;
	}

	protected Boolean getShouldFlushLocalMap() {
		return fShouldFlush.get();
	}

	protected void setShouldFlushLocalMap() {
		fShouldFlush.set(true);
	}

	@Override
	public V put(K key, V value) {
		onPut();
		if (fUseThreadLocal == false) {
			if (value == null)
				return super.remove(key);
			return super.put(key,
					value);
		}

		// Returns the previous local value, or the shared map's value if the thread had none;
		// without consolidation the shared map is only read here.
		V isAlreadyThere = getLocalMap().put(key, value);
		if (isAlreadyThere == null)
			isAlreadyThere = super.get(key);

		// With consolidation the shared map receives the write too, so other threads can reach it
		// through their fallback in get.
		if (fConsolidateThreadLocals)
			enqueueAdd(key, value);
		return isAlreadyThere;
	}

	@Override
	public V remove(Object key) {
		onRemove();
		if (fUseThreadLocal == false)
			return super.remove(key);

		// Returns the local value or, failing that, the shared one; the shared entry itself is
		// removed only with consolidation.
		V removedValue = getLocalMap().remove(key);
		if (removedValue == null)
			removedValue = super.get(key);

		if (fConsolidateThreadLocals) {
			enqueueRemove((K)key);
		}

		return removedValue;
	}

	@Override
	public boolean remove(Object key, Object value) {
		onRemove();
		if (fUseThreadLocal == false)
			return super.remove(key, value);

		// The value this thread sees, as get finds it, is compared against the value argument.
		V removedValue = getLocalMap().get(key);
		// Without consolidation only the local value counts, so a key present only in the shared
		// map makes this return false.
		if (removedValue == null && fConsolidateThreadLocals)
			removedValue = super.get(key);
		if (removedValue == null || !removedValue.equals(value))
			return false;
		getLocalMap().remove(key);

		if (fConsolidateThreadLocals) {
			enqueueRemove((K)key);
		}

		if (removedValue != null)
			return true;
		return false;
	}

	protected void onPut() {
		return;
	}

	protected void onRemove() {
		return;
	}

	@Override
	public V get(Object key) {
		onGet();
		if (fUseThreadLocal == false)
			return super.get(key);

		// A null local value counts as absent, so with consolidation the shared value is returned
		// instead.
		V result = getLocalMap().get(key);

		if (result != null)
			return result;

		if (fConsolidateThreadLocals)
			return super.get(key);

		return result;
	}

	protected void onGet() {
		return;
	}

	protected final void enqueueAdd(K key, V value) {
        if (value == null)
            super.remove(key);
        else
            super.put(key, value);
	}

	protected final void enqueueRemove(K key) {
		super.remove(key);
	}

	private Map<K, V> getLocalMap() {

		Map<K, V> localMap = (Map<K, V>) fLocalMap.get();

		// The flag is read only once a local map exists, and createLocalmap always sets it to
		// FALSE, so a null Boolean is never unboxed here.
		if ((localMap == null) || (getShouldFlushLocalMap()))
			localMap = createLocalmap();

		return localMap;
	}

	private Map<K, V> createLocalmap() {
		// Replaces any earlier map for this thread with a new, empty one, dropping its entries,
		// and resets the creation time and the flush flag.
		Map<K, V> localMap = new HashMap<K, V>(fThreadLocalSize, fLoadFactor);
		fLocalMap.set(localMap);

		fCreationDate.set(System.currentTimeMillis());
		fShouldFlush.set(Boolean.FALSE);

		return localMap;
	}

	/**
	 * Null becomes a NullFeedbackChannel, so getFeedback never returns null.
	 */
	public void setFeedback(IModuleFeedbackChannel fFeedback) {
		if (fFeedback == null)
			this.fFeedback = new NullFeedbackChannel();
		else
			this.fFeedback = fFeedback;
	}

	public IModuleFeedbackChannel getFeedback() {
		return fFeedback;
	}

}
