package com.dorratra.util.extension;

/** Callback for writing a key/value pair to the bundle properties file. */
public interface ISafetyNetServiceCallback {
    /**
     * Records one key/value pair; both are passed as plain strings with no conversion.
     */
    public abstract void writeToBundlePropertiesFile(String key, String value);
}
