/*
 * A list view of weeks that scrolls to the week of a date, keeps its place across adapter resets
 * and, after scrolling, optionally snaps to a week and reports the most visible week's start to
 * the controller. goToDate and getPositionForDate turn a date into a position using the same week
 * steps as WeekAdapter2. Scroll state changes are debounced by ScrollStateRunnable through the
 * shared handler before snapping or syncing. The adapter is created lazily in ensureAdapter and is
 * cast to WeekAdapter2 in the refresh methods.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.widget.AbsListView;

import de.galralor.androclass_d.main.CAL;

import java.util.Calendar;

public class WeekListView extends BaseListView implements CAL.EntryChangeListener, CAL.ScaleListener
{
  private int savedPosition;
  protected int displayedMonth;
  protected ScrollStateRunnable scrollStateRunnable = new ScrollStateRunnable();
  protected CAL.CalDate currentDate = new CAL.CalDate();
  protected CAL.CalDate targetDate = new CAL.CalDate();

  public WeekListView(Activity activity, CalendarController controller, int rowCount, Database dataSource, long timeInMillis, HourRange hourRange, boolean showEventMark) {
    super(activity, controller, rowCount, dataSource, timeInMillis, hourRange, showEventMark);
    // Registers with the controller both as a page listener and as an event listener, so it hears
    // week changes and scale changes.
    this.controller.registerPageListener(this);
    this.controller.registerEventListener(this);
  }

  @Override
  public boolean goToDate(CAL.CalDate date, boolean animate, boolean updateDisplay, boolean forceRefresh) {
    boolean doScroll = false;

    if(this.currentDate == null)
      this.currentDate = new CAL.CalDate();
    if(this.targetDate == null)
      this.targetDate = new CAL.CalDate();

    // currentDate, the selection, changes only when updateDisplay is set; targetDate always
    // follows the requested date.
    if(updateDisplay)
      this.currentDate.copyFrom(date);
    DebugLog.logMessage("+++ WeekListView.goTo "+date.day+"."+date.month+"."+date.year);

    this.targetDate.copyFrom(date);

    int pos = getPositionForDate(date);

    // first child that is not scrolled above the top edge
    int childIndex=0;
    View firstView;
    // Finds the first child whose top is not above the list's top edge; if all children are above
    // it or none exist, position stays 0.
    do
    {
      firstView = getChildAt(childIndex++);
      if (firstView == null)
        break;
    }
    while (firstView.getTop() < 0);
    int position = 0;
    if (firstView != null)
    {
      position = getPositionForView(firstView);
    }

    if (updateDisplay)
    {
      adapter.setSelectedDate(this.currentDate);
    }

    // No scroll happens when that fully visible row already shows the target week, unless
    // forceRefresh is set.
    if (pos == position && !forceRefresh)
    {
      if(updateDisplay)
        setWeekDisplayed(this.currentDate);
    }
    else
    {
      setWeekDisplayed(targetDate);
      // Marking the state as a fling lets ScrollStateRunnable treat the end of this scroll as a
      // finished fling and snap.
      previousScrollState = OnScrollListener.SCROLL_STATE_FLING;
      // The animated scroll is used only on Honeycomb and later; doScroll is true only in that
      // case.
      if (animate && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
          DebugLog.logMessage("ScrollToPosition: "+pos);
          smoothScrollToPositionFromTop(pos, scrollOffset, 250);
          doScroll = true;
      } else {
          DebugLog.logMessage("ScrollToPosition: "+pos);
          scrollToPosition(pos);
      }
    }
    return doScroll;
  }

  public int getPositionForDate(CAL.CalDate date) {

    Calendar start=DateSlotUtils.getGermanCalendar();
    start.set(Calendar.YEAR,controller.getStartYear());
    start.set(Calendar.MONTH,0);
    start.set(Calendar.DAY_OF_MONTH,1);
    start.set(Calendar.HOUR_OF_DAY,0);
    start.set(Calendar.MINUTE,0);
    start.set(Calendar.SECOND,0);
    start.set(Calendar.MILLISECOND, 0);

    // Aligns the start to the Sunday on or before the start year's first day, as getWeekStartAt
    // does.
    start.add(Calendar.DAY_OF_WEEK, -   start.get(Calendar.DAY_OF_WEEK)+ 2-1);

    final Calendar end=DateSlotUtils.getGermanCalendar();
    end.set(Calendar.YEAR,date.year);
    end.set(Calendar.MONTH,date.month);
    end.set(Calendar.DAY_OF_MONTH,date.day);
    end.set(Calendar.HOUR_OF_DAY,0);
    end.set(Calendar.MINUTE,0);
    end.set(Calendar.SECOND,0);
    end.set(Calendar.MILLISECOND, 0);

    int pos=0;

    // Counts weekly steps while the aligned start is still before the date: a date three days
    // after the aligned start gives pos 1, and a date equal to it gives 0.
    while (start.getTime().before(end.getTime())){
      pos++;
      start.add(Calendar.WEEK_OF_YEAR, 1);
    }

    DebugLog.logMessage("+++ WeekListView.getCurrentPosition Pos: "+pos+"  "+start.get(Calendar.DAY_OF_MONTH)+"."+start.get(Calendar.MONTH)+"."+start.get(Calendar.YEAR));

    return pos;
  }

  @Override
  public void refreshKeepingPosition()
  {
    // The first visible position is restored after setAdapter, moved one row down when the first
    // child is mostly scrolled away.
    savedPosition = getFirstVisiblePosition();

    int n = 0;
    View firstView;
    do
    {
      firstView = getChildAt(n++);

      if (firstView != null)
      {
        // A child partly above the top with its bottom in the upper third of the list counts as
        // mostly hidden, so the next row is kept.
        if(firstView.getTop() < 0 && firstView.getBottom() < getHeight() / 3)
        {
          savedPosition++;
          break;
        }
      }
    }
    while (firstView != null);

    // Resetting the adapter drops the scroll offset, so the saved position is reapplied right
    // after.
    setAdapter(adapter);
    setSelection(savedPosition);
  }

  @Override
  public void reapplyAdapter() {
    setAdapter(adapter);
    // savedPosition comes from the last refreshKeepingPosition call, or 0 if none happened.
    setSelection(savedPosition);

    ((WeekAdapter2)adapter).refreshData();
  }

  @Override
  public void refreshAdapter() {
    ((WeekAdapter2)adapter).refreshData();
  }

  @Override
  protected View getFirstVisibleChild() {
    int childIndex=1;
    View firstView;

    firstView = getChildAt(0);

    // Skips children lying fully above the top edge; returns null when none remain.
    while (firstView != null && firstView.getBottom() <= 0)
    {
      firstView = getChildAt(childIndex++);
    }
    return firstView;
  }

  protected void setWeekDisplayed(CAL.CalDate date) {
      DebugLog.logMessage("+++ WeekListView.setWeekDisplayed "+date.day+"."+date.month+"."+date.year);
    // Records the month of the shown week, then invalidateViews redraws every row.
    displayedMonth = date.month;

    invalidateViews();
  }

  @Override
  protected void ensureAdapter() {
      if(this.adapter == null)
      {
          // useDefaultLayout is passed in the showMark place of the adapter's constructor.
          this.adapter = new WeekAdapter2(activity, this.controller, this.rowCount, this.numDays, this.database, this.currentTime, this.hourRange, this.useDefaultLayout);
      }

      // The selection is pushed on every call, not only when the adapter is first created.
      this.adapter.setSelectedDate(currentDate);
      this.adapter.notifyDataSetChanged();
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    super.onScrollStateChanged(view, scrollState);
    if(scrollStateRunnable == null)
    {
      scrollStateRunnable = new ScrollStateRunnable();
    }
      // While suppressScrollState is set, state changes reach super but are not posted for
      // snapping or syncing.
      if (!suppressScrollState)
          scrollStateRunnable.postStateUpdate(view, scrollState);
  }

  public class ScrollStateRunnable implements Runnable {
      protected ScrollStateRunnable() { }

      public void postStateUpdate(AbsListView view, int scrollState) {
          // Removing the pending run first means only the last state within 40 ms is handled.
          handler.removeCallbacks(this);
          newScrollState = scrollState;
          handler.postDelayed(this, 40);
      }

      @Override
      public void run() {
          scrollState = newScrollState;
          DebugLog.logMessage("mNewState "+newScrollState+" == 0 OnScrollListener.SCROLL_STATE_IDLE");
          DebugLog.logMessage("mPreviousScrollState "+previousScrollState+" != 0 OnScrollListener.SCROLL_STATE_IDLE");
          DebugLog.logMessage("mPreviousScrollState "+previousScrollState+" != 1 OnScrollListener.SCROLL_STATE_TOUCH_SCROLL");
          DebugLog.logMessage("PreferencesHelper.pref_calendarSnapAfterScroll "+PreferenceSettings.ShowAllSeats);

          // Snapping needs the list to come to rest after a fling (neither idle nor touch-scroll
          // before) and ShowAllSeats to be on.
          if (
                  newScrollState == OnScrollListener.SCROLL_STATE_IDLE
                          && previousScrollState != OnScrollListener.SCROLL_STATE_IDLE
                          && previousScrollState != OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                          && PreferenceSettings.ShowAllSeats) {

              previousScrollState = newScrollState;
              // A snap that returns true ends the run here and skips the date sync.
              if(snapToWeek(true, true))
              {
                  return;
              }
          } else {
              previousScrollState = newScrollState;
          }
          DebugLog.logMessage("mPreviousScrollState = "+previousScrollState);

          if (syncCalendarEnabled) {
              int newPos = getMostVisiblePosition();
              DebugLog.logMessage("+++ WeekListView.ScrollStateRunnable newPos: "+newPos);

              // Position 0 is never synced; the controller gets the start date of the most visible
              // week for any later position.
              if (newPos>0) {
                  final Calendar selDate=adapter.getWeekStartAt(newPos);
                  int month = selDate.get(Calendar.MONTH);
                  int year = selDate.get(Calendar.YEAR);
                  int day=selDate.get(Calendar.DAY_OF_MONTH);

                  controller.updateDate(year,month,day);
              }
          }
      }
  }

    @Override
    public void onWeeksChanged() {
        // Rebinds the visible weeks so their views pick up the changed week data.
        adapter.notifyDataSetChanged();
    }
}
