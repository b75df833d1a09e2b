package com.dorratra.util.adt;

/**
 * A map value that holds a queue; ConcurrentHighPerformanceLRUHashMap.deepSize counts its elements.
 */
public class QueueWrapper {

	private final java.util.Queue fQueue;

	public QueueWrapper(java.util.Queue queue) {
		fQueue = queue;
	}

	public java.util.Queue getQueue() {
		return fQueue;
	}

	public int size() {
		return fQueue.size();
	}
}
