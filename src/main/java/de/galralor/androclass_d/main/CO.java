/*
 * Shows a two-level list of records: each top-level row loaded by listOptionsByLeft is followed by
 * the child rows loaded by listOptionsByPair for it. Each row carries a Cell tag whose index is 2
 * for top-level rows and 10 for child rows, and every click and context-menu handler checks that
 * index. onCreate reads its settings from saved state, falls back to intent extras, and builds the
 * list once mode is set. Opening a row goes through openItem, which starts CYE in modes 2 and 3
 * and CYC otherwise, and the list is rebuilt when that activity returns. Deleting goes through one
 * or two confirmations and then a fade; contextView and categoryId carry the chosen row across
 * these callbacks.
 */
package de.galralor.androclass_d.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.galralor.androclass.base.OptionsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.DbRecordLoader;
import unnamed.Cell;
import unnamed.UiUtils;
import unnamed.AxisConfig;
import unnamed.Database;
import unnamed.LessonUtils;

public class CO extends OptionsActivity implements
		View.OnClickListener {

	/**
	 * Its only value is set by context item 7, and deleteConfirmListener deletes only when it
	 * holds that value.
	 */
	enum PendingAction {
		DELETE_CATEGORY;
	}

	/**
	 * openEditor and openViewer set this to 1 so that onActivityResult calls rebuildTree directly;
	 * onActivityResult then resets it to -1.
	 */
	private int pendingResult = -1;
	private String title;
	/**
	 * -1 means unset, and reloadChildren then builds nothing. Mode 1 shows weights and opens CYC;
	 * modes 2 and 3 show the title button, open CYE and check for notes before deleting.
	 */
	private long mode;
	/**
	 * Not used for layout here; it is only passed on to the child activities and saved with the
	 * state.
	 */
	private int type;
	private String firstLabel;
	private String secondLabel;
	private PendingAction pendingAction;
	/**
	 * The row whose context menu was built last. Menu selection, the delete confirmation and the
	 * fade all act on it.
	 */
	private View contextView;
	/**
	 * Id of the row chosen for deletion. The animation end callback and the transaction in
	 * deleteCategory read it.
	 */
	private long categoryId = -1L;

	/**
	 * These keys serve both as intent extras and as saved-state keys, and openEditor and
	 * openViewer pass several of them on to the child activity.
	 */
	public static String KEY_LEVEL = "c_li";
	public static String KEY_TYPE = "c_el";
	public static String KEY_FIRST_LABEL = "c_o1s";
	public static String KEY_SECOND_LABEL = "c_o2s";
	public static String KEY_TITLE = "c_ott";
	public static String KEY_MODE = "c_t";
	public static String KEY_EXTRA_1 = "c_p";
	public static String KEY_EXTRA_2 = "c_i";

	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
        int savedValue;
        Long temp = null;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_list);
		secondaryView = (View) findViewById(R.id.categoryLine);

		Bundle extras = getIntent().getExtras();
		// For each setting the saved state wins. An int or long of -1, or a null string, counts as
		// absent and triggers the fallback to the intent extras.
		savedValue = savedInstanceState != null ? savedInstanceState
				.getInt(KEY_LEVEL, -1) : -1;
		layoutId = savedValue;
		if (layoutId == -1 && extras.containsKey(KEY_LEVEL)) {
            layoutId = (extras != null ? extras.getInt(KEY_LEVEL) : null);
		}
		savedValue = savedInstanceState != null ? savedInstanceState
				.getInt(KEY_TYPE, -1) : -1;
		type = savedValue;
		if (type == -1 && extras.containsKey(KEY_TYPE))
			type = (extras != null ? extras.getInt(KEY_TYPE) : -1);
		firstLabel = savedInstanceState != null ? savedInstanceState
				.getString(KEY_FIRST_LABEL) : null;
		if (firstLabel == null && extras.containsKey(KEY_FIRST_LABEL))
			firstLabel = (extras != null ? extras.getString(KEY_FIRST_LABEL) : null);
		secondLabel = savedInstanceState != null ? savedInstanceState
				.getString(KEY_SECOND_LABEL) : null;
		if (secondLabel == null && extras.containsKey(KEY_SECOND_LABEL))
			secondLabel = (extras != null ? extras.getString(KEY_SECOND_LABEL) : null);
		title = savedInstanceState != null ? savedInstanceState
				.getString(KEY_TITLE) : null;
		if (title == null && extras.containsKey(KEY_TITLE))
			title = (extras != null ? extras.getString(KEY_TITLE) : null);
		mode = savedInstanceState != null ? savedInstanceState.getLong(KEY_MODE, -1L)
				: -1L;
		if (mode == -1L && extras.containsKey(KEY_MODE))
			mode = (extras != null ? extras.getLong(KEY_MODE) : temp);
		TextView titleText = (TextView) findViewById(R.id.categoryTitle);
		titleText.setText(title);
		setTitleText(title);
		View buttonImage = (TextView) findViewById(R.id.categoryButton);

		// The button is shown only in modes 2 and 3. Its click calls updateTitleBarVisibility,
		// which opens the editor for a new blank AxisConfig.
		if (mode != 2L && mode != 3L) {
			buttonImage.setVisibility(View.GONE);
		} else {
			buttonImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					updateTitleBarVisibility();
				}

			});
		}
		// Called last, once mode has its final value, because reloadChildren builds nothing while
		// mode is -1.
		reloadChildren();
	}

	private void reloadChildren() {
		if (mode != -1L)
			rebuildTree();
	}

	/**
	 * Opens a freshly constructed AxisConfig through openItem, so the editor or viewer starts
	 * without a loaded record.
	 */
	@Override
	protected void updateTitleBarVisibility() {
		AxisConfig data = new AxisConfig();
		openItem(data);
	}

	/**
	 * Clears every row first, so repeated rebuilds after returning from an editor never show
	 * duplicate rows.
	 */
	private void rebuildTree() {
		LinearLayout container = (LinearLayout) findViewById(R.id.categoryContainer);
		List<AxisConfig> parentCategories;
		container.removeAllViews();
		parentCategories = DbRecordLoader.listOptionsByLeft(helper, mode);
		addCategoryRows(container, parentCategories, mode);
	}

	/**
	 * Adds the rows in depth-first order: parent A, then A's children, then parent B, then B's
	 * children, and so on.
	 */
	private void addCategoryRows(LinearLayout container,
			List<AxisConfig> items, long mode)
	{
		for (AxisConfig item : items)
		{
			ViewGroup categoryRow = UiUtils.inflateRow(this,
					R.layout.category_row);
			registerForContextMenu(categoryRow);
			categoryRow.setOnClickListener(this);

			// Index 2 marks a top-level row. onClick, onCreateContextMenu and
			// onContextItemSelected branch on it.
			Cell holder = new Cell();
			holder.setIndex(2);
			holder.setId(item.getId());
			holder.setValue(item);
			categoryRow.setTag(holder);

			categoryRow.findViewById(R.id.leftImage)
					.setVisibility(View.VISIBLE);

			TextView textLabel = (TextView) categoryRow
					.findViewById(R.id.rightLabel);
			textLabel.setText(item.getText());
			// All four color areas take the item's own color, so each top-level row is one solid
			// color.
			categoryRow.findViewById(R.id.innerShadowLeft).setBackgroundColor(
					item.getColor());
			categoryRow.findViewById(R.id.leftImageBackground)
					.setBackgroundColor(item.getColor());
			categoryRow.findViewById(R.id.innerShadowRight)
					.setBackgroundColor(item.getColor());
			categoryRow.findViewById(R.id.generalImageBackground)
					.setBackgroundColor(item.getColor());
			// A flag badge appears only when the flag equals 1. Its text comes from the labels
			// passed in by the caller.
			if (item.getFirstFlag() == 1) {
				TextView firstFlag = (TextView) categoryRow
						.findViewById(R.id.firstFlag);
				firstFlag.setText(firstLabel);
				firstFlag.setVisibility(View.VISIBLE);
				firstFlag.setBackgroundColor(item.getColor());
			}
			if (item.getSecondFlag() == 1) {
				TextView secondFlag = (TextView) categoryRow
						.findViewById(R.id.secondFlag);
				secondFlag.setText(secondLabel);
				secondFlag.setVisibility(View.VISIBLE);
				secondFlag.setBackgroundColor(item.getColor());
			}
			// Weights are shown only in mode 1. A stored weight of -1 is displayed as 1, so -1
			// shows "1", while 2.5 is formatted as it stands with the default number format.
			if (mode == 1L) {
				TextView weightBox = (TextView) categoryRow
						.findViewById(R.id.numberBox);
				double targetValue;
				targetValue = item.getWeight();
				if (targetValue == -1D)
					targetValue = 1;
				String weightLabel = UiUtils.getNumberFormat(
						UiUtils.defaultNumberFormat).format(targetValue);
				weightBox.setText(weightLabel);
				weightBox.setBackgroundColor(item.getColor());
			} else {
				TextView weightBox = (TextView) categoryRow
						.findViewById(R.id.numberBox);
				weightBox.setVisibility(View.GONE);
			}
			ImageView leftIcon = (ImageView) categoryRow
					.findViewById(R.id.generalImage);
			// The layout may lack the icon view. An icon index of 1 or more picks a drawable
			// through LessonUtils; 0 or less clears the background.
			if (leftIcon != null) {
				if (item.getIconIndex() > 0)
					leftIcon.setBackgroundResource(LessonUtils.iconForType(item.getIconIndex()));
				else
					leftIcon.setBackgroundDrawable(null);
			}
			container.addView(categoryRow);
			List<AxisConfig> childItems;
			// One query runs per parent, so the children appear directly under the row that was
			// just added.
			childItems = DbRecordLoader.listOptionsByPair(helper, mode, item.getId());
			addItemRows(item, container, childItems, mode);
		}
	}

	/**
	 * Builds child rows under a parent. They share the parent's layout but use tag index 10 and
	 * have no general image.
	 */
	private void addItemRows(AxisConfig parent, LinearLayout container,
			List<AxisConfig> entries, long mode)
	{

		for (AxisConfig entry : entries)
		{

			ViewGroup entryRow = UiUtils.inflateRow(this,
					R.layout.category_row);
			registerForContextMenu(entryRow);
			entryRow.setOnClickListener(this);

			Cell holder = new Cell();
			holder.setIndex(10);
			holder.setId(entry.getId());
			holder.setValue(entry);
			entryRow.setTag(holder);

			TextView labelText = (TextView) entryRow
					.findViewById(R.id.rightLabel);
			labelText.setText(entry.getText());

			// The left shadow takes the parent's color, which visually ties each child to its
			// group, while the left image uses the child's own color.
			entryRow.findViewById(R.id.innerShadowLeft).setBackgroundColor(
					parent.getColor());
			entryRow.findViewById(R.id.generalImageBackground).setVisibility(
					View.GONE);
			entryRow.findViewById(R.id.leftImageBackground).setBackgroundColor(
					entry.getColor());
			if (mode == 1L) {
				TextView weightBox = (TextView) entryRow
						.findViewById(R.id.numberBox);
				double targetValue;
				targetValue = entry.getWeight();
				if (targetValue == -1D)
					targetValue = 1;
				String weightLabel = UiUtils.getNumberFormat(
						UiUtils.defaultNumberFormat).format(targetValue);
				weightBox.setText(weightLabel);
				weightBox.setBackgroundColor(entry.getColor());
			} else {
				TextView weightBox = (TextView) entryRow
						.findViewById(R.id.numberBox);
				weightBox.setVisibility(View.GONE);
			}
			if (entry.getFirstFlag() == 1) {
				TextView firstFlag = (TextView) entryRow
						.findViewById(R.id.firstFlag);
				firstFlag.setText(firstLabel);
				firstFlag.setVisibility(View.VISIBLE);
				firstFlag.setBackgroundColor(entry.getColor());
			}
			if (entry.getSecondFlag() == 1) {
				TextView secondFlag = (TextView) entryRow
						.findViewById(R.id.secondFlag);
				secondFlag.setText(secondLabel);
				secondFlag.setVisibility(View.VISIBLE);
				secondFlag.setBackgroundColor(entry.getColor());
			}
			container.addView(entryRow);
		}

	}

	/**
	 * Rows without a Cell tag, or with any index other than 2 or 10, are ignored.
	 */
	public void onClick(View v)
	{

		Cell item = (Cell) v.getTag();
		if (item != null && (item.getIndex() == 2 || item.getIndex() == 10))
			openItem((AxisConfig) item.getValue());
	}

	/**
	 * Request code 1. "CF" tells the started activity that CO is the caller, and the row's two
	 * extra values are forwarded with the shared settings.
	 */
	private void openEditor(AxisConfig category)
	{
		pendingResult = 1;
		Intent i = new Intent(this, CYE.class);
		i.putExtra("_id", category.getId());
		i.putExtra("CF", "CO");
		i.putExtra(KEY_TYPE, type);
		i.putExtra(KEY_FIRST_LABEL, firstLabel);
		i.putExtra(KEY_SECOND_LABEL, secondLabel);
		i.putExtra(KEY_MODE, mode);
		i.putExtra(KEY_EXTRA_1, category.getExtraOne());
		i.putExtra(KEY_EXTRA_2, category.getExtraTwo());
		startActivityForResult(i, 1);
	}

	/**
	 * Sends the same extras as openEditor but starts CYC.
	 */
	private void openViewer(AxisConfig category)
	{
		pendingResult = 1;
		Intent i = new Intent(this, CYC.class);
		i.putExtra("_id", category.getId());
		i.putExtra("CF", "CO");
		i.putExtra(KEY_TYPE, type);
		i.putExtra(KEY_FIRST_LABEL, firstLabel);
		i.putExtra(KEY_SECOND_LABEL, secondLabel);
		i.putExtra(KEY_MODE, mode);
		i.putExtra(KEY_EXTRA_1, category.getExtraOne());
		i.putExtra(KEY_EXTRA_2, category.getExtraTwo());
		startActivityForResult(i, 1);
	}

	/**
	 * Remembers the row in contextView for onContextItemSelected. Top-level rows get item 6, plus
	 * item 7 in modes 2 and 3 or item 8 in mode 1; child rows always get items 6 and 7.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		contextView = v;
		Cell tag = (Cell) v.getTag();
		if (tag != null && tag.getIndex() == 2) {
			menu.setHeaderTitle(((AxisConfig) tag.getValue()).getText());
			menu.add(0, 6, 0, 2131165585);
			if (mode == 2L || mode == 3L)
				menu.add(0, 7, 0, 2131165560);
			else if (mode == 1L)
				menu.add(0, 8, 0, 2131165534);
		}
		if (tag != null && tag.getIndex() == 10) {
			menu.setHeaderTitle(((AxisConfig) tag.getValue()).getText());
			menu.add(0, 6, 0, 2131165585);
			menu.add(0, 7, 0, 2131165560);
		}
	}

	DialogInterface.OnClickListener deleteConfirmListener = new
			DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which)
		{
			if (pendingAction == PendingAction.DELETE_CATEGORY)
				animateRemoveRow();
		}
	};

	/**
	 * Reads the tag from contextView, not from the menu item, so it depends on onCreateContextMenu
	 * having run for the same row.
	 */
	public boolean onContextItemSelected(MenuItem menuItem)
	{
		Cell tag = (Cell) contextView.getTag();
		if (tag != null && (tag.getIndex() == 2 || tag.getIndex() == 10)) {
            int icon;
            boolean hasNotes;
			AxisConfig category = (AxisConfig) tag.getValue();
			switch (menuItem.getItemId())
			{
			case 6:
				openItem(category);
				return true;

			case 7:
				// If dependents exist, modes 2 and 3 go through the two-step showDeleteConfirm,
				// while mode 1 only shows a message whose listener does nothing, so nothing is
				// deleted. Without dependents, a single confirmation leads to
				// deleteConfirmListener.
				pendingAction = PendingAction.DELETE_CATEGORY;
				categoryId = tag.getId();
				icon = -1;
				hasNotes = false;
				// Look for dependent records before the plain delete confirmation
				if (mode == 2L || mode == 3L) {
					int notes = DbRecordLoader.countNotes(getParent(), helper,
							categoryId);
					if (notes > 0) {
						hasNotes = true;
					}
				} else if (mode == 1L && tag.getIndex() == 10) {
					icon = 2131166186;
					if (DbRecordLoader.countLessons(getParent(), helper,
							categoryId) > 0)
						hasNotes = true;
				}
				if (hasNotes) {
					if (mode == 2L || mode == 3L)
						showDeleteConfirm(helper);
					else
						UiUtils.showMessageDialog(
								this,
								R.string.delete_category_title2,
								icon,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which)
									{
									}
								});
				} else {
					UiUtils.showContextConfirm(this, deleteConfirmListener,
							R.string.context_delete, R.string.delete_title,
							contextView);
				}
				return true;

			// Passes a new AxisConfig that carries only the row's id. In mode 1 this starts CYC.
			case 8:
				AxisConfig data = new AxisConfig();
				data.setId(category.getId());
				openItem(data);
				return true;
			}
		}
		return super.onContextItemSelected(menuItem);
	}

	/**
	 * setFillAfter keeps the row faded until onAnimationEnd deletes the record, hides the row and
	 * makes it unclickable. The row stays in the container until the next rebuild.
	 */
	private void animateRemoveRow()
	{
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.fadeaway);
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation anim)
			{
				helper.deleteCategory(categoryId);
				contextView.setVisibility(View.GONE);
				contextView.setClickable(false);
			}

			public void onAnimationRepeat(Animation animation)
			{
			}

			public void onAnimationStart(Animation animation)
			{
			}
		});
		contextView.startAnimation(animation);
	}

	private void openItem(AxisConfig category)
	{
		if (mode == 2L || mode == 3L)
			openEditor(category);
		else
			openViewer(category);
	}

	/**
	 * Options item 4 is removed only in mode 1.
	 */
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		if (mode == 1L)
			menu.removeItem(4);
		return true;
	}

	/**
	 * First confirmation step. Accepting it leads to the second step in deleteCategory.
	 */
	private void showDeleteConfirm(final Database helper)
	{
		UiUtils.showDialog(this, R.string.delete_category_title, R.string.deletepopup4, null, null,
				R.drawable.question, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						deleteCategory(helper);
					}

				}, null);
	}

	/**
	 * The second confirmation step. The kind's entries and its row are deleted inside a
	 * transaction before the row fade starts.
	 */
	private void deleteCategory(final Database helper) {
		UiUtils.showConfirmDialog(this, 2131165533, 2131165531,
				R.drawable.question, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						helper.beginTransactionSql();
						helper.deleteEntriesOfType(categoryId);
						helper.deleteCategory(categoryId);
						helper.commitTransactionSql();
						animateRemoveRow();
					}
				});
	}

	/**
	 * The list is refreshed whatever the result code: it is rebuilt fully after openEditor or
	 * openViewer, and otherwise goes through reloadChildren, which skips an unset mode.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		if (pendingResult == 1)
			rebuildTree();
		else
			reloadChildren();
		pendingResult = -1;
	}

	/**
	 * Only values that are set are written, so on recreation onCreate falls back to the extras for
	 * the rest.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (layoutId != -1) {
			outState.putInt(KEY_LEVEL, layoutId);
		}
		if (type != -1) {
			outState.putInt(KEY_TYPE, type);
		}
		if (firstLabel != null) {
			outState.putString(KEY_FIRST_LABEL, firstLabel);
		}
		if (secondLabel != null) {
			outState.putString(KEY_SECOND_LABEL, secondLabel);
		}
		if (title != null) {
			outState.putString(KEY_TITLE, title);
		}
		if (mode != -1) {
			outState.putLong(KEY_MODE, mode);
		}
	}

	protected void onPause() {
		super.onPause();
		resetState();
	}

	private void resetState() {
	}

	/**
	 * Hands the title bar and the secondary view to showPasswordPrompt together with
	 * returnedFromActivity.
	 */
	protected void onResume() {
		super.onResume();
		ArrayList<View> views = new ArrayList<View>(
				Arrays.asList(new View[] { titleBar, secondaryView }));
		showPasswordPrompt(returnedFromActivity, views);
	}

	protected void onDestroy() {
		super.onDestroy();
		helper.close();
	}
}
