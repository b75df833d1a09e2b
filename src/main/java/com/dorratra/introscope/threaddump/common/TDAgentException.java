package com.dorratra.introscope.threaddump.common;

import java.util.Arrays;

/**
 * Thrown by the agent side when a thread dump cannot be made; carries the reason and the values
 * that go with it.
 */
public class TDAgentException extends Exception {
	private static final long serialVersionUID = 1L;

	private final ThreadDumpError.Status fStatus;
	private final Object[] fArgs;

	public TDAgentException(ThreadDumpError.Status status, Object[] args) {
		super(status + " " + Arrays.toString(args));
		fStatus = status;
		fArgs = args;
	}

	public ThreadDumpError.Status getStatus() {
		return fStatus;
	}

	public Object[] getArgs() {
		return fArgs;
	}
}
