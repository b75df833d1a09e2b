/*
 * Declares a channel's logging calls: reading and setting a SeverityLevel per Module, checks of
 * whether a severity is enabled, and message, throwable and severity-valued log calls. Many calls
 * come in a form without a module and a form taking a Module, but not all of them.
 */
package com.dorratra.util.feedback;

/**
 * A logging channel for one application, whose messages may be given per module and per severity.
 */
public interface IModuleFeedbackChannel {

  SeverityLevel getEffectiveLevel(Module module);
  SeverityLevel getLevel(Module module);
  void setLevel(SeverityLevel level, Module module);
  String getApplicationName();
  String getModuleName();
  /**
   * The checks without a module exist only for verbose, debug and trace; error, warning and info
   * are checked only per Module.
   */
  boolean isVerboseEnabled();
  boolean isDebugEnabled();
  boolean isTraceEnabled();
  boolean isErrorEnabled(Module module);
  boolean isWarningEnabled(Module module);
  boolean isInfoEnabled(Module module);
  boolean isVerboseEnabled(Module module);
  boolean isDebugEnabled(Module module);
  boolean isTraceEnabled(Module module);
  boolean isLogEnabled(SeverityLevel severity, Module module);
  void error(String message);
  void error(String message, Throwable t);
  void warn(String message);
  void warn(String message, Throwable t);
  void info(String message);
  void info(String message, Throwable t);
  void verbose(String message);
  void verbose(String message, Throwable t);
  void debug(String message);
  void debug(String message, Throwable t);
  void log(SeverityLevel severity, String message);
  void log(SeverityLevel severity, String message, Throwable t);
  /**
   * Forms that take only a Throwable exist just for error, verbose and debug.
   */
  void error(Throwable t);
  void verbose(Throwable t);
  void debug(Throwable t);
  void error(Module module, String message);
  void error(Module module, String message, Throwable t);
  void warn(Module module, String message);
  void warn(Module module, String message, Throwable t);
  void info(Module module, String message);
  void info(Module module, String message, Throwable t);
  void verbose(Module module, String message);
  void verbose(Module module, String message, Throwable t);
  void debug(Module module, String message);
  void debug(Module module, String message, Throwable t);
  void trace(String message);
  void trace(Module module, String message);
  void trace(Module module, String message, Throwable t);
  void log(SeverityLevel severity, Module module, String message);
  void log(SeverityLevel severity, Module module, String message, Throwable t);
  /**
   * logImmediate is declared only with a Module, beside the log methods that take the same
   * arguments.
   */
  void logImmediate(SeverityLevel severity, Module module, String message);
  void logImmediate(SeverityLevel severity, Module module, String message, Throwable t);
}
