package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of classes on the main screen: one ClassRowView per class, one of them current.
 */
public class ClassStrip {

	private final Activity activity;
	private final Database db;
	private final ViewGroup holder;
	private final View.OnClickListener clickListener;
	private final List<ClassRowView> rows = new ArrayList<ClassRowView>();
	private ClassRowView currentItem = null;

	public ClassStrip(Activity activity, Database db, ViewGroup holder, View.OnClickListener clickListener) {
		this.activity = activity;
		this.db = db;
		this.holder = holder;
		this.clickListener = clickListener;
	}

	/**
	 * Builds one row per class and marks the row of currentId current (the first row when no row
	 * has that id).
	 */
	public void load(List<Track> classes, long currentId) {
		holder.removeAllViews();
		rows.clear();
		currentItem = null;
		int index = 0;
		for (Track t : classes) {
			ClassRowView row = new ClassRowView(activity, db, t, index++);
			row.setOnClickListener(clickListener);
			holder.addView(row);
			rows.add(row);
		}
		select(currentId);
		if (currentItem == null && rows.size() > 0) {
			select(rows.get(0).getRowId());
		}
	}

	public boolean select(long rowId) {
		boolean found = false;
		for (ClassRowView row : rows) {
			boolean current = row.getRowId() != null && row.getRowId() == rowId;
			row.setCurrent(current);
			if (current) {
				currentItem = row;
				found = true;
			}
		}
		return found;
	}

	public ClassRowView getCurrentItem() {
		return currentItem;
	}

	/**
	 * The id of the current class, -1 when there is none.
	 */
	public long getCurrentRowId() {
		return currentItem != null ? currentItem.getRowId() : -1L;
	}

	public int getCount() {
		return rows.size();
	}
}
