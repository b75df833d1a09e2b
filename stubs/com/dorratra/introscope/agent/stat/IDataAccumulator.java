// Stand-in for the host agent's base of the metric accumulators.
package com.dorratra.introscope.agent.stat;

import com.dorratra.introscope.spec.metric.AgentMetric;

public interface IDataAccumulator {

    public AgentMetric IDataAccumulator_getMetric();
}
