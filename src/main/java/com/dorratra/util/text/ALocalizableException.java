/*
 * Exception base that carries a user-facing localizable message alongside the internal message and
 * cause handed to the superclass. getMessage resolves that message for a locale through the
 * localizer from getDefaultStringLocalizer and falls back to the superclass message, while
 * getInternalMessage reads the superclass message directly.
 */
package com.dorratra.util.text;

import com.dorratra.util.exception.AChainingException;

import java.util.Locale;

public abstract class ALocalizableException extends AChainingException
        implements ILocalizableException {

    /**
     * A message intended for display to a user. This message must be localizable.
     */
    private ILocalizableMessage fLocalizableMessage;


    /**
     * Private, so every subclass constructor must go through one of the protected constructors
     * below.
     */
    @SuppressWarnings("unused")
    private ALocalizableException() {
        // Not permitted.
    }

    protected ALocalizableException(final ILocalizableMessage userMessage) {
        fLocalizableMessage = userMessage;
    }

    protected ALocalizableException(final Throwable cause,
            final ILocalizableMessage userMessage) {
        super(cause);
        fLocalizableMessage = userMessage;

    }

    protected ALocalizableException(final String internalMessage,
            final ILocalizableMessage userMessage) {
        super(internalMessage);
        fLocalizableMessage = userMessage;
    }

    protected ALocalizableException(final String internalMessage,
            final Throwable cause,
            final ILocalizableMessage userMessage) {
        super(internalMessage, cause);
        fLocalizableMessage = userMessage;
    }

    /**
     * The user message is built from the cause's own localized message, so t must not be null.
     */
    protected ALocalizableException(final Throwable t) {
        super(t);
        fLocalizableMessage = new LocalizedMessage(t.getLocalizedMessage());
    }


    @Override
    public ILocalizableMessage ILocalizableException_getLocalizableMessage() {
        return fLocalizableMessage;
    }

    public String getInternalMessage() {
        return super.getMessage();
    }

    @Override
    public String getMessage() {
        return getMessage(Locale.getDefault());
    }

    /**
     * Falls back to the superclass message when there is no localizable message or it resolves to
     * null or an empty string; for example a message resolving to "" yields the internal message
     * instead.
     */
    public String getMessage(final Locale locale) {
        if(fLocalizableMessage == null) {
            return super.getMessage();
        }

        final String myMessage = fLocalizableMessage
                .ILocalizableMessage_getLocalizedMessage(
                        getDefaultStringLocalizer(), locale);

        if(myMessage == null || myMessage.length() <= 0) {
            return super.getMessage();
        }

        return myMessage;
    }

    protected IStringLocalizer getDefaultStringLocalizer() {
        return StringLocalizerHandle.getStringLocalizer();
    }

}
