/*
 * Converts between Date values and strings in fixed and preference-driven patterns, computes day,
 * week and month boundaries relative to now, and moves dates and times in and out of Android views
 * and Bundles. Formatting choices run through getDateFormatFull, which picks a pattern from a
 * style number that is either passed in or read from the "DATEFORMAT" preference, with Main.locale
 * deciding the US variants. Many day-level helpers reuse one shared static Calendar: each call
 * resets it with setTime before reading and returns a fresh Date from getTime. View helpers store
 * the shown Date or TimeOfDay in the TextView tag, so later calls read the value back instead of
 * parsing text.
 */
package unnamed;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import de.galralor.androclass_d.main.Main;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtils2 {

	private static final String TAG = null;
	/**
	 * Shared by startOfDay, endOfDay, withYear, getYear, the today checks and isDayMatchWithin;
	 * its contents only hold until the next of these calls overwrites them.
	 */
	private static final Calendar calendar = Calendar.getInstance();
	
	/**
	 * Returns null for null, blank or unparseable input, and logs parse failures instead of
	 * throwing. A 10-character string whose characters 5 to 7 are a dot plus one of the listed
	 * two-digit prefixes is read as dd.MM.yyyy; everything else goes to the yyyy-MM-dd HH:mm:ss
	 * pattern.
	 */
	public static Date parseDateTime(String dateString) {
		Date date = null;
		if (dateString != null && !dateString.trim().equals("")) {
			// plain dd.MM.yyyy date instead of an ISO8601 datetime?
			if (dateString.length() == 10
					&& (dateString.substring(5, 8).equals(".19")
							|| dateString.substring(5, 8).equals(".20")
							|| dateString.substring(5, 8).equals(".41")
							|| dateString.substring(5, 8).equals(".22"))) {
				SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
				try {
					date = df.parse(dateString);
				} catch (ParseException e) {
					Log.e("TU", "Parsing non-ISO8601 datetime failed", e);
				}
			} else {
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					date = df.parse(dateString);
				} catch (ParseException e) {
					Log.e("TU", "Parsing ISO8601 datetime failed", e);
				}
			}
		}
		return date;
	}
	
	/**
	 * Writes the same yyyy-MM-dd HH:mm:ss layout that parseDateTime reads back; null maps to null.
	 */
	public static String formatDateTime(Date date) {
		return date != null ?  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(date) : null;
	}
	
	/**
	 * An 8-character input is taken as dd.MM.yy and widened to four year digits before parsing. A
	 * first year digit of 0, 1 or 2 gets "20" and any other digit gets "19", so year digits 17
	 * become 2017 and 85 become 1985. The result is parsed with getDefaultDateFormat, and a
	 * failure is logged and gives null.
	 */
	public static Date parseDate(String dateString) {
		Date date = null;
		if (dateString != null) {
			if (dateString.length() == 8) {
				// add century
				if (dateString.substring(6, 7).equals("0") || dateString.substring(6, 7).equals("1") || dateString.substring(6, 7).equals("2")) {
					dateString = dateString.substring(0, 6) + "20" + dateString.substring(6, 8);
				} else {
					dateString = dateString.substring(0, 6) + "19" + dateString.substring(6, 8);					
				}
			}
			// An empty string skips parsing and returns null.
			if (dateString != null && dateString.length() > 0) {
				DateFormat df = getDefaultDateFormat();
				try {
					date = df.parse(dateString);
				} catch (ParseException e) {
					Log.e(TAG, "Parsing date failed", e);
				}
			}
		}
		return date;
	}

	/**
	 * Uses the same locale-dependent pattern that parseDate reads, so its output can be parsed
	 * back.
	 */
	public static String formatDate(Date date) {
	    return date != null ? 
	    		getDefaultDateFormat().format(date) : null;
	}
	
	// Parses a datetime string and formats it in the preferred short date format.
	public static String formatParsedDate(String parsedDateString) {
		return formatPreferredDate(parseDateTime(parsedDateString));
	}
	
	/**
	 * Reads the style number from the "DATEFORMAT" preference (default "0") and formats in
	 * week-view form, which has no year in any style; style 0 outside the US locale gives dd.MM.
	 */
	public static String formatPreferredDate(Date date) {
		int dateFormat = PreferenceSettings.getIntPref("DATEFORMAT", "0", Main.context);
        return date != null ? getDateFormat(dateFormat, true, false)
				.format(date) : null;
	}

	public static DateFormat getDateFormat(int dateFormatNum, boolean isWeekView, boolean giveDayNames) {
		return getDateFormatFull(dateFormatNum, isWeekView, giveDayNames, false);
	}
	
	/**
	 * Chooses a SimpleDateFormat by style number. Style 2, or style 0 under Main.LOCALE_US, gives
	 * month-first slashes; styles 0 and 1 give dotted day-first dates; styles 4, 5 and 6 give
	 * short forms without a year, mostly weekday-prefixed; any other number gives day-first
	 * slashes. isWeekView picks a short pattern without a year, giveDayNames picks between each
	 * style's two other patterns, and fullYear widens the year to four digits where one appears.
	 * For example, style 1 with week view off, day names on and full year gives "E dd.MM.yyyy".
	 */
	public static DateFormat getDateFormatFull(int dateFormatNum, boolean isWeekView, boolean giveDayNames, boolean fullYear) {
		String yearPattern = fullYear ? "yyyy" : "yy";
		DateFormat dateFormat;
		if (dateFormatNum == 2 || Main.locale == Main.LOCALE_US && dateFormatNum == 0) {
	        dateFormat = isWeekView ? 
	        		new SimpleDateFormat("MM/dd") : 
	        			new SimpleDateFormat(giveDayNames ? "E MM/dd/" + yearPattern : "MM/dd/" + yearPattern);
		} else if (dateFormatNum == 0 || dateFormatNum == 1){
	        dateFormat = isWeekView ? 
	        		new SimpleDateFormat("dd.MM.") : 
	        			new SimpleDateFormat(giveDayNames ? "E dd.MM." + yearPattern : "dd.MM." + yearPattern);
		} else if (dateFormatNum == 4) {
	        dateFormat = isWeekView ? 
	        		new SimpleDateFormat("dd.MM.") : 
	        			new SimpleDateFormat(giveDayNames ? "EEdd.MM." : "EEdd.MM");			
		} else if (dateFormatNum == 5) {
			dateFormat = isWeekView ? 
	        		new SimpleDateFormat("EEMM/dd") : 
	        			new SimpleDateFormat(giveDayNames ? "MM/dd" : "EEMM/dd");			
		} else if (dateFormatNum == 6){
	        dateFormat = isWeekView ? 
	        		new SimpleDateFormat("EEdd/MM") : 
	        			new SimpleDateFormat("EEdd/MM");
		} else {
	        dateFormat = isWeekView ? 
	        		new SimpleDateFormat("MM/dd") : 
	        			new SimpleDateFormat(giveDayNames ? "E. dd/MM/" + yearPattern : "dd/MM/" + yearPattern);
		}
		return dateFormat;
	}

	/**
	 * Fixed pattern independent of locale and preference: a time of 14:05:09 becomes the suffix
	 * -140509.
	 */
	public static String formatCompactDateTime(Date date) {
		DateFormat dateFormat = new SimpleDateFormat("yyMMdd-HHmmss");
		return date != null ? dateFormat.format(date) : null;
	}
	
	public static String formatTimestamp(Date date) {
		DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss dd.MM.yy");
		return date != null ? dateFormat.format(date) : null;
	}
	
	public static String formatTime(Date date) {
		DateFormat dateFormat = new SimpleDateFormat("HH:mm");
		return date != null ? dateFormat.format(date) : null;
	}
	
	/**
	 * Same preference lookup as formatPreferredDate, but uses the full non-week pattern without
	 * day names, so style 0 outside the US locale gives dd.MM.yy.
	 */
	public static String formatPreferredDateShort(Date date) {
		int dateFormatNum = PreferenceSettings.getIntPref("DATEFORMAT", "0", Main.context);
        return date != null ? getDateFormat(dateFormatNum, false, false)
				.format(date) : null;
	}
	
	/**
	 * Passes -1 so the preference style is used, with a two-digit year and day names requested.
	 */
	public static String formatDefault(Date date) {
		return formatDateOptions(date, false, false, -1);
	}

	/**
	 * Gives the same result as formatDefault; flag is not read.
	 */
	public static String formatDefaultFlagged(Date date, boolean flag) {
		return formatDateOptions(date, false, false, -1);
	}

	/**
	 * A numFormat of -1 means the DATEFORMAT preference is read; any other value goes straight to
	 * getDateFormatFull. Day names are always requested, so the style's giveDayNames branch
	 * decides the pattern. A null date gives null.
	 */
	public static String formatDateOptions(Date date, boolean fullYear, boolean isWeekView, int numFormat) {
		if (date != null) {
			if (numFormat == -1)
				numFormat = PreferenceSettings.getIntPref("DATEFORMAT", "0", Main.context);
			DateFormat df = getDateFormatFull(numFormat, isWeekView, true, fullYear);
			return df.format(date);
		} else {
			return null;
		}
	}
	
	public static String formatYear(Date date) {
		return date != null ?  new SimpleDateFormat("yyyy")
				.format(date) : null;
	}
	
	/**
	 * month is zero-based as in Calendar, hence the +1 before building the yyyy/MM/dd string, so
	 * month 0 is parsed as January. A parse failure is printed to standard output and gives null.
	 */
	public static Date dateOf(int year, int month, int day) 
    {
        String dateInString = year + "/" + (month+1) + "/" + day;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
        Date date = null;
        try 
        {
            date = formatter.parse(dateInString);
        }  
        catch (ParseException e) 
        {
            System.out.println(e.toString());
            e.printStackTrace();
        }
         
        return date;
    }
	
	/**
	 * Compares the full instant with now, so an earlier time today also counts as past.
	 */
	public static boolean isPast(Date date) {
		Date today = new Date();
		return date.before(today);
	}
		
	/**
	 * Midnight at the start of the date's day in the default time zone, computed with the shared
	 * calendar; null gives null.
	 */
	public static Date startOfDay(Date date) {
		if (date == null)
			return null;
		calendar.setTime(date);
		DateUtils2.clearTimeFields(calendar);
		return calendar.getTime();
	}
	
	/**
	 * Sets 23:59:59 with zero milliseconds, which is the end value isWholeDayRange checks for.
	 */
	public static Date endOfDay(Date date) {
		calendar.setTime(date);
		DateUtils2.setEndOfDayFields(calendar);
		return calendar.getTime();
	}

	/**
	 * Keeps month, day and time but moves the date into the year 2000, so isMonthDayBefore can
	 * compare dates while ignoring the year.
	 */
	public static Date withYear2000(Date date) {
		if (date != null) {
			calendar.setTime(date);
			calendar.set(Calendar.YEAR, 2000);
			return calendar.getTime();
		} else {
			return null;
		}
	}
	
	public static Date withYear(Date date, int year) {
		if (date != null) {
			calendar.setTime(date);
			calendar.set(Calendar.YEAR, year);
			return calendar.getTime();
		} else {
			return null;
		}
	}
	
	/**
	 * Returns -1 for null, which tells a missing date apart from a real year.
	 */
	public static int getYear(Date date) {
		if (date != null) {
			calendar.setTime(date);
			return calendar.get(Calendar.YEAR);
		} else {
			return -1;
		}
	}
	
	private static void clearTimeFields(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	private static void setEndOfDayFields(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 0);			
	}
	
	/**
	 * A null date means today, so the result is midnight of the current day.
	 */
	public static Date startOfDayOrNow(Date date) {
		if (date == null) {
			date = new Date();
		}
		return startOfDay(date);
	}
	
	/**
	 * A null date means today, so the result is 23:59:59 of the current day.
	 */
	public static Date endOfDayOrNow(Date date) {
		if (date == null) {
			date = new Date();
		}
		return endOfDay(date);
	}
	
	/**
	 * Drops the time first, so two instants on the same day give false.
	 */
	public static boolean isDayBefore(Date dat1, Date dat2) {
		return startOfDay(dat1).before(startOfDay(dat2));
	}
	
	/**
	 * Compares at day granularity. Without inkEnd the day must lie strictly between the two
	 * boundary days; with inkEnd the boundary days also match. For a range from day 10 to day 12,
	 * day 10 gives false with inkEnd false and true with inkEnd true. Any null argument gives
	 * false.
	 */
	public static boolean isWithinRange(Date date, Date startDate, Date endDate, boolean inkEnd) {
		if (date != null && startDate != null && endDate != null) {
			Date startOfDay = startOfDay(date);
			Date startDateNoTime = startOfDay(startDate);
			Date endDateNoTime = startOfDay(endDate);
			return (startOfDay.getTime() > startDateNoTime.getTime() && startOfDay.getTime() < endDateNoTime.getTime()) || 
				(inkEnd && startOfDay.getTime() >= startDateNoTime.getTime() && startOfDay.getTime() <= endDateNoTime.getTime());
		}
		return false;
	}

	/**
	 * Orders two dates by month and day only, by placing both in 2000. Across a year boundary a
	 * December date is put in 1999 against a January date in 2000, or the other way round, so
	 * December counts as just before January. Each withYear call returns its own Date, so reusing
	 * the shared calendar for the second value does not change the first.
	 */
	public static boolean isMonthDayBefore(Date date, Date date2) {
		if (date.getMonth() == 11 && date2.getMonth() == 0) {
			return withYear(date, 1999).before(withYear2000(date2));
		} else if (date.getMonth() == 0 && date2.getMonth() == 11) {
			return withYear2000(date).before(withYear(date2, 1999));
		} else {
			return withYear2000(date).before(withYear2000(date2));
		}
	}

	/**
	 * True when both fall on the same calendar day in the default time zone; null on either side
	 * gives false.
	 */
	public static boolean isSameDay(Date date1, Date date2) {
		if (date1 != null && date2 != null) {
			return startOfDay(date1).compareTo(startOfDay(date2)) == 0;
		} else {
			return false;
		}
	}

	/**
	 * Ignores the year, so a yearly date such as a birthday matches in any year. Today goes into
	 * the shared calendar and the argument into a fresh one.
	 */
	public static boolean isSameDayAndMonthAsToday(Date date) {
		boolean r = false;
		if (date != null) {		
			calendar.setTime(new Date());

			Calendar thisDate = Calendar.getInstance();
			thisDate.setTime(date);
			
			r =  calendar.get(Calendar.DAY_OF_MONTH) == thisDate.get(Calendar.DAY_OF_MONTH) && calendar.get(Calendar.MONTH) == thisDate.get(Calendar.MONTH);
		}
		return r;
	}
	
	/**
	 * Like isSameDayAndMonthAsToday, but the year must match as well.
	 */
	public static boolean isExactlyToday(Date date) {
		boolean r = false;
		if (date != null) {		
			calendar.setTime(new Date());

			Calendar thisDate = Calendar.getInstance();
			thisDate.setTime(date);
			
			r =  calendar.get(Calendar.DAY_OF_MONTH) == thisDate.get(Calendar.DAY_OF_MONTH) 
					&& calendar.get(Calendar.MONTH) == thisDate.get(Calendar.MONTH)
					&& calendar.get(Calendar.YEAR) == thisDate.get(Calendar.YEAR);
		}
		return r;
	}

	/**
	 * Midnight at the start of tomorrow, returned as a Calendar rather than a Date.
	 */
	public static Calendar getTomorrow() {
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		clearTimeFields(tomorrow);		
		return tomorrow;
	}
	
	/**
	 * Moves back to the Monday of the current Monday-to-Sunday week. With Calendar.MONDAY as 2 and
	 * SUNDAY as 1, Wednesday (4) gives delta -2 and Monday gives 0. Sunday gives +1, which becomes
	 * -6, so it still maps to the preceding Monday.
	 */
	public static Date getWeekStart() {
		Calendar cal = Calendar.getInstance();
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		cal.setTime(new Date());
		int day = cal.get(Calendar.DAY_OF_WEEK);
		int delta = Calendar.MONDAY - day;
		if (delta > 0) delta -= 7;
		cal.add(Calendar.DAY_OF_WEEK, delta);
		clearTimeFields(cal);		
		return cal.getTime();
	}

	/**
	 * delta works out to 8 minus the weekday number. Monday (2) moves forward 6 to Sunday and
	 * Wednesday (4) moves forward 4. Sunday (1) gives 7, which is reduced to 0, so the end is
	 * today at 23:59:59.
	 */
	public static Date getWeekEnd() {
		Calendar cal = Calendar.getInstance();
		cal.setFirstDayOfWeek(Calendar.SUNDAY);
		cal.setTime(new Date());
		int day = cal.get(Calendar.DAY_OF_WEEK);
		int delta = Calendar.MONDAY - day + 6;
		if (delta > 6) delta -= 7;
		cal.add(Calendar.DAY_OF_WEEK, delta);	
		setEndOfDayFields(cal);		
		return cal.getTime();
	}

	/**
	 * Goes one week further back than getWeekStart. Monday gives -7 and Wednesday gives -9. Sunday
	 * gives -6, which is lowered by 7 to -13: the Monday before the current week's Monday.
	 */
	public static Date getLastWeekStart() {
		Calendar cal = Calendar.getInstance();
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		cal.setTime(new Date());
		int day = cal.get(Calendar.DAY_OF_WEEK);
		int delta = Calendar.MONDAY - day - 7;
		if (delta > -7) delta -= 7;
		cal.add(Calendar.DAY_OF_WEEK, delta);
		clearTimeFields(cal);		
		return cal.getTime();
	}


	/**
	 * Lands on the Sunday that closes the previous week. delta is 1 minus the weekday number, so
	 * Monday gives -1 and Wednesday gives -3. Sunday gives 0, which is turned into -7 so today
	 * itself is not returned.
	 */
	public static Date getLastWeekEnd() {
		Calendar cal = Calendar.getInstance();
		cal.setFirstDayOfWeek(Calendar.SUNDAY);
		cal.setTime(new Date());
		int day = cal.get(Calendar.DAY_OF_WEEK);
		int delta = Calendar.MONDAY - day - 1;
		if (delta > -1) delta -= 7;
		cal.add(Calendar.DAY_OF_WEEK, delta);	
		setEndOfDayFields(cal);		
		return cal.getTime();
	}

	/**
	 * With Monday as the first day of the week, setting DAY_OF_WEEK to Monday stays inside the
	 * same Monday-starting week, so a Sunday maps six days back rather than one day forward.
	 */
	public static Date getWeekStartOf(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		cal.setTime(date);
		
		// forces the calendar fields to be computed before the day of week is set
		cal.get(Calendar.DAY_OF_WEEK);
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		
		DateUtils2.clearTimeFields(cal);
		return cal.getTime();
	}


	/**
	 * First day of the current month at midnight.
	 */
	public static Date getMonthStart() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		cal.set(Calendar.DAY_OF_MONTH, 1);
		clearTimeFields(cal);		
		return cal.getTime();
	}

	/**
	 * Adding a month and then setting day 1 before stepping back one day lands on the last day of
	 * the current month, whatever its length.
	 */
	public static Date getMonthEnd() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		cal.add(Calendar.MONTH, 1);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.add(Calendar.DATE, -1);
		setEndOfDayFields(cal);		
		return cal.getTime();
	}

	/**
	 * month is zero-based. Going to day 1 of the next month and back one day gives the last day of
	 * the given month. set(year, month, 1) keeps the current time of day, which setEndOfDayFields
	 * then overwrites.
	 */
	public static Date getMonthEndOf(int month, int year) {
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, 1);
		cal.add(Calendar.MONTH, 1);

		cal.add(Calendar.DATE, -1);
		setEndOfDayFields(cal);		
		return cal.getTime();
	}

	/**
	 * The clearing step is needed because set(year, month, 1) leaves the current time fields,
	 * milliseconds included, in place.
	 */
	public static Date getMonthStartOf(int month, int year) {
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, 1);
		clearTimeFields(cal);		
		return cal.getTime();
	}
	
	/**
	 * Setting the day to 1 after subtracting a month still gives the previous month even on a
	 * 31st, because add clamps the day instead of overflowing.
	 */
	public static Date getLastMonthStart() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		cal.add(Calendar.MONTH, -1);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		clearTimeFields(cal);
		return cal.getTime();
	}

	/**
	 * Day 1 of this month minus one day is the last day of the previous month.
	 */
	public static Date getLastMonthEnd() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.add(Calendar.DATE, -1);
		setEndOfDayFields(cal);		
		return cal.getTime();
	}
	
	public static Date getYesterdayStart() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		cal.add(Calendar.DATE, -1);
		clearTimeFields(cal);
		return cal.getTime();
	}

	public static Date getTodayStart() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		clearTimeFields(cal);
		return cal.getTime();
	}
	
	/**
	 * The cut-off is now moved back by that many calendar days, time of day included. A date at or
	 * before the cut-off counts as older, so with days 0 any past instant qualifies. Null gives
	 * false.
	 */
	public static boolean isOlderThanDays(Date date, int days) {
		if (date != null) {
			Calendar daysBefore = Calendar.getInstance();
			daysBefore.add(Calendar.DATE, days * -1);
			
			Calendar someDate = Calendar.getInstance();
			someDate.setTime(date);
			
			return someDate.getTimeInMillis() <= daysBefore.getTimeInMillis();
		} else {
			return false;
		}
	}

	/**
	 * The US locale uses yyyy-MM-dd and every other locale uses dd.MM.yyyy; parseDate and
	 * formatDate both rely on this.
	 */
	public static DateFormat getDefaultDateFormat() {
		DateFormat df = Main.locale == Main.LOCALE_US ? new SimpleDateFormat("yyyy-MM-dd") : new SimpleDateFormat("dd.MM.yyyy"); 
		return df;
	}
	
	/**
	 * Uses calendar-day arithmetic, so negative values go backwards and month and year rollovers
	 * are handled by the calendar.
	 */
	public static Date addDays(Date date, int days) {
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(date);
		cal.add(Calendar.DAY_OF_MONTH, days);
		return cal.getTime();
	}
	
	public static Date now() {
		return new Date();
	}

	public static Date getFarFuture() {
		return new Date(2200, 1, 1);
	}
	
	/**
	 * Null counts as far future here, so callers such as showDateWithFormat and isDayMatchWithin
	 * treat a missing date like the far-future marker.
	 */
	public static boolean isFarFuture(Date date) {
		return date == null || date.getYear() >= 2200;
	}
	
	/**
	 * Checks whether the date's day and month, ignoring the year, equal one of the days stepped
	 * from today towards deltaDays. goalDate is reset to now and moved one day per iteration, so
	 * the caller's Calendar is left at the last day examined. With deltaDays 3 it checks today+1,
	 * +2 and +3. With -2 the loop runs for i = -2 and -1 and steps to today-1 and today-2. Today
	 * itself is checked only when deltaDays is 0.
	 */
	public static boolean isDayMatchWithin(Date date, int deltaDays, Calendar goalDate) {
		if (!DateUtils2.isFarFuture(date)) {
			calendar.setTime(date);

			goalDate.setTime(new Date());
			
			if (deltaDays != 0) {
				int last = deltaDays > 0 ? deltaDays : -1;
				int first = deltaDays > 0 ? 1 : deltaDays;
				int step = deltaDays > 0 ? 1 : -1;
				for (int i = first; i <= last; i++) {
					// compute all days d from today to deltaDays
					
					goalDate.add(Calendar.DAY_OF_MONTH, step);
					if (calendar.get(Calendar.DAY_OF_MONTH) == goalDate.get(Calendar.DAY_OF_MONTH) &&
						calendar.get(Calendar.MONTH) == goalDate.get(Calendar.MONTH)) {
						return true;
					}
				}
			} else {
				// deltaDays == 0
				return calendar.get(Calendar.DAY_OF_MONTH) == goalDate.get(Calendar.DAY_OF_MONTH) &&
						calendar.get(Calendar.MONTH) == goalDate.get(Calendar.MONTH);
			}
			
			return false;
		} else {
			return false;
		}
	}
	
	/**
	 * Takes the year difference minus one when this year's birthday has not come yet, comparing
	 * month first and then day. A birth in month 6 on day 10, seen in month 6 on day 9, gives one
	 * less than the plain year difference. Null gives 0.
	 */
	public static long getAgeYears(Date birthdate) {
		if (birthdate != null) {
			Calendar today = Calendar.getInstance();
			Calendar birth = Calendar.getInstance();
			birth.setTime(birthdate);
			long age =  today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
			if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH) ||
					(today.get(Calendar.MONTH) == birth.get(Calendar.MONTH) && 
							today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
				age--;
			}
			return age;
		} else {
			return 0;
		}
	}

	public static void showDate(Date date, TextView tv, View clear) {
		showDateWithFormat(date, tv, clear, -1, false);
	}
	
	/**
	 * The clear view is hidden first and shown again only when a real date is displayed, so it
	 * never sits next to an empty text. The tag always receives the given date, null included, so
	 * the chosen Date can be read back later. A dateFormatNum of -1 uses the preference style, and
	 * four-digit years are forced.
	 */
	public static void showDateWithFormat(Date date, TextView tv, View clear,
			int dateFormatNum, boolean isWeekView) {
		if (clear != null) {
			clear.setVisibility(View.GONE);
		}
		String s = "";

		if (!isFarFuture(date) && date != null) {
			s = formatDateOptions(date, true, isWeekView, dateFormatNum);
			if (clear != null) {
				clear.setVisibility(View.VISIBLE);
			}
		}

		tv.setText(s);
		tv.setTag(date);		
	}

	/**
	 * Stores year, zero-based month and day of month under tagPrefix + "Year", "Month" and "Day";
	 * the time of day is not saved. restoreDateFromBundle reads the same keys.
	 */
	public static void saveDateToBundle(Bundle state, Date date, String tagPrefix) {
		Calendar cal = GregorianCalendar.getInstance();
		cal.setTime(date);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DATE);
		
		state.putInt(tagPrefix + "Year", year);
		state.putInt(tagPrefix + "Month", month);
		state.putInt(tagPrefix + "Day", day);
		
	}

	/**
	 * Acts only when all three keys exist. The rebuilt Calendar keeps the current time of day, and
	 * the text uses style 0 with a four-digit year rather than the preference style.
	 */
	public static void restoreDateFromBundle(Bundle state, String tagPrefix, TextView tv, Calendar optionalCalendarToSetTo) {
		if (state.containsKey(tagPrefix + "Day") &&
				state.containsKey(tagPrefix + "Month") &&
				state.containsKey(tagPrefix + "Year")) {
			if (tv != null) {
				Calendar cal = GregorianCalendar.getInstance();
	
				cal.set(Calendar.YEAR, state.getInt(tagPrefix + "Year"));
				cal.set(Calendar.MONTH, state.getInt(tagPrefix + "Month"));
				cal.set(Calendar.DATE, state.getInt(tagPrefix + "Day"));
	
				tv.setTag(cal.getTime());
				tv.setText(formatDateOptions(cal.getTime(), true, false, 0));
			}
			
			if (optionalCalendarToSetTo != null) {
				optionalCalendarToSetTo.set(Calendar.YEAR, state.getInt(tagPrefix + "Year"));
				optionalCalendarToSetTo.set(Calendar.MONTH, state.getInt(tagPrefix + "Month"));
				optionalCalendarToSetTo.set(Calendar.DATE, state.getInt(tagPrefix + "Day"));
			}
		}
	}

	/**
	 * The keys tagPrefix + "Hour", "Minute" and "Second" match the ones restoreTimeFromBundle
	 * reads.
	 */
	public static void putTime(Bundle bundle, TimeOfDay time, String tagPrefix) {
		bundle.putInt(tagPrefix + "Hour", time.getHour());
		bundle.putInt(tagPrefix + "Minute", time.getMinute());
		bundle.putInt(tagPrefix + "Second", time.getSecond());
	}

	/**
	 * Requires all three keys. The restored TimeOfDay goes into the tag so that applyTimeFromView
	 * can apply it later.
	 */
	public static void restoreTimeFromBundle(Bundle state, String tagPrefix, TextView tv) {
		if (state.containsKey(tagPrefix + "Hour") &&
				state.containsKey(tagPrefix + "Minute") &&
				state.containsKey(tagPrefix + "Second")) {
			TimeOfDay time = new TimeOfDay(state.getInt(tagPrefix + "Hour"),
					state.getInt(tagPrefix + "Minute"), state.getInt(tagPrefix + "Second"));			
			tv.setTag(time);
			tv.setText(time.format());			
		}
	}

	/**
	 * Expects the view's tag to be a TimeOfDay; with no tag the date is returned unchanged. The
	 * original milliseconds are kept.
	 */
	public static Date applyTimeFromView(TextView tv, Date date) {
		Date retDate = date;
		if (tv.getTag() != null) {
			Calendar cal = GregorianCalendar.getInstance();
			cal.setTime(date);			
			TimeOfDay time = (TimeOfDay) tv.getTag();
			cal.set(Calendar.HOUR_OF_DAY, time.getHour());
			cal.set(Calendar.MINUTE, time.getMinute());
			cal.set(Calendar.SECOND, time.getSecond());
			retDate = cal.getTime();
		}
		return retDate;
	}

	
	/**
	 * True only for a start at 00:00:00 and an end at 23:59:59 on the same calendar day, which is
	 * the pair startOfDay and endOfDay produce. Milliseconds are not compared.
	 */
	public static boolean isWholeDayRange(Date date, Date date2) {
		if (date != null && date2 != null) {
			Calendar cal = GregorianCalendar.getInstance();
			cal.setTime(date);
			
			Calendar cal2 = GregorianCalendar.getInstance();
			cal2.setTime(date2);			

			return (cal.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
					cal.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) &&
					cal.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH) &&
					cal.get(Calendar.HOUR_OF_DAY) == 0 && cal.get(Calendar.MINUTE) == 0 && cal.get(Calendar.SECOND) == 0 &&
					cal2.get(Calendar.HOUR_OF_DAY) == 23 && cal2.get(Calendar.MINUTE) == 59 && cal2.get(Calendar.SECOND) == 59);
		} else {
			return false;
		}
	}

	/**
	 * Zero-pads hours and minutes by hand, so 9:05 to 17:30 gives "09:05-17:30". Only hour of day
	 * and minute are read.
	 */
	public static String formatTimeRange(Calendar start, Calendar end) {
		int hFrom = start.get(Calendar.HOUR_OF_DAY);
		int mFrom = start.get(Calendar.MINUTE);
		
		int hTo = end.get(Calendar.HOUR_OF_DAY);
		int mTo = end.get(Calendar.MINUTE);
		
		String r =  (hFrom < 10 ? "0" : "") + hFrom + ":" + (mFrom < 10 ? "0" : "") + mFrom + "-" +
				(hTo < 10 ? "0" : "") + hTo + ":" + (mTo < 10 ? "0" : "") + mTo ;
		return r;
	}	
}
