package com.dorratra.util.adt;

/**
 * Declares a factory for one concurrent queue and two blocking queues, one named for a single
 * consumer.
 */
public interface IConcurrentLinkedQueueFactory {
	public IConcurrentQueue getConcurrentQueue();
	public IConcurrentBlockingQueue getConcurrentBlockingQueueSingleConsumer();
	public IConcurrentBlockingQueue getConcurrentBlockingQueue();
}
