/*
 * Adapts log4j to IFeedbackBackend: loggers leave getLoggerByName as opaque Object cookies, and
 * every other logger operation casts them back and translates severities through
 * Log4JSeverityLevel in both directions. Configuration either installs a console appender on the
 * root logger (setGlobalDefaults) or hands a Properties set to PropertyConfigurator after
 * preparing the paths of file-based appenders. One instance is built in the static initializer and
 * shared through getLog4JBackend.
 */
package com.dorratra.util.feedback.backend.log4j;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;
import com.dorratra.util.LogFileUtilities;
import com.dorratra.util.feedback.Log4JSeverityLevel;
import com.dorratra.util.feedback.SeverityLevel;
import com.dorratra.util.feedback.backend.IFeedbackBackend;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Log4JBackend implements an IFeedbackBackend for
 * the Apache log4j facility.
 */
public class Log4JBackend implements IFeedbackBackend {

  private static final IFeedbackBackend sSingleton;

  static {
    sSingleton = new Log4JBackend();
    
  }
  
  /**
   * Property names containing {@value} are taken as
   * log4j configuration.
   */
  private static final String kLog4JPropertyPrefix = "log4j";
  
  /**
   * Get the shared singleton to be used
   * when logging with Log4J.
   * 
   * @return the log4j shared IFeedbackBackend singleton
   */
  public static IFeedbackBackend getLog4JBackend() {
    return sSingleton;
  }
  
  private Log4JBackend() {
    /* protect from construction */
  }
  
  public Object getLoggerByName(String name) {
    // LogManager returns the same Logger for the same name, so repeated calls yield the same
    // cookie.
    Logger l = LogManager.getLogger(name);
    return l;
  }

  public void setGlobalDefaults(String defaultOutputTarget) {
    /* configure a console appender as the default */
    String log4JTarget = mapLog4JTarget(defaultOutputTarget);
    // Layout: date and time with zone, the level left-justified in at least three characters, the
    // logger name in brackets, then the message and a line break.
    PatternLayout layout = new PatternLayout("%d{M/dd/yy hh:mm:ss a z} [%-3p] [%c] %m%n");
    ConsoleAppender consoleAppender = new ConsoleAppender(layout, log4JTarget);
    // BasicConfigurator adds the appender to the root logger; a second call adds another, so each
    // event would print once per call.
    BasicConfigurator.configure(consoleAppender);
    
    /* set fallback level to INFO for unconfigured channels */
    Logger.getRootLogger().setLevel(Log4JSeverityLevel.INFO);
  }
  
  private static String mapLog4JTarget(String defaultOutputTarget) {
    // Only DefaultSystemOut selects standard output; DefaultSystemError and any other value select
    // standard error, and a null target throws NullPointerException.
    if (defaultOutputTarget.equals("DefaultSystemOut")) {
      return ConsoleAppender.SYSTEM_OUT;
    } else if (defaultOutputTarget.equals("DefaultSystemError")) {
      return ConsoleAppender.SYSTEM_ERR;
    }
    return ConsoleAppender.SYSTEM_ERR;
  }

  public void setGlobalConfiguration(Properties props) {
    // Runs before PropertyConfigurator so log file paths are prepared before log4j's file
    // appenders open them.
    ensureLogDirectory(props);
    PropertyConfigurator.configure(props);
  }
  
  private void ensureLogDirectory(Properties props) {
    List appendersBasedOnFile = LogFileUtilities.getAppendersBasedOnFile(props);
    for (Iterator i = appendersBasedOnFile.iterator(); i.hasNext();) {
      String appenderPropKey = (String)i.next();
      String logFilePath = props.getProperty(appenderPropKey);
      LogFileUtilities.ensureLogFilePath(logFilePath);
    }
  }
  
  public void configureFromProperties(Properties properties) {
    ensureLogDirectory(properties);
    PropertyConfigurator.configure(properties);
  }

  public boolean containsLoggingConfiguration(Properties props) {
    for (Enumeration e = props.propertyNames(); e.hasMoreElements();) {
      String attribute = (String)e.nextElement();
      // Matches the text anywhere in the key, case-sensitively, so keys like mylog4j.x count too;
      // an empty set returns false.
      if (attribute.indexOf(kLog4JPropertyPrefix) >= 0) {
        return true;
      }
    }
    return false;
  }

  private Logger getLoggerFromObjectCookie(Object cookie) {
    // A cookie not obtained from getLoggerByName fails here with ClassCastException.
    return (Logger)cookie;
  }

  public void log(Object logger, SeverityLevel level, Object message, Throwable t) {
    getLoggerFromObjectCookie(logger).log(Log4JSeverityLevel.getLog4JSeverityLevel(level), message, t);
  }

  public SeverityLevel getEffectiveLevel(Object logger) {
    Level level = getLoggerFromObjectCookie(logger).getEffectiveLevel();
    return Log4JSeverityLevel.getSeverityLevelFromLog4J(level);
  }

  public SeverityLevel getLevel(Object logger) {
    // Unlike getEffectiveLevel, log4j's getLevel gives only a level set on this logger itself and
    // null when none is set, leaving that case to Log4JSeverityLevel.
    Level level = getLoggerFromObjectCookie(logger).getLevel();
    return Log4JSeverityLevel.getSeverityLevelFromLog4J(level);
  }

  public void setLevel(Object logger, SeverityLevel level) {
    getLoggerFromObjectCookie(logger).setLevel(Log4JSeverityLevel.getLog4JSeverityLevel(level));
  }

  public boolean isEnabledFor(Object logger, SeverityLevel level) {
    return getLoggerFromObjectCookie(logger).isEnabledFor(Log4JSeverityLevel.getLog4JSeverityLevel(level));
  }

  public void setRootLevel(SeverityLevel level) {
    LogManager.getRootLogger().setLevel(Log4JSeverityLevel.getLog4JSeverityLevel(level));
  }

  public boolean isRootEnabledFor(SeverityLevel level) {
    return LogManager.getRootLogger().isEnabledFor(Log4JSeverityLevel.getLog4JSeverityLevel(level));
  }

  public String getName(Object logger) {
    return getLoggerFromObjectCookie(logger).getName();
  }

}
