package com.dorratra.introscope.thread.management;

import java.lang.management.ThreadInfo;

/**
 * What one thread (or, once aggregated, a group of threads) used between two readings: CPU and user
 * time, and the time and count of blocks and waits.
 */
public class ThreadPerfStats {

	private final String fThreadName;
	private final long fCPUTimeMS;
	private final long fUserTimeMS;
	private final long fBlockedTimeMS;
	private final long fBlockedCount;
	private final long fWaitedTime;
	private final long fWaitedCount;

	private ThreadPerfStats(String threadName, long cpuTimeMS, long userTimeMS, long blockedTimeMS,
			long blockedCount, long waitedTime, long waitedCount) {
		fThreadName = threadName;
		fCPUTimeMS = cpuTimeMS;
		fUserTimeMS = userTimeMS;
		fBlockedTimeMS = blockedTimeMS;
		fBlockedCount = blockedCount;
		fWaitedTime = waitedTime;
		fWaitedCount = waitedCount;
	}

	/**
	 * The differences between the old and the new reading of a thread. Times the JVM does not
	 * measure are -1; they count as 0.
	 */
	public static ThreadPerfStats create(long oldCPUTimeMS, long newCPUTimeMS, long oldUserTimeMS,
			long newUserTimeMS, ThreadInfo oldInfo, ThreadInfo newInfo) {
		return new ThreadPerfStats(newInfo.getThreadName(),
				delta(oldCPUTimeMS, newCPUTimeMS),
				delta(oldUserTimeMS, newUserTimeMS),
				delta(oldInfo.getBlockedTime(), newInfo.getBlockedTime()),
				delta(oldInfo.getBlockedCount(), newInfo.getBlockedCount()),
				delta(oldInfo.getWaitedTime(), newInfo.getWaitedTime()),
				delta(oldInfo.getWaitedCount(), newInfo.getWaitedCount()));
	}

	private static long delta(long oldValue, long newValue) {
		return Math.max(newValue, 0) - Math.max(oldValue, 0);
	}

	/**
	 * The sum of two stats; the name is the first one's.
	 */
	public static ThreadPerfStats aggregate(ThreadPerfStats a, ThreadPerfStats b) {
		return new ThreadPerfStats(a.fThreadName,
				a.fCPUTimeMS + b.fCPUTimeMS,
				a.fUserTimeMS + b.fUserTimeMS,
				a.fBlockedTimeMS + b.fBlockedTimeMS,
				a.fBlockedCount + b.fBlockedCount,
				a.fWaitedTime + b.fWaitedTime,
				a.fWaitedCount + b.fWaitedCount);
	}

	public String getThreadName() {
		return fThreadName;
	}

	public long getCPUTimeMS() {
		return fCPUTimeMS;
	}

	public long getUserTimeMS() {
		return fUserTimeMS;
	}

	public long getBlockedTimeMS() {
		return fBlockedTimeMS;
	}

	public long getBlockedCount() {
		return fBlockedCount;
	}

	public long getWaitedTime() {
		return fWaitedTime;
	}

	public long getWaitedCount() {
		return fWaitedCount;
	}
}
