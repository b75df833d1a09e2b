/*
 * Checks ThreadTracking against the live threads of the test JVM: per-thread CPU time reported as
 * the change since the last reading, the size of the harvested metric array, and thread-name
 * normalization. The find helper matches a thread by exact name and returns null when no thread
 * matches.
 */
package com.dorratra.introscope.thread.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dorratra.introscope.spec.metric.AgentMetricData;

import org.junit.Test;

public class ThreadTrackingTest {

	private static ThreadPerfStats find(ThreadPerfStats[] stats, String name) {
		for (ThreadPerfStats s : stats) {
			if (name.equals(s.getThreadName())) {
				return s;
			}
		}
		return null;
	}

	/** The first reading is the baseline; the second one shows the CPU time used in between. */
	@Test
	public void reportsCpuUsedSinceLastCall() {
		ThreadTracking tracking = new ThreadTracking(true, true);
		String name = Thread.currentThread().getName();

		ThreadPerfStats first = find(tracking.getThreadCPUTimes(), name);
		assertNotNull(first);
		// No earlier reading exists, so the first call reports 0.
		assertEquals(0, first.getCPUTimeMS());

		long sum = 0;
		// This spins the current thread for about 200 ms (200000000 ns). sum goes into the failure
		// message so the loop's work is used, and asserting more than 50 ms leaves room for time
		// the thread was not scheduled.
		long end = System.nanoTime() + 200000000L;
		while (System.nanoTime() < end) {
			sum += Long.toString(sum).hashCode();
		}
		ThreadPerfStats second = find(tracking.getThreadCPUTimes(), name);
		assertTrue("cpu " + second.getCPUTimeMS() + " " + sum, second.getCPUTimeMS() > 50);
	}

	/** Six metrics per normalized thread name, plus the process CPU metric. */
	@Test
	public void harvestsSixMetricsPerThreadNameAndOneForTheProcess() throws Exception {
		ThreadTracking tracking = new ThreadTracking(true, true);
		AgentMetricData[] metrics = tracking.harvestThreadMetrics(1000L, 16000L, "Server|Threads|");
		// There are six metrics per normalized name plus one process metric, so the length modulo
		// 6 is 1. For example, two names give 13. At least 7 means at least one name.
		assertEquals(1, metrics.length % 6);
		assertTrue(metrics.length >= 7);
		assertEquals(0, tracking.getEMCPUUsedPercent());
	}

	@Test
	public void normalizesThreadNames() {
		ThreadTracking tracking = new ThreadTracking();
		// Digits are removed, "|" and ":" become spaces, and the whole hex suffix after "@" is
		// dropped, letters included, while "@" itself stays.
		assertEquals("pool--thread-", tracking.getNormalizedThreadName("pool-12-thread-7"));
		assertEquals("Timer  Worker", tracking.getNormalizedThreadName("Timer|3:Worker"));
		assertEquals("Handler@", tracking.getNormalizedThreadName("Handler@1f2e3d"));
	}
}
