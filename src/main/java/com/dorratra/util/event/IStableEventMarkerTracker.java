package com.dorratra.util.event;

import EDU.oswego.cs.dl.util.concurrent.Latch;

/**
 * Tracks the last event marker whose event has been delivered, and releases latches waiting for it.
 */
public interface IStableEventMarkerTracker {
	public void IStableEventMarkerTracker_setInitialEventMarker(EventMarker eventMarker);

	public void IStableEventMarkerTracker_noticeCompletedEvent(AListenerEvent completedEvent);

	public EventMarker IStableEventMarkerTracker_getLastStableEventMarker();

	public void IStableEventMarkerTracker_addStableEventMarkerChangeLatch(EventMarker eventMarker, Latch latch);
}
