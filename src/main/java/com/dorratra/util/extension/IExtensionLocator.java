package com.dorratra.util.extension;

/**
 * A source of extensions: finds them and gives a light proxy for each.
 */
public interface IExtensionLocator {

    IExtensionProxy[] IExtensionLocator_locateExtensionProxies();
}
