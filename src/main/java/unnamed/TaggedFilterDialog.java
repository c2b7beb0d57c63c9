/*
 * Variant of FilterDialog for TaggedItems added through addTaggedItem. Its showFilterDialog builds
 * and shows the AlertDialog first, because CheckableItemAdapter2 takes that dialog as an argument,
 * and only then wires the checkbox listener, the two filter fields and the list. The watcher runs
 * applyFilter over filteredItems, the adapter's backing list, then refreshes the count and the
 * rows. OK only dismisses, so chosen states stay on the items.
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

public class TaggedFilterDialog extends FilterDialog {

	public void addTaggedItem(String text, String description, long id, String value) {
		TaggedItem taggedItem = new TaggedItem(text, description, id, value);
		items.add(taggedItem);
	}

	@Override
	public void showFilterDialog(Activity activity, Database dbHelper, int titleId, int hint1, int hint2) {
		// No dialog opens while items is empty.
		if (items.size() <= 0) return;

		filteredItems.clear();
		// Each opening shows every item again.
		filteredItems.addAll(items);

		View dialogView = UiUtils.inflateDialog(activity, R.layout.dialog_taggedfilter);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(titleId);
		builder.setView(dialogView);

		DialogInterface.OnClickListener defaultOnOk = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		builder.setPositiveButton(R.string.ok, defaultOnOk);
		final AlertDialog dialog = builder.show();

		CompoundButton.OnCheckedChangeListener onItemCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The cast needs every item to be a TaggedItem, which holds while items are only
				// added through addTaggedItem, and the adapter to tag each checkbox with its item.
				TaggedItem item = (TaggedItem) buttonView.getTag();
				if (isChecked) {
					item.setChecked(true);
				} else {
					item.setChecked(false);
				}
			}
		};

		final CheckableItemAdapter2 adapter = new CheckableItemAdapter2(activity, filteredItems, true, onItemCheckedChangeListener, dialog);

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
				// Both fields share this watcher and each change reads both texts, so the two
				// filters always apply together.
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
	}

	@Override
	protected void applyFilter(String nameFilter, String descriptionFilter) {
		// Same rule as FilterDialog: if each text contains the previous one the list is narrowed,
		// otherwise it is rebuilt from items, and an empty filter matches everything.
		if (nameFilter.toLowerCase().contains(filterName.toLowerCase())  &&  descriptionFilter.toLowerCase().contains(filterDescription.toLowerCase()) ) {
			// Misses are collected and removed afterwards, since removing during the loop would
			// throw ConcurrentModificationException.
			List<DescribedItem> subitems = new ArrayList<DescribedItem>();
			for (DescribedItem item : filteredItems) {
				// Example: name "jo" narrowed to "jon" drops every remaining item whose text lacks
				// "jon", while an empty description adds no condition.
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
				// Rebuilding keeps the order of items and requires both the name and the
				// description tests to pass.
				if ( nameFilter.length()==0 || item.getText().toLowerCase().contains(nameFilter.toLowerCase()) )
				if ( descriptionFilter.length()==0 || item.getDescription().toLowerCase().contains(descriptionFilter.toLowerCase()) ) {
					filteredItems.add(item);
				}
			}
		}
		// Saved so the next call can tell a narrowing edit from any other.
		filterName = nameFilter;
		filterDescription = descriptionFilter;
	}
}
