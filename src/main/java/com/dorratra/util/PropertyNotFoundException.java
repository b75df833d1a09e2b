package com.dorratra.util;

import com.dorratra.util.exception.AChainingException;

/**
 * Thrown when a text refers to a property, as in <code>${name}</code>, that is not defined.
 */
public class PropertyNotFoundException extends AChainingException {

    private static final long serialVersionUID = 1L;

    private final String fPropertyName;

    public PropertyNotFoundException(String propertyName) {
        super("Property not found: " + propertyName);
        fPropertyName = propertyName;
    }

    public String getPropertyName() {
        return fPropertyName;
    }
}
