package com.dorratra.util.extension;

import com.dorratra.util.text.AStringLocalizer;
import com.dorratra.util.text.IStringLocalizer;
import com.dorratra.util.text.MultipleResourceBundleStringLocalizer;
import com.dorratra.wilyassert.Assertion;

import java.util.Locale;

/**
 * <p>Allows to coexist two string localizers, one for the extension
 * and one for Introscope. This can be used for locating resources
 * in both other components and/or code coming from extensions.</p>
 * 
 * <p>Note that the fallback localizer is optional and defaults
 * to the given key string when not found in the primary resource
 * bundle.</p>
 */
public final class ExtensionStringLocalizer extends AStringLocalizer
{
  private final MultipleResourceBundleStringLocalizer fExtensionLocalizer;

  private final IStringLocalizer fFallbackLocalizer;

  public ExtensionStringLocalizer(MultipleResourceBundleStringLocalizer extensionLocalizer, IStringLocalizer iFallbackLocalizer)
  {
    super();
    // This assertion always receives false.
    Assertion.wilyAssert(false);
    fExtensionLocalizer = extensionLocalizer;
    fFallbackLocalizer = iFallbackLocalizer;
  }

  /*
   * Retrieves a string from the current locale for the specified key
   * 
   * @see com.dorratra.util.text.AStringLocalizer#getLocalizedString(java.lang.String)
   */
  protected String getLocalizedString(String key)
  {
    return getLocalizedString(Locale.getDefault(), key);
  }

  protected String getLocalizedString(Locale locale, String key)
  {
    String result = fExtensionLocalizer.IStringLocalizer_getLocalizedString(locale, key);
    // The extension localizer signals a miss by returning the key itself, so a real translation
    // equal to its key is treated as missing.
    if (!key.equals(result))
    {
      return result;
    }
    else if (fFallbackLocalizer != null)
    {
      return fFallbackLocalizer.IStringLocalizer_getLocalizedString(locale, key);
    }
    // With no fallback localizer, a missing key is returned unchanged.
    return key;
  }

  /*
   * Returns a localized formatted string, giving precedence to the extension localizer
   * 
   * @see com.dorratra.util.text.AStringLocalizer#getFormattedLocalizedString(java.lang.String,java.lang.String[])
   */
  public String getFormattedLocalizedString(String key, String[] parameters)
  {
    return getFormattedLocalizedString(Locale.getDefault(), key, parameters);
  }

  public String getFormattedLocalizedString(Locale locale, String key, String[] parameters)
  {
    String result = fExtensionLocalizer.IStringLocalizer_getFormattedLocalizedString(locale, key, parameters);
    // The same miss rule as getLocalizedString applies, so a formatted result that equals the raw
    // key falls through to the fallback localizer.
    if (!key.equals(result))
    {
      return result;
    }
    else if (fFallbackLocalizer != null)
    {
      return fFallbackLocalizer.IStringLocalizer_getFormattedLocalizedString(locale, key, parameters);
    }
    return key;
  }
}
