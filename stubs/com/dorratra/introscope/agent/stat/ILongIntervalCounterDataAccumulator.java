// Stand-in for the host agent's accumulator that counts incidents per reporting interval.
package com.dorratra.introscope.agent.stat;

public interface ILongIntervalCounterDataAccumulator extends IDataAccumulator {

    public void ILongIntervalCounterDataAccumulator_addBatchIncidents(long count);
}
