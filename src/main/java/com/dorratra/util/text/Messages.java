/*
 * Gives static access to the core common strings and error messages. When the class initializes,
 * it registers two resource bundles with the localizer from AMessages, loaded through this class's
 * loader; the getString methods forward to AMessages.
 */
package com.dorratra.util.text;

import java.util.Locale;

/**
 * Access to the core common strings and core error messages.
 */
public final class Messages extends AMessages
{
	private static final String BUNDLE_NAME_COMMON = "com.dorratra.properties.CoreCommonStrings";//$NON-NLS-1$
	private static final String BUNDLE_NAME_ERROR = "com.dorratra.properties.CoreErrorMessages";//$NON-NLS-1$

	/**
	 * Runs once, at class initialization, adding the common bundle before the error bundle.
	 */
	static
	{
		// Add default entries
		localizer.addResourceBundle(BUNDLE_NAME_COMMON, Messages.class.getClassLoader());
		localizer.addResourceBundle(BUNDLE_NAME_ERROR, Messages.class.getClassLoader());
	}

	private Messages()
	{
		super();
	}

	public static String getString(String key)
	{
		return AMessages.getString(key);
	}

	public static String getString(Locale locale, String key)
	{
		return AMessages.getString(locale, key);
	}
}
