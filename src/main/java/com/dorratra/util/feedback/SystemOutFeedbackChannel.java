/*
 * Writes feedback straight to the console, with one channel-wide severity threshold and one module
 * name. Every level-specific and Module-taking call funnels into log(severity, message, t), which
 * checks isLogEnabled and then prints the message line and, separately, any stack trace. Both
 * printing paths and the timestamp formatting share one lock, so entries from concurrent threads
 * come out whole. Module arguments are accepted to fit IModuleFeedbackChannel but never change
 * where or whether anything is written.
 */
package com.dorratra.util.feedback;

import java.io.PrintWriter;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;

final public class SystemOutFeedbackChannel implements IModuleFeedbackChannel {

  /**
   * Auto-flush is on, so each println pushes the finished line out; the timestamp and bracketed
   * segments printed before it stay buffered until then.
   */
  private final PrintWriter fOutputWriter = new PrintWriter(System.out, true);
  private final PrintWriter fErrorWriter = new PrintWriter(System.err, true);
  private final DateFormat fTimeFormat = createTimeFormat();
  private final Object fLock = new Object();
  /**
   * Volatile so a level set by setLevel on one thread is seen by logging threads that read it
   * without taking the lock.
   */
  private volatile SeverityLevel fSeverityLevel;
  private String fModuleName;


  public SystemOutFeedbackChannel(String moduleName) {
    this(moduleName, SeverityLevel.VERBOSE);
  }

  public SystemOutFeedbackChannel(String moduleName, SeverityLevel severityLevel) {
    super();
    fSeverityLevel = severityLevel;
    fModuleName = moduleName;
  }

  private DateFormat createTimeFormat() {
    return DateFormat.getDateTimeInstance(
      DateFormat.SHORT,
      DateFormat.LONG
    );
  }

  public PrintWriter getOutputWriter() {
    return fOutputWriter;
  }

  public PrintWriter getErrorWriter() {
    return fErrorWriter;
  }

  private Object getFeedbackChannelLock() {
    return fLock;
  }

  public void setModuleName(String moduleName) {
    fModuleName = moduleName;
  }

  public String getModuleName() {
    return fModuleName;
  }

  public final String getApplicationName() {
    return "SystemOutFeedback";
  }

  /**
   * Accepts and discards a configuration location; this channel takes its level only from the
   * constructor or setLevel.
   */
  public void setConfigPath(String configPath) {
  }

  public void setConfigURL(URL configURL) {
  }

  public void error(String message) {
    log(SeverityLevel.ERROR, message, null);
  }

  public void error(String message, Throwable t) {
    log(SeverityLevel.ERROR, message, t);
  }

  public void warn(String message) {
    log(SeverityLevel.WARN, message, null);
  }

  public void warn(String message, Throwable t) {
    log(SeverityLevel.WARN, message, t);
  }

  public void info(String message) {
    log(SeverityLevel.INFO, message, null);
  }

  public void info(String message, Throwable t) {
    log(SeverityLevel.INFO, message, t);
  }

  public void verbose(String message) {
    log(SeverityLevel.VERBOSE, message, null);
  }

  public void verbose(String message, Throwable t) {
    log(SeverityLevel.VERBOSE, message, t);
  }

  public void debug(String message) {
    log(SeverityLevel.DEBUG, message, null);
  }

  public void debug(String message, Throwable t) {
    log(SeverityLevel.DEBUG, message, t);
  }

  public void log(SeverityLevel severity, String message) {
    log(severity, message, null);
  }

  public void log(SeverityLevel severity, String message, Throwable t) {
    if (isLogEnabled(severity, null)) {
      doLog(severity, message, t);
    }
  }

  /**
   * Passing a null message means doLog prints only the stack trace, with no message line.
   */
  public void error(Throwable t) {
    log(SeverityLevel.ERROR, null, t);
  }

  public void verbose(Throwable t) {
    log(SeverityLevel.VERBOSE, null, t);
  }

  public void debug(Throwable t) {
    log(SeverityLevel.DEBUG, null, t);
  }

  public void error(Module module, String message) {
    log(SeverityLevel.ERROR, module, message, null);
  }

  public void error(Module module, String message, Throwable t) {
    log(SeverityLevel.ERROR, module, message, t);
  }

  public void warn(Module module, String message) {
    log(SeverityLevel.WARN, module, message, null);
  }

  public void warn(Module module, String message, Throwable t) {
    log(SeverityLevel.WARN, module, message, t);
  }

  public void info(Module module, String message) {
    log(SeverityLevel.INFO, module, message, null);
  }

  public void info(Module module, String message, Throwable t) {
    log(SeverityLevel.INFO, module, message, t);
  }

  public void verbose(Module module, String message) {
    log(SeverityLevel.VERBOSE, module, message, null);
  }

  public void verbose(Module module, String message, Throwable t) {
    log(SeverityLevel.VERBOSE, module, message, t);
  }

  public void debug(Module module, String message) {
    log(SeverityLevel.DEBUG, module, message, null);
  }

  public void debug(Module module, String message, Throwable t) {
    log(SeverityLevel.DEBUG, module, message, t);
  }

  /**
   * Passes a null module, which is harmless because the Module-taking log ignores the module.
   */
  public void trace(String message) {
    log(SeverityLevel.TRACE, null, message, null);
  }

  public void trace(Module module, String message) {
    log(SeverityLevel.TRACE, module, message, null);
  }

  public void trace(Module module, String message, Throwable t) {
    log(SeverityLevel.TRACE, module, message, t);
  }

  public void log(SeverityLevel severity, Module module, String message) {
    log(severity, module, message, null);
  }

  public void log(SeverityLevel severity, Module module, String message, Throwable t) {
    // Drops the module: the threshold and the printed module name come from this channel alone, so
    // every module gets the same filtering.
    log(severity, message, t);
  }

  /**
   * Nothing is buffered here, so immediate logging behaves exactly like ordinary logging.
   */
  public void logImmediate(SeverityLevel severity, Module module, String message) {
    log(severity, module, message, null);
  }

  public void logImmediate(SeverityLevel severity, Module module, String message, Throwable t) {
    log(severity, module, message, t);
  }
  
  public boolean isVerboseEnabled() {
    return isLogEnabled(SeverityLevel.VERBOSE, null); 
  }

  public boolean isDebugEnabled() {
    return isLogEnabled(SeverityLevel.DEBUG, null); 
  }
  
  public boolean isTraceEnabled() {
    return isLogEnabled(SeverityLevel.TRACE, null);
  }
  
  public boolean isErrorEnabled(Module module) {
    return isLogEnabled(SeverityLevel.ERROR, module); 
  }

  public boolean isWarningEnabled(Module module) {
    return isLogEnabled(SeverityLevel.WARN, module); 
  }

  public boolean isInfoEnabled(Module module) {
    return isLogEnabled(SeverityLevel.INFO, module); 
  }

  public boolean isVerboseEnabled(Module module) {
    return isLogEnabled(SeverityLevel.VERBOSE, module); 
  }

  public boolean isDebugEnabled(Module module) {
    return isLogEnabled(SeverityLevel.DEBUG, module); 
  }
  
  public boolean isTraceEnabled(Module module) {
    return isLogEnabled(SeverityLevel.TRACE, module); 
  }
  
  public boolean isLogEnabled(SeverityLevel severity, Module module) {
    // The module is ignored. A severity passes when it compares at or below the channel level
    // under SeverityLevel's ordering; the level itself always passes because compareTo gives 0.
    if (severity.compareTo(fSeverityLevel) <= 0) {
      return true;
    }
    return false;
  }
  
  /**
   * Both getters return the single channel level, so getLevel and getEffectiveLevel never differ
   * for any module.
   */
  public SeverityLevel getEffectiveLevel(Module module) {
    return fSeverityLevel;
  }

  public SeverityLevel getLevel(Module module) {
    return fSeverityLevel;
  }

  /**
   * Ignores the module and replaces the threshold for all later calls on this channel.
   */
  public void setLevel(SeverityLevel level, Module module) {
    fSeverityLevel = level;
  }

  public void setRootVerbose() {}

  
  private void doLog(SeverityLevel severity, String message, Throwable t) {
    // Message and exception are written independently: a null message skips the text line, a null
    // throwable skips the trace, and both null writes nothing.
    if (message != null) {
      doLogMessage(severity, message);
    }
    if (t != null) {
      doLogException(t);
    }
  }
  
  private void doLogMessage(SeverityLevel severity, String message) {
    // Holding the lock across all the print calls keeps the timestamp, brackets and text of one
    // entry on a single line even when threads log at once.
    synchronized(getFeedbackChannelLock()) {
      PrintWriter writer;
      // Only ERROR goes to standard error; WARN and every other level go to standard output.
      if (severity == SeverityLevel.ERROR) {
        writer = getErrorWriter();
      } else {
        writer = getOutputWriter();
      }
      // Each line is the formatted time, then the severity's toString and the module name each in
      // square brackets, then the message; a null module name prints as [null].
      writeFormattedTimestamp(writer);
      writer.print(" ");
      writeSegment(writer, severity.toString());
      writer.print(" ");
      writeSegment(writer, getModuleName());
      writer.print(" ");
      writer.println(message);
    }
  }

  private void doLogException(Throwable t) {
    synchronized(getFeedbackChannelLock()) {
      // Traces always go to standard error, even for INFO or DEBUG calls whose message line went
      // to standard output, so the two halves of one entry may appear on different streams.
      PrintWriter writer = getErrorWriter();
      writeFormattedTimestamp(writer);
      // The four-space indent precedes only the first trace line; printStackTrace writes its own
      // line breaks.
      writer.print("    ");
      t.printStackTrace(writer);
    }
  }

  private void writeSegment(PrintWriter writer, String segment) {
    writer.print("[");
    writer.print(segment);
    writer.print("]");
  }

  private void writeFormattedTimestamp(PrintWriter writer) {
    writeFormattedTimestamp(writer, new Date());
  }
  
  private void writeFormattedTimestamp(PrintWriter writer, Date when) {
    // DateFormat is not thread-safe, hence the lock; re-entering it is fine because Java monitors
    // are reentrant and doLogMessage and doLogException already hold it.
    synchronized(getFeedbackChannelLock()) {
      if (fTimeFormat != null) {
        writer.print(fTimeFormat.format(when));
      }
    }
  }
}
