package com.dorratra.util.extension;

import com.dorratra.util.adt.IStringDictionaryReader;

/**
 * Plugins are discrete pieces of functionality that can be loaded individually
 * from within an extension, and allow things to use certain objects based on
 * the requested type.
 */
public interface IPlugin {

    // allows external callers to know when plugins are loaded and unloaded.
    public interface IPluginCallback {
        /**
         * Called when the plugin has been loaded, with the plugin itself as the argument.
         */
        public void onLoad(IPlugin p);
        /**
         * Called when the plugin has been unloaded, with the plugin itself as the argument.
         */
        public void onUnload(IPlugin p);
    }
    
    
    // the 'pretty name' for this plugin.
    public abstract String IPlugin_getLabel();
    
    // the key for this plugin to uniquely identify it.
    public abstract String IPlugin_getName();
    
    // the category for this plugin, used for filtering.
    public abstract String IPlugin_getType();
    
    // the version of this plugin.
    public abstract int IPlugin_getVersion();
    
    // the class name for loading the entry point.
    public abstract String IPlugin_getEntryPointClassName();
    
    // which extension this plugin is in.
    public abstract IExtension IPlugin_getOwningExtension();
    
    // attributes for the plugin
    public abstract IStringDictionaryReader IPlugin_getAttributes();
    
    // for being notified about when the plugin changes state.
    public abstract void IPlugin_setCallback(IPluginCallback callback);
    
    // loading and unloading the plugin.
    public abstract void IPlugin_load();
    /**
     * Unloading reverses IPlugin_load; callers notified through the plugin callback see onUnload.
     */
    public abstract void IPlugin_unload();    
}
