package com.dorratra.util.classfile;

import com.dorratra.util.text.ALocalizableException;
import com.dorratra.util.text.ILocalizableMessage;

/**
 * Thrown when a malformed class is parsed. The rejected text is kept as the internal message.
 */
public class InvalidClassNameException extends ALocalizableException
{
	private static final long serialVersionUID = 1L;

	public InvalidClassNameException(final ILocalizableMessage userMessage, final String offendingText)
	{
		super(offendingText, userMessage);
	}
}
