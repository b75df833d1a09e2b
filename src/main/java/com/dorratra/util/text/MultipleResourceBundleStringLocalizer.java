package com.dorratra.util.text;

import com.dorratra.util.feedback.IModuleFeedbackChannel;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks keys up across several resource bundles per locale and caches results per locale,
 * including misses.
 */
public class MultipleResourceBundleStringLocalizer extends AStringLocalizer
{
	private final IModuleFeedbackChannel fFeedback;

	private boolean fLogMissingKeys;
	private ClassLoader fClassLoaderToUse;
	private Map fLocalizedStringsBundleListMap;
	private Map fCacheMap;
	private Map fBundleLoadersMap;

	/**
	 * Create a Localized String Container that scans the named resource bundles
	 * and reports when strings are missing.
	 * 
	 * @param moduleFeedback
	 *            the feedback channel
	 * @param classLoaderToUse
	 *            the ClassLoader of the parent, used for finding the resource
	 *            bundles
	 * @param fullyQualifiedNames
	 *            the safe names of the resource bundles to scan
	 */
	public MultipleResourceBundleStringLocalizer(IModuleFeedbackChannel moduleFeedback, ClassLoader classLoaderToUse, final String[] fullyQualifiedNames)
	{
		this(moduleFeedback, classLoaderToUse, fullyQualifiedNames, true);
	}

	/**
	 * Create a Localized String Container that scans the named resource bundles.
	 * 
	 * @param moduleFeedback -
	 *            the feedback channel
	 * @param classLoaderToUse -
	 *            the ClassLoader of the parent, used for finding the resource
	 *            bundles
	 * @param fullyQualifiedNames -
	 *            the safe names of the resource bundles to scan
	 * @param logMissingKeys -
	 *            if true, a feedback is generated if a key cannot be located
	 */
	public MultipleResourceBundleStringLocalizer(IModuleFeedbackChannel moduleFeedback, ClassLoader classLoaderToUse, final String[] fullyQualifiedNames, boolean logMissingKeys)
	{
		super();
		fFeedback = moduleFeedback;
		fLogMissingKeys = logMissingKeys;
		fClassLoaderToUse = classLoaderToUse;

		// The per-locale maps and fBundleLoadersMap, which is shared by every lookup, are
		// synchronized.
		fLocalizedStringsBundleListMap = Collections.synchronizedMap(new HashMap ());
		fCacheMap = Collections.synchronizedMap(new HashMap ());
		fBundleLoadersMap = Collections.synchronizedMap(new HashMap ());
		// Bundle names must be registered before makeResourceBundles, because addResourceBundle
		// reuses the loader stored here.
		loadBundleMap(fullyQualifiedNames);

		// Default case, not tied to any specific locale
		makeResourceBundles(classLoaderToUse, fullyQualifiedNames, Locale.getDefault());
	}

	public IModuleFeedbackChannel getModuleFeedback()
	{
		return fFeedback;
	}

	/**
	 * Determines whether a message should be generated or not when a key cannot
	 * be found in the existing resource bundles.
	 * 
	 * @return true or false
	 */
	public boolean shouldLogMissingKeys()
	{
		return fLogMissingKeys;
	}

	/**
	 * Sets whether messages should be generated or not when a key cannot be
	 * found in the existing resource bundles.
	 * 
	 * @param shouldLog
	 *            the new flag
	 */
	public void setLogMissingKeys(boolean shouldLog)
	{
		fLogMissingKeys = shouldLog;
	}

	/**
	 * Adds a resource bundle to the list of resource bundles from which strings
	 * are looked up.
	 * 
	 * @param fullyQualifiedName
	 *            Fully qualified name of the resource bundle's property file
	 *            (Resource bundles names should be fully qualified).
	 * @param classLoaderToUse
	 *            The ClassLoader to use to find the resource bundle.
	 */
	public void addResourceBundle(String fullyQualifiedName, ClassLoader classLoaderToUse)
	{
		addResourceBundle(fullyQualifiedName, classLoaderToUse, Locale.getDefault());
	}

	/**
	 * Adds a resource bundle to the list of resource bundles from which strings
	 * are looked up.
	 * 
	 * @param fullyQualifiedName
	 *            Fully qualified name of the resource bundle's property file
	 *            (Resource bundles names should be fully qualified).
	 * @param classLoaderToUse
	 *            The ClassLoader to use to find the resource bundle.
	 * @param locale
	 *            Locale for string localization paurpose
	 */
	public void addResourceBundle(String fullyQualifiedName, ClassLoader classLoaderToUse, Locale locale)
	{
		ClassLoader bundleLoader = null;
		// The first loader registered for a name wins, and later calls reuse it, ignoring
		// classLoaderToUse.
		if (fBundleLoadersMap.containsKey(fullyQualifiedName) && (fBundleLoadersMap.get(fullyQualifiedName) != null))
		{
			bundleLoader = (ClassLoader) fBundleLoadersMap.get(fullyQualifiedName);
		}
		else
		{
			bundleLoader = classLoaderToUse;
			fBundleLoadersMap.put(fullyQualifiedName, bundleLoader);
		}

		ResourceBundle newBundle = getResourceBundle(fullyQualifiedName, bundleLoader, locale);

		if (newBundle != null)
		{
			// Now add the bundle to the list
			Map localeBundlesMap = (Map) fLocalizedStringsBundleListMap.get(locale);
			if (localeBundlesMap == null)
			{
				// The initial capacity is sized to the number of known bundle names.
				localeBundlesMap = Collections.synchronizedMap(new HashMap (fBundleLoadersMap.keySet().size()));
				fLocalizedStringsBundleListMap.put(locale, localeBundlesMap);
			}
			localeBundlesMap.put(fullyQualifiedName, newBundle);
			clearCachedMisses();
		}
	}

	private void clearCachedMisses()
	{
		synchronized (fCacheMap)
		{
			for (Iterator c = fCacheMap.values().iterator(); c.hasNext();)
			{
				Map cache = (Map) c.next();
				synchronized (cache)
				{
					for (Iterator e = cache.entrySet().iterator(); e.hasNext();)
					{
						Map.Entry entry = (Map.Entry) e.next();
						if (entry.getKey().equals(entry.getValue()))
						{
							e.remove();
						}
					}
				}
			}
		}
	}

	private ResourceBundle getResourceBundle(String fullyQualifiedName, ClassLoader classLoaderToUse, Locale locale)
	{
		ResourceBundle newBundle = null;

		try
		{
			// A null loader falls back to the two-argument getBundle.
			if (classLoaderToUse != null)
			{
				newBundle = Utf8ResourceBundle.getBundle(fullyQualifiedName, locale, classLoaderToUse);
			}
			else
			{
				newBundle = Utf8ResourceBundle.getBundle(fullyQualifiedName, locale);
			}
		}
		catch (MissingResourceException e)
		{
			// A missing bundle is reported and skipped, so lookups continue with the remaining
			// bundles.
			fFeedback.error("Can't find localization resource: \"" + fullyQualifiedName + "\". Using defaults..."); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return newBundle;
	}

	/**
	 * Loads the named resource bundles for the locale and starts an empty
	 * string cache for it.
	 */
	private void makeResourceBundles(ClassLoader classLoaderToUse, final String[] fullyQualifiedNames, Locale locale)
	{
		for (int x = 0; x < fullyQualifiedNames.length; x++)
		{
			addResourceBundle(fullyQualifiedNames[x], classLoaderToUse, locale);
		}

		// Replaces any existing cache for the locale with an empty one.
		Map cache = Collections.synchronizedMap(new HashMap ());
		fCacheMap.put(locale, cache);
	}

	private void makeMissingResourceBundles(Locale locale)
	{
		Map localeBundlesMap = (Map) fLocalizedStringsBundleListMap.get(locale);
		if (localeBundlesMap == null)
		{
			localeBundlesMap = Collections.synchronizedMap(new HashMap (fBundleLoadersMap.keySet().size()));
			fLocalizedStringsBundleListMap.put(locale, localeBundlesMap);
		}

		// Every known bundle is already loaded for this locale
		if (localeBundlesMap.size() >= fBundleLoadersMap.size())
		{
			return;
		}

		Iterator i = new ArrayList(fBundleLoadersMap.keySet()).iterator();
		while (i.hasNext())
		{
			String fullyQualifiedName = (String) i.next();
			if (localeBundlesMap.get(fullyQualifiedName) == null)
			{
				ResourceBundle newBundle = getResourceBundle(fullyQualifiedName, (ClassLoader)fBundleLoadersMap.get(fullyQualifiedName), locale);

				if (newBundle != null)
				{
					// Now add the bundle to the list
					localeBundlesMap.put(fullyQualifiedName, newBundle);
				}
			}
		}
	}

	/**
	 * Gets the localized string corresponding to 'text', or text by itself if
	 * it isn't found.
	 * 
	 * @param text
	 * @return the localized string
	 */
	@Override
	protected String getLocalizedString(String text)
	{
		return getLocalizedString(Locale.getDefault(), text);
	}

	@Override
	protected String getLocalizedString(Locale locale, String text)
	{
		Map cache = (Map) fCacheMap.get(locale);
		// An empty or absent cache triggers a full reload for the locale, which also resets the
		// cache; a non-empty cache only fills in missing bundles.
		if ((cache != null) && !cache.isEmpty())
		{
			makeMissingResourceBundles(locale);
		}
		else
		{
			String[] bundleNames = (String[]) fBundleLoadersMap.keySet().toArray(new String[0]);
			makeResourceBundles(fClassLoaderToUse, bundleNames, locale);
			cache = (Map) fCacheMap.get(locale);
		}
		
		String userString = (String) cache.get(text);

		if (userString == null)
		{
			// Bundle iteration order is that of a HashMap, so when several bundles define the same
			// key, which one wins is unspecified.
			userString = getUserString(text, locale, cache);
		}

		// No bundle holds the key
		if (userString == null)
		{
			// Report the missing key if asked to
			if (shouldLogMissingKeys())
			{
				getModuleFeedback().warn("Can't find localized string: \"" + text + "\"."); //$NON-NLS-1$ //$NON-NLS-2$

				// Get a stack trace
				if (getModuleFeedback().isDebugEnabled())
				{
					Thread.dumpStack();
				}
			}

			// We don't want to try to find this string again
			cache.put(text, text);

			return text;
		}

		return userString;
	}

	/**
	 * Looks the key up in the bundles of the locale and caches a hit.
	 */
	private String getUserString(String text, Locale locale, Map cache)
	{
		String userString = null;

		Map localeBundlesMap = (Map) fLocalizedStringsBundleListMap.get(locale);
		if (localeBundlesMap != null)
		{
			synchronized (localeBundlesMap)
			{
			for (Iterator i = localeBundlesMap.values().iterator(); i.hasNext();)
			{
				ResourceBundle bundle = (ResourceBundle) i.next();
				try
				{
					userString = bundle.getString(text);
					cache.put(text, userString);
					break;
				}
				catch (MissingResourceException e)
				{
					// move on
				}
			}
			}
		}
		return userString;
	}

	/**
	 * Gets the formatted localized string corresponding to key and the given
	 * arguments.
	 * 
	 * @param key
	 *            key identifying a message format in the resource bundle
	 * @param arguments
	 *            substitution arguments for the localized string
	 * @return the formatted localized string
	 */
	@Override
	public String getFormattedLocalizedString(String key, String[] arguments)
	{
		return getFormattedLocalizedString(Locale.getDefault(), key, arguments);
	}

	/**
	 * Gets the formatted localized string corresponding to key and the given
	 * arguments.
	 * 
	 * @param locale
	 *            locale in whose context the key should be looked up
	 * @param key
	 *            key identifying a message format in the resource bundle
	 * @param arguments
	 *            substitution arguments for the localized string
	 * @return the formatted localized string
	 */
	@Override
	public String getFormattedLocalizedString(Locale locale, String key, String[] arguments)
	{
		String userString = null;
		String userMessage = getLocalizedString(locale, key);

		try
		{
			// Missing keys come back as the key itself, so the key text is then used as the
			// pattern.
			userString = MessageFormat.format(userMessage, arguments);
		}
		catch (IllegalArgumentException iae)
		{
			getModuleFeedback().verbose(iae);
		}

		// Formatting failed: fall back to the key
		if (userString == null)
		{
			// When the pattern is malformed, the raw key is returned with no arguments
			// substituted.
			userString = key;
		}

		return userString;
	}

	private void loadBundleMap(final String[] fullyQualifiedNames)
	{
		for (int index = 0; index < fullyQualifiedNames.length; index++)
		{
			// Every initial name maps to the constructor's loader, which may be null.
			fBundleLoadersMap.put(fullyQualifiedNames[index], fClassLoaderToUse);
		}
	}
}
