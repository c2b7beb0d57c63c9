package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One check box per DescribedItem, showing name and description; each box carries its item as tag
 * for the listener, which stores the check on the item.
 */
public class CheckableItemAdapter extends ArrayAdapter<DescribedItem> {

	private final Activity activity;
	private final CompoundButton.OnCheckedChangeListener checkListener;
	/**
	 * Items checked through this adapter, so that a recycled row shows its own state.
	 */
	private final Set<DescribedItem> checked = new HashSet<DescribedItem>();

	public CheckableItemAdapter(Activity activity, List<DescribedItem> items, boolean multiSelect,
			final CompoundButton.OnCheckedChangeListener checkListener) {
		super(activity, 0, items);
		this.activity = activity;
		this.checkListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					checked.add((DescribedItem) buttonView.getTag());
				} else {
					checked.remove(buttonView.getTag());
				}
				checkListener.onCheckedChanged(buttonView, isChecked);
			}
		};
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckBox box = convertView instanceof CheckBox ? (CheckBox) convertView : new CheckBox(activity);
		DescribedItem item = getItem(position);
		box.setOnCheckedChangeListener(null);
		box.setTag(item);
		String description = item.getDescription();
		box.setText(description != null && description.length() > 0 ? item.getText() + " - " + description : item.getText());
		box.setChecked(checked.contains(item));
		box.setOnCheckedChangeListener(checkListener);
		return box;
	}
}
