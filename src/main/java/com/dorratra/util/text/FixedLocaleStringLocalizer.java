package com.dorratra.util.text;

import com.dorratra.util.locale.LocaleUtils;

import java.util.Locale;

/**
 * This localizer can localize strings in the context of given locale.
 */
public class FixedLocaleStringLocalizer extends AStringLocalizer
{
	/**
	 * Delegates to another AStringLocalizer while pinning every lookup to fForLocale.
	 */
	private AStringLocalizer fDelegateeLocalizer;
	private Locale fForLocale;

	/**
	 *
	 * @param forLocale Locale for which Strings to be localized. Should be Non-Null
	 * @param localizer Localizer which needs to be used.
	 */
	public FixedLocaleStringLocalizer (Locale forLocale, IStringLocalizer localizer)
	{
		// Both arguments are checked up front, so every delegating method below can assume
		// non-null fields.
		if (localizer == null ||
				forLocale == null)
		{
			throw new IllegalArgumentException ("Given arguments to create FixedLocaleStringLocalizer are: locale - " + forLocale + ", Localizer - " + localizer);
		}

		// The protected getLocalizedString methods of AStringLocalizer are only reachable on that
		// type, so other IStringLocalizer implementations are rejected.
		if (!(localizer instanceof AStringLocalizer))
		{
			throw new IllegalArgumentException ("Given localizer should be an extended type of AStringLocalizer");
		}

		fDelegateeLocalizer = (AStringLocalizer) localizer; // Internal cast
		fForLocale = forLocale;
	}

	/**
	 * Returns a fallback locale localizer. 
	 * @param localizer Localizer to delegate to. Should be Non-Null
	 * @return Reference to a localizer in context fallback locale.
	 */
	public static FixedLocaleStringLocalizer getFallbackLocaleLocalizer (IStringLocalizer localizer)
	{
		return new FixedLocaleStringLocalizer (LocaleUtils.getFallbackLocale(),
				localizer);
	}

	/* (non-Javadoc)
	 * @see com.dorratra.util.text.AStringLocalizer#getLocalizedString(java.lang.String)
	 */
	@Override
	protected String getLocalizedString(String text)
	{
		return fDelegateeLocalizer.getLocalizedString(fForLocale, text);
	}

	/* (non-Javadoc)
	 * @see com.dorratra.util.text.AStringLocalizer#getLocalizedString(java.util.Locale, java.lang.String)
	 */
	@Override
	protected String getLocalizedString(Locale locale, String text)
	{
		// The locale argument is ignored and fForLocale is used instead; the same holds for the
		// formatted variant below.
		return fDelegateeLocalizer.getLocalizedString(fForLocale, text);
	}

	/* (non-Javadoc)
	 * @see com.dorratra.util.text.AStringLocalizer#getFormattedLocalizedString(java.lang.String, java.lang.String[])
	 */
	@Override
	public String getFormattedLocalizedString(String key, String[] parameters)
	{
		return fDelegateeLocalizer.getFormattedLocalizedString(fForLocale, key, parameters);
	}

	/* (non-Javadoc)
	 * @see com.dorratra.util.text.AStringLocalizer#getFormattedLocalizedString(java.util.Locale, java.lang.String, java.lang.String[])
	 */
	@Override
	public String getFormattedLocalizedString(Locale locale, String key, String[] parameters)
	{
		return fDelegateeLocalizer.getFormattedLocalizedString(fForLocale, key, parameters);
	}
}
