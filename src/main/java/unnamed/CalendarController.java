package unnamed;

import android.view.View;

import de.galralor.androclass_d.main.CAL;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * What the calendar grids and the agenda need from the screen that hosts them (CAL): the shown
 * date and range, the selected calendar, zoom, the listener registration and the callbacks for
 * taps on days and entries.
 */
public interface CalendarController {

	List<DailyRange> getEventList();

	int getWeekStart();

	int getStartYear();

	int getEndYear();

	CAL.CalDate getCurrentDay();

	void registerScrollListener(CAL.DateChangeListener listener);

	void registerViewListener(CAL.CalendarRefreshListener listener);

	void registerDateListener(CAL.DateMoveListener listener);

	void registerPageListener(CAL.EntryChangeListener listener);

	void registerEventListener(CAL.ScaleListener listener);

	/** The id of the class chosen in the screen's class spinner, -1 for all. */
	long getEndMillis();

	/** The id of the calendar chosen in the screen's calendar spinner. */
	long getCurrentTimeMillis();

	void beginEdit();

	/** Shows the agenda on the given day. */
	void setDate(int year, int month, int day);

	/** Shows the week grid on the given day. */
	void addEvent(int year, int month, int day);

	/** Shows the day grid on the given day. */
	void removeEvent(int year, int month, int day);

	void setTimeMillis(Calendar selectedCalendar);

	Date getDisplayDate();

	void setYearMonth(int year, int month);

	void updateDate(int year, int month, int day);

	void onTimeSelected(long entryId);

	void onViewLongPress(View view, long entryId);

	float getDensity();
}
