package com.dorratra.wilyassert;

import java.io.PrintWriter;

/**
 * Assertion is a class composed of simple static, public methods used to test
 * conditions that should always be true. If such a condition fails, an
 * AssertionFailureException is thrown.
 * 
 * Assertion checks are currently disabled, so the assertion methods do
 * nothing.
 */
public class Assertion {
    
    /**
     * Every assert and fail method returns at once while this is false, so no check is evaluated
     * and nothing is thrown.
     */
    public static final boolean gEnabled = false;

    // Flags currently set by hand here.
    private static final boolean kImmediatelyPrintAssertionFailures
        = false;

    private static final boolean kPrintStackTraceWithAssertionFailure
        = false;
    
    /**
     * @return whether assertion checks are enabled; currently always false.
     */
    public static final boolean isEnabled() {
		  // Returns a constant rather than gEnabled, so it stays false even if gEnabled is
		  // changed.
		  return false;
    }
    
    /**
     * Tests whether the input condition is true. If the test fails, an
     * AssertionFailureException is thrown.
     */
    public static void wilyAssert(boolean condition) {
        if (! gEnabled) {
        	return;
        }
        String message = "Assertion failed";
        handleAssertion(condition, message);
    }
    
    /**
     * Tests whether the input condition is true. If the test fails, an
     * AssertionFailureException is thrown.
     */
    public static void wilyAssert(boolean condition, String message) {
        if (! gEnabled) {
        	return;
        }
        handleAssertion(condition, message);
    }
  
    public static void wilyAssert(String message) {
        if (! gEnabled) {
        	return;
        }
        handleAssertion(false, message);
    }
    
    /**
     * Generates an test failure with a default message.
     */
    public static void wilyFail() {
        if (! gEnabled) {
        	return;
        }
        wilyFail("Assertion failed");
    }
  
    /**
     * Generates an test failure with an input message.
     */
    public static void wilyFail(String message) {
        if (! gEnabled) {
        	return;
        }
        handleAssertion(false, message);
    }
    
    private static void handleAssertion(boolean condition, String message) {
        if (! condition) {
            AssertionFailureException bad
                = new AssertionFailureException(message);
            // Printing is off by default, so a failure is seen only through the thrown exception.
            if (kImmediatelyPrintAssertionFailures) {
                printAssertionFailure(message, kPrintStackTraceWithAssertionFailure ? bad : null);
            }
            throw bad;
        }
    }
    
    private static void printUnimplemented(String message) {
        System.err.println("### " + "Unimplemented: " + message);
        if (kPrintStackTraceWithAssertionFailure) {
            Throwable t = new AssertionFailureException(message);
            t.printStackTrace(System.err);
        }
    }
    
    private static void printAssertionFailure(String msg, AssertionFailureException bad) {
        // -1 is printed when no exception is passed, which happens while stack traces are off.
        long id = (bad == null) ? -1 : bad.getID();
        System.err.println("### " + "Assertion failure["
                + id + "]: " + msg);
    }
    
    /**
     * Marks areas of the code that are not yet (but should be)
     * implemented. Logs a message and throws an UnimplementedException.
     */
    public static void unimplemented(String message) {
        // Logging is skipped while assertions are off, but the exception below is always thrown.
        logUnimplemented(message);
        throw new UnimplementedException(message);
    }
    
    /**
     * Prints an "unimplemented" message to the log.
     */
    public static void logUnimplemented(String message) {
        if (! gEnabled) {
            return;
        }
        printUnimplemented(message);
    }
    
    /**
     * Marks areas of the code that are not yet (but should be)
     * implemented. Logs a message and throws an UnimplementedException.
     */
    public static void unimplemented() {
        unimplemented("Unknown");
    }
    
    /**
     * Prints an "untested" message.
     */
    private static void printUntested(String message) {
        System.err.println("^^^ " + "Untested: " + message);
        if (kPrintStackTraceWithAssertionFailure) {
            Throwable t = new AssertionFailureException(message);
            t.printStackTrace(System.err);
        }
    }
    
    /**
     * Marks a part of the code that has not been tested. Logs a message
     * and throws an UnimplementedException.
     */
    public static void untested(String message) {
        logUntested(message);
        // Always throws, even while assertions are off, so a call here ends the caller.
        throw new UnimplementedException(message);
    }
    
    /**
     * Logs an "untested" message.
     */
    public static void logUntested(String message) {
        if (! gEnabled) {
            return;
        }
        printUntested(message);
    }
    
    /**
     * Prints the current stack trace to the writer by provoking an
     * assertion failure. Nothing is printed while assertions are disabled.
     */
    public static void captureCurrentStackTrace(PrintWriter writer) {
        try {
            // While assertions are off, nothing is thrown and the writer receives nothing.
            wilyAssert(false, "fake exception to cause a stack trace");
        } catch (Throwable t) {
            t.printStackTrace(writer);
        }
    }    
}
