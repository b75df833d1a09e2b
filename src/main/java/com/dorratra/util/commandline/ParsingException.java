package com.dorratra.util.commandline;

/**
 * Thrown when a command line cannot be parsed.
 */
public class ParsingException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ParsingException(String message)
	{
		super(message);
	}
}
