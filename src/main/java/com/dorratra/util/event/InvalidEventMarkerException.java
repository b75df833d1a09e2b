package com.dorratra.util.event;

import com.dorratra.util.text.ALocalizableException;
import com.dorratra.util.text.SimpleLocalizableMessage;

/**
 * Thrown when an event marker is no longer (or not yet) known.
 */
public class InvalidEventMarkerException extends ALocalizableException {
	public InvalidEventMarkerException(String internalMessage, SimpleLocalizableMessage userMessage) {
		super(internalMessage, userMessage);
	}
}
