package com.dorratra.util.feedback;

/**
 * Counts the errors and warnings logged in this process through the delegating channels.
 */
public class LoggingHelper {

    private static long sErrorCount   = 0;
    private static long sWarningCount = 0;

    private LoggingHelper() {
    }

    public static synchronized void updateErrorCount() {
        sErrorCount++;
    }

    public static synchronized void updateWarningCount() {
        sWarningCount++;
    }
}
