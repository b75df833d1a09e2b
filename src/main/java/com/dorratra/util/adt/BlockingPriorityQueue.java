package com.dorratra.util.adt;

import EDU.oswego.cs.dl.util.concurrent.Semaphore;
import com.dorratra.util.IComparer;

/**
 * Priority queue whose dequeue blocks until an element is available.
 */
public class BlockingPriorityQueue extends PriorityQueue {
	/**
	 * Counts permits for enqueued items; it starts at zero so dequeue blocks until the first
	 * insert.
	 */
	private Semaphore fBlockingSemaphore;

	/**
	 * CTOR
	 * 
	 * @param comparerObject - comparer object that defines the ordering principle of the queue
	 */
	public BlockingPriorityQueue(IComparer comparerObject) {
		super(comparerObject);
		fBlockingSemaphore = new Semaphore(0L);
	}

	/**
	 * CTOR
	 * 
	 * @param comparerObject - comparer object that defines the ordering principle of the queue
	 * @param initialSize - initial size of the queue
	 */
	public BlockingPriorityQueue(IComparer comparerObject, int initialSize) {
		super(comparerObject, initialSize);
		fBlockingSemaphore = new Semaphore(0L);
	}

	/**
	 * Get the lock for synchronization when the object is being modified.
	 * 
	 * @return the object to be used for synchronization when the object is being modified.
	 */
	private Object getLock() {
		return this;
	}

	/**
	 * Insert element into the queue, implementing re-ordering as necessary
	 * 
	 * @param theObject - element to be inserted
	 */
	public void insert(Object theObject) {
		synchronized (getLock()) {
			super.insert(theObject);
		}
		// Released outside the lock so a woken consumer can take the lock without contending with
		// this producer.
		fBlockingSemaphore.release();
	}

	/**
	 * Remove the supplied object from the queue, implementing ordering as necessary.
	 * 
	 * @param theObject - element to be deleted
	 * @return true if the object was actually in the queue.
	 */
	public boolean remove(Object theObject) {
		// Removing does not take a permit, so a later dequeue may wake and find no element; the
		// retry loops handle that.
		synchronized (getLock()) {
			return super.remove(theObject);
		}
	}

	/**
	 * Retrieve the element with the priority specified by the comparer object supplied to the ctor, blocking if necessary until an item
	 * is enqueued. (Note that this uses a non-interruptable semaphore acquire.)
	 * 
	 * @return top-priority element, which is also removed from queue
	 */
	public Object dequeue() {
		Object theObject = null;
		// A null result means the permit's element was already taken, so the thread waits again.
		while(theObject == null) {
			try {
				fBlockingSemaphore.acquire();
			} catch (InterruptedException e) {
				// release a permit so the interruption does not block the retry
				fBlockingSemaphore.release();
			}
			synchronized (getLock()) {
				theObject = super.dequeue();
			}
		}
		return theObject;
	}

	/**
	 * Retrieve the element with the priority specified by the comparer object supplied to the ctor, blocking if necessary until an item
	 * is enqueued. (Note that this uses an interruptable semaphore acquire rather than a busy wait.)
	 * 
	 * @return top-priority element, which is also removed from queue
	 * @exception InterruptedException - if the current thread is interrupted
	 */
	public Object interruptableDequeue() throws InterruptedException {
		Object theObject = null;
		while(theObject == null) {
			// An interrupt propagates to the caller here before any element is taken from the
			// queue.
			fBlockingSemaphore.acquire();
			synchronized (getLock()) {
				theObject = super.dequeue();
			}
		}
		return theObject;
	}
}
