package com.dorratra.util.feedback;

import org.apache.log4j.Level;

/**
 * The log4j levels of the severity levels. log4j has no VERBOSE, so it is added here between INFO
 * and DEBUG. A log4j configuration can name it as
 * <code>VERBOSE#com.dorratra.util.feedback.Log4JSeverityLevel</code>.
 */
public class Log4JSeverityLevel extends Level {

    private static final long serialVersionUID = 1L;

    public static final int VERBOSE_INT = 15000;

    public static final Level VERBOSE = new Log4JSeverityLevel(VERBOSE_INT, "VERBOSE", 7);

    protected Log4JSeverityLevel(int level, String levelStr, int syslogEquivalent) {
        super(level, levelStr, syslogEquivalent);
    }

    public static Level getLog4JSeverityLevel(SeverityLevel level) {
        if (level == SeverityLevel.ERROR) {
            return Level.ERROR;
        } else if (level == SeverityLevel.WARN) {
            return Level.WARN;
        } else if (level == SeverityLevel.INFO) {
            return Level.INFO;
        } else if (level == SeverityLevel.VERBOSE) {
            return VERBOSE;
        } else if (level == SeverityLevel.DEBUG) {
            return Level.DEBUG;
        } else if (level == SeverityLevel.TRACE) {
            return Level.TRACE;
        }
        return null;
    }

    /**
     * @return the severity level of a log4j level, or null for null (a logger whose level is not
     *         set).
     */
    public static SeverityLevel getSeverityLevelFromLog4J(Level level) {
        if (level == null) {
            return null;
        }
        int value = level.toInt();
        if (value >= Level.ERROR_INT) {
            return SeverityLevel.ERROR;
        } else if (value >= Level.WARN_INT) {
            return SeverityLevel.WARN;
        } else if (value >= Level.INFO_INT) {
            return SeverityLevel.INFO;
        } else if (value >= VERBOSE_INT) {
            return SeverityLevel.VERBOSE;
        } else if (value >= Level.DEBUG_INT) {
            return SeverityLevel.DEBUG;
        }
        return SeverityLevel.TRACE;
    }

    /**
     * Called by log4j's configurators for <code>VERBOSE#...Log4JSeverityLevel</code>.
     */
    public static Level toLevel(String name, Level defaultLevel) {
        if (name != null && name.equalsIgnoreCase("VERBOSE")) {
            return VERBOSE;
        }
        return Level.toLevel(name, defaultLevel);
    }
}
