package com.dorratra.util.version;

/**
 * A product version; implemented by the host's version classes.
 */
public interface IVersion {
}
