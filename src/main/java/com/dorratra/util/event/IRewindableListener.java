package com.dorratra.util.event;

import java.util.EventListener;

/**
 * A listener told when the replay of the current state to it has finished.
 */
public interface IRewindableListener extends EventListener {
	public void rewound(AListenerEvent event);
}
