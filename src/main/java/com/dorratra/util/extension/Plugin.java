/*
 * Holds one plugin that an extension's manifest declares under a label. The constructor picks out
 * the attributes whose names start with that label's prefix, ignoring case, strips the prefix and
 * stores them with the extension location attribute in a private Attributes set. It then reads the
 * plugin's name, type, version and entry point class from that set. A missing value or a version
 * that is not an integer raises InvalidExtensionException naming the owning extension's source and
 * name. Callbacks run in registration order on both load and unload.
 */
package com.dorratra.util.extension;

import com.dorratra.util.StringUtils;
import com.dorratra.util.adt.AttributesStringDictionaryReader;
import com.dorratra.util.adt.IStringDictionaryReader;
import com.dorratra.util.text.FormattedLocalizableMessage;
import com.dorratra.wilyassert.Assertion;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;

class Plugin implements IPlugin
{
    private final String fLabel;
    private final Attributes fAttributeMap;
    private final IExtension fOwningExtension;
    private final String fName;
    private final String fType;
    private final int fVersion;
    private final String fEntryPointClassName;
    private final IStringDictionaryReader fAttributesReader;
    /**
     * Not final, but it only ever has callbacks appended.
     */
    private List fCallbacks;
    
    /**
     * Order matters: fLabel must be set before buildAttributes, which builds its prefix from
     * IPlugin_getLabel, and fOwningExtension must be set before the OrThrow calls, whose error
     * messages read it. fName is read before loadVersion, whose error message uses
     * IPlugin_getName.
     */
    public Plugin(final IExtension owningExtension, final Attributes attributeMap, final String label) throws InvalidExtensionException
    {
    	fLabel = label;
        fAttributeMap = attributeMap;
        fOwningExtension = owningExtension;
        fAttributesReader = new AttributesStringDictionaryReader(buildAttributes()); //constructed once!
        fCallbacks = new ArrayList();
        fName = getPluginAttributeValueOrThrow(KExtensionConstants.kPluginNameKeySuffix);
        fType = getPluginAttributeValueOrThrow(KExtensionConstants.kPluginTypeKeySuffix);
        fVersion = loadVersion();
        fEntryPointClassName = getPluginAttributeValueOrThrow(KExtensionConstants.kPluginEntryPointClassKeySuffix);
    }
    
    /**
     * A value of "3" gives 3, while "3.1" or "" raises InvalidExtensionException.
     */
    private int loadVersion() throws InvalidExtensionException
    {
        final String value = getPluginAttributeValueOrThrow(KExtensionConstants.kPluginVersionKeySuffix);
        try {
            int result = Integer.parseInt(value);
            return result;
        } catch (NumberFormatException e) {
        	throw new InvalidExtensionException("invalid plug-in version: " + value,
        			new FormattedLocalizableMessage("Extension_Invalid_Plugin_Version_Message",
                            IPlugin_getOwningExtension().IExtension_getSource(), 
                            IPlugin_getOwningExtension().IExtension_getName(),
                            IPlugin_getName(),
                            value));
        }
    }
    
    private final String getLabel()
    {
        return fLabel;    
    }
    
    private final String getName()
    {
        return fName;
    }
    
    private final String getType()
    {
        return fType;
    }
    
    private final int getVersion()
    {
        return fVersion;
    }
    
    private final String getEntryPointClassName()
    {
        return fEntryPointClassName;
    }

    private final IStringDictionaryReader getAttributesReader()
    {
    	Assertion.wilyAssert (fAttributesReader != null);
        return fAttributesReader;
    }
    
    private Attributes buildAttributes()
    {
        // The prefix is lower-cased so that manifest keys match it whatever their case.
        final String lowerCasePrefix = KExtensionConstants.buildPluginAttributeKeyPrefix(this).toLowerCase();
        final Attributes result = new Attributes();
        
        //note, need to iterator to remap them appropriately
        final Set entrySet = fAttributeMap.entrySet();
        final Iterator entries = entrySet.iterator();
        while (entries.hasNext())
        {
            final Map.Entry current = (Map.Entry)entries.next();
            final String currentKey = ((Attributes.Name)current.getKey()).toString();
            final String lowerCaseKey = currentKey.toLowerCase();
            //if it is a plugin attribute, do the following:
            //  add the suffix after the prefix as an attribute to the new set
            if (lowerCaseKey.startsWith(lowerCasePrefix))
            {
                // The suffix is cut from the key as written, so for label Foo a key ending in
                // "Plugin-foo-Name" is stored under Name. Attributes.Name lookups ignore case, so
                // getValue("Name") still finds it.
                Attributes.Name internalKey = new Attributes.Name(currentKey.substring(lowerCasePrefix.length()));
                result.put(internalKey, current.getValue());
            }
            //the extension location attribute is kept as is; everything else is dropped
            if (currentKey.equals(KExtensionConstants.kExtensionLocationKey))
            {
                result.put(current.getKey(), current.getValue());
            }
        }
        return result;
    }
    
    private String getPluginAttributeValue(final String key)
    {
        return StringUtils.trim(getAttributesReader().getValue(key));
    }
 
    private String getPluginAttributeValueOrThrow(final String key) throws InvalidExtensionException 
    {
        final String result = getPluginAttributeValue(key);
        if (result == null)
        {
            // The message gives both the short key and the full manifest key, which is the prefix
            // plus the key.
            throw new InvalidExtensionException("missing manifest attribute: " + key,
            		new FormattedLocalizableMessage("Extension_Missing_Plugin_Manifest_Attribute_Message", 
                            IPlugin_getOwningExtension().IExtension_getSource(),
                            IPlugin_getOwningExtension().IExtension_getName(),
                            key,
                            KExtensionConstants.buildPluginAttributeKeyPrefix(this) + key));
        }
        return result;
    }

    public String IPlugin_getName()
    {
        return getName();
    }
   
    public IExtension IPlugin_getOwningExtension()
    {
        return fOwningExtension;
    }
    
    public String IPlugin_getType()
    {
        return getType();
    }
    
    public String IPlugin_getEntryPointClassName()
    {
        return getEntryPointClassName();
    }
    
    public IStringDictionaryReader IPlugin_getAttributes()
    {
        return getAttributesReader();
    }
    
    public String IPlugin_getLabel() 
    {
		return getLabel();
	}

	public int IPlugin_getVersion()
    {
        return getVersion();
    }
    
    public String toString()
    {
        // The version goes through Integer.toString so that MessageFormat adds no grouping, so
        // 1000 prints as "1000" and not "1,000".
        return MessageFormat.format("Plugin[Name=\"{0}\", Type=\"{1}\", Version={2}, EntryPointClassName=\"{3}\"]", new Object[]{getName(), getType(), Integer.toString(getVersion()), getEntryPointClassName()});
    }
    
    public void IPlugin_setCallback (IPlugin.IPluginCallback cb) {
    	fCallbacks.add (cb);
    }
   
    public void IPlugin_load () {
    	// Works on a copy of the list, so a callback that registers another callback during the
    	// loop does not change this pass.
    	Object [] callbacks = fCallbacks.toArray ();
    	for (int i=0;i<callbacks.length;i++){
    		IPlugin.IPluginCallback cb = (IPlugin.IPluginCallback)callbacks[i];
    		cb.onLoad(this);
    		
    	}
    }
    
    public void IPlugin_unload () {
    	// Unload callbacks also run in registration order, not in reverse, and also work on a
    	// copy.
    	Object [] callbacks = fCallbacks.toArray ();
    	for (int i=0;i<callbacks.length;i++){
    		IPlugin.IPluginCallback cb = (IPlugin.IPluginCallback)callbacks[i];
    		cb.onUnload(this);
    	}
    }
}
