/*
 * Shows months as rows of a scrolling list, with a one-to-one mapping between position and month:
 * position p is month p % 12 of year startYear + p / 12, and getPositionForDate inverts this
 * mapping. The constructor registers the view with the controller as page and event listener.
 * goToDate scrolls to a date's row. When a scroll that was not started by goToDate comes to rest,
 * the top month is handed back to the controller. Each row's MonthView gets the schedules of its
 * own month, queried in getView.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import de.galralor.androclass_d.main.CAL;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Vertical list of months, from January of the controller's start year up to December of the year
 * before its end year, each drawn by a MonthView with the entries of that month.
 */
public class MonthListView extends BaseListView implements CAL.EntryChangeListener, CAL.ScaleListener {

	/**
	 * This is the view's own copy of the selection. goToDate copies into it, so later changes to
	 * the caller's object do not move the selection.
	 */
	protected CAL.CalDate currentDate = new CAL.CalDate();

	public MonthListView(Activity activity, CalendarController controller, int numDays, Database database,
			long currentTime, HourRange hourRange, boolean useDefaultLayout) {
		super(activity, controller, numDays, database, currentTime, hourRange, useDefaultLayout);
		controller.registerPageListener(this);
		controller.registerEventListener(this);
	}

	public int getPositionForDate(CAL.CalDate date) {
		// For example, with start year 2020, year 2021 and month 2 give 12 + 2 = 14. Years before
		// the start year give a negative value, which is clamped to the first row.
		return Math.max(0, (date.year - controller.getStartYear()) * 12 + date.month);
	}

	@Override
	public boolean goToDate(CAL.CalDate date, boolean animate, boolean updateDisplay, boolean forceRefresh) {
		if (updateDisplay) {
			currentDate.copyFrom(date);
			adapter.setSelectedDate(currentDate);
		}
		int position = getPositionForDate(date);
		if (position != getFirstVisiblePosition() || forceRefresh) {
			// The flag stays set only during this scroll, so onScrollStateChanged does not hand
			// that month back to the controller.
			suppressScrollState = true;
			scrollToPosition(position);
			suppressScrollState = false;
		}
		// Reports false whether or not a scroll happened.
		return false;
	}

	@Override
	protected void ensureAdapter() {
		if (adapter == null) {
			adapter = new MonthAdapter(activity, controller, rowCount, numDays, database, currentTime, hourRange,
					useDefaultLayout);
		}
		// Runs on every call, not only when the adapter is created, so a reused adapter picks up
		// the current selection.
		adapter.setSelectedDate(currentDate);
	}

	@Override
	public void refreshKeepingPosition() {
		// setAdapter puts the list back at its top, so the first visible row is saved before and
		// restored after.
		int position = getFirstVisiblePosition();
		setAdapter(adapter);
		setSelection(position);
	}

	@Override
	public void reapplyAdapter() {
		refreshKeepingPosition();
		// The position is restored first; the data is then refreshed with the controller's current
		// time.
		refreshAdapter();
	}

	@Override
	public void refreshAdapter() {
		adapter.currentTime = controller.getCurrentTimeMillis();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected View getFirstVisibleChild() {
		int index = 0;
		View child = getChildAt(index);
		// Skips children scrolled fully above the top edge (bottom at or above 0). Returns null
		// when no child remains.
		while (child != null && child.getBottom() <= 0) {
			child = getChildAt(++index);
		}
		return child;
	}

	@Override
	public void onWeeksChanged() {
		adapter.notifyDataSetChanged();
	}

	/** A scroll that comes to rest makes the month at the top the controller's month. */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && !suppressScrollState && syncCalendarEnabled
				&& adapter != null) {
			Calendar month = adapter.getWeekStartAt(getMostVisiblePosition());
			controller.setYearMonth(month.get(Calendar.YEAR), month.get(Calendar.MONTH));
		}
	}

	public static class MonthAdapter extends WeekAdapter {

		public MonthAdapter(Activity activity, CalendarController controller, int rowCount, int numDays,
				Database dataSource, long currentTime, HourRange hourRange, boolean showMark) {
			super(activity, controller, rowCount, numDays, dataSource, currentTime, hourRange, showMark);
		}

		@Override
		public int getCount() {
			// One row per month of each year from the start year up to, but not including, the end
			// year: start 2020 and end 2023 give 36. An end year at or before the start year gives
			// 0.
			return Math.max(0, (controller.getEndYear() - controller.getStartYear()) * 12);
		}

		@Override
		public Calendar getWeekStartAt(int position) {
			Calendar month = DateSlotUtils.getGermanCalendar();
			// clear() zeroes the time fields, so the month starts at midnight of day 1 rather than
			// at the current time of day.
			month.clear();
			month.set(controller.getStartYear() + position / 12, position % 12, 1);
			return month;
		}

		@Override
		protected boolean containsDay(int year, int month, int day) {
			return selectedDate.year == year && selectedDate.month == month;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MonthView monthView;
			// This height is applied only to newly built views; a reused view keeps its layout
			// height and only gets the new column count.
			int height = (int) (rowCount * controller.getDensity());
			if (convertView != null) {
				monthView = (MonthView) convertView;
				monthView.setColumns(numDays);
			} else {
				monthView = new MonthView(activity, height, numDays, hourRange);
				monthView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
				monthView.setOnDayClickListener(this);
			}
			Calendar start = getWeekStartAt(position);
			int year = start.get(Calendar.YEAR);
			int month = start.get(Calendar.MONTH);
			Date from = start.getTime();
			start.add(Calendar.MONTH, 1);
			// One millisecond before the next month's first instant, so the query covers the whole
			// month inclusively. The add above rolls December into January of the next year.
			Date to = new Date(start.getTimeInMillis() - 1);
			monthView.setCalendarEntryList(ScheduleCursorReader.querySchedulesInRange(dataSource,
					Long.valueOf(currentTime), from, to, null, -1, false, controller.getEndMillis()));

			HashMap<String, Integer> params = new HashMap<String, Integer>();
			params.put("year", year);
			params.put("month", month);
			// containsDay ignores the day, so the selected day is passed only for the selected
			// date's month and -1 for every other month.
			params.put("selected_day", containsDay(year, month, 1) ? selectedDate.day : -1);
			params.put("week_start", controller.getWeekStart());
			monthView.setMonthParams(params);
			monthView.invalidate();
			return monthView;
		}
	}
}
