/*
 * Shows weeks in a list backed by a WeekView adapter, which is built once from the inherited
 * fields on the first ensureAdapter call; every call, first or later, then sets the current date
 * on it and refreshes it.
 */
package unnamed;

import android.app.Activity;
import android.widget.AbsListView;

import de.galralor.androclass_d.main.CAL;

public class CalendarListView extends WeekListView implements AbsListView.OnScrollListener ,CAL.DateChangeListener,CAL.CalendarRefreshListener {

    public CalendarListView(Activity activity, CalendarController controller, int rowHeight, Database database, long id, HourRange settings, boolean allDay) {
        super(activity, controller, rowHeight, database, id, settings, allDay);
    }


    @Override
    protected void ensureAdapter() {
        if (adapter == null) {
            adapter = new WeekView(activity, controller, rowCount, numDays, database, currentTime, hourRange, useDefaultLayout);

        }
        adapter.setSelectedDate(currentDate);
        adapter.notifyDataSetChanged();
    }


}
