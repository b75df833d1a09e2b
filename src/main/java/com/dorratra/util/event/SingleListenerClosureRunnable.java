/*
 * Adapts a single listener to the closure runner by wrapping it in a one-element array.
 */
package com.dorratra.util.event;

import java.util.EventListener;

/**
 * Runs a listener closure against a single listener.
 */
public class SingleListenerClosureRunnable extends AListenerClosureRunnable {

	public SingleListenerClosureRunnable(
		final IListenerClosure listenerClosure,
        final EventListener listener) {
		super(listenerClosure);
		fListeners = new EventListener[]{listener};
	}

	private final EventListener[] fListeners;

	/** @see com.dorratra.util.event.AListenerClosureRunnable#getEventListeners() */
	public final EventListener[] getEventListeners() {
		// The same array instance is returned on every call, not a copy.
		return fListeners;
	}

}
