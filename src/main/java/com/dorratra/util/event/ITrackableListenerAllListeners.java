package com.dorratra.util.event;

/**
 * Marks the target that stands for all broadcast listeners of a tracker.
 */
public interface ITrackableListenerAllListeners {
}
