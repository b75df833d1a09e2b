package com.dorratra.util.event;

/**
 * A runnable run on the event pump; it is handed the marker of its posting.
 */
public interface IEventMarkedRunnable {
	public void IEventMarkedRunnable_run(EventMarker eventMarker);
}
