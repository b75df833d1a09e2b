/*
 * Checked exception for an event that cannot be handled, optionally naming the event's class and
 * event ids or holding a chained cause.
 */
package com.dorratra.util.event;

public class BadEventException extends Exception {

	private static final long serialVersionUID = 7920126141169092442L;

	public BadEventException() {
		super();
	}

	public BadEventException(String message) {
		super(message);
	}

	/**
	 * Appends the event's class id and event id to the message, for example "unknown event.
	 * classID: 3 eventID: 9".
	 */
	public BadEventException(String message, AListenerEvent event) {
		this(message + " classID: " + event.getClassID() + " eventID: " + event.getEventID());
	}

	public BadEventException(AListenerEvent event) {
		this("unknown event.", event);
	}

	/**
	 * Stores the cause in its own field instead of passing it to the Exception constructor, so
	 * getCause does not return it.
	 */
	public BadEventException(Throwable chainedException) {
		this();
		fChainedException = chainedException;
	}

	public Throwable getChainedException() {
		return fChainedException;
	}

	private Throwable fChainedException;
}
