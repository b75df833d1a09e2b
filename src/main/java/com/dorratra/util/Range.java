package com.dorratra.util;

/**
 * A closed range of values, e.g. the data range of a chart series.
 */
public class Range
{
   private final double fLowerBound;
   private final double fUpperBound;

   public Range(double lowerBound, double upperBound) {
      fLowerBound = lowerBound;
      fUpperBound = upperBound;
   }

   public double getLowerBound() {
      return fLowerBound;
   }

   public double getUpperBound() {
      return fUpperBound;
   }
}
