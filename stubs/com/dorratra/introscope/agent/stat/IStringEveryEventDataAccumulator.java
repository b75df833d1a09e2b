// Stand-in for the host agent's accumulator of a string metric reported on every event.
package com.dorratra.introscope.agent.stat;

public interface IStringEveryEventDataAccumulator extends IDataAccumulator {

    public void IStringEveryEventDataAccumulator_addString(String value);
}
