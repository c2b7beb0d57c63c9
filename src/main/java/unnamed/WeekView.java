/*
 * Week adapter whose pages are GridWeekView instances, sized by the row count scaled with the
 * controller's density and given the controller's event list. setWeekEntries fills each page with
 * the schedules of the seven days that start at the given calendar.
 */
package unnamed;

import android.app.Activity;

import de.galralor.androclass_d.main.CAL;

import java.util.Calendar;
import java.util.Date;

public class WeekView extends WeekAdapter2 implements CAL.CalendarListener {
    public WeekView(Activity activity, CalendarController controller, int rowCount, int numberDays,Database dataSource, long id, HourRange settings , boolean allDay) {
        super(activity, controller, rowCount, numberDays, dataSource, id, settings, allDay);
    }

    @Override
    protected WeekCalendarView createWeekView() {
        return new GridWeekView(activity,(int) (rowCount * controller.getDensity()), controller.getDensity(), numDays, hourRange, showMark, controller.getEventList());
    }

    @Override
    protected void setWeekEntries(WeekCalendarView view,Calendar c) {
        Date begin = c.getTime();
        // c is advanced in place, so after the call the caller's calendar points seven days past
        // the week's start.
        c.add(Calendar.DAY_OF_MONTH, 7);
        Date end = c.getTime();
        view.setCalendarEntryList(ScheduleCursorReader.querySchedulesInRange(dataSource, Long.valueOf(currentTime), begin, end, null, 1, false,controller.getEndMillis()));
    }

}
