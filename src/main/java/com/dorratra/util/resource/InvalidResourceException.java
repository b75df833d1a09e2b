package com.dorratra.util.resource;

import com.dorratra.util.text.ALocalizableException;
import com.dorratra.util.text.ILocalizableMessage;

/**
 * Thrown when a resource name cannot be resolved.
 */
public class InvalidResourceException extends ALocalizableException {

    public InvalidResourceException(ILocalizableMessage userMessage) {
        super(userMessage);
    }
}
