package com.dorratra.util.datetime;

import com.dorratra.util.text.ILocalizableMessage;
import com.dorratra.util.text.LocalizedMessage;

/**
 * Date and time helpers.
 */
public class DateTimeUtilities
{
	private DateTimeUtilities()
	{
	}

	/**
	 * Gives a duration as hours, minutes and seconds, e.g. 3723 gives "1:02:03".
	 *
	 * @param seconds the duration in seconds
	 * @return the duration; the text is the same in every locale
	 */
	public static ILocalizableMessage getHoursMinutesSecondsDuration(long seconds)
	{
		long hours = seconds / 3600;
		long minutes = (seconds % 3600) / 60;
		long secs = seconds % 60;
		return new LocalizedMessage(hours + ":" + (minutes < 10 ? "0" : "") + minutes + ":" + (secs < 10 ? "0" : "") + secs);
	}
}
