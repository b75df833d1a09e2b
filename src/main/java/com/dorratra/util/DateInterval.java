package com.dorratra.util;

import com.dorratra.utilities.properties.Messages;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

 /**
  * This class represents a start and end date interval.
  * 
  */
 public class DateInterval implements Comparable {

     private final Date fStartDate;
     private final Date fEndDate;
     private final SimpleDateFormat fDateFormat;

     /**
      * Simple date format pattern used for weekly and daily intervals.
      */
     private static final String kWeeklyFormat = Messages.getString("DateInterval.WeeklyFormat"); //$NON-NLS-1$
    
     /**
      * Simple date format pattern used for yearly and monthly intervals.
      */
     private static final String kMonthlyFormat = Messages.getString("DateInterval.MonthlyFormat"); //$NON-NLS-1$
    
     private String fInterval;
    
     /**
      * Create a date interval
      * 
      * @param startDate The start date
      * @param endDate The end date.
      * @param format The simple date format to use to format the start and end dates.
      * @throws ParseException
      */
     public DateInterval(String startDate, String endDate, String format) throws ParseException {
         // A new SimpleDateFormat per instance, since that class is not thread-safe to share.
         fDateFormat = new SimpleDateFormat(format);
         fStartDate = fDateFormat.parse(startDate);
         fEndDate = fDateFormat.parse(endDate);
     }
    
     /**
      * Create a date interval w/ raw start and end dates.
      * 
      * @param startDate
      * @param endDate
      */
     public DateInterval(Date startDate, Date endDate) {
         fStartDate = startDate;
         fEndDate = endDate;
         // No format, so the formatted getters fall back to Date.toString.
         fDateFormat = null;
     }
    
     /**
      * Create a date interval w/ raw start and end dates and string represention of interval.
      * 
      * @param startDate
      * @param endDate
      * @param interval
      */
     public DateInterval(Date startDate, Date endDate, String interval) {
         this(startDate, endDate);
         // When set, toString formats the start date by this interval code instead of
         // Date.toString.
         fInterval = interval;
     }
    
     /**
      * Get start date as a Date object.
      * 
      * @return the start date.
      */
     public Date getStartDate() {
         return fStartDate;
     }
    
     /**
      * Get end date as a Date object.
      * 
      * @return the end date.
      */
     public Date getEndDate() {
         return fEndDate;
     }
    
     /**
      * Get formatted start date as a String. If no format was supplied, 
      * the value returned from the Date object toString is returned.
      * 
      * @return the formatted String representation of the start date.
      */
     public String getFormattedStartDate() {
         if (fDateFormat != null)
             return fDateFormat.format(fStartDate);
        
         return fStartDate.toString();
     }
    
     /**
      * Get formatted end date as a String. If no format was suppled, the value
      * returned by Date's toString method is returned.
      * 
      * @return the formatted String of the end date.
      */
     public String getFormattedEndDate() {
         if (fDateFormat != null)
             return fDateFormat.format(fEndDate);
        
         return fEndDate.toString();
     }

     /* (non-Javadoc)
      * @see java.lang.Object#toString()
      */
     public String toString() {
         if (fInterval != null)
             return getIntervalFormat(fStartDate, fInterval);
            
         return fStartDate.toString();
     }

     /*
      * (non-Javadoc)
      * @see java.lang.Comparable#compareTo(java.lang.Object)
      */
     public int compareTo(Object o) {
         // Orders by start date only; end dates do not take part, and comparing with a
         // non-DateInterval throws ClassCastException.
         DateInterval interval = (DateInterval)o;

         return getStartDate().compareTo(interval.getStartDate());
     }

     /**
      * Return a formatted string representation of the date with the
      * specified interval specified.
      * 
      * @param date The date to be formatted.
      * @param interval The interval code ("y", "m", "w" or "d").
      * 
      * @return The formatted String representation of the date with the interval.
      */
     public static final String getIntervalFormat(Date date, String interval) {
         // Codes are case-insensitive: "y" and "m" share the monthly pattern, "w" and "d" the
         // weekly one.
         if (interval.equalsIgnoreCase("y")  //$NON-NLS-1$
                || interval.equalsIgnoreCase("m")) //$NON-NLS-1$
             return getMonthlyFormat(date);
         else if (interval.equalsIgnoreCase("w")  //$NON-NLS-1$
                 || interval.equalsIgnoreCase("d")) //$NON-NLS-1$
             return getWeeklyFormat(date);

         // hour, minute, other
         return date.toString();
     }

     /**
      * Format a weekly date format.
      * 
      * @param date The date to format.
      * @return Return the formatted date.
      */
     private static final String getWeeklyFormat(Date date) {
         return new SimpleDateFormat(kWeeklyFormat).format(date);
     }

     /**
      * Format a monthly date format.
      * 
      * @param date The date to format.
      * @return Return the formatted date.
      */
     private static final String getMonthlyFormat(Date date) {
         return new SimpleDateFormat(kMonthlyFormat).format(date);
     }
    
     /**
      * Check if date interval contains a certain timestamp.
      * 
      * @param timestamp The timestamp in milliseconds.
      * @return True if the timestamp lies between the start and end dates, inclusive.
      */
     public boolean contains(long timestamp) {
         // Both ends inclusive: a timestamp equal to the start or end time is contained.
         if (timestamp >= fStartDate.getTime() && timestamp <= fEndDate.getTime()) {
             return true;
         }
         return false;
     }
    
 }
