// Stand-in for the host agent's factory of metric accumulators: one accumulator per metric name,
// keeping the last value reported, so the metrics an extension publishes can be read back.
package com.dorratra.introscope.agent.stat;

import com.dorratra.introscope.spec.metric.AgentMetric;
import com.dorratra.introscope.spec.metric.BadlyFormedNameException;
import com.dorratra.introscope.spec.metric.ConflictingTypesException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DataAccumulatorFactory {

    private static final int kStringType = 1;
    private static final int kIntegerType = 2;
    private static final int kLongIntervalType = 3;

    private final Map fAccumulators = new HashMap();
    private final Set fTracked = new HashSet();

    public IStringEveryEventDataAccumulator getStringEveryEventDataAccumulator(String name)
        throws BadlyFormedNameException, ConflictingTypesException {
        return (IStringEveryEventDataAccumulator) get(name, kStringType);
    }

    public IIntegerFluctuatingCounterDataAccumulator getIntegerFluctuatingCounterDataAccumulator(String name)
        throws BadlyFormedNameException, ConflictingTypesException {
        return (IIntegerFluctuatingCounterDataAccumulator) get(name, kIntegerType);
    }

    public ILongIntervalCounterDataAccumulator safeGetLongIntervalCounterDataAccumulator(String name) {
        try {
            return (ILongIntervalCounterDataAccumulator) get(name, kLongIntervalType);
        } catch (BadlyFormedNameException e) {
            return null;
        } catch (ConflictingTypesException e) {
            return null;
        }
    }

    public synchronized void trackAccumulatorForMetric(AgentMetric metric, IDataAccumulator accumulator) {
        fTracked.add(accumulator);
    }

    /** The last value reported under the metric name, or null. */
    public synchronized Object getValue(String name) {
        Accumulator accumulator = (Accumulator) fAccumulators.get(name);
        return accumulator == null ? null : accumulator.fValue;
    }

    private synchronized Accumulator get(String name, int type) throws BadlyFormedNameException, ConflictingTypesException {
        if (name == null || name.length() == 0) {
            throw new BadlyFormedNameException("Badly formed metric name: " + name);
        }
        Accumulator accumulator = (Accumulator) fAccumulators.get(name);
        if (accumulator == null) {
            accumulator = new Accumulator(name, type);
            fAccumulators.put(name, accumulator);
        } else if (accumulator.fType != type) {
            throw new ConflictingTypesException();
        }
        return accumulator;
    }

    private final class Accumulator implements IStringEveryEventDataAccumulator, ILongIntervalCounterDataAccumulator,
        IIntegerFluctuatingCounterDataAccumulator {

        private final String fName;
        private final int fType;
        private Object fValue;

        Accumulator(String name, int type) {
            fName = name;
            fType = type;
        }

        public AgentMetric IDataAccumulator_getMetric() {
            try {
                return AgentMetric.getAgentMetric(fName, fType);
            } catch (BadlyFormedNameException e) {
                return null;
            }
        }

        public void IStringEveryEventDataAccumulator_addString(String value) {
            synchronized (DataAccumulatorFactory.this) {
                fValue = value;
            }
        }

        public void ILongIntervalCounterDataAccumulator_addBatchIncidents(long count) {
            synchronized (DataAccumulatorFactory.this) {
                fValue = Long.valueOf((fValue == null ? 0L : ((Long) fValue).longValue()) + count);
            }
        }

        public void IIntegerCounterDataAccumulator_setValue(int value) {
            synchronized (DataAccumulatorFactory.this) {
                fValue = Integer.valueOf(value);
            }
        }
    }
}
