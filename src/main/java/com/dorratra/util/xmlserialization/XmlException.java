/*
 * Carries either a message or a cause; the cause constructor also sets the message to the cause's
 * toString.
 */
package com.dorratra.util.xmlserialization;

/**
 * Thrown when XML cannot be written.
 */
public class XmlException extends Exception {

    private static final long serialVersionUID = 1L;

    public XmlException(String message) {
        super(message);
    }

    public XmlException(Throwable cause) {
        super(cause);
    }
}
