// Stand-in for the host agent's metric value record (com.dorratra.introscope.spec.metric.AgentMetricData),
// which is not part of this code base: a metric, its frequency and one timesliced value.
package com.dorratra.introscope.spec.metric;

import com.dorratra.introscope.stat.timeslice.IntegerTimeslicedValue;

public class AgentMetricData {

	private final AgentMetric fMetric;
	private final Frequency fFrequency;
	private final IntegerTimeslicedValue fValue;

	public AgentMetricData(AgentMetric metric, Frequency frequency, IntegerTimeslicedValue value) {
		fMetric = metric;
		fFrequency = frequency;
		fValue = value;
	}
}
