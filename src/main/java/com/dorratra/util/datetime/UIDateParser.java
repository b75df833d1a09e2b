package com.dorratra.util.datetime;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This class implements methods needed for converting between Java Date objects and user-viewable
 * timestamps in that timestamps shown to the user are formated according to the OS locale while at
 * the same time the parser allows some flexibility in terms of how the timestamps are parsed. The
 * parser will accept any one of {@link #dayFormats} on its own, and any one of {@link #hourFormats}
 * in addition to any one of {@link #dayFormats}.
 */
public class UIDateParser
{
    /** Day format strings for current Locale, accepted by the parser. */
    private final String dayFormats[] = {com.dorratra.utilities.properties.Messages.getString("UIDateParser.DayFormat1"),
		com.dorratra.utilities.properties.Messages.getString("UIDateParser.DayFormat2")};

	/** Hour format strings for current Locale, accepted by the parser after a day format. */
	private final String hourFormats[] = {com.dorratra.utilities.properties.Messages.getString("UIDateParser.HourFormat1"),
		com.dorratra.utilities.properties.Messages.getString("UIDateParser.HourFormat2")};

	/**
	 * Shared and static, and SimpleDateFormat is not thread-safe, so callers synchronize on this
	 * formatter while using it.
	 */
	private static DateFormat canonicalDateFormat =
		new SimpleDateFormat(com.dorratra.utilities.properties.Messages.getString("UIDateParser.CanonicalDateFormat"), 
		Locale.getDefault());

	/** List containing DateFormats for parsing input (1st element is also used for displaying.) */
	private final ArrayList timestampFormats;

	/** Default format for showing timestamps to the user. */
	private DateFormat friendlyTimestampFormat;

    /** Locale for formatting dates. */
    private Locale locale;

    private static UIDateParser defaultInstance;

   	/**
   	 * Lazy and unsynchronized, so two threads can each build an instance. The instance also keeps
   	 * the default locale and time zone from its first call.
   	 */
   	public static UIDateParser getInstance()
   	{
   	    if(defaultInstance == null)
   	        defaultInstance = new UIDateParser();
   	    return defaultInstance;
   	}

    public UIDateParser()
    {
        this(Locale.getDefault(), TimeZone.getDefault());
    }

    public UIDateParser(Locale loc, TimeZone tz)
    {
        locale = loc;
        timestampFormats = new ArrayList();

        //Add all day formats to list.
		for(int d=0; d < dayFormats.length; d++)
		{
			timestampFormats.add(new SimpleDateFormat(dayFormats[d], locale));
		}

		//Add all combinations of day and hour formats to list.
		for(int h=0; h < hourFormats.length; h++)
		{
			for(int d=0; d < dayFormats.length; d++)
			{
				timestampFormats.add(
					new SimpleDateFormat(dayFormats[d] + " " + hourFormats[h], locale));
		    }
		}

		//Sort the formats by pattern length so the longest formats are attempted first.
		Collections.sort(timestampFormats, new Comparator()
		{
		    // This never returns 0, so equal-length patterns compare as unequal both ways. The
		    // order among them is up to the sort.
		    public int compare(Object o1, Object o2)
		    {
		        String s1 = ((SimpleDateFormat)o1).toPattern();
		        String s2 = ((SimpleDateFormat)o2).toPattern();
		        
			    if(s1.length() > s2.length())
		            return -1;
		        else
		            return 1;
		    }
		});

        // Inserting at index 0 puts these ahead of the sorted patterns. The order is reversed, so
        // the final order is friendly, SHORT date, MEDIUM date, MEDIUM/SHORT date-time, then the
        // longest patterns first.
        timestampFormats.add(0, SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM,
            DateFormat.SHORT, locale));

        //Store the format.
	    friendlyTimestampFormat =
		    SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale);

        timestampFormats.add(0, SimpleDateFormat.getDateInstance(DateFormat.MEDIUM, locale));
        timestampFormats.add(0, SimpleDateFormat.getDateInstance(DateFormat.SHORT, locale));
        timestampFormats.add(0, friendlyTimestampFormat);

        //Now fix all the formatters to be strict on parsing and configured for the time
        //zone.
        Iterator i = timestampFormats.iterator();
        while(i.hasNext())
        {
            SimpleDateFormat df = (SimpleDateFormat)i.next();
            df.setTimeZone(tz);
            // Strict parsing rejects out-of-range fields such as a 13th month instead of rolling
            // them over.
            df.setLenient(false);
        }
    }

    /**
     * Formats a timestamp for the UI using the locale's short date and time style.
     * This function is not for formatting dates for storage or other machine digestion.
     */
	public String formatFriendlyTimestamp(Date d)
	{
	    // A null date is shown as empty text rather than causing an error.
	    if(d == null)
	        return "";

        return friendlyTimestampFormat.format(d);
	}

	/**
	 * Parses a timestamp string entered by the user.
	 * @return parsed date in the current timezone.
	 * @throws DateFormatException if the string cannot be parsed into a date using any of the formats
	 * we expect to see.  This should generally cause the UI to alert the user and allow them to fix it.
	 */
	public Date parseTimestamp(String s)
		throws DateFormatException
	{
	    // The empty check runs before trim, so a whitespace-only string trims to "" and fails with
	    // a DateFormatException rather than returning null.
	    if(s == null || s.length() == 0)
	        return null;

		s = s.trim();

		//Try each format in order until one works.
		for(int i=0; i<timestampFormats.size(); i++)
		{
			DateFormat f = (DateFormat) timestampFormats.get(i);
			ParsePosition p = new ParsePosition(0);
			Date date = f.parse(s, p);

			//Only allow formats that parse the whole string.
			if(p.getIndex() >= s.length())
			    return date;
		}

		throw new DateFormatException(com.dorratra.utilities.properties.Messages.getString("UIDateParser.DateFormatError_Log", s));
	}
	
	/**
	 * Format timestamp for use by 'canonical' format.
	 */
	public static String getCanonicalStringRep(Date d)
	{
        if(d != null)
	        synchronized(canonicalDateFormat) { return canonicalDateFormat.format(d); }
	    return "";	
	}

	/**
	 * Parse timestamp in the 'canonical' format.
	 */
	public static Date parseCanonicalString(String s)
        throws DateFormatException
	{
        // Null or empty input returns null rather than an error.
        if(s != null && s.length() > 0)
        {
            try
            {
                synchronized(canonicalDateFormat) { return canonicalDateFormat.parse(s); }
            }
            catch (ParseException e)
            {
                throw new DateFormatException(com.dorratra.utilities.properties.Messages.getString("UIDateParser.InvalidTimestampError_Log", s));
            }
        }	
        else
	    {
	        return null;	    		
	    }
	}
}
