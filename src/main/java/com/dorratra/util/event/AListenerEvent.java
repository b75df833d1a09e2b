package com.dorratra.util.event;

/**
 * Base of the events delivered by an EventPump or a basket. The event marker is stamped on the
 * event when it is posted.
 */
public abstract class AListenerEvent {
	private final int fClassID;

	private final int fEventID;

	private EventMarker fEventMarker;

	protected AListenerEvent(int classID, int eventID) {
		fClassID = classID;
		fEventID = eventID;
	}

	public int getClassID() {
		return fClassID;
	}

	public int getEventID() {
		return fEventID;
	}

	public EventMarker getEventMarker() {
		return fEventMarker;
	}

	public void setEventMarker(EventMarker eventMarker) {
		fEventMarker = eventMarker;
	}

	public String toString() {
		return getClass().getName() + " classID: " + fClassID + " eventID: " + fEventID + " marker: " + fEventMarker;
	}
}
