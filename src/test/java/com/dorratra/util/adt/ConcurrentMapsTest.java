/*
 * Tests the concurrent map classes directly: capped LRU maps, thread local maps with and without
 * consolidation, aging maps driven by the heartbeat, weak identity maps, and the LRU aging
 * cleaner. A new heartbeat is started before each test and ended after it, and the maps that age
 * or clean themselves register on it. waitFor polls a condition every 10 ms for up to 5 seconds,
 * because aging and cleaning happen on the heartbeat thread and not on the caller's.
 */
package com.dorratra.util.adt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorratra.util.feedback.IModuleFeedbackChannel;
import com.dorratra.util.feedback.SeverityLevel;
import com.dorratra.util.feedback.SystemOutFeedbackChannel;
import com.dorratra.util.heartbeat.IntervalHeartbeat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ConcurrentMapsTest {

	private IModuleFeedbackChannel fFeedback;
	private IntervalHeartbeat fHeartbeat;

	@Before
	public void setUp() {
		fFeedback = new SystemOutFeedbackChannel("ConcurrentMapsTest", SeverityLevel.WARN);
		fHeartbeat = new IntervalHeartbeat("maps", fFeedback, null);
		fHeartbeat.start();
	}

	@After
	public void tearDown() {
		fHeartbeat.tearDownIntervalHeartbeat();
	}

	/**
	 * The description becomes the failure message once 5 seconds pass without the condition
	 * turning true.
	 */
	private static void waitFor(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.call()) {
			assertTrue(what, System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/** Job 1: a capped map drops its least recently used entry and tells the callback. */
	@Test
	public void lruMapEvictsLeastRecentlyUsedAndTellsCallback() {
		ConcurrentHighPerformanceLRUHashMap<String, String> map = new ConcurrentHighPerformanceLRUHashMap<String, String>(1, 2);
		final List<Object> evicted = new ArrayList<Object>();
		map.setCallback(new ICappedMap.IOnEntryRemovedListener() {
			public void onEntryRemoved(Map.Entry e) {
				evicted.add(e.getKey());
			}
		});
		map.put("a", "1");
		map.put("b", "2");
		// Reading "a" makes it recent, so putting "c" into the full two-entry map evicts "b", the
		// least recently used.
		map.get("a");
		map.put("c", "3");
		assertEquals(Collections.singletonList("b"), evicted);
		assertNull(map.get("b"));
		assertEquals(2, map.size());

		// Once the limit is raised to 3, adding "d" evicts nothing: the size grows to 3 and the
		// callback still holds only "b".
		map.increaseMaxSize(3);
		map.put("d", "4");
		assertEquals(3, map.size());
		assertEquals(1, evicted.size());
	}

	/** Equal keys that are distinct objects find one another in every segment. */
	@Test
	public void lruMapMatchesEqualKeys() {
		ConcurrentHighPerformanceLRUHashMap<String, String> map = new ConcurrentHighPerformanceLRUHashMap<String, String>(16, 10);
		for (int i = 0; i < 20; i++) {
			// Each key is put twice with distinct but equal strings; the second put must replace
			// the value, so the size is 20 and not 40.
			map.put(new String("key" + i), "v" + i);
			map.put(new String("key" + i), "w" + i);
		}
		assertEquals(20, map.size());
		assertEquals("w7", map.get(new String("key7")));
		assertTrue(map.containsKey(new String("key3")));
	}

	/** Thread local buffers belong to their map; with consolidation other threads see the writes. */
	@Test
	public void threadLocalBuffersAreKeptPerMap() throws Exception {
		// Both maps are built alike on the same thread, yet a write to one stays invisible to the
		// other.
		ConcurrentThreadLocalHashMap<String, String> a = new ConcurrentThreadLocalHashMap<String, String>(fFeedback, true, false);
		ConcurrentThreadLocalHashMap<String, String> b = new ConcurrentThreadLocalHashMap<String, String>(fFeedback, true, false);
		a.put("k", "A");
		assertNull(b.get("k"));
		b.put("k", "B");
		assertEquals("A", a.get("k"));

		// With the last flag on, a put on the test thread must be visible to get on another
		// thread.
		final ConcurrentThreadLocalHashMap<String, String> shared = new ConcurrentThreadLocalHashMap<String, String>(fFeedback, true, true);
		shared.put("k", "S");
		final String[] seen = new String[1];
		Thread other = new Thread() {
			public void run() {
				seen[0] = shared.get("k");
			}
		};
		other.start();
		// join ensures the other thread's write to seen is visible here.
		other.join();
		assertEquals("S", seen[0]);
	}

	/** A conditional remove removes only the entry mapped to the given value, as get sees it. */
	@Test
	public void threadLocalConditionalRemoveComparesValue() throws Exception {
		ConcurrentThreadLocalHashMap<String, String> local = new ConcurrentThreadLocalHashMap<String, String>(fFeedback, true, false);
		local.put("k", "A");
		// A mismatched value must return false and leave the entry in place.
		assertFalse(local.remove("k", "B"));
		assertEquals("A", local.get("k"));
		assertTrue(local.remove("k", "A"));
		assertNull(local.get("k"));

		final ConcurrentThreadLocalHashMap<String, String> shared = new ConcurrentThreadLocalHashMap<String, String>(fFeedback, true, true);
		shared.put("k", "S");
		final boolean[] removed = new boolean[1];
		Thread other = new Thread() {
			public void run() {
				// The remove runs on a thread that never wrote, so it must compare against the
				// consolidated value.
				removed[0] = shared.remove("k", "S");
			}
		};
		other.start();
		other.join();
		assertTrue(removed[0]);
		assertEquals(0, shared.size());
	}

	/** Aged entries leave the map on the heartbeat after their age; listeners are told first. */
	@Test
	public void agingMapDropsAgedEntriesAndTellsListeners() throws Exception {
		final ConcurrentAgingThreadLocalHashMap<String, String> map =
				new ConcurrentAgingThreadLocalHashMap<String, String>(fHeartbeat, fFeedback, false, 100L, 20L);
		final List<String> aged = Collections.synchronizedList(new ArrayList<String>());
		map.addListenerOnAging(new IListenerOnAging<String, String>() {
			public void onAging(String key, String value, long date, long agingTime) {
				// Records key, value, agingTime, and whether get still finds the entry; the
				// expected "true" means listeners run before removal.
				aged.add(key + "=" + value + "/" + agingTime + "/" + (map.get(key) != null));
			}
		});
		// putAged returns no previous value; putAgedIfAbsent returns the existing "v1" and keeps
		// it, so aging reports v1.
		assertNull(map.putAged("k", "v1"));
		assertEquals("v1", map.putAgedIfAbsent("k", "v2"));
		waitFor("aged", new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return map.isEmpty();
			}
		});
		// Exactly one aging call, with the age of 100 given at construction reported as agingTime.
		assertEquals(Collections.singletonList("k=v1/100/true"), aged);
	}

	/** Weak identity keys: found only by the same object, dropped once the object is collected. */
	@Test
	public void weakIdentityLruMapDropsCollectedKeys() throws Exception {
		final ConcurrentWeakIdentityHighPerformanceLRUHashMap<Object, String> map =
				new ConcurrentWeakIdentityHighPerformanceLRUHashMap<Object, String>(4, 10);
		String kept = new String("kept");
		map.putWeak(kept, "v");
		// Only the map refers to this key, so it can be collected.
		map.putWeak(new Object(), "lost");
		assertEquals("v", map.getWeak(kept));
		// An equal but separate String is not found, because keys match by identity.
		assertNull(map.getWeak(new String("kept")));
		// Stale entries are removed on the heartbeat, and waitFor requests a collection on each
		// poll until one entry remains.
		map.startStaleCheck(fHeartbeat, 20L);
		waitFor("stale key removed", new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				System.gc();
				return map.size() == 1;
			}
		});
		assertTrue(map.containsWeakKey(kept));
		// removeWeak returns the removed value, which leaves the map empty.
		assertEquals("v", map.removeWeak(kept));
		assertEquals(0, map.size());
	}

	/** A live key never equals a cleared key with the same identity hash, so a put does not land on a stale entry. */
	@Test
	public void weakIdentityKeyDoesNotMatchClearedKey() {
		Object o = new Object();
		WeakIdentityKey<Object> stale = new WeakIdentityKey<Object>(o, null);
		stale.clear();
		// Both keys wrap the same object and so share its identity hash; the cleared one must
		// still compare unequal to the live one, so the HashMap keeps two entries and removing the
		// stale one leaves "new".
		WeakIdentityKey<Object> live = new WeakIdentityKey<Object>(o, null);
		Map<Object, String> map = new java.util.HashMap<Object, String>();
		map.put(stale, "old");
		map.put(live, "new");
		assertEquals(2, map.size());
		map.remove(stale);
		assertEquals("new", map.get(live));
	}

	/** The cleaner trims the map to its lower bound, least used first, each time it fills up. */
	@Test
	public void lruAgingMapIsTrimmedLeastUsedFirst() throws Exception {
		final ConcurrentLRUAgingHashMap<String, String> map =
				new ConcurrentLRUAgingHashMap<String, String>(fHeartbeat, 20L, 4, 2, "cleaner");
		// The cleaner is expected to trim the map to 2 entries once it holds 4.
		map.put("c", new UsedCounterValue<String>("c"));
		map.put("d", new UsedCounterValue<String>("d"));
		map.get("c");
		map.get("c");
		// "c" is read twice and "d" once, while "a" and "b" are never read, so the first trim
		// removes "a" and "b".
		map.get("d");
		map.put("a", new UsedCounterValue<String>("a"));
		map.put("b", new UsedCounterValue<String>("b"));
		java.util.concurrent.Callable<Boolean> trimmed = new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return map.size() == 2;
			}
		};
		waitFor("first trim", trimmed);
		assertEquals("[c, d]", new TreeSet<String>(map.keySet()).toString());

		// The new unread entries "e" and "f" bring the map back to 4, and the second trim removes
		// them and keeps "c" and "d".
		map.put("e", new UsedCounterValue<String>("e"));
		map.put("f", new UsedCounterValue<String>("f"));
		waitFor("second trim", trimmed);
		assertEquals("[c, d]", new TreeSet<String>(map.keySet()).toString());
	}
}
