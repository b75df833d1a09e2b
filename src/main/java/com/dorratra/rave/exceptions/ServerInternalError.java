package com.dorratra.rave.exceptions;

/**
 * The server failed handling a data source message; the agent stops that collection.
 */
public class ServerInternalError extends ACommException {
	private static final long serialVersionUID = 1L;

	public ServerInternalError() {
	}

	public ServerInternalError(String message) {
		super(message);
	}
}
