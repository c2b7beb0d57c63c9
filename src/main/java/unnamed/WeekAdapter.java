package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;

import de.galralor.androclass_d.main.CAL;

import java.util.Calendar;

/**
 * Base of the adapters that give one calendar row per week (or month). It holds what the rows are
 * drawn from and passes the taps of its row views on to the controller: a tap on a day shows that
 * day in the agenda, the second day gesture the week grid, the third the day grid.
 */
public abstract class WeekAdapter extends BaseAdapter implements CAL.CalendarListener {

	protected Activity activity;
	protected CalendarController controller;
	/** The row height in pixels before zoom. */
	protected int rowCount;
	protected int numDays;
	protected Database dataSource;
	/** The id of the calendar whose entries are shown. */
	protected long currentTime;
	protected HourRange hourRange;
	protected boolean showMark;
	protected CAL.CalDate selectedDate = new CAL.CalDate();

	public WeekAdapter(Activity activity, CalendarController controller, int rowCount, int numDays,
			Database dataSource, long currentTime, HourRange hourRange, boolean showMark) {
		this.activity = activity;
		this.controller = controller;
		this.rowCount = rowCount;
		this.numDays = numDays;
		this.dataSource = dataSource;
		this.currentTime = currentTime;
		this.hourRange = hourRange;
		this.showMark = showMark;
	}

	/** The first day of the row at position. */
	public abstract Calendar getWeekStartAt(int position);

	/** Whether the selected day lies in the row that starts on the given day. */
	protected abstract boolean containsDay(int year, int month, int day);

	public void setSelectedDate(CAL.CalDate date) {
		if (date != null) {
			selectedDate.copyFrom(date);
		}
		notifyDataSetChanged();
	}

	/** Selects the day the controller shows. */
	public void resetSelectedDate() {
		selectedDate = controller.getCurrentDay();
	}

	@Override
	public Object getItem(int position) {
		return getWeekStartAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onTimeSelected(long entryId) {
		controller.onTimeSelected(entryId);
	}

	@Override
	public void onViewLongPress(View view, long entryId) {
		controller.onViewLongPress(view, entryId);
	}

	@Override
	public void onDateSelected(CAL.CalDate day) {
		controller.setDate(day.year, day.month, day.day);
	}

	@Override
	public void onCalendarSelected(Calendar calendar) {
		controller.setTimeMillis(calendar);
	}

	@Override
	public void onDateChanged(CAL.CalDate day) {
		controller.addEvent(day.year, day.month, day.day);
	}

	@Override
	public void onDateMoved(CAL.CalDate day) {
		controller.removeEvent(day.year, day.month, day.day);
	}
}
