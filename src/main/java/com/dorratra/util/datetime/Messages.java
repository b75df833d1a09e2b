package com.dorratra.util.datetime;

import com.dorratra.util.text.AMessages;

import java.util.Locale;

/**
 * Some core Error Messages and some misc messages.
 * @see AMessages
 */
public class Messages extends AMessages {
	private static final String BUNDLE_NAME = "com.dorratra.properties.CoreErrorMessages";

	/**
	 * Registers this bundle with the shared localizer when the class loads, before any lookup.
	 */
	static
	{
		localizer.addResourceBundle(BUNDLE_NAME, Messages.class.getClassLoader());
	}
	
	/**
	 * Only static access is allowed.
	 */
	private Messages() {
	}

	/**
	 * @param key
	 * @return The string in the default locale keyed by 'key'.
	 * @see AMessages#getString(String)
	 */
	public static String getString(final String key) {
		return AMessages.getString(key);
	}
	
	/**
	 * @param locale
	 * @param key
	 * @return The string in 'locale' keyed by 'key'.
	 * @see AMessages#getString(Locale, String)
	 */
	public static String getString(final Locale locale, final String key) {
		return AMessages.getString(locale, key);
	}
	
	/**
	 * @param key
	 * @return The string in the default locale keyed by 'key' and formatted with the specified parameter.
	 * @see AMessages
	 */
	public static String getString(final String key, Object arg0) {
		// Each overload packs its arguments into an array for the formatter, in positional order
		// {0}, {1} and so on.
		return AMessages.getString(key, new Object[]{arg0});
	}
	
	/**
	 * @param key
	 * @return The string in the default locale keyed by 'key' and formatted with the specified parameters.
	 * @see AMessages
	 */
	public static String getString(final String key, Object arg0, Object arg1) {
		return AMessages.getString(key, new Object[]{arg0, arg1});
	}
	
	/**
	 * @param key
	 * @return The string in the default locale keyed by 'key' and formatted with the specified parameters.
	 * @see AMessages
	 */
	public static String getString(final String key, Object arg0, Object arg1, Object arg2) {
		return AMessages.getString(key, new Object[]{arg0, arg1, arg2});
	}
	
	/**
	 * @param key
	 * @return The string in the default locale keyed by 'key' and formatted with the specified parameters.
	 * @see AMessages
	 */
	public static String getString(final String key, Object arg0, Object arg1, Object arg2, Object arg3) {
		return AMessages.getString(key, new Object[]{arg0, arg1, arg2, arg3});
	}
	
	/**
	 * @param key
	 * @return The string in the default locale keyed by 'key' and formatted with the specified parameters.
	 * @see AMessages
	 */
	public static String getString(final String key, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4) {
		return AMessages.getString(key, new Object[]{arg0, arg1, arg2, arg3, arg4});
	}
	
	/**
	 * @param locale
	 * @param key
	 * @return The string in 'locale' keyed by 'key' and formatted with the specified parameter.
	 * @see AMessages
	 */
	public static String getString(final Locale locale, final String key, Object arg0) {
		return AMessages.getString(locale, key, new Object[]{arg0});
	}
	
	/**
	 * @param locale
	 * @param key
	 * @return The string in 'locale' keyed by 'key' and formatted with the specified parameters.
	 * @see AMessages
	 */
	public static String getString(final Locale locale, final String key, Object arg0, Object arg1) {
		return AMessages.getString(locale, key, new Object[]{arg0, arg1});
	}
	
	/**
	 * @param locale
	 * @param key
	 * @return The string in 'locale' keyed by 'key' and formatted with the specified parameters.
	 * @see AMessages
	 */
	public static String getString(final Locale locale, final String key, Object arg0, Object arg1, Object arg2) {
		return AMessages.getString(locale, key, new Object[]{arg0, arg1, arg2});
	}
	
	/**
	 * @param locale
	 * @param key
	 * @return The string in 'locale' keyed by 'key' and formatted with the specified parameters.
	 * @see AMessages
	 */
	public static String getString(final Locale locale, final String key, Object arg0, Object arg1, Object arg2, Object arg3) {
		return AMessages.getString(locale, key, new Object[]{arg0, arg1, arg2, arg3});
	}
	
	/**
	 * @param locale
	 * @param key
	 * @return The string in 'locale' keyed by 'key' and formatted with the specified parameters.
	 * @see AMessages
	 */
	public static String getString(final Locale locale, final String key, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4) {
		return AMessages.getString(locale, key, new Object[]{arg0, arg1, arg2, arg3, arg4});
	}
	
}
