/*
 * Base class for an object held in an ARewindingBasket that notifies its own listeners of state
 * changes and can replay ("rewind") its state to a single listener. Changes to the listener list
 * are queued on the basket as runnables. Broadcasts are queued on the event executor and read the
 * list only when they run. Subclasses supply the lock, the current state, the events and the
 * replay step, while the basket supplies executors and feedback and is told of every state change.
 * Rewinds and listener adds and removes all hold the egg lock, so each is ordered against the
 * events queued under that lock.
 */
package com.dorratra.util.event;

import EDU.oswego.cs.dl.util.concurrent.Executor;
import com.dorratra.util.ICloseable;
import com.dorratra.util.exception.UnexpectedExceptionError;
import com.dorratra.util.feedback.IModuleFeedbackChannel;
import com.dorratra.wilyassert.Assertion;

import java.util.EventListener;
import java.util.Vector;

public abstract class ARewindingBasketable {
	/**
	 * Source of the executors, module feedback and removal events, and the first receiver of each
	 * state-change event.
	 */
	private final ARewindingBasket fBasket;

	/**
	 * Changed only by Add/RemoveFromCollectionRunnable passed to the basket, and read by
	 * getListenerSnapshot when a broadcast runs.
	 */
	private final Vector fListeners;

	public ARewindingBasketable(ARewindingBasket basket, Class basketablesListenerClass) {
		fBasket = basket;
		fListeners = new Vector();
	}

	
	/**
	 * Called with the egg lock held, after the current-state notice is queued and before the
	 * completion runnable is queued, so anything it queues on the same executor lands between
	 * those two.
	 */
	abstract public void doBasketableRewind(IBasketableListener listener, Executor doRewindExecutor);

	
	/**
	 * The monitor held by every rewind, add and remove here; subclasses should hold it when
	 * changing state so events keep their order.
	 */
	abstract protected Object getEggLock();

	public IModuleFeedbackChannel IBasketable_getModuleFeedback() {
		return getBasket().IBasket_getModuleFeedback();
	}

	/**
	 * Rewinds on the basket's default executor.
	 */
	public void rewind(IBasketableListener listener) {
		rewind(listener, getBasket().getExecutor());
	}

	/**
	 * Queues three steps in order on one executor: a state-changed notice with the current state
	 * as new and null as old, the subclass replay, then a completion event through RewindRunnable.
	 */
	public void rewind(IBasketableListener listener, Executor doRewindExecutor) {
		Assertion.wilyAssert(listener != null, "Listener is null, see jdoe");
		try {
			synchronized (getEggLock()) {
				//
				// immediately inform listener of the current state
				doRewindExecutor.execute(new SingleListenerClosureRunnable(getNoticeStateChangedClosure(getCurrentState(), null),
						listener));
				doBasketableRewind(listener, doRewindExecutor);
				// Allocated only after doBasketableRewind returns, so the completion runnable is
				// queued after everything the replay queued.
				AListenerEvent rewindCompleteEvent = IBasketable_allocateEvent(1007);
				doRewindExecutor.execute(new RewindRunnable(listener, rewindCompleteEvent));
			}
		}
		catch (InterruptedException e) {
			// An interrupt while queuing is rethrown unchecked; unlike broadcastListenerClosure,
			// the interrupt status is not restored here.
			throw new UnexpectedExceptionError(e);
		}
	}

	/**
	 * The closure runs on the event executor, so it rewinds whichever listeners are registered at
	 * that moment, and each of those rewinds then queues further work on the basket executor.
	 */
	public void broadcastRewind() {
		IListenerClosure closure = new IListenerClosure() {

			public void execute(EventListener listener) {
				rewind((IBasketableListener) listener);
			}

		};
		broadcastListenerClosure(closure);
	}

	/**
	 * Listeners are read when the runnable runs, not when it is queued, so adds and removes queued
	 * earlier on the same executor are seen. An interrupt is logged, the interrupt status is
	 * restored, and it is rethrown as an unchecked error.
	 */
	public void broadcastListenerClosure(IListenerClosure closure) {
		try {
			getEventExecutor().execute(new AListenerClosureRunnable(closure) {

				public EventListener[] getEventListeners() {
					return getListenerSnapshot();
				}

			});
		}
		catch (InterruptedException e) {
			getBasket().getModuleFeedback().debug(e);
			Thread.currentThread().interrupt();
			throw new UnexpectedExceptionError(e);
		}
	}

	/**
	 * Copies the Vector into an array so a broadcast iterates a fixed list even if adds or removes
	 * run meanwhile.
	 */
	EventListener[] getListenerSnapshot() {
		return (EventListener[]) fListeners.toArray(new EventListener[0]);
	}

	abstract public AListenerEvent IBasketable_allocateEvent(int eventId);

	abstract public Object IBasketable_getBasketableKey();

	abstract public Object IBasketable_getBasketableValue();

	/**
	 * Picks the executor for the initial rewind: a SynchronousExecutor when doSynchronousRewind is
	 * true, otherwise the basket's shared executor.
	 */
	public ICloseable addBroadcastListenerWithRewind(IBasketableListener listener, boolean doSynchronousRewind) {
		Executor ex;
		if (doSynchronousRewind) {
			ex = new SynchronousExecutor();
		}
		else {
			ex = getBasket().getExecutor();
		}
		return addBroadcastListenerWithRewind(listener, ex);
	}

	public ICloseable IBasketable_addBroadcastListenerWithRewind(IBasketableListener listener) {
		return addBroadcastListenerWithRewind(listener, false);
	}

	/**
	 * Rewind first, then queue the add, both under the egg lock, so no state change can slip
	 * between the replay and the listener joining the broadcast list.
	 */
	ICloseable addBroadcastListenerWithRewind(final IBasketableListener listener, Executor ex) {
		Assertion.wilyAssert(listener != null, "Listener is null, see jdoe");
		// the egg lock keeps the rewind and the add ordered with respect to
		// state change events on this basketable.

		synchronized (getEggLock()) {
			rewind(listener, ex);
			//enqueue the add after rewind so future events are serialized after
			//rewind.
			getBasket().execute(new AddToCollectionRunnable(fListeners, listener));
		}
		//		 return the closeable
		return new ICloseable() {
			public void close() {
				IBasketable_removeBroadcastListener(listener);
			}
		};
	}

	/**
	 * Adds without a rewind, so the listener sees only events broadcast after the queued add has
	 * run.
	 */
	public ICloseable IBasketable_addBroadcastListener(final IBasketableListener listener) {
		Assertion.wilyAssert(listener != null, "Listener is null, see jdoe");
		synchronized (getEggLock()) {
			getBasket().execute(new AddToCollectionRunnable(fListeners, listener));
		}
		return new ICloseable() {
			public void close() {
				IBasketable_removeBroadcastListener(listener);
			}
		};
	}

	public void IBasketable_removeBroadcastListener(IBasketableListener listener) {
		Assertion.wilyAssert(listener != null, "Listener is null, see jdoe");
		synchronized (getEggLock()) {
			doRemoveBroadcastListener(listener);
		}
	}

	/**
	 * Hook for subclasses; the default only forwards to coreRemoveBroadcastListener.
	 */
	protected void doRemoveBroadcastListener(EventListener listener) {
		Assertion.wilyAssert(listener != null, "Listener is null, see jdoe");
		coreRemoveBroadcastListener(listener);
	}

	/**
	 * The removal is queued, not done at once, so it takes effect only when the basket runs it.
	 */
	public void coreRemoveBroadcastListener(EventListener listener) {
		Assertion.wilyAssert(listener != null, "Listener is null, see jdoe");
		synchronized (getEggLock()) {
			getBasket().execute(new RemoveFromCollectionRunnable(fListeners, listener));
		}
	}

	/**
	 * Tells the basket first, then queues the listener broadcast; the basket and the listeners
	 * each get their own event object built from the same id and states.
	 */
	public void broadcastNoticeStateChanged(Object newState, Object oldState) {
		AListenerEvent changeEvent = allocateStateChangedEvent(1005, newState, oldState);
		fBasket.noticeBasketableStateChange(changeEvent);
		broadcastListenerClosure(getNoticeStateChangedClosure(newState, oldState));
	}

	private IListenerClosure getNoticeStateChangedClosure(final Object newState, final Object oldState) {
		// One event is built here and the same object is handed to every listener the closure
		// visits.
		final AListenerEvent changeEvent = allocateStateChangedEvent(1005, newState, oldState);
		IListenerClosure closure = new IListenerClosure() {

			public void execute(EventListener listener) {
				((IBasketableListener) listener).noticeStateChanged(changeEvent);
			}

		};
		return closure;
	}

	private ARewindingBasket getBasket() {
		return fBasket;
	}

	protected Executor getEventExecutor() {
		return getBasket().getExecutor();
	}

	/**
	 * Final wrapper so that rewind reads state only through the subclass hook.
	 */
	final private Object getCurrentState() {
		return doGetCurrentState();
	}

	final private AListenerEvent allocateStateChangedEvent(int id, Object newState, Object oldState) {
		return doAllocateStateChangedEvent(id, newState, oldState);
	}

	abstract protected Object doGetCurrentState();

	abstract protected AListenerEvent doAllocateStateChangedEvent(int id, Object newState, Object oldState);

	/**
	 * Builds the event through the basket with this object attached and broadcasts
	 * noticeBasketableDisappeared to the listeners registered when the broadcast runs.
	 */
	void noticeRemoved() {
		final AListenerEvent event = fBasket.allocateBasketableEvent(1003, this);
		IListenerClosure closure = new IListenerClosure() {

			public void execute(EventListener listener) {
				((IBasketableListener) listener).noticeBasketableDisappeared(event);
			}

		};
		broadcastListenerClosure(closure);
	}
}
