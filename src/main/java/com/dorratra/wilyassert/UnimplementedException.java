package com.dorratra.wilyassert;

/**
 * UnimplementedException is thrown by Assertion.unimplemented and Assertion.untested to mark code
 * that is not yet implemented or not yet tested. It is unchecked, so callers need not declare it.
 */
public class UnimplementedException
extends AssertionFailureException {
    
    private static final long serialVersionUID
        = 1L;
    
    /**
     * Creates a new UnimplementedException.
     */
    public UnimplementedException(String message) {
        super(message);
    }
}
