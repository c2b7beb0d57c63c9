/*
 * Shows a dialog that lists DescribedItems with checkboxes and shortens the list as the user types
 * into a name field and a description field. items holds every entry, filteredItems is the list
 * the adapter shows, and applyFilter edits filteredItems in place before the text watcher
 * refreshes the count and the adapter. Checking a box marks the item found in the checkbox's tag;
 * OK only dismisses, so the chosen states stay on the items for the caller to read.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class FilterDialog {

	protected List<DescribedItem> items  = new ArrayList<DescribedItem>();
	/**
	 * The adapter is built over this list, so it must be changed in place and never replaced, or
	 * the shown list stops following the filter.
	 */
	protected List<DescribedItem> filteredItems = new ArrayList<DescribedItem>();
	
	/**
	 * Hold the previous filters, which applyFilter compares with the new ones to choose between narrowing
	 * and rebuilding.
	 */
	protected String filterName = "";
	protected String filterDescription = "";

	public void showFilterDialog(Activity activity, final Database dbHelper, int titleId, int hint1, int hint2) {

		if (items.size() <= 0) return;

		// Each opening starts from the full list.
		filteredItems.clear();
		filteredItems.addAll(items);

		final View dialogView = UiUtils.inflateDialog(activity, R.layout.dialog_taggedfilter);

		CompoundButton.OnCheckedChangeListener onItemCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The cast needs the adapter to tag each checkbox with its DescribedItem.
				DescribedItem item = (DescribedItem) buttonView.getTag();
				if (isChecked) {
					item.setChecked(true);
				} else {
					item.setChecked(false);
				}
			}
		};

		final CheckableItemAdapter adapter = new CheckableItemAdapter(activity, filteredItems, true, onItemCheckedChangeListener);

		final EditText nameText = (EditText) dialogView.findViewById(R.id.filter_name);
		nameText.setHint(hint1);
		final EditText descriptionText = (EditText) dialogView.findViewById(R.id.filter_description);
		descriptionText.setHint(hint2);

		final TextView countText = (TextView) dialogView.findViewById(R.id.filter_count);
		countText.setText("" + filteredItems.size());
		final TextView textText = (TextView) dialogView.findViewById(R.id.filter_count_text);
		textText.setText(R.string.accounts_text);

		TextWatcher nameChangeListener = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Both fields share this watcher and each change reads both texts, so the name and
				// description filters always apply together.
				final String nameFilter = nameText.getText().toString();
				final String descriptionFilter = descriptionText.getText().toString();
				applyFilter(nameFilter, descriptionFilter);
				countText.setText("" + filteredItems.size());
				adapter.notifyDataSetChanged();
			}
		};
		nameText.addTextChangedListener(nameChangeListener);
		descriptionText.addTextChangedListener(nameChangeListener);

		ListView listView = (ListView) dialogView.findViewById(R.id.list);
		listView.setAdapter(adapter);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(titleId);
		builder.setView(dialogView);
		DialogInterface.OnClickListener defaultOnOk = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		// OK only closes the dialog; there is no cancel button and checkbox changes are not rolled
		// back.
		builder.setPositiveButton(R.string.ok, defaultOnOk);
		builder.show();
	}

	/**
	 * If each new text contains the previous one, the current list is narrowed; otherwise it is rebuilt from
	 * items. An empty filter matches everything, and matching is a case-insensitive substring
	 * test.
	 */
	protected void applyFilter(String nameFilter, String descriptionFilter) {
		// Example: name "ab" to "abc" with the description unchanged narrows, since each new text
		// contains the old one; clearing "abc" to "" rebuilds. Unchanged text also takes this path
		// and keeps the list as it is.
		if (nameFilter.toLowerCase().contains(filterName.toLowerCase())  &&  descriptionFilter.toLowerCase().contains(filterDescription.toLowerCase()) ) {
			// Misses are collected first and removed after the loop, because removing while
			// iterating filteredItems would throw ConcurrentModificationException.
			List<DescribedItem> subitems = new ArrayList<DescribedItem>();
			for (DescribedItem item : filteredItems) {
				if (nameFilter.length() > 0 && !item.getText().toLowerCase().contains(nameFilter.toLowerCase())
				||  descriptionFilter.length() > 0 && !item.getDescription().toLowerCase().contains(descriptionFilter.toLowerCase())) {
					subitems.add(item);
				}
			}
			for (DescribedItem item : subitems) {
				filteredItems.remove(item);
			}
		}
		else {
			filteredItems.clear();
			for (DescribedItem item : items) {
				// The nested ifs keep an item only when it passes both the name and the
				// description test.
				if ( nameFilter.length()==0 || item.getText().toLowerCase().contains(nameFilter.toLowerCase()) )
				if ( descriptionFilter.length()==0 || item.getDescription().toLowerCase().contains(descriptionFilter.toLowerCase()) ) {
					filteredItems.add(item);
				}
			}
		}
		// Stored after filtering so the next call compares against this text.
		filterName = nameFilter;
		filterDescription = descriptionFilter;
	}
}
