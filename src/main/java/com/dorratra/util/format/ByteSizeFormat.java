package com.dorratra.util.format;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * Simple format class used for formatting byte sizes. Shows one decimal place.
 * Large values are scaled and suffixed with "K", "MB" or "GB", so that
 * "1,234,567" bytes is not shown with all of its digits.
 */
public class ByteSizeFormat extends NumberFormat {

  private static final long serialVersionUID = 1L;
  NumberFormat formatDelegate;

  /**
   * Mixed bases are used: the MB threshold is decimal while the MB divisor is 1048576, and the GB
   * threshold and divisor are both 2^30.
   */
  static final long pivotMB = 1000000;
  static final long pivotGB = 1073741824;
  /**
   * Values from 9900 bytes upward switch to K, so small sizes keep full byte precision. Example:
   * 9900 / 1024 is shown as "9.7K".
   */
  static final long pivotKB = 9900;

  /**
   * Constructor.
   *
   * @param locale
   *          Locale used by the underlying number format.
   */
  public ByteSizeFormat(Locale locale) {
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
    if (number >= pivotGB) {
      // Scale down to gigabytes and append "GB" at the end.
      number /= pivotGB;
      formatDelegate.format(number, toAppendTo, pos);
      toAppendTo.append("GB"); //$NON-NLS-1$
      // Two are added to the end index since "GB" and "MB" are two characters long.
      pos.setEndIndex(pos.getEndIndex() + 2);
    } else if (number >= pivotMB) {
      // Scale down to megabytes (1048576 bytes) and append "MB" at the end.
      number /= 1048576.0;
      formatDelegate.format(number, toAppendTo, pos);
      toAppendTo.append("MB"); //$NON-NLS-1$
      pos.setEndIndex(pos.getEndIndex() + 2);
    } else if (number >= pivotKB) {
      // Just scale everything down, and apply a "K" to the end of the value.
      number /= 1024;
      formatDelegate.format(number, toAppendTo, pos);
      toAppendTo.append("K"); //$NON-NLS-1$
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
    throw new UnsupportedOperationException(com.dorratra.utilities.properties.Messages
        .getString("ByteSizeFormat.UnsupportedOperationError_Log")); //$NON-NLS-1$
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
