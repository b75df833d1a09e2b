package com.dorratra.util.event;

import java.util.EventListener;

/**
 * A listener that receives events from a ListenerTracker through an EventPump.
 */
public interface ITrackableListener extends EventListener {
	public void handleEvent(AListenerEvent event) throws BadEventException;

	public String getTrackableListenerName();
}
