/*
 * Exception for a message that a state does not handle; the two-argument form names both in its
 * detail text.
 */
package com.dorratra.rave.exceptions;

public class InvalidMessageInStateException extends ACommException {
	private static final long serialVersionUID = 1L;

	public InvalidMessageInStateException() {
	}

	public InvalidMessageInStateException(String stateMessage, String stateName) {
		super("Message " + stateMessage + " not handled by state " + stateName);
	}
}
