package com.dorratra.utilities.properties;

import com.dorratra.util.text.AMessages;

import java.util.Locale;

/**
 * This class provides access to the application resource file. This can be used
 * very simply with a call like:
 * <code>Messages.getString(key)</code>. Up to three arguments can be
 * supplied for replacement in the message.
 */
public class Messages extends AMessages {

    /**
     * Registered once when the class loads, so every getString below sees these messages.
     */
    private static final String BUNDLE_NAME = "com.dorratra.utilities.properties.messages"; //$NON-NLS-1$

    static {
        // Add the application resource to the localizer.
        localizer.addResourceBundle(BUNDLE_NAME, Messages.class.getClassLoader());
    }

    /**
     * This class may not be instantiated.
     */
    private Messages() {
    }
    
    /**
     * These overloads wrap up to three arguments in an array for the inherited lookup; the locale
     * forms pick a specific language.
     */
    public static String getString(String key) {
        return AMessages.getString(key);
    }

    public static String getString(Locale locale, String key) {
        return AMessages.getString(locale, key);
    }
    
    public static String getString(String key, Object firstArg) {
        return AMessages.getString(key, new Object[] {firstArg});
    }

    public static String getString(String key, Object firstArg, Object secondArg) {
        return AMessages.getString(key, new Object[] {firstArg, secondArg});
    }
    
    public static String getString(String key, Object firstArg, Object secondArg, Object thirdArg) {
        return AMessages.getString(key, new Object[] {firstArg, secondArg, thirdArg});
    }
    
    public static String getString(Locale locale, String key, Object firstArg) {
        return AMessages.getString(locale, key, new Object[] {firstArg});
    }

    public static String getString(Locale locale, String key, Object firstArg, Object secondArg) {
        return AMessages.getString(locale, key, new Object[] { firstArg, secondArg});
    }

    public static String getString(Locale locale, String key, Object firstArg, Object secondArg, Object thirdArg) {
        return AMessages.getString(locale, key, new Object[] {firstArg, secondArg, thirdArg});
    }
}
