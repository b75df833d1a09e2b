package com.dorratra.util.adt;

import com.dorratra.util.feedback.IModuleFeedbackChannel;
import com.dorratra.util.heartbeat.IntervalHeartbeat;
import com.dorratra.util.properties.IndexedProperties;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The concurrent map factory that ConcurrentFactoryLoader loads by name. It hands out:
 * <ul>
 * <li>concurrent map: ConcurrentThreadLocalHashMap, without thread local buffering</li>
 * <li>aging map: ConcurrentAgingThreadLocalHashMap</li>
 * <li>weak map and weak identity map: AConcurrentWeakBehaviorThreadLocalHashMap whose keys are
 * WeakReferenceKey or WeakIdentityKey</li>
 * <li>capped map: ConcurrentHighPerformanceLRUHashMap</li>
 * <li>capped weak identity map: ConcurrentWeakIdentityHighPerformanceLRUHashMap</li>
 * </ul>
 * The aging and stale key checks run on the heartbeat given to startConcurrentMapFactory; maps
 * handed out before that start their checks then.
 */
public class ConcurrentMapFactory implements IConcurrentMapFactory {

	/** In ms: an aging map drops an entry this long after it was put. */
	static final long kDefaultAgingTime = 60000L;
	/** In ms: how often an aging map looks for aged entries. */
	static final long kDefaultAgingCheckFrequency = 15000L;
	/** In ms: how often a weak map removes the entries whose keys were collected. */
	static final long kDefaultStaleCheckFrequency = 15000L;

	private IModuleFeedbackChannel fFeedback;
	private IntervalHeartbeat fHeartbeat;

	/**
	 * Maps handed out before the factory was started.
	 */
	private final List fMapsToStart = new ArrayList();

	public ConcurrentMapFactory() {
	}

	public ConcurrentMapFactory(IModuleFeedbackChannel feedback, IndexedProperties properties) {
		fFeedback = feedback;
	}

	public Map getConcurrentMap(String name) {
		return new ConcurrentThreadLocalHashMap(fFeedback);
	}

	public IAgedMap getConcurrentAgingMap(String name) {
		return (IAgedMap) startOrKeep(new AgedMap(fFeedback));
	}

	public IWeakMap getConcurrentWeakMap(String name) {
		return (IWeakMap) startOrKeep(new WeakMap(fFeedback));
	}

	public IWeakIdentityMap getConcurrentWeakIdentityMap(String name) {
		return (IWeakIdentityMap) startOrKeep(new WeakIdentityMap(fFeedback));
	}

	public IWeakIdentityMap getConcurrentCappedWeakIdentityMap(String name) {
		CappedWeakIdentityMap map = new CappedWeakIdentityMap();
		map.setFeedback(fFeedback);
		return (IWeakIdentityMap) startOrKeep(map);
	}

	public Map getConcurrentCappedMap(String name) {
		ConcurrentHighPerformanceLRUHashMap map = new ConcurrentHighPerformanceLRUHashMap();
		map.setFeedback(fFeedback);
		return map;
	}

	public synchronized void startConcurrentMapFactory(IModuleFeedbackChannel fc,
			IntervalHeartbeat intervalHeartbeat) {
		fFeedback = fc;
		fHeartbeat = intervalHeartbeat;
		for (Iterator i = fMapsToStart.iterator(); i.hasNext();) {
			Object map = i.next();
			if (map instanceof ConcurrentThreadLocalHashMap) {
				((ConcurrentThreadLocalHashMap) map).setFeedback(fc);
			} else {
				((ConcurrentHighPerformanceLRUHashMap) map).setFeedback(fc);
			}
			start(map);
		}
		fMapsToStart.clear();
	}

	/**
	 * Starts the checks of the map at once if the factory has its heartbeat, else when it is
	 * started.
	 */
	private synchronized Object startOrKeep(Object map) {
		if (fHeartbeat != null) {
			start(map);
		} else {
			fMapsToStart.add(map);
		}
		return map;
	}

	private void start(Object map) {
		if (map instanceof AgedMap) {
			((AgedMap) map).startAging(fHeartbeat, kDefaultAgingTime, kDefaultAgingCheckFrequency);
		} else if (map instanceof AConcurrentWeakBehaviorThreadLocalHashMap) {
			((AConcurrentWeakBehaviorThreadLocalHashMap) map).startStaleCheck(fHeartbeat,
					kDefaultStaleCheckFrequency);
		} else {
			((ConcurrentWeakIdentityHighPerformanceLRUHashMap) map).startStaleCheck(fHeartbeat,
					kDefaultStaleCheckFrequency);
		}
	}

	/**
	 * Aging map; the values are dropped kDefaultAgingTime after they were put.
	 */
	public static class AgedMap extends ConcurrentAgingThreadLocalHashMap<Object, Object>
			implements IAgedMap {
		private static final long serialVersionUID = 1L;

		public AgedMap(IModuleFeedbackChannel feedback) {
			super(feedback, false);
		}

		public Object getAged(Object key) {
			DatedValue<Object> value = get(key);
			if (value == null) {
				return null;
			}
			return value.get();
		}

		public void addAged(Object key, Object value) {
			putAged(key, value);
		}
	}

	/**
	 * Map whose keys are held weakly and compared by equals; an entry goes once its key is
	 * collected.
	 */
	public static class WeakMap extends AConcurrentWeakBehaviorThreadLocalHashMap<IReferenceKey, Object>
			implements IWeakMap {
		private static final long serialVersionUID = 1L;

		public WeakMap(IModuleFeedbackChannel feedback) {
			super(null, feedback, false, kDefaultStaleCheckFrequency);
		}

		public Object putWeak(Object key, Object value) {
			return put(new WeakReferenceKey(key, fWeakReferenceQueue), value);
		}

		public Object getWeak(Object key) {
			return get(new WeakReferenceKey(key, null));
		}

		public Object removeWeak(Object key) {
			return remove(new WeakReferenceKey(key, null));
		}

		public boolean containsWeakKey(Object key) {
			return containsKey(new WeakReferenceKey(key, null));
		}
	}

	/**
	 * Map whose keys are held weakly and compared by identity; an entry goes once its key is
	 * collected.
	 */
	public static class WeakIdentityMap extends AConcurrentWeakBehaviorThreadLocalHashMap<IIdentityKey, Object>
			implements IWeakIdentityMap {
		private static final long serialVersionUID = 1L;

		public WeakIdentityMap(IModuleFeedbackChannel feedback) {
			super(null, feedback, false, kDefaultStaleCheckFrequency);
		}

		public Object putWeak(Object key, Object newValue) {
			return put(new WeakIdentityKey(key, fWeakReferenceQueue), newValue);
		}

		public Object getWeak(Object key) {
			return get(new SimpleIdentityKey(key));
		}

		public Object removeWeak(Object key) {
			return remove(new SimpleIdentityKey(key));
		}

		public boolean containsWeakKey(Object key) {
			return containsKey(new SimpleIdentityKey(key));
		}

		public void iterateThrougEntries(ICappedMap.IOperateOnEntry operator) {
			for (Iterator i = entrySet().iterator(); i.hasNext();) {
				operator.doOnEntry((Map.Entry) i.next());
			}
		}

		public int getSize() {
			return size();
		}
	}

	/**
	 * Weak identity map with a size limit, least recently used entries out first.
	 */
	public static class CappedWeakIdentityMap extends
			ConcurrentWeakIdentityHighPerformanceLRUHashMap<Object, Object> implements IWeakIdentityMap {

		public int getSize() {
			return size();
		}
	}
}
