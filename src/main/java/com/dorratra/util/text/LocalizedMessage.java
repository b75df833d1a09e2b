package com.dorratra.util.text;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Locale;

/**
 * A localized message class which is immune to locale/localization.
 */
public class LocalizedMessage implements ILocalizableMessage, Externalizable
{
	/**
	 * Wraps text that is already final, so localizer and locale have no effect on it.
	 */
	private static final long serialVersionUID = 8533730963758294514L;
	private String fMessage;

	// This constructor should only be used by Externalizable.readExternal()
	public LocalizedMessage()
	{
		super();
	}
	
	public LocalizedMessage(String message)
	{
		super();

		// Null is replaced with "null" so that writeUTF in writeExternal never receives null.
		if (null == message)
		{
			message = "null"; //$NON-NLS-1$
		}

		fMessage = message;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.dorratra.util.text.ILocalizableMessage#ILocalizableMessage_getLocalizedMessage(com.dorratra.util.text.IStringLocalizer, java.util.Locale)
	 */
	@Override
	public String ILocalizableMessage_getLocalizedMessage(IStringLocalizer localizer, Locale locale)
	{
		// this localized message instance simply returns its message text as-is
		return fMessage;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.dorratra.util.text.ILocalizableMessage#ILocalizableMessage_getLocalizedMessage(com.dorratra.util.text.IStringLocalizer)
	 */
	@Override
	public String ILocalizableMessage_getLocalizedMessage(IStringLocalizer localizer)
	{
		return fMessage;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
	 */
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		// The field order must match writeExternal, which writes just the one UTF string.
		fMessage = in.readUTF();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
	 */
	@Override
	public void writeExternal(ObjectOutput out) throws IOException
	{
		out.writeUTF(fMessage);
	}
}
