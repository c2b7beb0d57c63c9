package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import de.galralor.androclass_d.main.CAL;

/**
 * A vertical list of calendar rows (weeks or months) shown by CAL. It follows the controller: a
 * date change scrolls to the shown day, a change of calendar, class or entries reloads the rows,
 * and zooming resizes them.
 */
public abstract class BaseListView extends ListView implements AbsListView.OnScrollListener,
		CAL.DateChangeListener, CAL.CalendarRefreshListener, CAL.DateMoveListener {

	protected Activity activity;
	protected CalendarController controller;
	/** The row height in pixels before zoom. */
	protected int rowCount;
	protected int numDays;
	protected Database database;
	/** The id of the calendar whose entries are shown. */
	protected long currentTime;
	protected HourRange hourRange;
	protected boolean useDefaultLayout;
	protected WeekAdapter adapter;
	protected Handler handler = new Handler();
	protected int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
	protected int newScrollState = OnScrollListener.SCROLL_STATE_IDLE;
	protected int previousScrollState = OnScrollListener.SCROLL_STATE_IDLE;
	protected int scrollOffset = 0;
	/** Set while the list scrolls itself, so the scroll does not move the controller's date. */
	protected boolean suppressScrollState = false;
	protected boolean syncCalendarEnabled = true;

	/**
	 * numDays is the number of day columns; the rows take half the screen height, before zoom.
	 */
	public BaseListView(Activity activity, CalendarController controller, int numDays, Database database,
			long currentTime, HourRange hourRange, boolean useDefaultLayout) {
		super(activity);
		this.activity = activity;
		this.controller = controller;
		this.numDays = numDays;
		this.database = database;
		this.currentTime = currentTime;
		this.hourRange = hourRange;
		this.useDefaultLayout = useDefaultLayout;
		this.rowCount = activity.getResources().getDisplayMetrics().heightPixels / 2;
		setOnScrollListener(this);
		setCacheColorHint(0);
		setDivider(null);
		controller.registerScrollListener(this);
		controller.registerViewListener(this);
		controller.registerDateListener(this);
	}

	/** Scrolls to the row of date; returns true when a smooth scroll was started. */
	public abstract boolean goToDate(CAL.CalDate date, boolean animate, boolean updateDisplay, boolean forceRefresh);

	/** Creates the adapter when needed and hands it the current date. */
	protected abstract void ensureAdapter();

	/** Rebuilds all rows and keeps the row shown at the top. */
	public abstract void refreshKeepingPosition();

	/** Sets the adapter again and reloads the entries. */
	public abstract void reapplyAdapter();

	/** Reloads the entries of the rows. */
	public abstract void refreshAdapter();

	protected abstract View getFirstVisibleChild();

	public abstract void onWeeksChanged();

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		ensureAdapter();
		if (getAdapter() != adapter) {
			setAdapter(adapter);
		}
		goToDate(controller.getCurrentDay(), false, true, true);
	}

	public void setVisibleDays(int days) {
		numDays = days;
		if (adapter != null) {
			adapter.numDays = days;
			adapter.notifyDataSetChanged();
		}
	}

	/** A grid becoming the shown one goes to the controller's day. */
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		if (selected && adapter != null) {
			goToDate(controller.getCurrentDay(), false, true, true);
		}
	}

	public void scrollToPosition(int position) {
		setSelectionFromTop(position, scrollOffset);
	}

	/** The position of the row that covers most of the top of the list. */
	protected int getMostVisiblePosition() {
		View child = getFirstVisibleChild();
		if (child == null) {
			return getFirstVisiblePosition();
		}
		int position = getPositionForView(child);
		if (child.getBottom() < child.getHeight() / 2 && position + 1 < getCount()) {
			position++;
		}
		return position;
	}

	/** Scrolls the most visible row to the top; true when a scroll was needed. */
	protected boolean snapToWeek(boolean animate, boolean updateDate) {
		View child = getFirstVisibleChild();
		if (child == null || child.getTop() == scrollOffset) {
			return false;
		}
		int position = getMostVisiblePosition();
		if (animate) {
			smoothScrollToPositionFromTop(position, scrollOffset, 250);
		} else {
			scrollToPosition(position);
		}
		if (updateDate && syncCalendarEnabled) {
			java.util.Calendar start = adapter.getWeekStartAt(position);
			controller.updateDate(start.get(java.util.Calendar.YEAR), start.get(java.util.Calendar.MONTH),
					start.get(java.util.Calendar.DAY_OF_MONTH));
		}
		return true;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/** The controller's day changed (navigation or saved entries): go there and reload. */
	@Override
	public void onDateChanged() {
		if (adapter != null) {
			refreshAdapter();
			goToDate(controller.getCurrentDay(), false, true, true);
		}
	}

	/** Another calendar was chosen. */
	@Override
	public void onRefresh() {
		if (adapter != null) {
			refreshAdapter();
		}
	}

	/** Another class was chosen. */
	@Override
	public void onDateMoved() {
		if (adapter != null) {
			refreshAdapter();
		}
	}

	public void onEntryChanged() {
		if (adapter != null) {
			refreshAdapter();
		}
	}

	public void onScalingStarted() {
	}

	public void onScaling() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public void onScalingEnded() {
		if (adapter != null) {
			refreshKeepingPosition();
		}
	}
}
