/*
 * A week list adapter that maps each list position to one week counted from the start of the
 * controller's start year, builds or reuses a WeekCalendarView for it, loads that week's schedules
 * from the database and passes the week's layout values to the view in a HashMap. getCount and
 * getWeekStartAt both step week by week from the first day of the start year, so positions and
 * counts line up. refreshData updates the time used in schedule queries and makes the list rebind
 * every visible week.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class WeekAdapter2 extends WeekAdapter {

    protected boolean needsRefresh=false;

    public WeekAdapter2(Activity activity, CalendarController controller,
                        int rowCount, int numDays, Database dataSource,
                        long currentTime, HourRange hourRange, boolean showMark) {
        super(activity, controller, rowCount, numDays, dataSource, currentTime, hourRange, showMark);
        // Called after super so the selected date is reset once the parent's fields are set.
        resetSelectedDate();
    }

    @Override
    protected boolean containsDay(int year, int month, int day) {
        // True when the selected day is 0 to 6 days after the week start, also when the week
        // crosses into the next month or year.
        final Calendar start=DateSlotUtils.getGermanCalendar();
        // The week start is set to midnight so that a selected day equal to the start is not
        // before it and counts as contained.
        start.set(year,month,day,0,0,0);
        start.set(Calendar.MILLISECOND,0);
        final Calendar selected=(Calendar)start.clone();
        selected.set(selectedDate.year,selectedDate.month,selectedDate.day);
        if (selected.before(start)) return false;
        start.add(Calendar.DATE,7);
        return selected.before(start);
    }

    @Override
    public int getCount() {
        int count = 0;

        // Counts how many weekly steps from the start year's first day stay before the end year's
        // first day: a span of 365 days gives 53, since starts at days 0, 7, ..., 364 all qualify.
        final Calendar start=DateSlotUtils.getGermanCalendar();
        start.set(Calendar.YEAR,controller.getStartYear());
        start.set(Calendar.MONTH,0);
        start.set(Calendar.DAY_OF_MONTH,1);
        start.set(Calendar.HOUR_OF_DAY,0);
        start.set(Calendar.MINUTE,0);
        start.set(Calendar.SECOND,0);
        start.set(Calendar.MILLISECOND, 0);

        final Calendar end=DateSlotUtils.getGermanCalendar();
        end.set(Calendar.YEAR,controller.getEndYear());
        end.set(Calendar.MONTH,0);
        end.set(Calendar.DAY_OF_MONTH,1);
        end.set(Calendar.HOUR_OF_DAY,0);
        end.set(Calendar.MINUTE,0);
        end.set(Calendar.SECOND,0);
        end.set(Calendar.MILLISECOND, 0);

        while (start.getTime().before(end.getTime())){
            count++;
            start.add(Calendar.WEEK_OF_YEAR,1);
        }
        return count;
    }

    @Override
    public Calendar getWeekStartAt(int position) {
        DebugLog.logMessage("+++ WeekAdapter.getCurrentWeekStart Pos: " + position);

        final Calendar exampleDate=DateSlotUtils.getGermanCalendar();
        exampleDate.set(Calendar.YEAR,controller.getStartYear());
        exampleDate.set(Calendar.MONTH,0);
        exampleDate.set(Calendar.DAY_OF_MONTH,1);
        exampleDate.set(Calendar.HOUR_OF_DAY,0);
        exampleDate.set(Calendar.MINUTE,0);
        exampleDate.set(Calendar.SECOND,0);
        exampleDate.set(Calendar.MILLISECOND, 0);

        // With Calendar's Sunday = 1 numbering this moves back DAY_OF_WEEK - 1 days; for a
        // Wednesday (4), three days back to the Sunday.
        exampleDate.add(Calendar.DAY_OF_WEEK, -   exampleDate.get(Calendar.DAY_OF_WEEK)+ 2-1);

        // Adds one week per position, so the cost grows with the position.
        for(int i=0;i<position;i++){
            exampleDate.add(Calendar.WEEK_OF_YEAR,1);
        }
        // Snaps the result onto the calendar's first day of week, which may differ from the Sunday
        // alignment above.
        exampleDate.set(Calendar.DAY_OF_WEEK,exampleDate.getFirstDayOfWeek());

        return exampleDate;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WeekCalendarView weekView;

        @SuppressWarnings("unchecked")
        HashMap<String, Integer> drawingParams=null;
        if (convertView != null) {
            weekView = (WeekCalendarView) convertView;
            // A recycled view carries its previous params map as its tag; the map is cleared below
            // before reuse.
            drawingParams = (HashMap<String, Integer>) weekView.getTag();
            weekView.setDayCount(numDays);
            weekView.setSize((int)(rowCount*controller.getDensity()), controller.getDensity());
        } else {
            weekView = createWeekView();
            weekView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT));
            weekView.setClickable(false);
            weekView.setOnDayClickListener(this);
            // New views are set to fill the list cell, are not clickable themselves, report day
            // clicks to this adapter and get a context menu.
            activity.registerForContextMenu(weekView);
        }

        if (drawingParams == null)
            drawingParams = new HashMap<>();
        drawingParams.clear();

        final Calendar weekStart=getWeekStartAt(position);

        // Year, month and day are read before setWeekEntries, which moves weekStart forward by
        // seven days.
        int year=weekStart.get(Calendar.YEAR);
        int month=weekStart.get(Calendar.MONTH);
        int day=weekStart.get(Calendar.DAY_OF_MONTH);

        int selectedDay = -1;
        // selectedDay stays -1 unless the selected date falls within this week's seven days.
        if (containsDay(year,month,day)) {
            selectedDay = selectedDate.day;
        }

        setWeekEntries(weekView, weekStart);
        weekView.resetRowCount();
        drawingParams.put("selected_day", selectedDay);
        drawingParams.put("year", year);
        drawingParams.put("month", month);
        drawingParams.put("week_start_date_day",day);
        drawingParams.put("week_start",controller.getWeekStart());
        drawingParams.put("pos",position);
        weekView.setWeekParams(drawingParams);
        weekView.invalidate();

        return weekView;
    }

    protected void setWeekEntries(WeekCalendarView weekView, Calendar weekStartDate){
        // Queries the half-open week from start to start plus seven days; weekStartDate is changed
        // in place.
        Date start=weekStartDate.getTime();
        weekStartDate.add(Calendar.DATE,7);
        Date end=weekStartDate.getTime();

        weekView.setCalendarEntryList(ScheduleCursorReader.querySchedulesInRange(dataSource, Long.valueOf(currentTime), start, end, null, -1, false, controller.getEndMillis()));
    }

    protected WeekCalendarView createWeekView() {
        // needsRefresh is passed in the showMark place of the view's constructor.
        return new WeekCalendarView(activity,(int)(rowCount*controller.getDensity()),controller.getDensity(),numDays,hourRange,needsRefresh, controller.getEventList());
    }

    public void refreshData() {
        // notifyDataSetChanged makes getView run again, so each visible week is re-queried with
        // the new current time.
        currentTime=controller.getCurrentTimeMillis();
        notifyDataSetChanged();
    }

}
