package com.dorratra.util.heartbeat;

/**
 * A behavior run by an IntervalHeartbeat; it is handed the time of the beat that runs it.
 */
public interface ITimestampedRunnable {
    public void ITimestampedRunnable_execute(long nowInMillis);
}
