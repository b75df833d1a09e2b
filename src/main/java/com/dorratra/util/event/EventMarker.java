/*
 * Hierarchical position of an event: a master marker has one index from its generator, and each
 * slave adds a child index under its parent, such as 4.2. Markers compare and test equality by
 * that index path, and the timestamp is used only for aging.
 */
package com.dorratra.util.event;

import com.dorratra.util.HashCodeUtils;

import java.util.Arrays;

/**
 * Represents the position of an event in a large event stream
 */
public final class EventMarker implements Comparable {
	final private EventMarkerGenerator fGenerator;

	final private EventMarker fParent;

	final private long fEventTimestamp;

	final private long fEventIndex;

	/**
	 * Path of indexes from the root master down to this marker, for example [4, 2] for 4.2;
	 * compareTo and equals use only this array.
	 */
	final private long[] fFullIndex;

	/**
	 * Counter that hands out child indexes, starting at 1, to slaves made from this marker.
	 */
	private long fNextSlaveEventIndex;

	static EventMarker createMasterEventMarker(EventMarkerGenerator generator, long eventTimestamp, long eventIndex) {
		return new EventMarker(generator, null, eventTimestamp, eventIndex);
	}

	/*package*/
	static EventMarker createSlaveEventMarker(EventMarker parent) {
		// A slave shares its parent's timestamp and takes the parent's next child index, so the
		// first two children of 4 are 4.1 and 4.2.
		return new EventMarker(parent.fGenerator, parent, parent.getEventTimestamp(), parent.getNextSlaveEventIndex());
	}

	private EventMarker(EventMarkerGenerator generator, EventMarker parent, long eventTimestamp, long eventIndex) {
		fGenerator = generator;
		fParent = parent;
		fEventTimestamp = eventTimestamp;
		fEventIndex = eventIndex;
		fFullIndex = calculateFullIndex(fParent, eventIndex);
		fNextSlaveEventIndex = 1; // note that next value is index 1
	}

	/**
	 * Parent's path plus this index: a parent at [4] with index 2 gives [4, 2].
	 */
	private long[] calculateFullIndex(EventMarker parent, long eventIndex) {
		long[] parentFullIndex = parent == null ? new long[0] : parent.fFullIndex;
		long[] result = new long[parentFullIndex.length + 1];
		System.arraycopy(parentFullIndex, 0, result, 0, parentFullIndex.length);
		result[result.length-1] = eventIndex;
		return result;
	}

	/**
	 * Synchronized so two slaves made at once from one parent never get the same index.
	 */
	private synchronized long getNextSlaveEventIndex() {
		long result = fNextSlaveEventIndex;
		fNextSlaveEventIndex++;
		return result;
	}

	public long getEventTimestamp() {
		return fEventTimestamp;
	}

	public boolean isMasterEventMarker() {
		return fParent == null;
	}

	/**
	 * Compares paths element by element, and if one path is a prefix of the other, the shorter one
	 * comes first. For example, 3 < 3.1 because [3] is a prefix of [3, 1], and 3.2 < 4 because 3 <
	 * 4 at the first position.
	 */
	public int compareTo(Object obj) {
		if (this == obj) {
			return 0;
		}
		EventMarker other = (EventMarker) obj;
		assert fGenerator == other.fGenerator;
		int sharedLength = Math.min(fFullIndex.length, other.fFullIndex.length);
		for (int i = 0; i < sharedLength; i++) {
			if (fFullIndex[i] < other.fFullIndex[i]) {
				return -1;
			}
			else if (fFullIndex[i] > other.fFullIndex[i]) {
				return 1;
			}
		}
		if (fFullIndex.length < other.fFullIndex.length) {
			return -1;
		}
		else if (fFullIndex.length > other.fFullIndex.length) {
			return 1;
		}
		return 0;
	}

	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj instanceof EventMarker) {
			EventMarker other = (EventMarker) obj;
			assert fGenerator == other.fGenerator;
			return Arrays.equals(fFullIndex, other.fFullIndex);
		}
		return false;
	}

	/**
	 * Built from the parent chain and this index, so markers with equal paths get equal hashes,
	 * which keeps it in step with equals.
	 */
	public int hashCode() {
		int parentHash = fParent == null ? 17 : fParent.hashCode();
		return HashCodeUtils.accumulateHashCode(parentHash, HashCodeUtils.hashLong(fEventIndex));
	}

	/**
	 * Joins the indexes with dots from the root down, for example "4.2".
	 */
	private String generateFullIndex() {
		String result = String.valueOf(fEventIndex);
		if (fParent != null) {
			result = fParent.generateFullIndex() + "." + result;
		}
		return result;
	}

	public String toString() {
		return generateFullIndex();
	}
}
