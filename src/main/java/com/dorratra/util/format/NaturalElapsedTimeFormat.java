package com.dorratra.util.format;

import java.text.FieldPosition;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * Format in a method that's easier to read and understand than raw milliseconds. Displays the associated time in a
 * large-unit rounded-down fashion. That is, displays days, hours, minutes and seconds if there are any, otherwise
 * just displays seconds if they are all there is.
 * <p/>
 * Only outputs the non-0 terms, such as <code>14 days, 6 hours, 56 minutes, 7 seconds</code>.
 */
public class NaturalElapsedTimeFormat extends NumberFormat {

  private static final long serialVersionUID = 1L;
  // Whether to use long or short descriptions of days, hours, and so on.
  private final boolean fVerbose;
  // Whether to show the millisecond part beyond the seconds.
  private boolean fShowMillis = false;
  // Sensible default locale
  private Locale fLocale = Locale.getDefault();

  /**
   * Constructor. Uses the long descriptions.
   */
  public NaturalElapsedTimeFormat() {
    fVerbose = true;
  }

  /**
   * Constructor.
   * 
   * @param verbose
   *          If true, use long descriptions such as "day", "minute" and "second". If not set, then use the short
   *          descriptions.
   */
  public NaturalElapsedTimeFormat(boolean verbose) {
    fVerbose = verbose;
  }

  /**
   * Constructor.
   * 
   * @param locale
   *          The locale used with <code>MessageFormat</code> class for formatting the strings. Must not be
   *          <code>null</code>.
   * @param verbose
   *          If true, use long descriptions such as "day", "minute" and "second". If not set, then use the short
   *          descriptions.
   */
  public NaturalElapsedTimeFormat(Locale locale, boolean verbose) {
    fLocale = locale;
    fVerbose = verbose;
  }

  /**
   * Set whether the millisecond portion should actually be displayed. By default, the millisecond portion is not
   * displayed. Called in a builder fashion.
   * 
   * @param showMillisPart
   *          If true, then show the fractional part indicating millisecond time, and always show the seconds.
   */
  public NaturalElapsedTimeFormat setShowMillisPart(boolean showMillisPart) {
    fShowMillis = showMillisPart;
    return this;
  }

  /**
   * Formats the elapsed milliseconds as days, hours, minutes and seconds, using the localized patterns.
   */
  @Override
  public StringBuffer format(long milliseconds, StringBuffer toAppendTo, FieldPosition pos) {
    // Set up the return index to return all of the number format appended to the end. That is, assume that its
    // starting point implied that the the string buffer was ending where the returning StringBuffer ends.
    pos.setBeginIndex(toAppendTo.length());
    // Render seconds, minutes, and so on...
    double seconds = milliseconds / 1000.0;
    // Whole seconds only are used to derive minutes, hours and days; the fraction stays in seconds
    // for display.
    long minutes = ((long) seconds) / 60;
    long hours = minutes / 60;
    long days = hours / 24;
    // The % operator keeps the fractional part of seconds. Example: 61,500 ms gives 1 minute and
    // 1.5 seconds.
    seconds %= 60;
    minutes %= 60;
    hours %= 24;
    // Prefix of the message keys for the short descriptions
    String prefix = !fVerbose ? "Short_" : ""; //$NON-NLS-1$ //$NON-NLS-2$
    // The actual format
    StringBuffer pattern = new StringBuffer(14);
    // Zero-valued units are left out, so the message arguments must keep fixed indexes (days,
    // hours, minutes, seconds), since each pattern refers to its own index.
    if (days > 0) {
      pattern.append(Messages.getString(fLocale, prefix + "ElapsedTime_DaysFormat")); //$NON-NLS-1$
    }
    if (hours > 0) {
      if (pattern.length() > 0) {
        pattern.append(fVerbose ? ", " : " "); //$NON-NLS-1$ //$NON-NLS-2$
      }
      pattern.append(Messages.getString(fLocale, prefix + "ElapsedTime_HoursFormat")); //$NON-NLS-1$
    }
    if (minutes > 0) {
      if (pattern.length() > 0) {
        pattern.append(fVerbose ? ", " : " "); //$NON-NLS-1$ //$NON-NLS-2$
      }
      pattern.append(Messages.getString(fLocale, prefix + "ElapsedTime_MinutesFormat")); //$NON-NLS-1$
    }
    // Show seconds if there are any, if nothing else was shown, or if the millisecond part was requested.
    if ((seconds > 0) || (pattern.length() == 0) || fShowMillis) {
      if (pattern.length() > 0) {
        pattern.append(fVerbose ? ", " : " "); //$NON-NLS-1$ //$NON-NLS-2$
      }
      if (fShowMillis) {
        pattern.append(Messages.getString(fLocale, prefix + "ElapsedTime_MSSecondsFormat")); //$NON-NLS-1$
      } else {
        pattern.append(Messages.getString(fLocale, prefix + "ElapsedTime_SecondsFormat")); //$NON-NLS-1$
      }
    }
    // The pattern is built anew on each call because it depends on which units are nonzero.
    MessageFormat format = new MessageFormat(pattern.toString(), fLocale);
    return format.format(new Object[] {new Long(days), new Long(hours), new Long(minutes), new Double(seconds)},
        toAppendTo, pos);
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.text.NumberFormat#parse(java.lang.String, java.text.ParsePosition)
   */
  @Override
  public Number parse(String source, ParsePosition parsePosition) {
    throw new UnsupportedOperationException(
        Messages.getString("NaturalElapsedTimeFormat.UnsupportedOperationError_Log")); //$NON-NLS-1$
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.text.NumberFormat#format(double, java.lang.StringBuffer, java.text.FieldPosition)
   */
  @Override
  public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos) {
    // The double is truncated, so fractional milliseconds are dropped before formatting.
    return this.format((long) number, toAppendTo, pos);
  }

}
