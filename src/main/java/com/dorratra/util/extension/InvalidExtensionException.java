/*
 * An exception with a localizable user message, built by three constructors that add, in turn, an
 * internal message and then a cause.
 */
package com.dorratra.util.extension;

import com.dorratra.util.text.ALocalizableException;
import com.dorratra.util.text.ILocalizableMessage;

/**
 * Thrown when an extension or one of its plug-ins cannot be read or loaded.
 */
public class InvalidExtensionException extends ALocalizableException {

    private static final long serialVersionUID = 1L;

    public InvalidExtensionException(ILocalizableMessage userMessage) {
        super(userMessage);
    }

    public InvalidExtensionException(String internalMessage, ILocalizableMessage userMessage) {
        super(internalMessage, userMessage);
    }

    /**
     * Passes the underlying failure to ALocalizableException as the cause, together with both
     * messages.
     */
    public InvalidExtensionException(String internalMessage, Throwable cause, ILocalizableMessage userMessage) {
        super(internalMessage, cause, userMessage);
    }
}
