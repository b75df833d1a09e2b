package com.dorratra.util.locale;

import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * LocaleUtils
 * 
 * Locales are written as strings in the form "language" or
 * "language-country", e.g. "de-CH".
 */
public class LocaleUtils
{
    private static final Locale BASE_FALLBACK_LOCALE = Locale.ENGLISH;

    /**
     * Parses a "language" or "language-country" string into a locale.
     * WARNING: This does not account for extension tags and private use tags
     */
    public static Locale stringToLocale(final String localeStr)
    {
        // Splitting "de-CH" gives ["de","CH"], which is language "de" and country "CH".
        // String.split never returns an empty array here, so the null branch is not reached. Any
        // tokens after the second are ignored.
        String[] tokens = localeStr.split("-");
        if (tokens.length < 1)
        {
            return null;
        }
        String iso3Lang = tokens[0];
        String iso3Country = "";
        if (tokens.length > 1)
        {
            iso3Country = tokens[1];
        }
        // The variable names say ISO3, but the tokens are passed as given, in whatever form the
        // string holds.
        return new Locale(iso3Lang, iso3Country);
    }

    /**
     * This is what will be used to identify locales within a group. It includes language and country of the locale.
     */
    public static String localeToString(final Locale locale)
    {
        String localeStr = locale.getLanguage();
        if (locale.getCountry().length() > 0)
        {
            // The output form "language-country" matches what stringToLocale parses, so the two
            // round-trip for simple locales.
            localeStr += "-" + locale.getCountry();
        }
        return localeStr;
    }

    /**
     * Finds the best match for the request amongst the given locale strings and returns it, or null if none was found. Order:
     * 1. Requested locale with country. 
     * 2. Requested language (if it is the base locale, stop here).
     * 3. Default locale with country.
     * 4. Default language.
     * 5. null
     */
    public static String bestAvailableLocale(final Set localeStrings, final Locale reqLocale)
    {
    	if(reqLocale == null){
    		return null;
    	}
        String localeStr;

        // first look for the locale which can include a country specification
        localeStr = localeToString(reqLocale);
        if (localeStrings.contains(localeStr))
        {
            return localeStr;
        }

        // then look for language of the requested Locale
        localeStr = reqLocale.getLanguage();
        if (localeStrings.contains(localeStr))
        {
            return localeStr;
        }

        // if that is base locale (English), get out now.
        if (LocaleUtils.isBaseLocale(localeStr))
        {
            return null;
        }
        
        // then check the default locale of the JVM
        Locale defaultLocale = Locale.getDefault();
        localeStr = localeToString(defaultLocale);
        if (localeStrings.contains(localeStr))
        {
            return localeStr;
        }

        localeStr = defaultLocale.getLanguage();
        if (localeStrings.contains(localeStr))
        {
            return localeStr;
        }

        // no locale match found so return null
        return null;
    }
    
	/**
	 * see if we have a resource that is specifically for this locale.
	 */
	public static boolean haveLocalizedResource(Locale loc, String bundleName, ClassLoader loader) {
		// A null locale or loader is treated as no localized resource.
		if(loc == null || loader == null){
			return false;
		}
		// getBundle throws MissingResourceException when no bundle is found at all, so the null
		// check below does not cover that case. A bundle that fell back to another locale is
		// detected by comparing languages.
		ResourceBundle bundle = ResourceBundle.getBundle(bundleName,loc,loader);
		if (bundle == null) {
			return false;
		}
		return bundle.getLocale().getLanguage().equals(loc.getLanguage());
	}

    public static boolean isBaseLocale(String clientLocale)
    {
        // This throws NullPointerException on a null argument. The match is case-insensitive
        // against "en".
        return clientLocale.equalsIgnoreCase(BASE_FALLBACK_LOCALE.getLanguage());
    }

    public static Locale getFallbackLocale()
    {
        return BASE_FALLBACK_LOCALE;
    }
}
