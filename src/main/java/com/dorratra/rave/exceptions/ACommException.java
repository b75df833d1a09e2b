package com.dorratra.rave.exceptions;

/**
 * Base of the exceptions the ChangeDetector server answers a data source message with.
 */
public abstract class ACommException extends Exception {
	private static final long serialVersionUID = 1L;

	public ACommException() {
	}

	public ACommException(String message) {
		super(message);
	}
}
