package com.dorratra.util.event;

/**
 * A listener of a basketable: told of its state changes and of its disappearance.
 */
public interface IBasketableListener extends IRewindableListener {
	public void noticeStateChanged(AListenerEvent event);

	public void noticeBasketableDisappeared(AListenerEvent event);
}
