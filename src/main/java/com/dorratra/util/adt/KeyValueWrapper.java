package com.dorratra.util.adt;

/**
 * A key and the value found for it.
 */
public class KeyValueWrapper {
    private final Object fKey;

    private final Object fValue;

    public KeyValueWrapper(Object key, Object value) {
        fKey = key;
        fValue = value;
    }

    public Object getKey() {
        return fKey;
    }

    public Object getValue() {
        return fValue;
    }
}
