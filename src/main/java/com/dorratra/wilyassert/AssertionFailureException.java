package com.dorratra.wilyassert;

import com.dorratra.util.exception.AChainingRuntimeException;

/**
 * AssertionFailureException is an exception thrown by the Assertion class when
 * an assertion fails.
 */
public class AssertionFailureException
extends AChainingRuntimeException {
    
    private static final long serialVersionUID
        = 1L;
    
    /**
     * Shared by all instances; generateID is synchronized so concurrent constructors never get the
     * same ID.
     */
    private static long sNextID = 0;
    
    // Unique id of this exception.
    private final long fID;    
    
    private static synchronized long generateID() {
        // IDs start at 0 and rise by one per exception in this class loader.
        long result = sNextID;
        sNextID++;
        return result;
    }
    
    /**
     * Creates a new AssertionFailureException.
     */
    public AssertionFailureException() {
        super();
        fID = generateID();
    }

    /**
     * Creates a new AssertionFailureException.
     */
    public AssertionFailureException(String message) {
        super(message);
        fID = generateID();
    }

    /**
     * Creates a new AssertionFailureException.
     */
    public AssertionFailureException(String message, Throwable t) {
        super(message, t);
        fID = generateID();
    }
    
    /**
     * Each exception has a unique id.
     */
    public long getID() {
        return fID;
    }
    
    /**
     * Adds a "[" ID "]" suffix.
     */
    public String toString() {
        // Example: an exception with ID 3 prints as its usual text followed by " [3]".
        return super.toString() + " [" + getID() + "]";
    }
}
