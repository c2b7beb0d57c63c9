package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.List;

/**
 * One check box per CheckableItem. The box shows the item's defaultChecked flag, which the filter
 * dialog edits; each box carries its item as tag for the listener.
 */
public class CheckableListAdapter extends ArrayAdapter<CheckableItem> {

	private final Activity activity;
	private final CompoundButton.OnCheckedChangeListener checkListener;

	public CheckableListAdapter(Activity activity, List<CheckableItem> items, boolean multiSelect,
			CompoundButton.OnCheckedChangeListener checkListener) {
		super(activity, 0, items);
		this.activity = activity;
		this.checkListener = checkListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckBox box = convertView instanceof CheckBox ? (CheckBox) convertView : new CheckBox(activity);
		CheckableItem item = getItem(position);
		// The listener is removed while the recycled box is set to this item's state.
		box.setOnCheckedChangeListener(null);
		box.setTag(item);
		box.setText(item.getText());
		box.setChecked(item.isDefaultChecked());
		box.setOnCheckedChangeListener(checkListener);
		return box;
	}
}
