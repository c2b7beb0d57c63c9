package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

/**
 * One row per calendar entry of the agenda: its time span, title and place, in the entry's
 * colours (or the colour of its calendar when the entry has none). The row's tag is the entry; new
 * rows get the activity's touch listener and context menu.
 */
public class AgendaAdapter extends BaseAdapter {

	public List<TaskRecord> entries;
	protected List<ScheduleItem> accounts;
	protected Context context;

	public AgendaAdapter(Context context, List<TaskRecord> entries, List<ScheduleItem> accounts) {
		this.context = context;
		this.entries = entries;
		this.accounts = accounts;
	}

	@Override
	public int getCount() {
		return entries != null ? entries.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return entries.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		TaskRecord entry = entries.get(position);
		row.setPadding(10, 10, 10, 10);
		row.setText(getTimeText(entry) + "  " + entry.getNotes()
				+ (entry.getTags() != null && entry.getTags().length() > 0 ? "\n" + entry.getTags() : ""));
		row.setTextColor(entry.getColour() != -1 ? entry.getColour() : Color.BLACK);
		row.setBackgroundColor(getBackground(entry));
		row.setTag(entry);
		if (convertView == null) {
			if (context instanceof View.OnTouchListener) {
				row.setOnTouchListener((View.OnTouchListener) context);
			}
			if (context instanceof Activity) {
				((Activity) context).registerForContextMenu(row);
			}
		}
		return row;
	}

	protected String getTimeText(TaskRecord entry) {
		if (DateUtils2.isWholeDayRange(entry.getStartDate(), entry.getEndDate())) {
			return DateUtils2.formatDate(entry.getStartDate());
		}
		Calendar start = DateSlotUtils.getGermanCalendar();
		start.setTime(entry.getStartDate());
		Calendar end = DateSlotUtils.getGermanCalendar();
		end.setTime(entry.getEndDate());
		return TimeRangeFormatter.format(start, end);
	}

	/** The entry colour, else the colour of its calendar, else light grey. */
	protected int getBackground(TaskRecord entry) {
		if (entry.getExtent() != -1) {
			return entry.getExtent();
		}
		if (accounts != null) {
			for (ScheduleItem account : accounts) {
				if (account.getId() == entry.getLocalId() && account.getId() != -1) {
					return account.getDepth();
				}
			}
		}
		return Color.LTGRAY;
	}
}
