package com.dorratra.util.adt;

import com.dorratra.util.feedback.IModuleFeedbackChannel;
import com.dorratra.util.properties.IndexedProperties;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The concurrent queue factory that ConcurrentFactoryLoader loads by name. The queues are
 * unbounded and first in, first out.
 */
public class ConcurrentLinkedQueueFactory implements IConcurrentLinkedQueueFactory {

	public ConcurrentLinkedQueueFactory() {
	}

	public ConcurrentLinkedQueueFactory(IModuleFeedbackChannel feedback, IndexedProperties properties) {
	}

	/**
	 * @return a non-blocking queue, also a java.util.Queue
	 */
	public IConcurrentQueue getConcurrentQueue() {
		return new ConcurrentQueue();
	}

	public IConcurrentBlockingQueue getConcurrentBlockingQueueSingleConsumer() {
		return new ConcurrentBlockingQueue();
	}

	public IConcurrentBlockingQueue getConcurrentBlockingQueue() {
		return new ConcurrentBlockingQueue();
	}

	public static class ConcurrentQueue extends ConcurrentLinkedQueue implements IConcurrentQueue {
		private static final long serialVersionUID = 1L;
	}

	public static class ConcurrentBlockingQueue implements IConcurrentBlockingQueue {

		private final LinkedBlockingQueue fQueue = new LinkedBlockingQueue();

		public void offer(Object object) {
			fQueue.offer(object);
		}

		public Object poll() {
			return fQueue.poll();
		}

		public Object peek() {
			return fQueue.peek();
		}

		/**
		 * The queue has no bound, so this never waits.
		 */
		public void put(Object object) {
			fQueue.offer(object);
		}

		/**
		 * Waits until an element is there; if the thread is interrupted while waiting, returns
		 * null with the interrupt flag set again.
		 */
		public Object take() {
			try {
				return fQueue.take();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			}
		}
	}
}
