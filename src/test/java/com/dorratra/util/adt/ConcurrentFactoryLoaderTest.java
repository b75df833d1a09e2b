/*
 * Checks that ConcurrentFactoryLoader returns working map and queue factories, and that each map
 * the map factory hands out keeps its contract. The map factory is started with a feedback channel
 * and a running heartbeat before its aging map is used. The weak map is fetched before that start
 * and still used after it. The heartbeat is ended in finally before the queue part, which does not
 * use one.
 */
package com.dorratra.util.adt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorratra.util.feedback.IModuleFeedbackChannel;
import com.dorratra.util.feedback.SeverityLevel;
import com.dorratra.util.feedback.SystemOutFeedbackChannel;
import com.dorratra.util.heartbeat.IntervalHeartbeat;
import com.dorratra.util.properties.IndexedProperties;

import java.util.Map;

import org.junit.Test;

public class ConcurrentFactoryLoaderTest {

	private final IModuleFeedbackChannel fFeedback = new SystemOutFeedbackChannel("ConcurrentFactoryLoaderTest", SeverityLevel.WARN);

	/** Job 2: the loader finds both factories by name; their maps and queues work. */
	@Test
	public void loadsFactoriesAndHandsOutWorkingMapsAndQueues() throws Exception {
		IConcurrentMapFactory factory = ConcurrentFactoryLoader.getConcurrentMapFactory(fFeedback);
		assertNotNull(factory);
		// The overload that takes empty properties must also return a factory.
		assertNotNull(ConcurrentFactoryLoader.getConcurrentMapFactory(fFeedback, new IndexedProperties()));

		// handed out before the factory is started
		IWeakMap weak = factory.getConcurrentWeakMap("weak");
		IntervalHeartbeat heartbeat = new IntervalHeartbeat("factory", fFeedback, null);
		heartbeat.start();
		try {
			factory.startConcurrentMapFactory(fFeedback, heartbeat);

			IAgedMap aged = factory.getConcurrentAgingMap(IConcurrentMapFactory.kFeedbackChannelDebugCacheName);
			// A fresh aging map has nothing under "m" until addAged stores it.
			assertNull(aged.getAged("m"));
			aged.addAged("m", Boolean.TRUE);
			assertEquals(Boolean.TRUE, aged.getAged("m"));

			Map capped = factory.getConcurrentCappedMap("capped");
			// The key is a separate String object, so the capped map must match keys by equals.
			capped.put(new String("k"), "v");
			assertEquals("v", capped.get("k"));

			IWeakIdentityMap identity = factory.getConcurrentWeakIdentityMap("identity");
			IWeakIdentityMap cappedIdentity = factory.getConcurrentCappedWeakIdentityMap("cappedIdentity");
			String key = new String("key");
			for (IWeakIdentityMap m : new IWeakIdentityMap[] {identity, cappedIdentity}) {
				m.putWeak(key, "v");
				assertEquals("v", m.getWeak(key));
				// Identity maps find a key only through the same object; an equal but separate
				// String misses, and each map holds exactly one entry.
				assertNull(m.getWeak(new String("key")));
				assertEquals(1, m.getSize());
			}

			// the weak map matches equal keys and drops an entry once its key is collected
			ConcurrentMapFactory.WeakMap weakMap = (ConcurrentMapFactory.WeakMap) weak;
			weakMap.putWeak(key, "kept");
			// Nothing else refers to this key, so garbage collection may clear it.
			weakMap.putWeak(new String("lost"), "lost");
			assertEquals("kept", weakMap.getWeak(new String("key")));
			long end = System.currentTimeMillis() + 5000;
			// Each round runs gc, waits 20 ms and removes stale keys, because a cleared entry
			// counts in size until it is removed; the loop fails after 5 seconds.
			while (weakMap.size() != 1) {
				assertTrue(System.currentTimeMillis() < end);
				System.gc();
				Thread.sleep(20);
				weakMap.removeStaleKeys();
			}
			assertTrue(weakMap.containsWeakKey("key"));
		} finally {
			heartbeat.tearDownIntervalHeartbeat();
		}

		IConcurrentLinkedQueueFactory queues = ConcurrentFactoryLoader.getConcurrentLinkedQueueFactory(fFeedback);
		IConcurrentBlockingQueue queue = queues.getConcurrentBlockingQueue();
		// offer and put both append, so take returns "a"; peek leaves "b" in place, poll removes
		// it, and the last poll on the empty queue returns null.
		queue.offer("a");
		queue.put("b");
		assertEquals("a", queue.take());
		assertEquals("b", queue.peek());
		assertEquals("b", queue.poll());
		assertNull(queue.poll());
		java.util.Queue plain = (java.util.Queue) queues.getConcurrentQueue();
		plain.offer("x");
		assertEquals("x", plain.poll());
	}
}
