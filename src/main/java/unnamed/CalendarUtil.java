/*
 * Gives the number of days in a month, counting leap years.
 */
package unnamed;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CalendarUtil {

	/** month is 0-based, like Calendar.MONTH. */
	public static int getDaysInMonth(int month, int year) {
		// February (month 1) of a leap year gives 29.
		return new GregorianCalendar(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}
