package com.dorratra.util.extension;

/**
 * Gives the loaded extensions of a type, and the plug-ins of a type that they contain.
 */
public interface IExtensionBroker {

    IExtension[] IExtensionBroker_getFilteredExtensionList(String extensionTypeFilter);

    IPlugin[] IExtensionBroker_getFilteredPluginList(String extensionTypeFilter, String pluginTypeFilter);
}
