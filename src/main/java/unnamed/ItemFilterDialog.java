/*
 * Collects CheckableItems and shows them in a multi-choice list, a searchable checkbox list or a
 * single-choice list. Each item carries checked and defaultChecked: the choice and filter dialogs
 * write defaultChecked, saveCheckedState and commitCheckedState copy checked into it, and
 * resetToDefaults copies the other way. Query methods such as getCheckedItems,
 * getCheckedNotDefault and getUncheckedDefault read or compare the two flags in insertion order.
 * The filter dialog shows filteredItems, which applyFilter narrows or rebuilds as the search text
 * changes.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class ItemFilterDialog {
	private List<CheckableItem> items = new ArrayList<CheckableItem>();
	private List<CheckableItem> filteredItems = new ArrayList<CheckableItem>();  
	/**
	 * Last applied search text; applyFilter compares the new text with it to decide between
	 * narrowing and rebuilding.
	 */
	private String filterText = "";

	public void addItem(CheckableItem item) {
		items.add(item);
	}

	public void addItem(String text, long tag, boolean defaultChecked) {
		CheckableItem item = new CheckableItem(text, tag, defaultChecked);
		items.add(item);
	}

	public void addItem(String text, long tag, long etag, boolean defaultChecked) {
		CheckableItem item = new CheckableItem(text, tag, etag, defaultChecked);
		items.add(item);
	}

	public void prependItem(String text, long tag, boolean defaultChecked) {
		prependItem(new CheckableItem(text, tag, defaultChecked));
	}

	/**
	 * Index 0 puts the item first in every dialog and array built from items.
	 */
	public void prependItem(CheckableItem item) {
		items.add(0, item);
	}

	public List<CheckableItem> getItems() {
		return items;
	}

	/**
	 * getNames and getCheckedStates walk items in the same order, so their arrays line up index by
	 * index for setMultiChoiceItems.
	 */
	public String[] getNames() {
		int length = items.size();
		String[] array = new String[length];
		for (int i = 0; i < length; i++) {
			CheckableItem item = items.get(i);
			array[i] = item.getText();
		}
		return array;
	}

	public boolean[] getCheckedStates() {
		int length = items.size();
		boolean[] array = new boolean[length];
		for (int i = 0; i < length; i++) {
			CheckableItem item = items.get(i);
			array[i] = item.isChecked();
		}
		return array;
	}

	public void showChoiceDialog(Context context, int titleId, DialogInterface.OnClickListener onOkListener) {
		showChoiceDialog(context, titleId, onOkListener, null);
	}

	public AlertDialog showChoiceDialog(Context context, int titleId, DialogInterface.OnClickListener onOkListener, DialogInterface.OnClickListener onCancelListener) {		
		// With no items, no dialog is shown, null is returned and no listener is ever called.
		if (items.size() <= 0) return null;

		// Copies checked into defaultChecked, so both flags agree when the dialog opens.
		saveCheckedState();

		DialogInterface.OnMultiChoiceClickListener multiListener = new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int position, boolean checked) {
				// position indexes items directly, which works because the dialog was built from
				// getNames over the whole items list. Clicks are recorded in defaultChecked, and
				// checked is left as it was.
				CheckableItem item = items.get(position);
				item.setDefaultChecked(checked);
			}
		};

		// A caller's cancel listener replaces the default action entirely, so commitCheckedState
		// runs only when onCancelListener is null.
		DialogInterface.OnClickListener listener = onCancelListener != null ? onCancelListener : new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Copies checked over defaultChecked, so toggles made in this dialog are replaced
				// by the states shown when it opened.
				commitCheckedState();
			}
		};

		AlertDialog dialog = new AlertDialog.Builder(context)
		.setIcon(2130837632)
		.setMultiChoiceItems(getNames(), getCheckedStates(), multiListener)
		.setPositiveButton(R.string.ok, onOkListener)
		.setNegativeButton(R.string.cancel, listener)
		.create();

		dialog.setTitle(context.getText(titleId).toString());

		dialog.show();
		return dialog;
	}

	public void showFilterDialog(Activity activity, Database dbHelper, int titleId, int hint, DialogInterface.OnClickListener onOkListener) {

		if (items.size() <= 0) return;

		filteredItems.clear();
		filteredItems.addAll(items);

		View dialogView = UiUtils.inflateDialog(activity, R.layout.dialog_listselector);

		CompoundButton.OnCheckedChangeListener onItemCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The cast needs CheckableListAdapter to tag each checkbox with its CheckableItem;
				// the new state goes to defaultChecked.
				CheckableItem item = (CheckableItem) buttonView.getTag();
				if (isChecked) {
					item.setDefaultChecked(true);
				} else {
					item.setDefaultChecked(false);
				}
			}
		};

		final CheckableListAdapter adapter = new CheckableListAdapter(
				activity, filteredItems, true, onItemCheckedChangeListener);

		final EditText editText = (EditText) dialogView.findViewById(R.id.filter_edit);
		editText.setHint(hint);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				final String filter = editText.getText().toString();
				applyFilter(filter);
				adapter.notifyDataSetChanged();
			}
		});

		ListView listView = (ListView) dialogView.findViewById(R.id.list);
		listView.setAdapter(adapter);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(titleId);
		builder.setView(dialogView);
		DialogInterface.OnClickListener defaultOnCancel = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel copies checked over defaultChecked and so replaces toggles made in the
				// list, as in showChoiceDialog.
				commitCheckedState();
				dialog.dismiss();
			}
		};
		builder.setPositiveButton(R.string.ok, onOkListener);
		builder.setNegativeButton(R.string.cancel, defaultOnCancel);
		builder.show();
	}

	public void showSingleChoiceDialog(Context context, int titleId, DialogInterface.OnClickListener onItemListener) {
		if (items.size() <= 0) return;

		// Syncs defaultChecked with checked before showing; the list shows names only and passes
		// the tapped position to onItemListener.
		saveCheckedState();

		AlertDialog dialog = new AlertDialog.Builder(context)
		.setIcon(2130837632)
		.setItems(getNames(), onItemListener)
		.create();

		dialog.setTitle(context.getText(titleId).toString());
		dialog.show();
	}

	/**
	 * Does the same copy as commitCheckedState: defaultChecked takes each item's checked value.
	 */
	public void saveCheckedState() {
		for (CheckableItem item : items) {
			item.setDefaultChecked(item.isChecked());
		}
	}

	/**
	 * Items turned on relative to the saved state: checked true and defaultChecked false.
	 */
	public List<CheckableItem> getCheckedNotDefault() {
		List<CheckableItem> list = new ArrayList<CheckableItem>();
		for (CheckableItem item : items) {
			if (item.isChecked() && !item.isDefaultChecked()) {
				list.add(item);
			}
		}
		return list;
	}

	/**
	 * Items turned off relative to the saved state: defaultChecked true and checked false.
	 */
	public List<CheckableItem> getUncheckedDefault() {
		List<CheckableItem> list = new ArrayList<CheckableItem>();
		for (CheckableItem item : items) {
			if (!item.isChecked() && item.isDefaultChecked()) {
				list.add(item);
			}
		}
		return list;
	}

	public List<CheckableItem> getCheckedItems() {
		List<CheckableItem> list = new ArrayList<CheckableItem>();
		for (CheckableItem item : items) {
			if (item.isChecked()) {
				list.add(item);
			}
		}
		return list;
	}

	public void fillCheckedNames(List<String> list) {
		list.clear();
		for (CheckableItem item : items) {
			if (item.isChecked()) {
				list.add(item.getText());
			}
		}
	}

	/**
	 * Returns the position among checked items, not among all items: with checked ids [5, 9], id 9
	 * gives 1 and an unchecked id gives -1.
	 */
	public int indexOfCheckedId(long id) {
		int index = 0;
		for (CheckableItem item : getCheckedItems()) {
			if (item.getId() == id) {
				return index;
			}
			index++;
		}
		return -1;
	}

	/**
	 * Counterpart of indexOfCheckedId; an index at or past the checked count gives -1.
	 */
	public long getCheckedIdAt(int index) {
		final List<CheckableItem> checked = getCheckedItems();
		return checked.size() > index ? checked.get(index).getId() : -1;
	}

	public List<CheckableItem> getCheckedOrAll() {
		List<CheckableItem> checked = new ArrayList<CheckableItem>();
		for (CheckableItem item : items) {
			if (item.isChecked()) {
				checked.add(item);
			}
		}
		// With nothing checked this is the live items list itself, so changes to it change this
		// dialog's items; otherwise it is a new list.
		return checked.size() == 0 ? getItems() : checked;
	}

	public Boolean isCheckedById(long id) {
		for (CheckableItem item : items) {
			if (item.getId() == id) {
				// The first match decides; an unknown id gives false, never null.
				return item.isChecked() ? true : false;
			}
		}
		return false;
	}

	/**
	 * Restores checked from defaultChecked, undoing changes made since the last save.
	 */
	public void resetToDefaults() {
		for (CheckableItem item : items) {
			item.setChecked(item.isDefaultChecked());
		}
	}

	public void commitCheckedState() {
		for (CheckableItem item : items) {
			item.setDefaultChecked(item.isChecked());
		}
	}

	/**
	 * Joins checked texts with commas and no spaces: checked "a", "b", "c" give "a,b,c", and
	 * nothing checked gives "".
	 */
	public String getCheckedNamesJoined() {
		String delim = "";
		StringBuilder sb = new StringBuilder("");
		if (getCheckedItems().size() > 0) {
			for (CheckableItem item : getCheckedItems()) {
				sb.append(delim);
				sb.append(item.getText());
				delim = delim == "," ? delim : ",";
			}
		}
		return sb.toString();
	}

	public CheckableItem findByName(String name) {
		for (CheckableItem item : items) {
			// Exact, case-sensitive match; the first item with that text is returned, and null
			// when there is none.
			if (item.getText().equals(name)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * A longer filter that contains the previous one narrows the current filteredItems. Any other
	 * filter rebuilds the list from items. Matching is a case-insensitive substring test, so "ab" to
	 * "abc" narrows and "abc" to "ab" rebuilds.
	 */
	private void applyFilter(String filter) {
		if (filter.length() > filterText.length()
				&& filter.toLowerCase().contains(filterText.toLowerCase())) {
			// Misses are gathered first and removed afterwards, since removing inside the loop
			// over filteredItems would throw ConcurrentModificationException.
			List<CheckableItem> subitems = new ArrayList<CheckableItem>();
			for (CheckableItem checkableItem : filteredItems) {
				if (!checkableItem.getText().toLowerCase().contains(filter.toLowerCase())) {
					subitems.add(checkableItem);
				}
			}
			for (CheckableItem checkableItem : subitems) {
				filteredItems.remove(checkableItem);
			}
		}
		else {
			filteredItems.clear();
			for (CheckableItem checkableItem : items) {
				// The rebuild keeps the order of items; an empty filter keeps every item because
				// every string contains "".
				if (checkableItem.getText().toLowerCase().contains(filter.toLowerCase())) {
					filteredItems.add(checkableItem);
				}
			}
		}
		// Saved after filtering so the next change compares with this text.
		filterText = filter;
	}
}
