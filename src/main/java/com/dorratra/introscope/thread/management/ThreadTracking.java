/*
 * Samples per-thread CPU and user time from the platform ThreadMXBean and turns them into agent
 * metrics. getThreadCPUTimes keeps the previous reading of each thread id in fCPUTracking, hands
 * the old and new readings to ThreadPerfStats.create, and then replaces the old reading, so each
 * call is measured against the call before it. harvestThreadMetrics calls it once per harvest,
 * merges threads whose normalized names are equal, emits six int metrics per name plus one CPU
 * percentage, and stores that percentage for getEMCPUUsedPercent.
 */
package com.dorratra.introscope.thread.management;

import com.dorratra.introscope.spec.metric.AgentMetric;
import com.dorratra.introscope.spec.metric.AgentMetricData;
import com.dorratra.introscope.spec.metric.BadlyFormedNameException;
import com.dorratra.introscope.spec.metric.Frequency;
import com.dorratra.introscope.stat.timeslice.IntegerTimeslicedValue;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ThreadTracking {
	/**
	 * Matches a whole name ending in '@' followed by one or more characters from a-f, ',' and
	 * digits; getNormalizedThreadName applies it only after digits have already been stripped.
	 */
	private static final Pattern sHexPattern = Pattern.compile("(.*)@[a-f,0-9]+");

	/**
	 * Thread id to the reading taken by the last getThreadCPUTimes call; entries for ids the bean
	 * no longer lists are dropped at the end of each call.
	 */
	private HashMap<Long, ThreadTrackingStats> fCPUTracking = new HashMap<Long, ThreadTrackingStats>();
	private int fEMCPUUsedPercent = 0;

	public ThreadTracking() {
	}

	/**
	 * Any Throwable from these setters, such as the UnsupportedOperationException the bean throws
	 * for an unsupported feature, is ignored, so the bean keeps its current settings and
	 * construction still succeeds.
	 */
	public ThreadTracking(boolean enableCPUTime, boolean enableContention) {
		try {
			ManagementFactory.getThreadMXBean().setThreadCpuTimeEnabled(enableCPUTime);
			ManagementFactory.getThreadMXBean().setThreadContentionMonitoringEnabled(enableContention);
		} catch (Throwable no_op) {
		}
	}

	public ThreadPerfStats[] getThreadCPUTimes() {
		HashMap<ThreadInfo, ThreadPerfStats> result = new HashMap<ThreadInfo, ThreadPerfStats>();
		ThreadMXBean bean = ManagementFactory.getThreadMXBean();

		// Starts as every tracked id; each id still reported below is removed, so whatever remains
		// afterwards belongs to threads that have gone.
		HashSet<Long> deadThreads = new HashSet<Long>(fCPUTracking.keySet());

		long[] ids = bean.getAllThreadIds();
		ThreadInfo[] infos = bean.getThreadInfo(ids);

		for (int i = 0; i < ids.length; i++) {
			Long threadID = ids[i];
			long cpuTime;
			try {
				cpuTime = bean.getThreadCpuTime(ids[i]);
			} catch (Throwable e) {
				cpuTime = -1;
			}

			long userTime;
			try {
				userTime = bean.getThreadUserTime(ids[i]);
			} catch (Throwable e) {
				userTime = -1;
			}

			// Removed before the null check, so a thread that ends between getAllThreadIds and
			// getThreadInfo keeps its old entry in fCPUTracking for one more call.
			deadThreads.remove(threadID);

			if (infos[i] == null) {
				continue;
			}

			// Nanoseconds to milliseconds; integer division turns a -1 failure value into 0.
			cpuTime /= 1000000;
			userTime /= 1000000;

			ThreadTrackingStats oldStats = fCPUTracking.get(threadID);
			// On first sight the baseline is the current reading itself, so create receives equal
			// old and new times.
			if (oldStats == null) {
				oldStats = new ThreadTrackingStats(infos[i], cpuTime, userTime);
			}

			ThreadPerfStats perfStats = ThreadPerfStats.create(oldStats.getCPUTimeMS(), cpuTime, oldStats.getUserTimeMS(), userTime, oldStats.getThreadInfo(),
					infos[i]);

			result.put(infos[i], perfStats);

			// Stores this reading as the baseline for the next call.
			fCPUTracking.put(threadID, new ThreadTrackingStats(infos[i], cpuTime, userTime));
		}

		// remove old threads from map, they should be dead...
		for (Long deadKey : deadThreads) {
			fCPUTracking.remove(deadKey);
		}

		return result.values().toArray(new ThreadPerfStats[result.size()]);
	}

	/**
	 * Digits are dropped, ':' and '|' become spaces, and the result is trimmed; for example
	 * "pool-3-thread-12" gives "pool--thread-", and "Worker@1a2b" becomes "Worker@ab", matches
	 * sHexPattern and returns "Worker@".
	 */
	public String getNormalizedThreadName(String threadName) {
		// The output can only shrink, so the input length is enough.
		char[] buffer = new char[threadName.length()];

		int charIndex = 0;
		char c;
		for (int i = 0; i < threadName.length(); i++) {
			c = threadName.charAt(i);

			if (Character.isDigit(c))
				continue;

			// for metric path, we make the ':' and '|' to a ' '
			if (c == ':' || c == '|')
				c = ' ';
			buffer[charIndex++] = c;
		}

		String result = new String(buffer, 0, charIndex).trim();

		{
			Matcher matcher = sHexPattern.matcher(result);

			if (matcher.matches()) {
				int index = result.lastIndexOf('@');
				index++;
				return result.substring(0, index);
			}
		}
		return result;
	}

	/**
	 * Wraps the value in a timesliced value spanning startTime to stopTime and pairs it with the
	 * metric looked up by name and type.
	 */
	private AgentMetricData generateIntMetric(long startTime, long stopTime, String metric, int type, int value) throws BadlyFormedNameException {
		IntegerTimeslicedValue tsv = new IntegerTimeslicedValue(type, startTime, stopTime, null, value);
		return new AgentMetricData(AgentMetric.getAgentMetric(metric, type), Frequency.kDefaultSystemFrequency, tsv);
	}

	/**
	 * Value from the latest harvestThreadMetrics call; 0 before the first one.
	 */
	public int getEMCPUUsedPercent() {
		return fEMCPUUsedPercent;
	}

	public AgentMetricData[] harvestThreadMetrics(long startTime, long stopTime, String metricPrefix) throws BadlyFormedNameException {
		HashMap<String, ThreadPerfStats> threadMap = new HashMap<String, ThreadPerfStats>();

		LinkedList<AgentMetricData> resultList = new LinkedList<AgentMetricData>();

		for (ThreadPerfStats stat : getThreadCPUTimes()) {
			String metricName = getNormalizedThreadName(stat.getThreadName());

			// Threads that normalize to the same name are merged with ThreadPerfStats.aggregate
			// into one entry.
			ThreadPerfStats prevStat = threadMap.get(metricName);

			threadMap.put(metricName, prevStat == null ? stat : ThreadPerfStats.aggregate(prevStat, stat));
		}

		long overallTime = 0;
		for (Map.Entry<String, ThreadPerfStats> entry : threadMap.entrySet()) {
			String metricName = metricPrefix + entry.getKey();
			ThreadPerfStats stats = entry.getValue();

			overallTime += stats.getCPUTimeMS();

			// Each long figure is cast to int, so values beyond the int range are truncated.
			resultList.add(generateIntMetric(startTime, stopTime, metricName + ":CPU Time (ms)", 257, (int) stats.getCPUTimeMS()));
			resultList.add(generateIntMetric(startTime, stopTime, metricName + ":User Time (ms)", 257, (int) stats.getUserTimeMS()));
			resultList.add(generateIntMetric(startTime, stopTime, metricName + ":Blocked Time (ms)", 257, (int) stats.getBlockedTimeMS()));
			resultList.add(generateIntMetric(startTime, stopTime, metricName + ":Blocked Count", 257, (int) stats.getBlockedCount()));
			resultList.add(generateIntMetric(startTime, stopTime, metricName + ":Wait Time (ms)", 257, (int) stats.getWaitedTime()));
			resultList.add(generateIntMetric(startTime, stopTime, metricName + ":Wait Count", 257, (int) stats.getWaitedCount()));

		}

		// CPU time as a percentage of a 15 second period
		fEMCPUUsedPercent = (int) (overallTime * 100 / (60 * 1000 / 4));
		// spread over all available processors
		fEMCPUUsedPercent = fEMCPUUsedPercent / Runtime.getRuntime().availableProcessors();

		// For example, 3000 ms of total CPU on 4 processors gives 3000*100/15000 = 20, then 20/4 =
		// 5.
		resultList.add(generateIntMetric(startTime, stopTime, "Enterprise Manager|CPU:EM CPU Used (%)", 4097, fEMCPUUsedPercent));

		return resultList.toArray(new AgentMetricData[resultList.size()]);
	}

}
