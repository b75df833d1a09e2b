package com.dorratra.util.extension;

import com.dorratra.util.adt.IStringDictionaryReader;
import com.dorratra.util.text.IStringLocalizer;
import com.dorratra.util.topologicalsort.ITopologicalSortNode;

/**
 * Extensions are a way to package functionality separately from the core
 * architecture, and allow them to be loaded and removed at run-time.
 */
public interface IExtension extends ITopologicalSortNode {

    // sets up the extension's class loader as a child of the given parent
    // class loader.
    public abstract void IExtension_setParentClassLoader(ClassLoader parent) throws InvalidExtensionException;
    
    // call back interface for loading and unloading of extensions
    public interface IExtensionCallback {
        /**
         * Called by the extension once it has been loaded; receives the extension that changed
         * state.
         */
        public void onLoad(IExtension e);
        /**
         * Called by the extension once it has been unloaded; receives the same extension instance
         * that was passed to onLoad.
         */
        public void onUnload(IExtension e);
    }
    
    // the name of the extension, used to uniquely identify it.
    public abstract String IExtension_getName();
    
    // the key for the class loader to look up the extension classes.
    public abstract String IExtension_getClassloaderKey();
    
    // the type of the extension.
    public abstract String IExtension_getType();
    
    // the version of this extension.
    public abstract int IExtension_getVersion();
    
    // a string indicating where this extension came from.
    public abstract String IExtension_getSource();
    
    // the extensions that this one depends on.
    public abstract String [] IExtension_getDependencies();
    
    // get the classloader for this extension.
    public abstract ClassLoader IExtension_getClassLoader();
    
    // get a string localizer for this extension, based on the given parent localizer.
    public abstract IStringLocalizer IExtension_getStringLocalizer(IStringLocalizer parent);
    
    // return the plugin list for this extension, filtered by the given type.
    public abstract IPlugin [] IExtension_getFilteredPluginList(String type);
    
    // a dictionary of all of the attributes for this extension.
    public abstract IStringDictionaryReader IExtension_getAttributes();
    
    // a way for external code to get notified when this extension is loaded and unloaded.
    public abstract void IExtension_setCallback(IExtensionCallback callback);
    
    // load this extension.
    public abstract void IExtension_load();
    
    // unload this extension.
    public abstract void IExtension_unload();    
}
