package com.elvalio.kit.util;

import android.annotation.SuppressLint;

import com.elvalio.kit.development.DebugLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil
{
	private static final String TAG = "DateUtil";
	public static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
	public static final String DAY_FORMAT = "yyyy-MM-dd";

	public static final String DISTANT_PAST = "1970-01-01T00:00:00";

	public static final long SECONDS_PER_DAY = 60*60*24;

	public static SimpleDateFormat dateUtilityDF = null;
	public static SimpleDateFormat dateUtilityUTCDF = null;

	/**
	 * The shared formatter starts with no pattern; every caller applies its own pattern under the
	 * formatter's lock before use, so callers never depend on a pattern left by an earlier call.
	 */
	private static synchronized SimpleDateFormat getStandardDateFormatter()
	{
		if(dateUtilityDF == null)
			dateUtilityDF = new SimpleDateFormat();

		return dateUtilityDF;
	}

	/**
	 * Lazily builds one UTC formatter shared by every UTC parse and format; the time zone is set
	 * once here and never changed afterwards.
	 */
	private static synchronized SimpleDateFormat getUTCDateFormatter()
	{
		if(dateUtilityUTCDF == null)
		{
			dateUtilityUTCDF = new SimpleDateFormat(DATE_TIME_FORMAT);
			dateUtilityUTCDF.setTimeZone(TimeZone.getTimeZone("UTC"));
		}

		return dateUtilityUTCDF;
	}

	/**
	 * Gets a date from a UTC formatted date
	 * @param dateTimeString
	 * @return
	 */
	public static Date dateFromUTCDateTimeString(String dateTimeString)
	{
		return dateFromUTCString(dateTimeString, DATE_TIME_FORMAT);
	}

	/**
	 * Gets a date from a UTC formatted date, with a certain format
	 * @param dateTimeString
	 * @param format
	 * @return
	 */
	public static Date dateFromUTCString(String dateTimeString, String format)
	{
		Date date = null;
		SimpleDateFormat df = getUTCDateFormatter();
		try
		{
			// applyPattern and parse must run under the same lock, because another thread could
			// otherwise swap the pattern between the two calls.
			synchronized (df)
			{
				df.applyPattern(format);
				date = df.parse(dateTimeString);
			}
		}
		catch (ParseException e)
		{
			DebugLog.e(TAG, "ParseException: " + e);
		}

		// Returns null when the text does not match the pattern, so callers must check the result
		// for null.
		return date;
	}

	/**
	 * Gets a date from a yyyy-mm-dd style date
	 * @param dateTimeString
	 * @return
	 */
	public static Date dateFromDateTimeString(String dateTimeString)
	{
		return dateFromString(dateTimeString, DATE_TIME_FORMAT);
	}

	/**
	 * Gets a date from a yyyy-mm-dd style date
	 * @param dateTimeString
	 * @param format
	 * @return
	 */
	public static Date dateFromString(String dateTimeString, String format)
	{
		Date date = null;
		// A null string is logged and gives null instead of an exception.
		if (dateTimeString == null)
		{
			DebugLog.e(TAG, "Date time string is null!!");
		}
		else
		{
			SimpleDateFormat df = getStandardDateFormatter();
			try
			{
				synchronized (df)
				{
					df.applyPattern(format);
					date = df.parse(dateTimeString);
				}
			}
			catch (ParseException e)
			{
				DebugLog.e(TAG, "ParseException: " + e);
			}
		}
		return date;
	}

	/**
	 * Formats date using the default format: "yyyy-MM-dd'T'HH:mm:ss"
	 * @param date
	 * @return
	 */
	public static String formatDate(Date date)
	{
		return formatDate(date, DATE_TIME_FORMAT);
	}

	/**
	 * Formats date using the given format string
	 * @param date
	 * @param format
	 * @return
	 */
	public static String formatDate(Date date, String format)
	{
		// A null date is silently replaced by the current time, so a null in always yields a valid
		// string out.
		if (date == null)
		{
			DebugLog.e(TAG, "*******  DATE SENT IN IS NULL. REPLACING WITH CURRENT DATE  ********");
			date = new Date();
		}

		SimpleDateFormat df = getStandardDateFormatter();

		synchronized (df)
		{
			df.applyPattern(format);
			return df.format(date);
		}
	}

	/**
	 * Formats date using the default format: "yyyy-MM-dd'T'HH:mm:ss"
	 * @param date
	 * @return
	 */
	public static String formatDateUTC(Date date)
	{
		return formatDateUTC(date, DATE_TIME_FORMAT);
	}

	/**
	 * Formats date using the given format string, in UTC time
	 * @param date
	 * @param format
	 * @return
	 */
	public static String formatDateUTC(Date date, String format)
	{
		if (date == null)
		{
			DebugLog.e(TAG, "*******  DATE SENT IN IS NULL. REPLACING WITH CURRENT DATE  ********");
			date = new Date();
		}

		SimpleDateFormat df = getUTCDateFormatter();

		synchronized (df)
		{
			df.applyPattern(format);
			return df.format(date);
		}
	}

	/**
	 * @return the current UTC date/time, in UTC format
	 */
	public static Date dateUTC() {
		return dateFromUTCDateTimeString(formatDateUTC(new Date()));
	}

	/**
	 * @param date
	 * @param interval
	 * @return date moved forward by interval, in milliseconds
	 */
	public static Date addTimeInterval(Date date, long interval)
	{
		 // Mutates and returns the same Date object, so the caller's original value changes too.
		 date.setTime(date.getTime() + interval);
		 return date;
	}

	 /**
	  * @param date
	  * @param numOfDays
	  * @return date plus numOfDays the number of days
	  */
	public static Date dateByAddingDaysToDate(Date date, int numOfDays)
	{
	    Calendar calendar = Calendar.getInstance();
	    calendar.setTime(date);
	    calendar.add(Calendar.DATE, numOfDays);
	    return calendar.getTime();
	}

	/**
	 * Returns d1 minus d2 in whole seconds, truncated toward zero; the cast to int wraps for gaps
	 * beyond about 68 years.
	 */
	public static int timeIntervalSinceDate(Date d1, Date d2)
	{
		 return (int) ((d1.getTime() - d2.getTime()) / 1000);
	}

	public static int timeIntervalSinceDate(Calendar d1,Calendar d2) {
		 return (int) ((d1.getTimeInMillis() - d2.getTimeInMillis()) / 1000);
	}

	//return distant-future date which is the 100years from today
	public static Date distantFuture() {
		// Uses 36500 days, so leap days make this land roughly 24 to 25 days short of 100 calendar
		// years.
		return dateByAddingDaysToDate(new Date(), 100*365);
	}

	/**
	 * @param d1
	 * @param d2
	 * @return true if d1 and d2 are the same date.
	 */
	@SuppressLint("SimpleDateFormat")
	public static boolean isSameDay(Date d1, Date d2)
	{
		// Compares the yyyyMMdd strings in the default time zone, so two instants on the same UTC
		// day can still differ here.
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
		return fmt.format(d1).equals(fmt.format(d2));
	}

	/**
	 * Returns true only when d1's calendar day is strictly later than d2's; the time of day is
	 * ignored and an equal day gives false.
	 */
	public static boolean isDayAfterOtherDay(Date d1, Date d2) {

	    Calendar cal1 = Calendar.getInstance();
	    cal1.setTime(d1);

	    Calendar cal2 = Calendar.getInstance();
	    cal2.setTime(d2);
	    return (
	    		cal1.get(Calendar.YEAR) > cal2.get(Calendar.YEAR) ||
	            (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
	            (cal1.get(Calendar.MONTH) > cal2.get(Calendar.MONTH) ||
	            (cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) &&
	            cal1.get(Calendar.DATE) > cal2.get(Calendar.DATE)))));
	}

	/**
	 * @param date
	 * @return date of month (1-31) for the given date
	 */
	public static int getDayOfMonth(Date date) {
		// A null date returns 0, which is outside the valid 1 to 31 range and can serve as a
		// marker.
		if (date == null) {
            return 0;
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            return cal.get(Calendar.DAY_OF_MONTH);
        }
	}

	/**
	 * @param bday
	 * @return a string of the day of the month for the given date
	 */
	public static String getDayOfMonthAsString(Date bday)
	{
		String day = "";
		Calendar bdayCalendar = null;
		if(bday==null)
		{
			DebugLog.e(TAG,"getDayAsStringFromDate(): date is null");
		}
	    else
	    {
			bdayCalendar = Calendar.getInstance();
			bdayCalendar.setTime(bday);

			int dayOfMonth = bdayCalendar.get(Calendar.DAY_OF_MONTH);
			day = "" + dayOfMonth;
		}

		return day;
	}

    /**
     * @param date
     * @return day of week, between 1 and 7 where 1=Sunday
     * @see Calendar.SUNDAY, etc
     */
    public static int getDayOfWeek(Date date) {
        // A null date returns 0, which is not one of the Calendar day constants 1 to 7.
        if (date == null) {
            return 0;
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return calendar.get(Calendar.DAY_OF_WEEK);
        }
    }

	/**
	 * @param bday
	 * @return the name of the month for the given date
	 */
	public static String getMonthAsStringFromDate(Date bday)
	{
		String month = "";
		Calendar bdayCalendar = null;
		if(bday==null)
		{
			DebugLog.e(TAG,"getMonthAsStringFromDate(): date is null");
		}
	    else
	    {
			bdayCalendar = Calendar.getInstance();
			bdayCalendar.setTime(bday);

			int theMonth = bdayCalendar.get(Calendar.MONTH);

			// Calendar.MONTH is zero-based, so 0 is January and 11 is December.
			switch (theMonth)
			{
				case 0:
					month = "January";
					break;
				case 1:
					month = "February";
					break;
				case 2:
					month = "March";
					break;
				case 3:
					month = "April";
					break;
				case 4:
					month = "May";
					break;
				case 5:
					month = "June";
					break;
				case 6:
					month = "July";
					break;
				case 7:
					month = "August";
					break;
				case 8:
					month = "September";
					break;
				case 9:
					month = "October";
					break;
				case 10:
					month = "November";
					break;
				case 11:
					month = "December";
					break;
				default:
					month = "January";
			}
		}

		return month;
	}

	/**
	 * @param bday
	 * @return the full year (e.g. '2013') of the given date
	 */
	public static String getYearAsStringFromDate(Date bday)
	{
		String year = "";
		Calendar bdayCalendar = null;
		if(bday==null)
		{
			DebugLog.e(TAG,"getYearAsStringFromDate(): date is null");
		}
	    else
	    {
			bdayCalendar = Calendar.getInstance();
			bdayCalendar.setTime(bday);

			int theYear = bdayCalendar.get(Calendar.YEAR);
			year = "" + theYear;
		}

		return year;
	}
}
