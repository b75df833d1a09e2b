package com.dorratra.util;

import java.math.BigDecimal;

/**
 * Math helpers.
 */
public class WilyMath
{
   private WilyMath() {
   }

   /**
    * Rounds half up to the given number of decimal places, e.g. 2.25 to one place gives 2.3.
    */
   public static double roundToDecimal(double value, int places) {
      return new BigDecimal(Double.toString(value)).setScale(places, BigDecimal.ROUND_HALF_UP).doubleValue();
   }
}
