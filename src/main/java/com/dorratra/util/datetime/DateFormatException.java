package com.dorratra.util.datetime;

/**
 * Thrown when a date string cannot be parsed.
 */
public class DateFormatException extends Exception
{
	private static final long serialVersionUID = 1L;

	public DateFormatException(String message)
	{
		super(message);
	}
}
