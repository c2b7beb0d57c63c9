/*
 * Shows, in a ListView, the tracks from Registry.sources whose getBytes() is 1, each row tagged
 * with a type-14 Row holding its item. load rebuilds the filter from the selected term and
 * subject, then either sets a fresh adapter or calls loadPreferences. Booking rows get
 * context-menu and click actions: editing or selecting starts EE with request code 101, lesson
 * handling opens the lesson editor, and a confirmed deletion animates the row out before removing
 * the database entry and the list item. Each activity launch first records a pending request value
 * on the controller or on the activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.galralor.androclass_d.main.SubjectEditActivity;
import de.galralor.androclass_d.main.EE;
import de.galralor.androclass_d.main.Main;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * a list panel with course schedule information.
 */
public class ClassListPage extends ListPanel3
{
	/**
	 * The list is reused across loads, cleared and refilled rather than replaced, and onItemAction
	 * removes deleted items from it.
	 */
	private List<Track> items = null;

	private long selectedId = -1;

	// --- used as container for the time slot selected
	private Row selectedTag2;

	// --- id of the layout used to display a list item
	private int rowLayout = 0;

	private long classId2;

	/**
	 * constructs a new list panel with schedule items on the panels.
	 */
	public ClassListPage(BaseTabPage controller, Activity activity1, Database db, View.OnTouchListener touchListener, int itemType,
			int rowlayout1, long classId3)
	{
		super(activity1, db);

		listView = new ListView(activity1);
		// This layout is inflated for each new row by ItemAdapter.getView.
		rowLayout = rowlayout1;
		classId2 = classId3;
		headerRes = R.string.title_timegrid;
		messageRes = R.string.msg_no_timegrid;
		this.controller = controller;
	}

	@Override
	public void refresh()
	{
		load(classId, true);
	}

	@Override
	public void refresh(boolean listVisible)
	{
		load(classId, listVisible);
	}

	@Override
	public void load(long id, boolean listVisible)
	{
		if (filter == null)
			filter = new Schedule();

		classId = id;
		// Without a selected subject, -2 is passed to setDuration.
		long subjectId = Main.selectedSubject != null ? Main.selectedSubject.getId() : -2;
		// With no selected term, the filter is replaced by a new Schedule, which drops any start
		// and end dates from an earlier load.
		if (Main.selectedTerm != null)
		{
			Date startDate = Main.selectedTerm.getStartDate();
			Date endDate = Main.selectedTerm.getEndDate();
			filter.setStart(startDate);
			filter.setEnd(endDate);
		}
		else
		{
			filter = new Schedule();
		}

		filter.setDuration(subjectId);

		if (items == null)
			items = new ArrayList<Track>();
		else
			items.clear();

		for (Track source : Registry.sources)
		{
			if (source.getBytes() == 1)
				items.add(source);
		}

		// With the list visible, a new adapter is set, using this page as the touch listener for
		// newly inflated rows; otherwise loadPreferences runs instead.
		if (listVisible)
			listView.setAdapter(new ItemAdapter(activity, 0, items, this));
		else
			loadPreferences();
	}

	/**
	 * custom list adapter used to keep a list item pointer in a list item
	 * tag.
	 */
	public class ItemAdapter extends ArrayAdapter
	{
		List<Track> items = null;

		Context context = null;

		View.OnTouchListener touchListener = null;

		public ItemAdapter(Context context1, int textViewResourceId, List<Track> items1, View.OnTouchListener touchListener1)
		{
			super(context1, textViewResourceId, items1);

			items = items1;
			context = context1;
			touchListener = touchListener1;
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver arg0)
		{
			// Null observers are ignored rather than passed to the base adapter.
			if (arg0 != null)
				super.unregisterDataSetObserver(arg0);
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup)
		{
			Track item = items.get(position);
			// Given views are reused; the touch listener is set only on newly inflated rows, while
			// the context-menu registration and the tag are redone on every bind.
			if (view == null)
			{
				view = UiUtils.inflateRow(activity, rowLayout);
				view.setOnTouchListener(touchListener);
			}

			activity.registerForContextMenu(view);
			Row row = new Row();
			row.setType(14);
			row.setItem(item);
			view.setTag(row);
			// These resets matter because onItemAction leaves a deleted row GONE, unclickable and
			// held at the animation's end by fillAfter, and that view may come back here for
			// reuse.
			view.setVisibility(View.VISIBLE);
			view.clearAnimation();
			view.setClickable(true);

			TextView nameView = (TextView) view.findViewById(R.id.row_name);

			// A nonzero getOrder() becomes the background color, with getColor() as the text
			// color, or black when it is 0; otherwise the row is white with dark gray text.
			if (item.getOrder() != 0)
			{
				nameView.setBackgroundColor(item.getOrder());
				if (item.getColor() == 0)
					nameView.setTextColor(Color.BLACK);
				else
					nameView.setTextColor(item.getColor());
			}
			else
			{
				nameView.setBackgroundColor(Color.WHITE);
				nameView.setTextColor(Color.DKGRAY);
			}
			nameView.setText(item.getKind() + "");

			TextView infoView = (TextView) view.findViewById(R.id.row_info1);
			infoView.setText(item.getText() + " - " + item.getLabel());

			return view;
		}
	}

	@Override
	public void buildContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		// No menu is built while the controller is animating.
		if (!controller.animating)
		{
			Row row = (Row) view.getTag();
			// A group row (a Track) gets the base items only.
			if (!(row.getItem() instanceof Booking))
			{
				super.buildContextMenu(menu, view, menuInfo);
				return;
			}
			Booking info = (Booking) row.getItem();
			// The lesson entry for this booking sets the label of item 210: show when an entry
			// exists whose createdAt is not -1, log otherwise.
			Reminder3 match = DbRecordLoader.findEntry(getQuery(), info.getId());

			menu.add(0, 207, 0, R.string.menu_create_comment);
			if (match != null && match.getCreatedAt() != -1)
				menu.add(0, 210, 0, R.string.menu_show_lesson);
			else
				menu.add(0, 210, 0, R.string.menu_log_lesson);

			super.buildContextMenu(menu, view, menuInfo);
		}

	}

	/**
	 * called to handle on context menu item selected event
	 */
	@Override
	public boolean onMenuItemSelected(MenuItem item, View view)
	{
		boolean result = true;
		Row row = (Row) view.getTag();

		// 207 edits the booking and 210 opens its lesson; both return true even when the row is
		// not a type-14 booking, and other ids go to the base class.
		switch (item.getItemId())
		{
		case 207:
			if (row != null && row.getType() == 14 && row.getItem() instanceof Booking)
			{
				Booking schedule = (Booking) row.getItem();
				selectedTag2 = row;
				if (item != null)
					editItem(schedule);
			}

			break;
		case 210:
			if (item != null)
			{
				confirmRow(row);
			}

			break;
		default:
			result = super.onMenuItemSelected(item, view);
			break;
		}

		return result;
	}

	/**
	 * called to confirm lesson execution.
	 */
	private void confirmRow(Row row)
	{
		if (row != null && row.getType() == 14 && row.getItem() instanceof Booking)
		{
			Booking schedule = (Booking) row.getItem();
			Reminder3 match = DbRecordLoader.findEntry(getQuery(), schedule.getId());
			selectedTag2 = row;
			// Without a matching lesson entry nothing happens; pendingAction becomes 18 only when
			// openLessonEditor, started under request code 102, returns true.
			if (match != null)
			{
				if (LessonUtils.openLessonEditor(activity, match, 102, getQuery(), "LV"))
					controller.pendingAction = 18;
			}
		}
	}

	/**
	 * called to handle item action.
	 */
	@Override
	public void onItemAction(Activity activity, Cell cell, final View v)
	{
		if (cell == null || cell.getValue() == null || !(cell.getValue() instanceof Booking))
			return;
		// Deletion runs only after the user confirms: the row animates out first, and only when
		// the animation ends is the entry deleted, the row hidden and made unclickable, the item
		// removed from items and loadPreferences called.
		DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int button)
			{
				Animation animation = AnimationUtils.loadAnimation(activity, R.anim.row_deletion);
				animation.setFillAfter(true);
				animation.setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationEnd(Animation animation)
					{
						Booking item = (Booking) cell.getValue();
						if (item != null)
						{
							getQuery().deleteEntry(item.getId());
							v.setVisibility(View.GONE);
							v.setClickable(false);
							items.remove(item);
							loadPreferences();
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{
						// Not used
					}

					@Override
					public void onAnimationStart(Animation animation)
					{
						// Not used
					}
				});
				v.startAnimation(animation);
			}
		};
		UiUtils.showConfirmDialog(activity, R.string.title_timegrid_deletion, R.string.msg_timegrid_deletion, R.drawable.ic_bars, positiveListener);

	}

	/**
	 * launches the activity for the selected time slot.
	 */
	@Override
	public void select(Identified identified)
	{
		if (!(identified instanceof Booking))
			return;
		Booking info = (Booking) identified;
		if (info == null)
			return;

		// select and editItem both set pendingAction to 101 and start EE with request code 101;
		// editItem differs only by adding the icId flag.
		controller.pendingAction = 101;
		Intent intent = new Intent(activity, EE.class);
		intent.putExtra("CF", "CEL");
		intent.putExtra("type", info.getConfirmedAt());
		intent.putExtra(Database.pupilNameAlias, controller.getTitle());
		intent.putExtra("_id", info.getId());
		intent.putExtra("class", classId);
		intent.putExtra("CTYPE", 3l);
		intent.putExtra("pupil_id", -1L);
		activity.startActivityForResult(intent, 101);
	}

	/**
	 * called to start editing an element.
	 */
	public void editItem(Identified found)
	{
		if (!(found instanceof Booking))
			return;
		Booking item = (Booking) found;
		if (item == null)
			return;
		controller.pendingAction = 101;

		Intent intent = new Intent(activity, EE.class);
		intent.putExtra("CF", "CEL");
		intent.putExtra("type", item.getConfirmedAt());
		intent.putExtra("_id", item.getId());
		intent.putExtra("class", classId);
		intent.putExtra("icId", true);
		intent.putExtra(Database.pupilNameAlias, controller.getTitle());
		intent.putExtra("CTYPE", 3l);
		intent.putExtra("pupil_id", -1L);
		activity.startActivityForResult(intent, 101);
	}

	/**
	 * called to show the add dialog.
	 */
	@Override
	public void onOpen()
	{
		((Main) activity).insertRequest = 46;
		// onOpen requires the activity to be a Main, since it records insertRequest 46 there
		// before starting the subject editor with the same request code.
		Intent intent = new Intent(activity, SubjectEditActivity.class);
		intent.putExtra("CF", "GL");
		intent.putExtra("classtype", 1);
		intent.putExtra("name", controller.getTitle());
		intent.putExtra("cl_gp", classId);
		activity.startActivityForResult(intent, 46);
	}

	/**
	 * called to show options dialog.
	 */
	@Override
	public void showEditDialog()
	{
		// Option labels from listOptionsByLeft with 3, and the two notes, are added only while the
		// filter is still null; an existing filter is shown as it stands.
		if (filter == null)
		{
			filter = new Schedule();

			List<AxisConfig> temp = DbRecordLoader.listOptionsByLeft(getQuery(), 3L);

			if (temp.size() > 0)
			{
				for (int i = 0; i < temp.size(); i++)
				{
					AxisConfig item = temp.get(i);
					filter.addLabel(item.getText(), Long.valueOf(item.getId()));
				}
			}

			filter.addNote(activity.getText(R.string.label_time_tracking).toString());
			filter.addNote(activity.getText(R.string.msg_preference_filter).toString());
		}

		super.showEditDialog();
	}

	/**
	 * called when a item has been clicked.
	 */
	@Override
	public void onItemClick()
	{
		if (touchedView == null)
			return;
		if (touchedView.getTag() == null)
			return;
		// The tag is checked as a Cell holding a Booking before it is used as a Row, and only
		// type-14 rows call select.
		if (((Cell) touchedView.getTag()).getValue() instanceof Booking)
		{
			Row row = (Row) touchedView.getTag();
			if (row != null && row.getType() == 14)
			{
				Booking schedule = (Booking) row.getItem();
				selectedTag2 = row;
				if (schedule != null)
					select(schedule);
			}
		}
	}

	@Override
	public void release()
	{
		// After release, the activity, the selected row and the query are cleared, so the page
		// must not be loaded or used for actions again.
		super.release();
		activity = null;
		selectedTag2 = null;
		setQuery((Database) null);
	}

}
