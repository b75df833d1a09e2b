package com.dorratra.util.event;

import java.util.EventListener;

/**
 * Applies a listener closure to each listener given by getEventListeners when run.
 */
public abstract class AListenerClosureRunnable implements Runnable {

	private final IListenerClosure fListenerClosure;

	public AListenerClosureRunnable(IListenerClosure listenerClosure) {
		fListenerClosure = listenerClosure;
	}

	protected abstract EventListener[] getEventListeners();

	public void run() {
		EventListener[] listeners = getEventListeners();
		for (int i = 0; i < listeners.length; i++) {
			fListenerClosure.execute(listeners[i]);
		}
	}
}
