package com.dorratra.util.clock;

/**
 * The time source of the process: plain system time.
 */
public final class MasterClock {

    private MasterClock() {
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
