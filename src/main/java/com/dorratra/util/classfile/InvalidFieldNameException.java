package com.dorratra.util.classfile;

import com.dorratra.util.text.ALocalizableException;
import com.dorratra.util.text.ILocalizableMessage;

/**
 * Thrown when a malformed field name is parsed. The rejected text is kept as the internal message.
 */
public class InvalidFieldNameException extends ALocalizableException
{
	private static final long serialVersionUID = 1L;

	public InvalidFieldNameException(final ILocalizableMessage userMessage, final String offendingText)
	{
		super(offendingText, userMessage);
	}
}
