/*
 * Time-windowed map from EventMarker to a value, kept sorted by marker order. Each add or get
 * first drops expired entries from the oldest end. A lookup returns the value for the exact marker
 * or for the nearest earlier marker still held. All public access except the debug dump is
 * synchronized on the queue.
 */
package com.dorratra.util.event;

import com.dorratra.util.clock.MasterClock;
import com.dorratra.util.text.SimpleLocalizableMessage;
import com.dorratra.utilities.properties.Messages;
import com.dorratra.wilyassert.Assertion;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

public class EventMarkedQueue {
	final private SortedMap fMarkerMap;

	/**
	 * Age in milliseconds, measured against MasterClock, beyond which the oldest entries are
	 * dropped.
	 */
	final private long fAgingLimit;

	public EventMarkedQueue(long acceptableGap) {
		fAgingLimit = acceptableGap;
		fMarkerMap = new TreeMap();
	}

	synchronized public Object add(EventMarker eventMarker, Object object) {
		//
		// event markers are expected to be added in increasing order.
		//
		doAging();
		// Only the new marker's order against the oldest key is checked here.
		if (fMarkerMap.size() > 0) {
			Assertion.wilyAssert(eventMarker.compareTo(fMarkerMap.firstKey()) > 0);
		}
		return fMarkerMap.put(eventMarker, object);
	}

	synchronized public Object get(EventMarker eventMarker) throws InvalidEventMarkerException {
		doAging();
		Object result = fMarkerMap.get(eventMarker);
		if (result != null) {
			return result;
		}
		// With no exact hit, the entry just before the requested marker is used. For example, with
		// keys 0, 1 and 2, a request for 1.1 gives headMap {0, 1} and returns the value at 1.
		SortedMap headMap = fMarkerMap.headMap(eventMarker);
		if (headMap.size() > 0) {
			result = fMarkerMap.get(headMap.lastKey());
		}
		else {
			//
			// sorry, we have expired the requested marker
			throw new InvalidEventMarkerException(Messages.getString("EventMarkedQueue.UnavailableEventMarkerError_Log"), new SimpleLocalizableMessage(
					"EventMarkerTimedOutExceptionKey"));
		}
		return result;
	}

	/**
	 * Always keeps at least one entry. For example, with a limit of 1000 and a time of 5000, a
	 * first marker stamped 3500 (1500 old) is removed and the next one is checked.
	 */
	private void doAging() {
		while (fMarkerMap.size() > 1) {
			EventMarker firstEventMarker = (EventMarker) fMarkerMap.firstKey();
			if (MasterClock.currentTimeMillis() - firstEventMarker.getEventTimestamp() > fAgingLimit) {
				fMarkerMap.remove(firstEventMarker);
			}
			else {
				break;
			}
		}
	}

	/**
	 * Not synchronized, so a dump taken during an add or get may read the map mid-change.
	 */
	public void debug_dumpQueue(PrintStream ps) {
		ps.println(getClass().getName() + ": queueSize = " + fMarkerMap.size() + ", aging window = " + fAgingLimit + ", current time = "
				+ MasterClock.currentTimeMillis());
		for (Iterator i = fMarkerMap.keySet().iterator(); i.hasNext();) {
			Object key = i.next();
			ps.println("EventMarker=" + key + " Object=" + fMarkerMap.get(key));
		}
	}

}
