package com.dorratra.introscope.thread.management;

import java.lang.management.ThreadInfo;

/**
 * The last reading of one thread: its info and its CPU and user time in ms. ThreadTracking keeps
 * one per thread id as the baseline for the next delta.
 */
public class ThreadTrackingStats {

	private final ThreadInfo fThreadInfo;
	private final long fCPUTimeMS;
	private final long fUserTimeMS;

	public ThreadTrackingStats(ThreadInfo threadInfo, long cpuTimeMS, long userTimeMS) {
		fThreadInfo = threadInfo;
		fCPUTimeMS = cpuTimeMS;
		fUserTimeMS = userTimeMS;
	}

	public ThreadInfo getThreadInfo() {
		return fThreadInfo;
	}

	public long getCPUTimeMS() {
		return fCPUTimeMS;
	}

	public long getUserTimeMS() {
		return fUserTimeMS;
	}
}
