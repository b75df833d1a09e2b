package com.dorratra.util.format;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * Simple format class used for formatting large numeric values. Shows one
 * decimal place. Values of a million or more are scaled and suffixed with "M",
 * values of a billion or more with "B", so that "1,234,567" is shown as
 * "1.2M".
 */
public class BigValueFormat extends NumberFormat {

  private static final long serialVersionUID = 1L;
  NumberFormat formatDelegate;

  /**
   * Decimal scaling is used: 1,000,000 makes M and 1,000 M makes B.
   */
  static final long pivotM = 1000000;
  static final long pivotB = pivotM * 1000;

  /**
   * Constructor.
   *
   * @param locale
   *          Locale used by the underlying number format.
   */
  public BigValueFormat(Locale locale) {
    formatDelegate = NumberFormat.getNumberInstance(locale);
    // Show at most one decimal digit
    formatDelegate.setMaximumFractionDigits(1);
  }

  /*
   * (non-Javadoc)
   *
   * @see java.text.NumberFormat#format(double, java.lang.StringBuffer,
   *      java.text.FieldPosition)
   */
  @Override
  public StringBuffer format(double number, StringBuffer toAppendTo,
      FieldPosition pos) {
    // The largest unit is tested first so that billions do not fall into the M branch; negative
    // values are never scaled.
    if (number >= pivotB) {
      // Scale down to billions and append a "B" at the end.
      number /= pivotB;
      formatDelegate.format(number, toAppendTo, pos);
      toAppendTo.append("B"); //$NON-NLS-1$
      // The end index is moved past the added suffix letter. Example: 1,234,567 becomes 1.234567,
      // shown as "1.2M".
      pos.setEndIndex(pos.getEndIndex() + 1);
    } else if (number >= pivotM) {
      // Scale down to millions and append an "M" at the end.
      number /= pivotM;
      formatDelegate.format(number, toAppendTo, pos);
      toAppendTo.append("M"); //$NON-NLS-1$
      pos.setEndIndex(pos.getEndIndex() + 1);
    } else {
      // Otherwise, just use whatever was the default
      formatDelegate.format(number, toAppendTo, pos);
    }
    return toAppendTo;
  }

  /*
   * (non-Javadoc)
   *
   * @see java.text.NumberFormat#format(long, java.lang.StringBuffer,
   *      java.text.FieldPosition)
   */
  @Override
  public StringBuffer format(long number, StringBuffer toAppendTo,
      FieldPosition pos) {
    // Longs are formatted through the double path, so values above 2^53 lose precision before
    // scaling.
    return format((double) number, toAppendTo, pos);
  }

  /*
   * (non-Javadoc)
   *
   * @see java.text.NumberFormat#parse(java.lang.String,
   *      java.text.ParsePosition)
   */
  @Override
  public Number parse(String source, ParsePosition parsePosition) {
    // This format only displays values; parsing is not supported.
    throw new UnsupportedOperationException(com.dorratra.utilities.properties.Messages
        .getString("BigValueFormat.UnsupportedOperationError_Log")); //$NON-NLS-1$
  }

  /*
   * (non-Javadoc)
   *
   * @see java.text.NumberFormat#getMaximumFractionDigits()
   */
  @Override
  public int getMaximumFractionDigits() {
    return formatDelegate.getMaximumFractionDigits();
  }

  /*
   * (non-Javadoc)
   *
   * @see java.text.NumberFormat#getMaximumIntegerDigits()
   */
  @Override
  public int getMaximumIntegerDigits() {
    return formatDelegate.getMaximumIntegerDigits();
  }

  /*
   * (non-Javadoc)
   *
   * @see java.text.NumberFormat#getMinimumFractionDigits()
   */
  @Override
  public int getMinimumFractionDigits() {
    return formatDelegate.getMinimumFractionDigits();
  }

  /*
   * (non-Javadoc)
   *
   * @see java.text.NumberFormat#getMinimumIntegerDigits()
   */
  @Override
  public int getMinimumIntegerDigits() {
    return formatDelegate.getMinimumIntegerDigits();
  }

  /*
   * (non-Javadoc)
   *
   * @see java.text.NumberFormat#setGroupingUsed(boolean)
   */
  @Override
  public void setGroupingUsed(boolean newValue) {
    formatDelegate.setGroupingUsed(newValue);
  }

  /*
   * (non-Javadoc)
   *
   * @see java.text.NumberFormat#setMaximumFractionDigits(int)
   */
  @Override
  public void setMaximumFractionDigits(int newValue) {
    formatDelegate.setMaximumFractionDigits(newValue);
  }

  /*
   * (non-Javadoc)
   *
   * @see java.text.NumberFormat#setMaximumIntegerDigits(int)
   */
  @Override
  public void setMaximumIntegerDigits(int newValue) {
    formatDelegate.setMaximumIntegerDigits(newValue);
  }

  /*
   * (non-Javadoc)
   *
   * @see java.text.NumberFormat#setMinimumFractionDigits(int)
   */
  @Override
  public void setMinimumFractionDigits(int newValue) {
    formatDelegate.setMinimumFractionDigits(newValue);
  }

  /*
   * (non-Javadoc)
   *
   * @see java.text.NumberFormat#setMinimumIntegerDigits(int)
   */
  @Override
  public void setMinimumIntegerDigits(int newValue) {
    formatDelegate.setMinimumIntegerDigits(newValue);
  }

}
