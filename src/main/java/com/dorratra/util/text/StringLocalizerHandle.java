package com.dorratra.util.text;

import java.util.Locale;

/**
 * If no string localizer has been set, then the IStringLocalizer implementation
 * returned from getStringLocalizer() returns the keys passed into its
 * getLocalizedString methods if no string localizer has been originally set by
 * using the setStringLocalizer()
 */
public class StringLocalizerHandle
{
	/**
	 * The default localizer echoes keys back, so callers get readable text before any real
	 * localizer is set.
	 */
	private static IStringLocalizer sStringLocalizer = new EmptyLocalizer();

	/**
	 * Constructor for StringLocalizerHandle.
	 */
	private StringLocalizerHandle()
	{
		super();
	}

	public static IStringLocalizer getStringLocalizer()
	{
		return sStringLocalizer;
	}

	public static void setStringLocalizer(IStringLocalizer stringLocalizer)
	{
		// Null is accepted and stored, and later callers of getStringLocalizer would then receive
		// null.
		sStringLocalizer = stringLocalizer;
	}

	private static class EmptyLocalizer extends AStringLocalizer
	{
		/* (non-Javadoc)
		 * @see com.dorratra.util.text.AStringLocalizer#getFormattedLocalizedString(java.lang.String, java.lang.String[])
		 */
		@Override
		public String getFormattedLocalizedString(String key, String[] parameters)
		{
			return getFormattedLocalizedString(Locale.getDefault(), key, parameters);
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see com.dorratra.util.text.AStringLocalizer#getFormattedLocalizedString(java.util.Locale, java.lang.String,
		 *      java.lang.String[])
		 */
		@Override
		public String getFormattedLocalizedString(Locale locale, String key, String[] parameters)
		{
			// The result is the key plus bracketed parameters, for example key "k" with {"a","b"}
			// gives "k[a; b]"; with null or empty parameters it is just "k".
			StringBuilder buf = new StringBuilder(key);
			if (null != parameters)
			{
				if (parameters.length > 0)
				{
					buf.append("["); //$NON-NLS-1$

					for (int i = 0; i < parameters.length; ++i)
					{
						buf.append(parameters[i]);

						if (i < (parameters.length - 1))
						{
							buf.append("; "); //$NON-NLS-1$
						}
					}

					buf.append("]"); //$NON-NLS-1$
				}
			}
			return buf.toString();
		}

		/* (non-Javadoc)
		 * @see com.dorratra.util.text.AStringLocalizer#getLocalizedString(java.lang.String)
		 */
		@Override
		protected String getLocalizedString(String text)
		{
			return text;
		}

		/* (non-Javadoc)
		 * @see com.dorratra.util.text.AStringLocalizer#getLocalizedString(java.util.Locale, java.lang.String)
		 */
		@Override
		protected String getLocalizedString(Locale locale, String text)
		{
			return text;
		}
	}
}
