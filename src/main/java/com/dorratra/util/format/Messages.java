/*
 * Gives the format package static access to localized strings: a static initializer adds this
 * package's message bundle to the localizer inherited from AMessages, and each getString overload
 * passes a key, an optional locale and up to three arguments on to AMessages.
 */
package com.dorratra.util.format;

import com.dorratra.util.text.AMessages;

import java.util.Locale;

public class Messages extends AMessages {

  // The name of the resource bundle to use
  private static final String BUNDLE_NAME = "com.dorratra.util.format.messages"; //$NON-NLS-1$
  static {
    // Runs once when the class is first used, so the bundle is added before any getString call
    // here looks up a key; it is loaded through this class's own class loader.
    localizer.addResourceBundle(BUNDLE_NAME, Messages.class.getClassLoader());
  }

  /**
   * Private, so the class is used only through its static methods.
   */
  private Messages() {
  }

  public static String getString(String key) {
    return AMessages.getString(key);
  }

  public static String getString(Locale locale, String key) {
    return AMessages.getString(locale, key);
  }
  
  public static String getString(String key, Object arg0) {
    // Arguments are wrapped in an array in the order given, with arg0 first.
    return AMessages.getString(key, new Object[] {arg0});
  }

  public static String getString(String key, Object arg0, Object arg1) {
    return AMessages.getString(key, new Object[] {arg0, arg1});
  }

  public static String getString(String key, Object arg0, Object arg1, Object arg2) {
    return AMessages.getString(key, new Object[] {arg0, arg1, arg2});
  }  
  
  public static String getString(Locale locale, String key, Object arg0) {
    return AMessages.getString(locale, key, new Object[] {arg0});
  }
 
  public static String getString(Locale locale, String key, Object arg0, Object arg1) {
    return AMessages.getString(locale, key, new Object[] {arg0, arg1});
  }
 
  public static String getString(Locale locale, String key, Object arg0, Object arg1, Object arg2) {
    return AMessages.getString(locale, key, new Object[] {arg0, arg1, arg2});
  }
  
}
