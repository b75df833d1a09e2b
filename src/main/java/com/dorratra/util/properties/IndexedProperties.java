package com.dorratra.util.properties;

import java.util.Properties;

/**
 * The properties of a profile. Its keys may carry indexes (e.g. "name.1", "name.2"), and parts read
 * from several profiles can be combined into one.
 */
public class IndexedProperties extends Properties {

    private static final long serialVersionUID = 1L;

    public IndexedProperties() {
        super();
    }

    /**
     * @return the value of the key with leading and trailing whitespace removed, or null if the key
     *         is not set.
     */
    public String getTrimmedProperty(String key) {
        String value = getProperty(key);
        return value == null ? null : value.trim();
    }

    /**
     * Puts the properties of each part into this one, in array order, so that a later part
     * overwrites a key that an earlier part defined.
     */
    public void combineIndexProperties(IndexedProperties[] parts) {
        for (int i = 0; i < parts.length; i++) {
            putAll(parts[i]);
        }
    }
}
