package com.dorratra.util.exception;

/**
 * Wraps an exception that should never have been thrown where it was caught.
 */
public class UnexpectedExceptionError extends AChainingError {
	public UnexpectedExceptionError(Throwable cause) {
		super(cause);
	}
}
