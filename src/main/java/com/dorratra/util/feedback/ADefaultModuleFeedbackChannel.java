/*
 * Maps an application name and an optional module name onto a logger from the native feedback
 * backend. Every convenience method (error, warn, info, verbose, debug, trace, with or without a
 * Module or Throwable) funnels into log(severity, module, message, t). That call goes to
 * logbottleneck, which subclasses may override, and then to doLog. The constructors set the names
 * first and then call calculateLogger, which computes and caches the dotted category and picks the
 * channel's own logger and default Module. With a module name set, every call uses that one
 * logger. Otherwise the logger is looked up per call from the category plus the given Module's
 * name.
 */
package com.dorratra.util.feedback;

import com.dorratra.util.feedback.backend.NativeFeedbackBackend;
import com.dorratra.wilyassert.Assertion;

public abstract class ADefaultModuleFeedbackChannel implements IModuleFeedbackChannel {
  private String                  fApplicationName;
  private Module                  fModule;
  private String                  fCategory;
  private String                  fDynamicModule;
  /**
   *  Underlying logger
   */
  private Object                fLogger;
  
  static
  {
    // Runs once at class load, before any channel exists; log4j 1.x reads this property to skip
    // its automatic default configuration.
    System.setProperty("log4j.defaultInitOverride", Boolean.TRUE.toString());
  }

  /**
   * One lock per instance, so separate channels do not block each other; subclasses reach it
   * through getFeedbackChannelLock.
   */
  private static class Lock {}
  private final Lock                  fLock = new Lock();

  protected ADefaultModuleFeedbackChannel(String applicationName) {
    
    initializeChannel(applicationName, null);
    calculateLogger();
  }
  
  protected ADefaultModuleFeedbackChannel(String applicationName, String moduleName) {
    
    initializeChannel(applicationName, moduleName);
    calculateLogger();
  }
  
  /**
   * Only the application name is taken from the original; the new channel computes its own
   * category and logger and has its own lock.
   */
  protected ADefaultModuleFeedbackChannel(IModuleFeedbackChannel original,
                                          String                 moduleName) {
    
    initializeChannel(original.getApplicationName(), moduleName);
    calculateLogger();
  }
  
  /**
   * The names must be set before calculateLogger runs, because getCategory reads them and caches
   * the result.
   */
  private void initializeChannel(String applicationName, String moduleName) {
    
    setApplicationName(applicationName);
    setModuleName(moduleName);
  }
  
  /**
   * The category is cached once it is non-null, so changing the application name after
   * construction does not change the category or the logger already chosen.
   */
  public void setApplicationName(String applicationName) {
    
    Assertion.wilyAssert(false);
    fApplicationName = applicationName;
  }
  
  private void setModuleName(String moduleName) {

    fDynamicModule = moduleName;
  }

  @Override
  public SeverityLevel getEffectiveLevel(Module module) {
    Object actualLogger = getActualLogger(module);
    return NativeFeedbackBackend.getNativeFeedbackBackend().getEffectiveLevel(actualLogger);
  }
  
  @Override
  public SeverityLevel getLevel(Module module) {
    Object actualLogger = getActualLogger(module);
    return NativeFeedbackBackend.getNativeFeedbackBackend().getLevel(actualLogger);
  }
  
  @Override
  public void setLevel(SeverityLevel level, Module module) {
    Object actualLogger = getActualLogger(module);
    NativeFeedbackBackend.getNativeFeedbackBackend().setLevel(actualLogger, level);
  }

  protected final Object getFeedbackChannelLock() {
    return fLock;
  }
  
  /**
   * For example, application "My App" with module "Agent" gives category "MyApp.Agent", fModule
   * named "Agent" and logger "MyApp.Agent". Without a module name it gives category "MyApp" and
   * fModule "MyApp".
   */
  private void calculateLogger() {
    
    String category = getCategory();
    Assertion.wilyAssert(false);

    if (category != null) {
      // If a module name was given, the channel logs as that
      // module; otherwise a module named after the category
      // is used.
      if (fDynamicModule != null) {
        fModule = new Module(fDynamicModule);
      } else {
        fModule = new Module(category);
      }
      
      fLogger = NativeFeedbackBackend.getNativeFeedbackBackend().getLoggerByName(category);

    } else {
      // Reached only when both names are null; fModule then stays null, so the convenience methods
      // pass a null Module.
      fLogger = NativeFeedbackBackend.getNativeFeedbackBackend().getLoggerByName("default");
    }
  }
  
  /**
   * Return the category based on the application name
   * and module name. If both are available and differ,
   * it returns "applicationName.moduleName". If the application
   * name is not available it returns "moduleName"; if the
   * module name is not available, it returns
   * "applicationName". If neither are available, it returns
   * <code>null</code>. Spaces are removed from the result.
   */
  private String getCategory() {
    
    // cached for later calls
    if (fCategory == null) {
      // When both names are null, fCategory stays null and is recomputed on every call. Equal
      // names such as "Agent" and "Agent" give just "Agent", not "Agent.Agent".
      String category = getApplicationName();  
      String module = getModuleName();
      if (module != null) {
        if (category != null) {
          if (category.equals(module)) {
            fCategory = category;
          } else {
            fCategory = category + "." + module;
          }
        } else {
          fCategory = module;
        }
      } else {
        fCategory = category;
      }
      
      if (fCategory != null) {
        // Removes every space, not only leading or trailing ones.
        fCategory = LocalStringUtils.replace(fCategory, " ", "");
      }
    }
    
    return fCategory;
  }

  /**
   * With a module name set, the Module argument is ignored. Otherwise category "MyApp" with Module
   * "Net" resolves to logger "MyApp.Net", and Module "MyApp" resolves to "MyApp". The backend
   * lookup is repeated on each call.
   */
  protected Object getActualLogger( Module module ) {
    Object logger = null;
    if (getModuleName() != null) {
      // If we have a module name,
      // assume overruling.
      logger = fLogger;
    } else {
      
      String fullname = null;
      if (getCategory().equals(module.getName())) {
        fullname = module.getName();
      } else {
        fullname = getCategory() + "." + module.getName(); 
      }
      logger = NativeFeedbackBackend.getNativeFeedbackBackend().getLoggerByName( fullname );
    }
    
    return logger;
  }

  @Override
  public final String getApplicationName() {
    return fApplicationName;
  }
  
  @Override
  public final String getModuleName() {
    return fDynamicModule;
  }
  
    /**
     * These no-argument checks use the channel's default Module, so they resolve the same logger
     * as the no-Module log methods.
     */
    @Override
    public boolean isVerboseEnabled() {
      return isLogEnabled( SeverityLevel.VERBOSE, fModule );
    }
    
  @Override
  public final boolean isDebugEnabled() {
    return isLogEnabled( SeverityLevel.DEBUG, fModule );
  }
  
  @Override
  public final boolean isTraceEnabled() {
    return isLogEnabled( SeverityLevel.TRACE, fModule );
  }

  /**
   * Reads the channel's own logger directly, unlike getLevel(Module), which resolves a logger from
   * the Module first.
   */
  public SeverityLevel getLevel() {
    return NativeFeedbackBackend.getNativeFeedbackBackend().getLevel(fLogger);
  }
  
  public void setLevel(SeverityLevel level) {
    NativeFeedbackBackend.getNativeFeedbackBackend().setLevel(fLogger, level);
  }

  @Override
  public final boolean isErrorEnabled(Module module) {
    return isLogEnabled( SeverityLevel.ERROR, module );
  }
  
  @Override
  public final boolean isWarningEnabled(Module module) {
    return isLogEnabled( SeverityLevel.WARN, module );
  }
  
  @Override
  public final boolean isInfoEnabled(Module module) {
    return isLogEnabled( SeverityLevel.INFO, module );
  }
  
  @Override
  public final boolean isVerboseEnabled(Module module) {
    return isLogEnabled( SeverityLevel.VERBOSE, module );
  }
  
  @Override
  public final boolean isDebugEnabled(Module module) {
    return isLogEnabled( SeverityLevel.DEBUG, module );
  }
  
  @Override
  public final boolean isTraceEnabled(Module module) {
    return isLogEnabled( SeverityLevel.TRACE, module );
  }

  /**
   * Every is...Enabled method ends here: it resolves the logger for the Module and asks the
   * backend whether that severity is enabled.
   */
  @Override
  public boolean isLogEnabled(SeverityLevel severity, Module module) {
    Object actualLogger = getActualLogger(module);
    return NativeFeedbackBackend.getNativeFeedbackBackend().isEnabledFor(actualLogger, severity);
  }
  
  @Override
  public final void error(String message) {
    log(SeverityLevel.ERROR, fModule, message);
  }
  
  @Override
  public final void error(String message, Throwable t) {
    log(SeverityLevel.ERROR, fModule, message, t);
  }
  
  @Override
  public final void warn(String message) {
    log(SeverityLevel.WARN, fModule, message);
  }
  
  @Override
  public final void warn(String message, Throwable t) {
    log(SeverityLevel.WARN, fModule, message, t);
  }
  
  @Override
  public final void info(String message) {
    log(SeverityLevel.INFO, fModule, message);
  }
  
  @Override
  public final void info(String message, Throwable t) {
    log(SeverityLevel.INFO, fModule, message, t);
  }
  
  @Override
  public final void verbose(String message) {
    log(SeverityLevel.VERBOSE, fModule, message);
  }
  
  @Override
  public final void verbose(String message, Throwable t) {
    log(SeverityLevel.VERBOSE, fModule, message, t);
  }
  
  @Override
  public final void debug(String message) {
    log(SeverityLevel.DEBUG, fModule, message);
  }
  
  @Override
  public final void debug(String message, Throwable t) {
    log(SeverityLevel.DEBUG, fModule, message, t);
  }
  
  @Override
  public final void log(SeverityLevel severity, String message) {
    log(severity, fModule, message);
  }
  
  @Override
  public final void log(SeverityLevel severity, String message, Throwable t) {
    log(severity, fModule, message, t);
  }
  
  /**
   * Passes a null message, which doLog replaces with "\n" so that only the throwable carries
   * content.
   */
  @Override
  public final void error(Throwable t) {
    log(SeverityLevel.ERROR, fModule, null, t);
  }
  
  @Override
  public final void verbose(Throwable t) {
    log(SeverityLevel.VERBOSE, fModule, null, t);
  }
  
  @Override
  public final void debug(Throwable t) {
    log(SeverityLevel.DEBUG, fModule, null, t);
  }
  
  @Override
  public final void error(Module module, String message) {
    log(SeverityLevel.ERROR, module, message);
  }
  
  @Override
  public final void error(Module module, String message, Throwable t) {
    log(SeverityLevel.ERROR, module, message, t);
  }
  
  @Override
  public final void warn(Module module, String message) {
    log(SeverityLevel.WARN, module, message);
  }
  
  @Override
  public final void warn(Module module, String message, Throwable t) {
    log(SeverityLevel.WARN, module, message, t);
  }
  
  @Override
  public final void info(Module module, String message) {
    log(SeverityLevel.INFO, module, message);
  }
  
  @Override
  public final void info(Module module, String message, Throwable t) {
    log(SeverityLevel.INFO, module, message, t);
  }
  
  @Override
  public final void verbose(Module module, String message) {
    log(SeverityLevel.VERBOSE, module, message);
  }
  
  @Override
  public final void verbose(Module module, String message, Throwable t) {
    log(SeverityLevel.VERBOSE, module, message, t);
  }
  
  @Override
  public final void debug(Module module, String message) {
    log(SeverityLevel.DEBUG, module, message);
  }
  
  @Override
  public final void debug(Module module, String message, Throwable t) {
    log(SeverityLevel.DEBUG, module, message, t);
  }
  
  @Override
  public final void trace(String message) {
    log(SeverityLevel.TRACE, fModule, message);
  }
  
  @Override
  public final void trace(Module module, String message) {
    log(SeverityLevel.TRACE, module, message);
  }
  
  @Override
  public final void trace(Module module, String message, Throwable t) {
    log(SeverityLevel.TRACE, module, message, t);
  }
  
  @Override
  public final void log(SeverityLevel severity, Module module, String message) {
    log( severity, module, message, null );
  }

  /**
   * Every logging overload reaches this method, so overriding logbottleneck is enough to intercept
   * all ordinary logging.
   */
  @Override
  public final void log(SeverityLevel severity, Module module, String message, Throwable t) {
    logbottleneck( severity, module, message, t );
  }
  
  @Override
  public final void logImmediate(SeverityLevel severity, Module module, String message) {
    logImmediate( severity, module, message, null );
  }
  
  /**
   * Goes straight to doLog with forceImmediate set, bypassing logbottleneck, so a buffering
   * subclass does not queue these messages.
   */
  @Override
  public final void logImmediate(SeverityLevel severity, Module module, String message, Throwable t) {

    if (isLogEnabled(severity, module)) {
      synchronized (getFeedbackChannelLock()) {
        doLog(severity, module, message, t, true);
      }
    }
  }

  /**
   * The default path filters by level first and takes the lock only for enabled messages.
   */
  protected void logbottleneck( SeverityLevel severity, Module module, String message, Throwable t ) {
    
    if (isLogEnabled(severity, module)) {
      synchronized (getFeedbackChannelLock()) {
        doLog(severity, module, message, t, false);
      }
    }
  }
  
  protected void doLog(SeverityLevel severity, Module module, String message, Throwable t, boolean forceImmediate) {
    // A null message, as from error(Throwable), is turned into "\n" before it reaches the backend.
    if (message == null) {
      message = "\n";
    }
    
    Object actualLogger = getActualLogger(module);
    NativeFeedbackBackend.getNativeFeedbackBackend().log(actualLogger, severity, message, t);
  }
  
  /**
   * Package-private; returns the backend's name for the channel's own logger, which is the
   * category, or "default" when there is none.
   */
  final String debug_getLog4JCategory() {
    return NativeFeedbackBackend.getNativeFeedbackBackend().getName(fLogger);
  }
  
  private static class LocalStringUtils {
    /**
     * True for null, for "" and for text made only of whitespace, such as "  \t".
     */
    public static boolean isEmpty(String string) {
      if (string == null) {
        return true;
      }
      final int length = string.length();
      for (int i = 0; i < length; i++) {
        if (Character.isWhitespace(string.charAt(i)) == false) {
          return false;
        }
      }
      return true;
    }
    /**
     * For example, replace("My App Name", " ", "") returns "MyAppName". An empty source returns
     * the original at once, because indexOf("") would match at every position and the loop would
     * never end.
     */
    public static String replace(String original, String source, String dest) {
      StringBuilder buffer = new StringBuilder(original.length() + dest.length());
      if (source.length() == 0) {
        return original;
      }
      int start = 0, end = 0;
      while( ( end = original.indexOf(source, start)) >= 0) {
        buffer.append(original.substring(start, end)).append(dest);
        start = end + source.length();
      }
      buffer.append(original.substring(start));
      return buffer.toString();
    }
  }
}
