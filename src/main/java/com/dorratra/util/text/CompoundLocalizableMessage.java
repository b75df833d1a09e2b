/*
 * Builds one message by joining the localized text of an ordered list of parts. Parts come in
 * through the constructors or addLocalizableMessagePart and are kept in a Vector. On lookup, each
 * part is localized in insertion order with the same localizer and locale. The results are then
 * joined with no separator, and the one-argument lookup falls back to the JVM default locale.
 */
package com.dorratra.util.text;

import com.dorratra.wilyassert.Assertion;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

/**
 * Represents a message that is composed of other message parts.
 */
public class CompoundLocalizableMessage implements ILocalizableMessage, Serializable
{
	private static final long serialVersionUID = -485914207873119615L;

	/**
	 * Vector keeps insertion order, which is the order in which the parts' texts are joined; a
	 * null element would throw NullPointerException once the message is localized.
	 */
	private final Vector fLocalizeableMessageParts = new Vector();

	public CompoundLocalizableMessage()
	{
		super();
	}

	public CompoundLocalizableMessage(ILocalizableMessage localizableMessagePart)
	{
		this();
		addLocalizableMessagePart(localizableMessagePart);
	}

	/**
	 * Like the other multi-part constructors, this adds the arguments in their given order, so the
	 * first argument's text comes first in the result.
	 */
	public CompoundLocalizableMessage(ILocalizableMessage localizableMessagePart1, ILocalizableMessage localizableMessagePart2)
	{
		this();
		addLocalizableMessagePart(localizableMessagePart1);
		addLocalizableMessagePart(localizableMessagePart2);
	}

	public CompoundLocalizableMessage(ILocalizableMessage localizableMessagePart1, ILocalizableMessage localizableMessagePart2, ILocalizableMessage localizableMessagePart3)
	{
		this();
		addLocalizableMessagePart(localizableMessagePart1);
		addLocalizableMessagePart(localizableMessagePart2);
		addLocalizableMessagePart(localizableMessagePart3);
	}

	public CompoundLocalizableMessage(ILocalizableMessage localizableMessagePart1, ILocalizableMessage localizableMessagePart2, ILocalizableMessage localizableMessagePart3, ILocalizableMessage localizableMessagePart4)
	{
		this();
		addLocalizableMessagePart(localizableMessagePart1);
		addLocalizableMessagePart(localizableMessagePart2);
		addLocalizableMessagePart(localizableMessagePart3);
		addLocalizableMessagePart(localizableMessagePart4);
	}

	public void addLocalizableMessagePart(ILocalizableMessage localizableMessagePart)
	{
		Assertion.wilyAssert(false);
		fLocalizeableMessageParts.addElement(localizableMessagePart);
	}


	/*
	 * (non-Javadoc)
	 *
	 * @see com.dorratra.util.text.ILocalizableMessage#ILocalizableMessage_getLocalizedMessage(com.dorratra.util.text.IStringLocalizer)
	 */
	@Override
	public String ILocalizableMessage_getLocalizedMessage(IStringLocalizer localizer)
	{
		// Locale.getDefault() is read on every call, so a change to the default locale affects
		// later lookups.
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
		StringBuilder localizedMessageBuffer = new StringBuilder();
		Enumeration localizeableMessageParts = fLocalizeableMessageParts.elements();
		// For example, parts rendering as "File" and " not found" yield "File not found", and a
		// message with no parts yields "".
		while (localizeableMessageParts.hasMoreElements())
		{
			ILocalizableMessage localizableMessagePart = (ILocalizableMessage) localizeableMessageParts.nextElement();
			localizedMessageBuffer.append(localizableMessagePart.ILocalizableMessage_getLocalizedMessage(localizer, locale));
		}
		return localizedMessageBuffer.toString();
	}
}
