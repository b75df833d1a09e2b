package com.dorratra.util.extension;

import com.dorratra.util.feedback.IModuleFeedbackChannel;
import com.dorratra.util.text.FormattedLocalizableMessage;
import com.dorratra.util.text.MultipleResourceBundleStringLocalizer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.jar.Attributes;

/**
 * Abstract extension.
 * <P>This class is available for use by classes implementing {@link IExtension}. These classes
 * may extend this class to exploit shared functionality.
 *  */
public abstract class AExtension implements IExtension {

	// the extension's manifest attributes
	private Attributes fAttributeMap;

	// the human readable name of this extension
	private String fName;

	// the url of the JAR file containing this extension
	private String fURL;
	
	/**
	 * Created in initialize, so IExtension_setCallback works only after initialize has run.
	 */
	private List fCallbacks;
	
	/** Initialize this extension's internal state. 
	 * @throws InvalidExtensionException if invalid extension manifest 
	 */	
	protected void initialize(final String extensionURL, final Attributes attributeMap)
		throws InvalidExtensionException {
		
		// Set before the name lookup, because getMainAttributeValueOrThrow reads fAttributeMap and
		// puts fURL into its error.
		fAttributeMap = attributeMap;
		fURL = extensionURL;
		fCallbacks = new ArrayList();
		
		try {
			// Name lookup order is com-wily-Extension-Name, then Bundle-SymbolicName, then
			// Bundle-Name. If none is present, the first exception is rethrown.
			fName = getMainAttributeValueOrThrow("com-wily-Extension-Name");
		} catch (InvalidExtensionException e) {
			// fall back to the OSGi bundle names
			fName = getMainAttributeValue("Bundle-SymbolicName");
			if (fName == null)
				fName = getMainAttributeValue("Bundle-Name");
			if (fName == null)
				throw e;
		}	
	}
	
	protected String getMainAttributeValueOrThrow(final String key)
		throws InvalidExtensionException {
		
		String value = fAttributeMap.getValue(key);
		if (value == null) {
			throw new InvalidExtensionException(
				new FormattedLocalizableMessage(
					"Extension_Missing_Required_Manifest_Attribute_Message",
					new String[] { fName, fURL, key }));
		}
		return value;
	}
	
	
	protected String getMainAttributeValue(final String key)	{

		String value = fAttributeMap.getValue(key);

		return value;
	}	
	
	protected int getValidatedVersion()
		throws InvalidExtensionException {
		String value = getMainAttributeValueOrThrow("com-wily-Extension-Version");
		int result;
		try {
			// parseInt rejects anything but an optionally signed integer, so "1.0" or "v1" fail
			// here.
			result = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			throw new InvalidExtensionException(
				"invalid extension version: " + value,
				new FormattedLocalizableMessage(
					"Extension_Invalid_Extension_Version_Message",
					IExtension_getSource(),
					IExtension_getName(),
					value));
		}
		// Only version 1 is accepted. For example, 2 parses but is rejected, and the message
		// reports both 1 and 2.
		if (result != 1) {
			throw new InvalidExtensionException(
				"unsupported extension version: " + result,
				new FormattedLocalizableMessage(
					"Extension_Unexpected_Extension_Version_Message",
					IExtension_getSource(),
					IExtension_getName(),
					String.valueOf(1),
					String.valueOf(result)));
		}
		return result;
	}

	/**
	 * Creates one Plugin per comma-separated name, in order, each built from this extension's
	 * manifest attributes.
	 */
	protected List buildPluginList(
		final IExtension owningExtension,
		final String pluginNames)
		throws InvalidExtensionException
	{
		List result = new ArrayList();
		List pluginNameList = parseListStringIntoStringList(pluginNames);
		Iterator pluginNamesIterator = pluginNameList.iterator();
		while (pluginNamesIterator.hasNext()) {
			Plugin plugin = new Plugin(owningExtension, fAttributeMap, (String) pluginNamesIterator.next());
			result.add(plugin);
		}
		return result;
	}

	/**
	 * Splits on commas and trims each token. "a, b,,c" gives [a, b, c] because empty tokens are
	 * skipped, while " , " gives two empty strings. Null gives an empty list.
	 */
	private List parseListStringIntoStringList(String list) {
		List bag = new ArrayList();

		if (list != null) {
			StringTokenizer tokenizer = new StringTokenizer(list, ",");
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken().trim();
				bag.add(token);
			}
			return bag;
		}
		else
		{
			return bag;
		}
	}

	protected MultipleResourceBundleStringLocalizer buildStringLocalizer
	(
		IModuleFeedbackChannel feedback, 
		ClassLoader extensionClassloader, 
		String resourceNames
	) {
		// Resource names are comma-separated, and a null string gives an empty array.
		List resourceList = parseListStringIntoStringList(resourceNames);
		return 
			new MultipleResourceBundleStringLocalizer
			(
				feedback, 
				extensionClassloader, 
				(String[])resourceList.toArray(new String[resourceList.size()]),
				false
			);
	}
	
	
	/**
	 * Filter the given plugin list for only those of the given type.
	 * @param pluginList the list of plugins
	 * @param pluginFilter the identifier of the plug-in type to filter by
	 * @return the list of plugins matching the desired type
	 */
	protected IPlugin[] getFilteredPluginList(final List pluginList, final String pluginFilter) {	

		List bag = new ArrayList();
		Iterator plugins = pluginList.iterator();
		while (plugins.hasNext())
		{
			IPlugin plugin = (IPlugin)plugins.next();
			// Calls equals on the plugin's type, so a plugin with a null type throws and a null
			// filter matches nothing.
			if (plugin.IPlugin_getType().equals(pluginFilter)) {
				bag.add(plugin);
			}
		}

		// When nothing matches, the shared zero-length constant itself is returned. Otherwise a
		// new array is allocated.
		return (IPlugin[])bag.toArray(KExtensionConstants.kZeroLengthPluginArray);
	
	}
	
	/** @see com.dorratra.util.extension.IExtension#IExtension_setCallback(com.dorratra.util.extension.IExtension.IExtensionCallback) */
	public void IExtension_setCallback(IExtension.IExtensionCallback cb) {
		fCallbacks.add(cb);
	}
	
	/** 
	 * Loads each plugin in the given list.
	 **/
	protected void loadPlugins(List pluginList)	{

		Iterator plugins = pluginList.iterator();
		while(plugins.hasNext())
		{
			IPlugin plugin = (IPlugin)plugins.next();
			// An exception from one plugin stops the loop, and the remaining plugins are not
			// loaded.
			plugin.IPlugin_load();
		}
	}
	
	protected void load() {
		// Iterates over a copy, so onLoad may register further callbacks without a
		// ConcurrentModificationException. Those new callbacks are not called in this pass.
		List callbacks = new ArrayList(fCallbacks);
		Iterator cbIter = callbacks.iterator();
		while(cbIter.hasNext()) {
			IExtensionCallback cb = (IExtensionCallback) cbIter.next();
			cb.onLoad(this);
		}
	}
	
	
	/** 
	 * Unloads each plugin in the given list.
	 **/	
	protected void unloadPlugins(final List pluginList) {
		
		Iterator plugins = pluginList.iterator();
		while(plugins.hasNext())
		{
			IPlugin plugin = (IPlugin)plugins.next();
			// An exception from one plugin stops the loop, and the remaining plugins stay loaded.
			plugin.IPlugin_unload();
		}
	}
	
	protected void unload() {
		// Iterates over a copy, so onUnload may register callbacks safely. Those new callbacks are
		// not called in this pass.
		List callbacks = new ArrayList(fCallbacks);
		Iterator cbIter = callbacks.iterator();
		while(cbIter.hasNext()) {
			IExtensionCallback cb = (IExtensionCallback) cbIter.next();
			cb.onUnload(this);
		}
	}
}
