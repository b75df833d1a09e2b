package com.dorratra.util.event;

import java.util.EventListener;

/**
 * A call to make on a listener.
 */
public interface IListenerClosure {
	public void execute(EventListener listener);
}
