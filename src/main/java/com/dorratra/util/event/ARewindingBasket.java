package com.dorratra.util.event;

import EDU.oswego.cs.dl.util.concurrent.Executor;
import com.dorratra.util.exception.UnexpectedExceptionError;
import com.dorratra.util.feedback.IModuleFeedbackChannel;

/**
 * Holds the executor and feedback shared by a group of keyed basketables, and is told of their
 * state changes. Listener list changes and deliveries of the basketables run in order on the
 * executor.
 */
public abstract class ARewindingBasket {
	private final IModuleFeedbackChannel fFeedback;

	private final Executor fExecutor;

	protected ARewindingBasket(IModuleFeedbackChannel feedback, Executor executor) {
		fFeedback = feedback;
		fExecutor = executor;
	}

	public IModuleFeedbackChannel IBasket_getModuleFeedback() {
		return fFeedback;
	}

	public IModuleFeedbackChannel getModuleFeedback() {
		return fFeedback;
	}

	public Executor getExecutor() {
		return fExecutor;
	}

	/**
	 * Runs the runnable on the executor; an interrupted hand-off is rethrown as an unchecked error.
	 */
	public void execute(Runnable runnable) {
		try {
			fExecutor.execute(runnable);
		}
		catch (InterruptedException e) {
			throw new UnexpectedExceptionError(e);
		}
	}

	/** Told (event id 1005) when one of the basketables changes state. */
	public abstract void noticeBasketableStateChange(AListenerEvent changeEvent);

	/** Makes the event with the given id about the given basketable (1003: it is gone). */
	public abstract AListenerEvent allocateBasketableEvent(int eventId, ARewindingBasketable basketable);
}
