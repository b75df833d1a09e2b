package com.dorratra.util.event;

import EDU.oswego.cs.dl.util.concurrent.Latch;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Tracks the newest master marker seen as completed and holds latches waiting for it to move.
 */
public class DefaultStableEventMarkerTracker implements IStableEventMarkerTracker {
	private EventMarker fLastStableEventMarker = null;

	final private Set fLatches = new HashSet();

	private void clearLatches() {
		synchronized (fLatches) {
			for (Iterator i = fLatches.iterator(); i.hasNext();) {
				Latch latch = (Latch) i.next();
				latch.release();
			}
			fLatches.clear();
		}
	}

	private void setLastStableEventMarker(EventMarker newEventMarker) {
		fLastStableEventMarker = newEventMarker;
	}

	private EventMarker getLastStableEventMarker() {
		return fLastStableEventMarker;
	}

	public synchronized void IStableEventMarkerTracker_setInitialEventMarker(EventMarker eventMarker) {
		setLastStableEventMarker(eventMarker);
	}

	/**
	 * Only master markers advance the stable marker; slave markers are ignored. Every waiting
	 * latch is released, whichever marker it waited for.
	 */
	public synchronized void IStableEventMarkerTracker_noticeCompletedEvent(AListenerEvent completedEvent) {
		EventMarker eventMarker = completedEvent.getEventMarker();
		assert eventMarker != null;
		if (eventMarker != null) {
			if (eventMarker.isMasterEventMarker()) {
				setLastStableEventMarker(eventMarker);
				clearLatches();
			}
		}
	}

	public synchronized EventMarker IStableEventMarkerTracker_getLastStableEventMarker() {
		return getLastStableEventMarker();
	}

	/**
	 * Releases the latch at once if the marker is already at or before the stable marker.
	 * Otherwise it waits for the next master completion. This method is synchronized with the
	 * tracker, so the stable marker cannot change between the check and the add.
	 */
	public synchronized void IStableEventMarkerTracker_addStableEventMarkerChangeLatch(EventMarker eventMarker, Latch latch) {
		if (eventMarker.compareTo(getLastStableEventMarker()) <= 0) {
			latch.release();
		}
		else {
			synchronized (fLatches) {
				fLatches.add(latch);
			}
		}
	}

}
