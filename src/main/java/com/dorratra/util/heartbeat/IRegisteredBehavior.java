/*
 * Reads back one registration's name, runnable, period, run-first flag, active state and
 * countdown, and lets its holder toggle it or change its period; WaitAndExecuteBehavior keeps the
 * handle from addBehavior to pass to removeBehavior.
 */
package com.dorratra.util.heartbeat;

import com.dorratra.util.ICloseable;

/**
 * The handle of a behavior registered with an IntervalHeartbeat; close() removes it.
 */
public interface IRegisteredBehavior extends ICloseable {
    public String IRegisteredBehavior_getName();

    public ITimestampedRunnable IRegisteredBehavior_getRunnable();

    public long IRegisteredBehavior_getPeriod();

    public boolean IRegisteredBehavior_getRunFirst();

    public boolean IRegisteredBehavior_isActive();

    public boolean IRegisteredBehavior_isCountdown();

    public int IRegisteredBehavior_getCountdown();

    public void IRegisteredBehavior_setEnableState(boolean isEnabled);

    public void IRegisteredBehavior_setPeriod(long period);
}
