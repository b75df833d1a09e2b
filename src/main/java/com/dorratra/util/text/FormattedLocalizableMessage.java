/*
 * Holds a message key plus an array of parameter messages and renders them through a localizer's
 * formatted lookup. Constructors that take plain strings turn each one into a parameter message.
 * Strings flagged for localization become SimpleLocalizableMessage keys, which are looked up
 * later; all others become LocalizedMessage text, which is used verbatim. At render time every
 * parameter is localized first, with the same localizer and locale, and then the key and the
 * resulting strings go to the localizer's formatted lookup. Externalization writes the key as UTF
 * and then the parameter array as one object, and the no-argument constructor serves that path.
 */
package com.dorratra.util.text;

import com.dorratra.wilyassert.Assertion;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Locale;

public class FormattedLocalizableMessage implements ILocalizableMessage, Externalizable
{
	private static final long serialVersionUID = 4053469815997991262L;
	private String fKey;
	/**
	 * Not final, because readExternal assigns it after the no-argument constructor has run.
	 */
	private ILocalizableMessage[] fParameters;

	// this constructor should only be used by Externalizable.readExternal()
	public FormattedLocalizableMessage()
	{
		super();
	}

	/**
	 * stringParameters must not be null, and parametersNeedLocalization needs at least as many
	 * entries, or the loop throws ArrayIndexOutOfBoundsException; extra flags are ignored.
	 */
	public FormattedLocalizableMessage(String messageKey, String[] stringParameters, boolean[] parametersNeedLocalization)
	{
		super();

		fKey = messageKey;

		fParameters = new ILocalizableMessage[stringParameters.length];
		for (int i = 0; i < stringParameters.length; i++)
		{
			// With parameters {"label.file", "a.txt"} and flags {true, false}, the first becomes a
			// key that is looked up later, and the second is kept as the text "a.txt".
			if (parametersNeedLocalization[i])
			{
				fParameters[i] = new SimpleLocalizableMessage(stringParameters[i]);
			}
			else
			{
				// A null string here ends up as the text "null", since LocalizedMessage
				// substitutes it.
				fParameters[i] = new LocalizedMessage(stringParameters[i]);
			}
		}
	}

	/**
	 * Gives the same result as passing all flags false: every parameter is inserted verbatim.
	 */
	public FormattedLocalizableMessage(String messageKey, String[] stringParameters)
	{
		super();

		fKey = messageKey;

		fParameters = new ILocalizableMessage[stringParameters.length];
		for (int i = 0; i < stringParameters.length; i++)
		{
			fParameters[i] = new LocalizedMessage(stringParameters[i]);
		}
	}

	public FormattedLocalizableMessage(String messageKey, ILocalizableMessage[] parameters)
	{
		super();

		Assertion.wilyAssert(false);

		fKey = messageKey;
		// Keeps the caller's array itself, not a copy, so later changes to that array show up in
		// this message; a null element would fail at render time.
		fParameters = parameters;
	}

	/**
	 * These flag overloads pack their arguments into two parallel arrays, index by index, and hand
	 * them to the flag-array constructor.
	 */
	public FormattedLocalizableMessage(String messageKey, String parameterOne, boolean parameterOneNeedsLocalization)
	{
		this(messageKey,
				new String[] { parameterOne },
				new boolean[] { parameterOneNeedsLocalization });
	}

	public FormattedLocalizableMessage(String messageKey, String parameterOne, boolean parameterOneNeedsLocalization, String parameterTwo, boolean parameterTwoNeedsLocalization)
	{
		this(messageKey,
				new String[] { parameterOne, parameterTwo },
				new boolean[] { parameterOneNeedsLocalization, parameterTwoNeedsLocalization });
	}

	public FormattedLocalizableMessage(String messageKey, String parameterOne, boolean parameterOneNeedsLocalization, String parameterTwo, boolean parameterTwoNeedsLocalization, String parameterThree, boolean parameterThreeNeedsLocalization)
	{
		this(messageKey,
				new String[] { parameterOne, parameterTwo, parameterThree },
				new boolean[] { parameterOneNeedsLocalization, parameterTwoNeedsLocalization, parameterThreeNeedsLocalization });
	}

	public FormattedLocalizableMessage(String messageKey, String parameterOne, boolean parameterOneNeedsLocalization, String parameterTwo, boolean parameterTwoNeedsLocalization, String parameterThree, boolean parameterThreeNeedsLocalization, String parameterFour, boolean parameterFourNeedsLocalization)
	{
		this(messageKey,
				new String[] { parameterOne, parameterTwo, parameterThree, parameterFour },
				new boolean[] { parameterOneNeedsLocalization, parameterTwoNeedsLocalization, parameterThreeNeedsLocalization, parameterFourNeedsLocalization });
	}

	public FormattedLocalizableMessage(String messageKey, String parameterOne, boolean parameterOneNeedsLocalization, String parameterTwo, boolean parameterTwoNeedsLocalization, String parameterThree, boolean parameterThreeNeedsLocalization, String parameterFour, boolean parameterFourNeedsLocalization, String parameterFive, boolean parameterFiveNeedsLocalization)
	{
		this(messageKey,
				new String[] { parameterOne, parameterTwo, parameterThree, parameterFour, parameterFive },
				new boolean[] { parameterOneNeedsLocalization, parameterTwoNeedsLocalization, parameterThreeNeedsLocalization, parameterFourNeedsLocalization, parameterFiveNeedsLocalization });
	}

	public FormattedLocalizableMessage(String messageKey, String parameterOne, boolean parameterOneNeedsLocalization, String parameterTwo, boolean parameterTwoNeedsLocalization, String parameterThree, boolean parameterThreeNeedsLocalization, String parameterFour, boolean parameterFourNeedsLocalization, String parameterFive, boolean parameterFiveNeedsLocalization, String parameterSix, boolean parameterSixNeedsLocalization)
	{
		this(messageKey,
				new String[] { parameterOne, parameterTwo, parameterThree, parameterFour, parameterFive, parameterSix },
				new boolean[] { parameterOneNeedsLocalization, parameterTwoNeedsLocalization, parameterThreeNeedsLocalization, parameterFourNeedsLocalization, parameterFiveNeedsLocalization, parameterSixNeedsLocalization });
	}

	/**
	 * These string-only overloads pass false for every flag, so none of the parameters is looked
	 * up.
	 */
	public FormattedLocalizableMessage(String messageKey, String parameterOne)
	{
		this(messageKey, parameterOne, false);
	}

	public FormattedLocalizableMessage(String messageKey, String parameterOne, String parameterTwo)
	{
		this(messageKey, parameterOne, false, parameterTwo, false);
	}

	public FormattedLocalizableMessage(String messageKey, String parameterOne, String parameterTwo, String parameterThree)
	{
		this(messageKey, parameterOne, false, parameterTwo, false, parameterThree, false);
	}

	public FormattedLocalizableMessage(String messageKey, String parameterOne, String parameterTwo, String parameterThree, String parameterFour)
	{
		this(messageKey, parameterOne, false, parameterTwo, false, parameterThree, false, parameterFour, false);
	}

	public FormattedLocalizableMessage(String messageKey, String parameterOne, String parameterTwo, String parameterThree, String parameterFour, String parameterFive)
	{
		this(messageKey, parameterOne, false, parameterTwo, false, parameterThree, false, parameterFour, false, parameterFive, false);
	}

	public FormattedLocalizableMessage(String messageKey, String parameterOne, String parameterTwo, String parameterThree, String parameterFour, String parameterFive, String parameterSix)
	{
		this(messageKey, parameterOne, false, parameterTwo, false, parameterThree, false, parameterFour, false, parameterFive, false, parameterSix, false);
	}

	/**
	 * These overloads wrap already built parameter messages into an array for the array
	 * constructor.
	 */
	public FormattedLocalizableMessage(String messageKey, ILocalizableMessage parameterOne)
	{
		this(messageKey, new ILocalizableMessage[] { parameterOne });
	}

	public FormattedLocalizableMessage(String messageKey, ILocalizableMessage parameterOne, ILocalizableMessage parameterTwo)
	{
		this(messageKey, new ILocalizableMessage[] { parameterOne, parameterTwo });
	}

	public FormattedLocalizableMessage(String messageKey, ILocalizableMessage parameterOne, ILocalizableMessage parameterTwo, ILocalizableMessage parameterThree)
	{
		this(messageKey, new ILocalizableMessage[] { parameterOne, parameterTwo, parameterThree });
	}

	public FormattedLocalizableMessage(String messageKey, ILocalizableMessage parameterOne, ILocalizableMessage parameterTwo, ILocalizableMessage parameterThree, ILocalizableMessage parameterFour)
	{
		this(messageKey, new ILocalizableMessage[] { parameterOne, parameterTwo, parameterThree, parameterFour });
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
		// Parameters are rendered before the key, so a parameter that is itself a formatted or
		// compound message is fully resolved first; the result array always matches fParameters in
		// length.
		String[] localizedParameters = new String[fParameters.length];
		for (int i = 0; i < fParameters.length; i++)
		{
			localizedParameters[i] = fParameters[i].ILocalizableMessage_getLocalizedMessage(localizer, locale);
		}

		return localizer.IStringLocalizer_getFormattedLocalizedString(locale, fKey, localizedParameters);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
	 */
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		// The read order must mirror writeExternal: the key first, then the parameter array.
		fKey = in.readUTF();
		// The stream must hold an ILocalizableMessage[] here, or the cast throws
		// ClassCastException.
		fParameters = (ILocalizableMessage[]) in.readObject();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
	 */
	@Override
	public void writeExternal(ObjectOutput out) throws IOException
	{
		// writeUTF throws UTFDataFormatException if the encoded key exceeds 65535 bytes.
		out.writeUTF(fKey);
		// Every parameter element must itself be serializable for this write to succeed.
		out.writeObject(fParameters);
	}
}
