package com.dorratra.util.format;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * Class that converts time in milliseconds time to a format that makes it a bit easier to compare values. Pads 0s
 * in minutes and seconds so that the values line up better. Also includes a user-settable switch as to whether
 * the millisecond portion should be displayed as extra digits after the seconds.
 */
public class ElapsedTimeFormat extends NumberFormat {

  private static final long serialVersionUID = 1L;
  private boolean fFormatMicroseconds;
  // Two-digit decimal format used for the minutes, and for the seconds when no millisecond part is shown.
  private DecimalFormat fTwoDigitFormat;
  // Format for seconds and smaller parts thereof
  private DecimalFormat fSecondsAndMillisFormat;
  // Whether the millisecond portion should be displayed
  private boolean fShowMillisPart;

  /**
   * Constructor. Uses the default locale and assumes that time values are in milliseconds.
   */
  public ElapsedTimeFormat() {
    // With the default settings the input is taken as milliseconds and the millisecond part is
    // hidden.
    this(Locale.getDefault(), false);
  }

  /**
   * Constructor.
   * 
   * @param useMicroseconds
   *          If true, then assume that the time value is in microseconds instead of milliseconds and format it
   *          as such. Results will be undefined if when this flag set different from what was used to create
   *          the original time.
   */
  public ElapsedTimeFormat(boolean useMicroseconds) {
    this(Locale.getDefault(), useMicroseconds);
  }

  /**
   * Constructor.
   * 
   * @param locale
   *          Locale to use, which controls the decimal point. Must not be <code>null</code>.
   * @param useMicroseconds
   *          If true, then assume that the time value is in microseconds instead of milliseconds and format it
   *          as such. Results will be undefined if when this flag set different from what was used to create
   *          the original time.
   */
  public ElapsedTimeFormat(Locale locale, boolean useMicroseconds) {
    fFormatMicroseconds = useMicroseconds;
    // Show the millisecond part by default only for microsecond values
    fShowMillisPart = fFormatMicroseconds;
    // Set up the numeric formatter which will create the right strings for
    // the minute and second portions.
    fTwoDigitFormat = (DecimalFormat) NumberFormat.getNumberInstance(locale);
    // Two fixed digits keep minutes and seconds aligned. Example: 5 is shown as "05".
    fTwoDigitFormat.applyPattern("00"); // Always leave the two zeros so things line up and look better //$NON-NLS-1$
    // The second part. Always two digits, with an optional decimal and maybe some
    // digits, too.
    fSecondsAndMillisFormat = (DecimalFormat) NumberFormat.getNumberInstance(locale);
    // Rather than changing max digits, just set the pattern to show the seconds so they are represented
    // correctly
    fSecondsAndMillisFormat.applyPattern("00.000###"); //$NON-NLS-1$
  }

  /**
   * Set whether the millisecond portion should actually be displayed. By default, the millisecond portion is only
   * displayed when formatting microsecond values.
   * 
   * @param showMillisPart
   *          If true, then display the numeric portion after the seconds field indicating the millisecond
   *          portion. If not set, then just round to the nearest second.
   */
  public ElapsedTimeFormat setShowMillisPart(boolean showMillisPart) {
    fShowMillisPart = showMillisPart;
    // Returns this so the call can be chained after the constructor.
    return this;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.text.NumberFormat#format(long, java.lang.StringBuffer, java.text.FieldPosition)
   */
  @Override
  public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos) {
    // Set up the return index to return all of the string appended to the end. That is, assume that its starting
    // point implied that the the string buffer was ending where the returning StringBuffer ends.
    int beginIndex = toAppendTo.length();
    // The number of milliseconds
    double milliseconds;
    if (fFormatMicroseconds) {
      // Passed-in is microseconds, so scale down to milliseconds
      milliseconds = number / 1000.0;
    } else {
      // Passed-in units are milliseconds
      milliseconds = number;
    }
    // The number of seconds, milliseconds, etc.
    double secondsPart = milliseconds / 1000.0;
    // The cast truncates, so fractional milliseconds from microsecond input do not affect minutes
    // or hours. Minutes wrap at 60 only when there is an hours field.
    long minutesPart = (((long) milliseconds) / (60 * 1000)) % 60;
    long hoursPart = ((long) milliseconds) / (60 * 1000 * 60);
    // Hours are shown only when nonzero and are not padded. Example: 3,723,000 ms gives "1:02:03".
    if (hoursPart > 0) {
      toAppendTo.append(hoursPart).append(":"); //$NON-NLS-1$
    }
    fTwoDigitFormat.format(minutesPart, toAppendTo, pos);
    toAppendTo.append(":"); //$NON-NLS-1$
    if (fShowMillisPart) {
      fSecondsAndMillisFormat.format(secondsPart % 60, toAppendTo, pos);
    } else {
      // Without the millisecond part the seconds are rounded by the formatter, so 59.6 s can show
      // as "60".
      fTwoDigitFormat.format(secondsPart % 60, toAppendTo, pos);
    }
    // Set the begin and end indexes only at the end of processing, because the calls to the various format methods of
    // 'fTwoDigitFormat' and so on affect the 'FieldPosition' object.
    pos.setBeginIndex(beginIndex);
    pos.setEndIndex(toAppendTo.length());
    return toAppendTo;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.text.NumberFormat#format(double, java.lang.StringBuffer, java.text.FieldPosition)
   */
  @Override
  public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos) {
    // The double is truncated to a long, so a fractional input unit is dropped.
    return format((long) number, toAppendTo, pos);
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.text.NumberFormat#parse(java.lang.String, java.text.ParsePosition)
   */
  @Override
  public Number parse(String source, ParsePosition parsePosition) {
    throw new UnsupportedOperationException(
        com.dorratra.utilities.properties.Messages.getString("ElapsedTimeFormat.UnsupportedOperationError_Log")); //$NON-NLS-1$
  }

}
