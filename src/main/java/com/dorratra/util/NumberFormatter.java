package com.dorratra.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
  * A class that simplifies getting numerical strings, and also generates approximations using binary units {Tera, Giga, Mega, Kilo}.
  * For example, it can convert 5000 to "5,000", or "4.9K" in the approximation routine.
  */
public class NumberFormatter
{

  /** 1152921504606846976 numerical representation of Exa */
  public final static long EXA = 0x1000000000000000L;
  /** 1125899906842624 numerical representation of Peta */
  public final static long PETA = 0x4000000000000L;
  /** 1099511627776 numerical representation of Tera */
  public final static long TERA = 0x10000000000L;

  /** 1073741824 numerical representation of Giga */
  public final static int GIGA = 0x40000000;
  /** 1048576 numerical representation of Mega */
  public final static int MEGA = 0x100000;
  /** 1024 numerical representation of Kilo */
  public final static int KILO = 0x400;
  /** no numerical representation use when a number doesn't need a representation */
  public final static int NONE = 1;

  /** String constant used to represent Exa units */
  public final static String EXA_SUFFIX = "E";
  /** String constant used to represent Peta units */
  public final static String PETA_SUFFIX = "P";
  /** String constant used to represent Tera units */
  public final static String TERA_SUFFIX = "T";
  /** String constant used to represent Giga units */
  public final static String GIGA_SUFFIX = "G";
  /** String constant used to represent Mega units */
  public final static String MEGA_SUFFIX = "M";
  /** String constant used to represent Kilo units */
  public final static String KILO_SUFFIX = "K";
  /** String constant used to represent no units when the number doesn't need approximation */
  public final static String NONE_SUFFIX = "";

  /** A static DecimalFormat object that is reused. It is not thread safe, so it is used under its own lock. */
  private static NumberFormat sFormat = new DecimalFormat();

  /** The default maximum number of digits after the decimal point for the "get numerical approximation string" routines. */
  private static final int kDefaultDecimalPlaces = 1;

  static
  {
    sFormat.setMaximumFractionDigits(kDefaultDecimalPlaces);
  }

  /**
    * Get a numerical representation of the long, with commas and a decimal place.
    *
    * @param value The long to place in string form.
    * @return A numerical representation of value.
    */
  public static String getNumericalString(long value)
  {
    return getNumericalString(value, Locale.getDefault());
  }


  /**
    * Get a numerical approximation of the long using Tera, Giga, Mega, Kilo units if needed.
    *
    * @param value The long to place in string form.
    * @return A numerical approximation of value
    */
  public static String getNumericalApproximationString(long value)
  {
     return getNumericalApproximationString(value, Locale.getDefault());
  }



  /**
    * Get a numerical representation of the long, according to Locale formatting rules.
    *
    * @param value The long to place in string form.
    * @param locale The Locale defining the value's string formatting.
    * @return A numerical representation of value.
    */
  public static String getNumericalString(long value, Locale locale)
  {
    NumberFormat format = NumberFormat.getNumberInstance(locale);
    return format.format(value);

  }

  /**
    * Get a numerical approximation of the long using Tera, Giga, Mega, Kilo units if needed.
    *
    * @param value The long to place in string form.
    * @param locale The Locale defining the value's string formatting.
    * @return A numerical approximation of value
    */
  public static String getNumericalApproximationString(long value, Locale locale)
  {
    String suffix = NONE_SUFFIX;
    long scale = NONE;
    long absvalue = Math.abs(value);

   if (absvalue >= TERA)
    {
      scale = TERA;
      suffix = TERA_SUFFIX;
    }
    else if (absvalue >= GIGA)
    {
      scale = GIGA;
      suffix = GIGA_SUFFIX;
    }
    else if (absvalue >= MEGA)
    {
      scale = MEGA;
      suffix = MEGA_SUFFIX;
    }
    else if (absvalue >= KILO)
    {
      scale = KILO;
      suffix = KILO_SUFFIX;
    }

    if (scale == NONE)
      return NumberFormatter.getNumericalString(value / scale, locale) + suffix;
    else
      return NumberFormatter.getNumericalString((double) value / scale, kDefaultDecimalPlaces, locale) + suffix;

  }

  /**
    * Get a numerical representation of the double, with commas and a decimal place.
    *
    * @param value The double to place in string form.
    * @return A numerical representation of value.
    */
  public static String getNumericalString(double value, Locale locale)
  {
    NumberFormat format = DecimalFormat.getInstance(locale);
    return format.format(value);
  }

  /**
    * Get a numerical representation of the double, with commas and a decimal place.
    *
    * @param value The double to place in string form.
    * @return A numerical representation of value.
    */
  public static String getNumericalString(double value)
  {
    return getNumericalString(value, Locale.getDefault());
  }

  /**
    * Get a numerical representation of the double, with commas and up to {@code numDecimalPlaces} digits
    * after the decimal point.
    *
    * @param value The double to place in string form.
    * @param numDecimalPlaces Number of digits after decimal point to include in string representation.
    * @return A numerical representation of value.
    */
  public static String getNumericalString(double value, int numDecimalPlaces, Locale locale)
  {
    if (numDecimalPlaces == kDefaultDecimalPlaces && locale.equals(Locale.getDefault()))
    {
      synchronized (sFormat)
      {
        return sFormat.format(value);
      }
    }
    else
    {
      NumberFormat format = DecimalFormat.getInstance(locale);
      format.setMaximumFractionDigits(numDecimalPlaces);

      return format.format(value);
    }
  }

  /**
    * Get a numerical representation of the double, with commas and up to {@code numDecimalPlaces} digits
    * after the decimal point.
    *
    * @param value The double to place in string form.
    * @param numDecimalPlaces Number of digits after decimal point to include in string representation.
    * @return A numerical representation of value.
    */
  public static String getNumericalString(double value, int numDecimalPlaces) 
  {
      return getNumericalString(value, numDecimalPlaces, Locale.getDefault());
  }

 /**
    * Get a numerical approximation of the double using Tera, Giga, Mega, Kilo units if needed.
    *
    * @param value The double to place in string form.
    * @param locale The Locale defining the value's string formatting.
    * @return A numerical approximation of value.
    */
  public static String getNumericalApproximationString(double value, Locale locale)
  {
   return getNumericalApproximationString(value, false, 0, locale);
  }

  /**
    * Get a numerical approximation of the double using Tera, Giga, Mega, Kilo units if needed.
    *
    * @param value The double to place in string form.
    * @return A numerical approximation of value.
    */
  public static String getNumericalApproximationString(double value)
  {
    return getNumericalApproximationString(value, Locale.getDefault());
  }

  /**
    * Get a numerical approximation of the double using Tera, Giga, Mega, Kilo units if needed, using
    * {@code numDecimalPlaces} decimal places.
    *
    * @param value The double to place in string form.
    * @param numDecimalPlaces The number of decimal places to use in each number representation.
    * @return A numerical approximation of value using {@code numDecimalPlaces} decimal places in each number's representation.
    */
  public static String getNumericalApproximationString(double value, int numDecimalPlaces, Locale locale)
  {
    return getNumericalApproximationString(value, true, numDecimalPlaces, locale);
  }
  public static String getNumericalApproximationString(double value, int numDecimalPlaces)
  {
	  return getNumericalApproximationString(value, numDecimalPlaces, Locale.getDefault());
  }


  /**
    * Get a numerical approximation of the double using Tera, Giga, Mega, Kilo units if needed, optionally using
    * {@code numDecimalPlaces} decimal places.
    *
    * @param value The double to place in string form.
    * @param round Whether to round the number representation or not.
    * @param numDecimalPlaces The number of decimal places to use in each number representation (if rounding is used).
    * @return A numerical approximation of value using {@code numDecimalPlaces} decimal places in each number's representation.
    */
  private static String getNumericalApproximationString(double value, boolean round, int numDecimalPlaces, Locale locale)
  {
    String suffix = NONE_SUFFIX;
    long   scale = NONE;
    double absvalue = Math.abs(value);

    if (absvalue >= TERA)
    {
      scale = TERA;
      suffix = TERA_SUFFIX;
    }
    else if (absvalue >= GIGA)
    {
      scale = GIGA;
      suffix = GIGA_SUFFIX;
    }
    else if (absvalue >= MEGA)
    {
      scale = MEGA;
      suffix = MEGA_SUFFIX;
    }
    else if (absvalue >= KILO)
    {
      scale = KILO;
      suffix = KILO_SUFFIX;
    }

    if ( round)
      return NumberFormatter.getNumericalString((double) value / (double)scale, numDecimalPlaces, locale) + suffix;
    else
      return NumberFormatter.getNumericalString(value / scale, locale) + suffix;

  }
}
