package com.dorratra.util.text;

/**
 * An exception whose message can be localized.
 */
public interface ILocalizableException {

    ILocalizableMessage ILocalizableException_getLocalizableMessage();
}
