// Stand-in for the host agent's accumulator of an integer metric that is set to a value.
package com.dorratra.introscope.agent.stat;

public interface IIntegerFluctuatingCounterDataAccumulator extends IDataAccumulator {

    public void IIntegerCounterDataAccumulator_setValue(int value);
}
