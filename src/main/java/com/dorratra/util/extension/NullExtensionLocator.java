package com.dorratra.util.extension;

/**
 * NullExtensionLocator is a class that represents a source of extensions.  As it's name says, 
 * it is null and returns an empty array of extensions. 
 */
 
 public final class NullExtensionLocator implements IExtensionLocator{
 
    public NullExtensionLocator(){
    }
    
    public IExtensionProxy[] IExtensionLocator_locateExtensionProxies()
    {
        return new IExtensionProxy[0];
    }

}
