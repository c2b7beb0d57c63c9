package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import de.galralor.androclass_d.main.CAL;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The agenda of CAL: the entries of the shown day as a list. Its rows pass their touches to the
 * activity when it listens for them (CAL opens an entry on a tap and its context menu on a long
 * press). It reloads when the day, the calendar, the class or the entries change.
 */
public class AgendaView extends android.widget.ListView implements CAL.DateChangeListener,
		CAL.CalendarRefreshListener, CAL.DateMoveListener, CAL.EntryChangeListener {

	protected CalendarController controller;
	protected Database database;
	protected AgendaAdapter adapter;

	public AgendaView(Activity activity, final CalendarController controller, List<TaskRecord> entries,
			List<ScheduleItem> accounts, Database database) {
		super(activity);
		this.controller = controller;
		this.database = database;
		adapter = new AgendaAdapter(activity, entries != null ? entries : new ArrayList<TaskRecord>(), accounts);
		setAdapter(adapter);
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				controller.onTimeSelected(adapter.entries.get(position).getId());
			}
		});
		controller.registerScrollListener(this);
		controller.registerViewListener(this);
		controller.registerDateListener(this);
		controller.registerPageListener(this);
	}

	/** Loads the entries of the controller's day, in the chosen calendar and class. */
	public void reload() {
		Date day = controller.getDisplayDate();
		adapter.entries = ScheduleCursorReader.querySchedulesInRange(database,
				Long.valueOf(controller.getCurrentTimeMillis()), day, day, adapter.entries, -1, false,
				controller.getEndMillis());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDateChanged() {
		reload();
	}

	@Override
	public void onRefresh() {
		reload();
	}

	@Override
	public void onDateMoved() {
		reload();
	}

	@Override
	public void onEntryChanged() {
		reload();
	}
}
