package unnamed;

import java.util.Calendar;

/**
 * Formats the time span of a calendar entry as "HH:mm - HH:mm".
 */
public class TimeRangeFormatter {

	public static String format(Calendar start, Calendar end) {
		return DateUtils2.formatTime(start.getTime()) + " - " + DateUtils2.formatTime(end.getTime());
	}
}
