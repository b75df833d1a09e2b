package com.dorratra.util.heartbeat;

/**
 * A behavior that registers itself with the heartbeat when built and runs execute() each time its
 * wait has passed (the first run comes after one wait). execute() returning false keeps it
 * scheduled; returning true removes it.
 */
public abstract class WaitAndExecuteBehavior implements ITimestampedRunnable {

    private final IntervalHeartbeat fHeartbeat;

    private final IRegisteredBehavior fRegisteredBehavior;

    public WaitAndExecuteBehavior(IntervalHeartbeat heartbeat, long waitInMillis, String name) {
        fHeartbeat = heartbeat;
        fRegisteredBehavior = heartbeat.addBehavior(this, name, IntervalHeartbeat.kActive, waitInMillis,
                IntervalHeartbeat.kWaitFirst);
    }

    /** The work; true when it is done for good. */
    protected abstract boolean execute();

    public void ITimestampedRunnable_execute(long nowInMillis) {
        if (execute()) {
            kill();
        }
    }

    /** Removes this behavior from its heartbeat. */
    public void kill() {
        fHeartbeat.removeBehavior(fRegisteredBehavior);
    }
}
