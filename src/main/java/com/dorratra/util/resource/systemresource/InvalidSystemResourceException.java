package com.dorratra.util.resource.systemresource;

import com.dorratra.util.resource.InvalidResourceException;
import com.dorratra.util.text.ILocalizableMessage;

/**
 * Thrown when a class-loader resource name cannot be parsed or the resource cannot be found.
 */
public class InvalidSystemResourceException extends InvalidResourceException {

    public InvalidSystemResourceException(ILocalizableMessage userMessage) {
        super(userMessage);
    }
}
