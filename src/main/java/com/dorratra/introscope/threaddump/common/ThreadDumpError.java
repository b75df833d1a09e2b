package com.dorratra.introscope.threaddump.common;

/**
 * Reasons a thread dump could not be made.
 */
public class ThreadDumpError {

	public enum Status {
		/** The summed stack length of the dump exceeds the maximum. */
		SizeoFTDExceedMax
	}

	private ThreadDumpError() {
	}
}
