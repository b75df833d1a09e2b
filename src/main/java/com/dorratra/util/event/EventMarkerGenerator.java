package com.dorratra.util.event;

import com.dorratra.util.clock.MasterClock;

/**
 * Issues master markers with increasing indexes, each stamped with the clock time.
 */
public class EventMarkerGenerator {
	//
	//master event index counter
	private long fNextMasterEventIndex;

	//beginning-of-time - use this if no events have happened
	final private EventMarker fFirstEventMarker;

	//
	//clock is the source of master timestamps
	//allows us to test time-based code by supplying a non-system clock
	static public interface Clock {
		public long currentTimeMillis();
	}

	static final private Clock kSystemClock = new SystemClock();

	final private static class SystemClock implements Clock {
		public long currentTimeMillis() {
			return MasterClock.currentTimeMillis();
		}
	}

	private Clock fClock;

	public EventMarkerGenerator() {
		this(kSystemClock);
	}

	public EventMarkerGenerator(Clock clock) {
		fClock = clock;
		fNextMasterEventIndex = 0;
		// Uses index 0 and so takes the first master index; later markers start at 1.
		fFirstEventMarker = generateMasterEventMarker();
	}

	/**
	 * Not synchronized by itself; it is called only from within the synchronized
	 * generateMasterEventMarker.
	 */
	private long getNextMasterEventIndex() {
		long result = fNextMasterEventIndex;
		fNextMasterEventIndex++;
		return result;
	}

	synchronized public EventMarker generateMasterEventMarker() {
		return EventMarker.createMasterEventMarker(this, fClock.currentTimeMillis(), getNextMasterEventIndex());
	}

	public EventMarker generateSlaveEventMarker(EventMarker parent) {
		return EventMarker.createSlaveEventMarker(parent);
	}

	public EventMarker getFirstEventMarker() {
		return fFirstEventMarker;
	}
}
