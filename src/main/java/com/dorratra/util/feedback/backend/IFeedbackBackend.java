package com.dorratra.util.feedback.backend;

import com.dorratra.util.feedback.SeverityLevel;

import java.util.Properties;

/**
 *	This interface defines an IFeedbackBackend.
 *	An IFeedbackBackend in this case might be log4j.
 */
public interface IFeedbackBackend
{
/**
 * @return the backend logger with the given name.
 * @param loggerName The name of the requested logger.
 */
public Object getLoggerByName(String loggerName);

/**
 * Sets up this Feedback backend with the basic needed logger.
 * Subsequent calls will set the default logger up.
 * @param defaultLoggerName The name of the logger
 */
public void setGlobalDefaults(String defaultLoggerName);

/**
 * Configures this Feedback backend with a basic set of properties.
 * This is done outside of the main flow to prevent possible deadlocks.
 * @param props The properties to apply
 */
public void setGlobalConfiguration(Properties props);

/**
 * Configures this Feedback backend with the provided set of properties.
 * This is done as a part of the main flow.  Note this will not disturb
 * the root logger.
 * @param props The properties to apply
 */
public void configureFromProperties(Properties props);

/**
 * @return true iff the properties contain logging configuration data.
 * In this case that might be log4j's log4j.rootLogger or log4j.logger configuration
 *
 * @param props The properties to search through.
 */
public boolean containsLoggingConfiguration(Properties props);

/**
 * Called to actually log something.
 * @param frontendLogger The frontend logger
 * @param frontendSeverity The frontend severity
 * @param aMessage The message to log
 * @param e The exception to log
 */
public void log(Object frontendLogger, SeverityLevel frontendSeverity, Object aMessage, Throwable e);

/**
 * @return the effective severity level of the logger.
 * @param frontendLogger The frontend logger
 */
public SeverityLevel getEffectiveLevel(Object frontendLogger);

/**
 * @return The severity of the logger.
 * @param frontendLogger The frontend logger
 */
public SeverityLevel getLevel(Object frontendLogger);

/**
 * Sets the level for the given Feedback backend
 * @param frontendLogger The frontend logger
 * @param frontendSeverity The severity level
 */
public void setLevel(Object frontendLogger, SeverityLevel frontendSeverity);

/**
 * @return true iff this severity passed in would be logged
 * @param frontendLogger The frontend logger
 * @param frontendSeverity The severity to test.
 */
public boolean isEnabledFor(Object frontendLogger, SeverityLevel frontendSeverity);

/**
 * Sets the level all of the loggers for an application are set to.
 * @param frontendSeverity The severity level
 */
public void setRootLevel(SeverityLevel frontendSeverity);

/**
 * Tests if loggers are enabled for the given severity.
 * @param frontendSeverity The level to test.
 */
public boolean isRootEnabledFor(SeverityLevel frontendSeverity);

/**
 * @return The name of the logger for this Feedback channel.
 * @param frontendLogger The frontend logger
 */
public String getName(Object frontendLogger);
}
