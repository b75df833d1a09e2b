/*
 * Treats its string as a key. Rendering passes the key and the locale to the localizer's
 * IStringLocalizer_getLocalizedString and returns whatever that yields. The one-argument form
 * reads the default locale at each call.
 */
package com.dorratra.util.text;

import java.io.Serializable;
import java.util.Locale;

/**
 * Represents a simple message that is expected to have associated localization entries.
 */
public class SimpleLocalizableMessage implements ILocalizableMessage, Serializable
{
	private static final long serialVersionUID = 1010591768381890918L;
	/**
	 * Stored as given without a null check; being final and Serializable, it is restored by
	 * default serialization.
	 */
	private final String fMessageKey;

	public SimpleLocalizableMessage(String message)
	{
		super();

		fMessageKey = message;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.dorratra.util.text.ILocalizableMessage#ILocalizableMessage_getLocalizedMessage(com.dorratra.util.text.IStringLocalizer)
	 */
	@Override
	public String ILocalizableMessage_getLocalizedMessage(IStringLocalizer localizer)
	{
		return ILocalizableMessage_getLocalizedMessage(localizer, Locale.getDefault());
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.dorratra.util.text.ILocalizableMessage#ILocalizableMessage_getLocalizedMessage(com.dorratra.util.text.IStringLocalizer, java.util.Locale)
	 */
	@Override
	public String ILocalizableMessage_getLocalizedMessage(IStringLocalizer localizer, Locale locale)
	{
		return localizer.IStringLocalizer_getLocalizedString(locale, fMessageKey);
	}
}
