package com.dorratra.util;

import com.dorratra.util.properties.IndexedProperties;

/**
 * Replaces each <code>${name}</code> in a text with the value of the property <code>name</code>,
 * looked up first in the given properties (which may be null) and then in the system properties.
 * The substitution is done when the parser is built.
 */
public class PropertySubstitutionStringParser {

    private static final String kStart = "${";
    private static final String kEnd   = "}";

    private final String fSubstitutedString;

    /**
     * @throws PropertyNotFoundException if a named property is not defined
     * @throws IllegalArgumentException  if a <code>${</code> is not closed
     */
    public PropertySubstitutionStringParser(String text, IndexedProperties properties)
            throws PropertyNotFoundException {
        this(text, properties, false);
    }

    /**
     * The flag is passed by callers for values that are file paths; the substitution is the same.
     */
    public PropertySubstitutionStringParser(String text, IndexedProperties properties, boolean isPath)
            throws PropertyNotFoundException {
        StringBuilder result = new StringBuilder();
        int position = 0;
        int start;
        while ((start = text.indexOf(kStart, position)) >= 0) {
            int end = text.indexOf(kEnd, start + kStart.length());
            if (end < 0) {
                throw new IllegalArgumentException("Unclosed " + kStart + " in: " + text);
            }
            String name = text.substring(start + kStart.length(), end);
            String value = properties == null ? null : properties.getProperty(name);
            if (value == null) {
                value = System.getProperty(name);
            }
            if (value == null) {
                throw new PropertyNotFoundException(name);
            }
            result.append(text, position, start).append(value);
            position = end + kEnd.length();
        }
        result.append(text.substring(position));
        fSubstitutedString = result.toString();
    }

    public String getPropertySubstitutedString() {
        return fSubstitutedString;
    }
}
