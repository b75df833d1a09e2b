/*
 * Forwards every feedback call to another module feedback channel, filling in the module given at
 * construction wherever the caller supplies none. The forms that report errors or warnings,
 * including log and logImmediate at error or warning level, also raise the counters kept by
 * LoggingHelper after the delegate returns; debug, info, trace and verbose calls and all queries
 * pass through without counting. The delegate and module are final, so subclasses can wrap extra
 * behavior, such as caching, around the same delegate.
 */
package com.dorratra.util.feedback;

/**
 * A class which delegates to an IModuleFeedbackChannel.
 * 
 * Can be used to build more sophisticated feedback channel
 * implementations.
 *
 */
public class DelegatingFeedbackChannel implements IModuleFeedbackChannel {

    /**
     * Left package-private so other classes in this package, such as the caching subclass, can
     * cast and call it directly; it must not be null, as every forwarding method dereferences it.
     */
    final IModuleFeedbackChannel fDelegate; // package access required
    /**
     * Default module for the overloads that take none; getModuleName reads its name, so that call
     * fails if this is null.
     */
    final Module fModule;               
    
    /**
     * Default constructor; a feedback channel which delegates to a feedback channel
     *              for the given module.
     * @param delegate
     * @param module
     */
    public DelegatingFeedbackChannel(IModuleFeedbackChannel delegate, Module module) {
        fDelegate = delegate;
        fModule = module;
    }
    
    /* =================================================================================
     * Public Methods
     * ================================================================================= */
    /**
     * @see com.dorratra.util.feedback.IModuleFeedbackChannel#debug(java.lang.String)
     */
    public void debug(String message) {
        // Debug output is forwarded only and never counted, unlike error and warn.
        fDelegate.debug(fModule, message);
    }
    
    /**
     * @see com.dorratra.util.feedback.IModuleFeedbackChannel#debug(java.lang.String, java.lang.Throwable)
     */
    public void debug(String message, Throwable t) {
        fDelegate.debug(fModule, message, t);
    }
    
    /**
     * @see com.dorratra.util.feedback.IModuleFeedbackChannel#debug(Throwable)
     */
    public void debug(Throwable t) {
        // Passes a null message with the throwable; how a null message is rendered is left to the
        // delegate.
        fDelegate.debug(fModule, null, t);
    }
    
    /**
     * @see com.dorratra.util.feedback.IModuleFeedbackChannel#debug(com.dorratra.util.feedback.Module, java.lang.String)
     */
    public void debug(Module module, String message) {
        fDelegate.debug(module, message);
    }
    
    /**
     * @see com.dorratra.util.feedback.IModuleFeedbackChannel#debug(com.dorratra.util.feedback.Module, java.lang.String, java.lang.Throwable)
     */
    public void debug(Module module, String message, Throwable t) {
        fDelegate.debug(module, message, t);
    }
    
    /**
     * @see com.dorratra.util.feedback.IModuleFeedbackChannel#error(java.lang.String)
     */
    public void error(String message) {
        fDelegate.error(fModule, message);
        // The count is raised after forwarding, so if the delegate throws, the error is not
        // counted.
        LoggingHelper.updateErrorCount();
    }
    
    /**
     * @see com.dorratra.util.feedback.IModuleFeedbackChannel#error(java.lang.String, java.lang.Throwable)
     */
    public void error(String message, Throwable t) {
        fDelegate.error(fModule, message, t);
        LoggingHelper.updateErrorCount();
    }
    
    /**
     * @see com.dorratra.util.feedback.IModuleFeedbackChannel#error(Throwable)
     */
    public void error(Throwable t) {
        // Same null-message convention as debug(Throwable); the error is still counted.
        fDelegate.error(fModule, null, t);
        LoggingHelper.updateErrorCount();
    }
    
    /**
     * @see com.dorratra.util.feedback.IModuleFeedbackChannel#error(com.dorratra.util.feedback.Module, java.lang.String)
     */
    public void error(Module module, String message) {
        fDelegate.error(module, message);
        LoggingHelper.updateErrorCount();
    }
    
    /**
     * @see com.dorratra.util.feedback.IModuleFeedbackChannel#error(com.dorratra.util.feedback.Module, java.lang.String, java.lang.Throwable)
     */
    public void error(Module module, String message, Throwable t) {
        fDelegate.error(module, message, t);
        LoggingHelper.updateErrorCount();
    }
    
    /**
     * @see com.dorratra.util.feedback.IModuleFeedbackChannel#getApplicationName()
     */
    public String getApplicationName() {
        return fDelegate.getApplicationName();
    }
    
    /**
     * @see com.dorratra.util.feedback.IModuleFeedbackChannel#getEffectiveLevel(Module)
     */
    public SeverityLevel getEffectiveLevel(Module module) {
        return fDelegate.getEffectiveLevel(module);
    }
    
    /**
     * @see com.dorratra.util.feedback.IModuleFeedbackChannel#getLevel(Module)
     */
    public SeverityLevel getLevel(Module module) {
        return fDelegate.getLevel(module);
    }
    
    /**
     * @see com.dorratra.util.feedback.IModuleFeedbackChannel#getModuleName()
     */
    public String getModuleName() {
        // Answered from the module held here rather than asked of the delegate.
        return fModule.getName();
    }
    
    /**
     * @see com.dorratra.util.feedback.IModuleFeedbackChannel#info(java.lang.String)
     */
    public void info(String message) {
        fDelegate.info(fModule, message);
    }
    
    /**
     * @see com.dorratra.util.feedback.IModuleFeedbackChannel#info(java.lang.String, java.lang.Throwable)
     */
    public void info(String message, Throwable t) {
        fDelegate.info(fModule, message, t);
    }
    
    /**
     * @see com.dorratra.util.feedback.IModuleFeedbackChannel#info(com.dorratra.util.feedback.Module, java.lang.String)
     */
    public void info(Module module, String message) {
        fDelegate.info(module, message);
    }
    
    /**
     * @see com.dorratra.util.feedback.IModuleFeedbackChannel#info(com.dorratra.util.feedback.Module, java.lang.String, java.lang.Throwable)
     */
    public void info(Module module, String message, Throwable t) {
        fDelegate.info(module, message, t);
    }
    
    /**
     * @see com.dorratra.util.feedback.IModuleFeedbackChannel#isDebugEnabled()
     */
    public boolean isDebugEnabled() {
        // The no-argument checks ask the delegate about the constructor's module; subclasses such
        // as the caching channel answer them their own way.
        return fDelegate.isDebugEnabled(fModule);
    }
    
    /**
     * @see com.dorratra.util.feedback.IModuleFeedbackChannel#isDebugEnabled(Module)
     */
    public boolean isDebugEnabled(Module module) {
        return fDelegate.isDebugEnabled(module);
    }
    
    /**
     * @see com.dorratra.util.feedback.IModuleFeedbackChannel#isErrorEnabled(Module)
     */
    public boolean isErrorEnabled(Module module) {
        return fDelegate.isErrorEnabled(module);
    }
    
    /**
     * @see com.dorratra.util.feedback.IModuleFeedbackChannel#isInfoEnabled(Module)
     */
    public boolean isInfoEnabled(Module module) {
        return fDelegate.isInfoEnabled(module);
    }
    
    /**
     * @see com.dorratra.util.feedback.IModuleFeedbackChannel#isLogEnabled(SeverityLevel, Module)
     */
    public boolean isLogEnabled(SeverityLevel severity, Module module) {
        // Severity-generic check, forwarded as is with the caller's module.
        return fDelegate.isLogEnabled(severity, module);
    }
    
    /**
     * @see com.dorratra.util.feedback.IModuleFeedbackChannel#isTraceEnabled()
     */
    public boolean isTraceEnabled() {
        return fDelegate.isTraceEnabled(fModule);
    }
    
    /**
     * @see com.dorratra.util.feedback.IModuleFeedbackChannel#isTraceEnabled(Module)
     */
    public boolean isTraceEnabled(Module module) {
        return fDelegate.isTraceEnabled(module);
    }
    
    /**
     * @see com.dorratra.util.feedback.IModuleFeedbackChannel#isVerboseEnabled()
     */
    public boolean isVerboseEnabled() {
        return fDelegate.isVerboseEnabled(fModule);
    }
    
    /**
     * @see com.dorratra.util.feedback.IModuleFeedbackChannel#isVerboseEnabled(Module)
     */
    public boolean isVerboseEnabled(Module module) {
        return fDelegate.isVerboseEnabled(module);
    }
    
    /**
     * @see com.dorratra.util.feedback.IModuleFeedbackChannel#isWarningEnabled(Module)
     */
    public boolean isWarningEnabled(Module module) {
        return fDelegate.isWarningEnabled(module);
    }
    
    /**
     * @see com.dorratra.util.feedback.IModuleFeedbackChannel#log(SeverityLevel, java.lang.String)
     */
    public void log(SeverityLevel severity, String message) {
        // Forwards with this channel's module and then counts by level number, so a log at error
        // or warning severity is counted the same as error() or warn().
        fDelegate.log(severity, fModule, message);
        updateCount(severity);
    }
    
    /* =================================================================================
     * Private Methods
     * ================================================================================= */
    // level number 1 is error, 2 is warning
    private void updateCount(SeverityLevel severity) {
        // Example: a severity whose level number is 1 raises the error count, 2 raises the warning
        // count, and any other number, such as 3, counts nothing. A null severity would throw
        // here, after the message was already forwarded.
        if (severity.getLevelNumber() == 1) {
	        LoggingHelper.updateErrorCount();
	    } else if (severity.getLevelNumber() == 2) {
	        LoggingHelper.updateWarningCount();
	    } 
    }
    /**
     * @see com.dorratra.util.feedback.IModuleFeedbackChannel#log(SeverityLevel, java.lang.String, java.lang.Throwable)
     */
    public void log(SeverityLevel severity, String message, Throwable t) {
        fDelegate.log(severity, fModule, message, t);
        updateCount(severity);
    }
    
    /**
     * @see com.dorratra.util.feedback.IModuleFeedbackChannel#log(SeverityLevel, Module, java.lang.String)
     */
    public void log(SeverityLevel severity, Module module, String message) {
        fDelegate.log(severity, module, message);
        updateCount(severity);
    }
    
    /**
     * @see com.dorratra.util.feedback.IModuleFeedbackChannel#log(SeverityLevel, Module, java.lang.String, java.lang.Throwable)
     */
    public void log(SeverityLevel severity, Module module, String message, Throwable t) {
        fDelegate.log(severity, module, message, t);
        updateCount(severity);
    }
    
    /**
     * @see com.dorratra.util.feedback.IModuleFeedbackChannel#logImmediate(SeverityLevel, Module, java.lang.String)
     */
    public void logImmediate(SeverityLevel severity, Module module, String message){
        // Immediate logs are counted the same way as deferred ones.
        fDelegate.logImmediate(severity, module, message);
        updateCount(severity);
    }
    
    /**
     * @see com.dorratra.util.feedback.IModuleFeedbackChannel#logImmediate(SeverityLevel, Module, java.lang.String, java.lang.Throwable)
     */
    public void logImmediate(SeverityLevel severity, Module module, String message, Throwable t){
        fDelegate.logImmediate(severity, module, message, t);
        updateCount(severity);
    }
    
    /**
     * @see com.dorratra.util.feedback.IModuleFeedbackChannel#setLevel(SeverityLevel, Module)
     */
    public void setLevel(SeverityLevel level, Module module) {
        // Changes the level in the delegate only; nothing is counted or stored in this class.
        fDelegate.setLevel(level, module);
    }
    
    /**
     * @see com.dorratra.util.feedback.IModuleFeedbackChannel#trace(java.lang.String)
     */
    public void trace(String message) {
        // Trace calls, like debug and verbose, are forwarded without counting.
        fDelegate.trace(fModule, message);
    }
    
    /**
     * @see com.dorratra.util.feedback.IModuleFeedbackChannel#trace(Module, java.lang.String)
     */
    public void trace(Module module, String message) {
        fDelegate.trace(module, message);
    }
    
    /**
     * @see com.dorratra.util.feedback.IModuleFeedbackChannel#trace(Module, java.lang.String, java.lang.Throwable)
     */
    public void trace(Module module, String message, Throwable t) {
        fDelegate.trace(module, message, t);
    }
    
    /**
     * @see com.dorratra.util.feedback.IModuleFeedbackChannel#verbose(java.lang.String)
     */
    public void verbose(String message) {
        fDelegate.verbose(fModule, message);
    }
    
    /**
     * @see com.dorratra.util.feedback.IModuleFeedbackChannel#verbose(java.lang.String, java.lang.Throwable)
     */
    public void verbose(String message, Throwable t) {
        fDelegate.verbose(fModule, message, t);
    }
    
    /**
     * @see com.dorratra.util.feedback.IModuleFeedbackChannel#verbose(Throwable)
     */
    public void verbose(Throwable t) {
        // Same null-message convention as debug(Throwable).
        fDelegate.verbose(fModule, null, t);
    }
    
    /**
     * @see com.dorratra.util.feedback.IModuleFeedbackChannel#verbose(com.dorratra.util.feedback.Module, java.lang.String)
     */
    public void verbose(Module module, String message) {
        fDelegate.verbose(module, message);
    }
    
    /**
     * @see com.dorratra.util.feedback.IModuleFeedbackChannel#verbose(com.dorratra.util.feedback.Module, java.lang.String, java.lang.Throwable)
     */
    public void verbose(Module module, String message, Throwable t) {
        fDelegate.verbose(module, message, t);
    }
    
    /**
     * @see com.dorratra.util.feedback.IModuleFeedbackChannel#warn(java.lang.String)
     */
    public void warn(String message) {
        fDelegate.warn(fModule, message);
        // Each warn overload raises the warning count once after forwarding, whichever module it
        // names.
        LoggingHelper.updateWarningCount();
    }
    
    /**
     * @see com.dorratra.util.feedback.IModuleFeedbackChannel#warn(java.lang.String, java.lang.Throwable)
     */
    public void warn(String message, Throwable t) {
        fDelegate.warn(fModule, message, t);
        LoggingHelper.updateWarningCount();
    }
    
    /**
     * @see com.dorratra.util.feedback.IModuleFeedbackChannel#warn(com.dorratra.util.feedback.Module, java.lang.String)
     */
    public void warn(Module module, String message) {
        fDelegate.warn(module, message);
        LoggingHelper.updateWarningCount();
    }
    
    /**
     * @see com.dorratra.util.feedback.IModuleFeedbackChannel#warn(com.dorratra.util.feedback.Module, java.lang.String, java.lang.Throwable)
     */
    public void warn(Module module, String message, Throwable t) {
        fDelegate.warn(module, message, t);
        LoggingHelper.updateWarningCount();
    }

}
