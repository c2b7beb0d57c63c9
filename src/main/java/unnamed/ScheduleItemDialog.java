/*
 * Loads Task entries for a class through DbRecordLoader.listLessons, shows them in a dialog and
 * hands the tapped one to a SelectionListener. The constructor loads the list through reload,
 * which opens a Database through getHelper and puts a pseudo-entry with id -2 first.
 * showItemsDialog shows the list with ItemAdapter, whose rows all call back onClick on this
 * object; onClick launches SI for the -2 entry or notifies the listener, then closes the dialog.
 * showItemsDialog must run before any row is clicked, since onClick dismisses the dialog it
 * stored.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.galralor.androclass_d.main.Main;
import de.galralor.androclass_d.main.SI;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScheduleItemDialog implements View.OnClickListener {

	public interface SelectionListener {
		/**
		 * Receives the entry chosen in the dialog.
		 * @param entry
		 */
		void onItemSelected2(Task entry);
	}

	/**
	 * Replaced by reload with the list listLessons returns; index 0 is the id -2 entry.
	 */
	protected List<Task> items = new ArrayList<Task>();

	protected Schedule period = null;

	protected long classId = -1;
	protected long subjectId = -1;
	protected Database dbHelper = null;
	protected Activity activity = null;
	public Task selectedItem = null;
	protected SelectionListener listener = null;
	private AlertDialog dialog = null;
	private Date date;
	protected String title;
	protected String dateText;
	protected String subtitle;

	public ScheduleItemDialog(Activity activity, Database dbHelper, long classId, long subjectId, SelectionListener listener,
			Date date, String title, String dateText, String subtitle) {
		this.dbHelper = dbHelper;
		this.activity = activity;
		this.classId = classId;
		this.subjectId = subjectId;
		this.listener = listener;
		this.date = date;
		this.title = title;
		this.dateText = dateText;
		this.subtitle = subtitle;
		reload(this.classId, this.subjectId);
	}

	/**
	 * The Schedule is created once and reused, and its duration carries the subject with -1 mapped
	 * to -2: subjectId 7 sets 7, subjectId -1 sets -2.
	 */
	public void reload(long classId, long subjectId) {
		if (period == null) {
			period = new Schedule();
		}
		this.classId = classId;
		if (Main.selectedSubject != null) {
			Main.selectedSubject.getId();
		}
		if (subjectId == -1) {
			period.setDuration(-2);
		} else {
			period.setDuration(subjectId);
		}
		// Asks for up to 1000 entries, passing the current list in; whatever list comes back
		// becomes items.
		items = DbRecordLoader.listLessons(getHelper(), this.classId, 1000, period, items, true);
		// first entry opens the screen for a new class
		Task newClassItem = new Task();
		newClassItem.setId(-2);
		newClassItem.setText(activity.getText(R.string.cmd_new_class).toString());
		items.add(0, newClassItem);
	}

	/**
	 * Opens a Database on first use when none was passed in; the constructor's reload call reaches
	 * this, so dbHelper is set from then on.
	 */
	protected Database getHelper() {
		if (dbHelper==null) {
			dbHelper = new Database(activity);
			dbHelper.open();
		}
		return dbHelper;
	}

	public void showItemsDialog(Activity activity, Database dbHelper, int titleId) {

		if (items.size() <= 0) return;

		View dialogView = UiUtils.inflateDialog(activity, R.layout.dialog_subitemlist);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(titleId);
		builder.setView(dialogView);

		DialogInterface.OnClickListener defaultOnCancel = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		builder.setNegativeButton(R.string.cancel, defaultOnCancel);
		// The dialog is kept so onClick can dismiss it; the adapter is attached after show and
		// uses the activity field rather than the parameter.
		dialog = builder.show();

		ListView listView = (ListView) dialogView.findViewById(R.id.list);
		ItemAdapter adapter = new ItemAdapter(this.activity, 0, items, this);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View view) {
		// Only views tagged with a Task count; ItemAdapter tags every row it returns.
		if (view.getTag()!=null  &&  (view.getTag() instanceof Task)) {
			selectedItem = (Task) view.getTag();

			if (selectedItem.getId()==-2) {

				// start SI activity
				Intent intent = new Intent(activity, SI.class);

				// dbHelper was already set by the constructor's getHelper call. Without a matching
				// class nothing is launched, but the dialog still closes.
				Track track = DbRecordLoader.findItemById(activity, dbHelper, classId);
				if (track != null) {
					long stId  = track!=null ? track.getFolder()!=null ? track.getFolder().getId() : -1 : -1;
					intent.putExtra("CF", "SISL");
					intent.putExtra("stId", stId);
					intent.putExtra("class", track.getId());
					intent.putExtra("si_d", DateUtils2.formatDateTime(date));
					if (title.length()>0) {
						intent.putExtra("title", title);
					}
					intent.putExtra("subject_id", subjectId);
					intent.putExtra("date", dateText);

					// Request code 20 identifies this launch in the calling activity's
					// onActivityResult.
					activity.startActivityForResult(intent, 20);
				}

			} else {
				// Any other entry goes to the listener, which must not be null here.
				listener.onItemSelected2(selectedItem);
			}

			dialog.dismiss();
		}
	}


	public class ItemAdapter extends ArrayAdapter {

		List<Task> items = null;
		Context context = null;
		View.OnClickListener clickListener = null;

		public ItemAdapter(Context context, int textViewResourceId, List<Task> items, View.OnClickListener listener) {
			super(context, textViewResourceId, items);
			this.items = items;
			this.context = context;
			this.clickListener = listener;
		}

		@Override
		public View getView(int position, View listItem, ViewGroup parent) {

			View view = null;
			Task e = items.get(position);

			if (listItem != null) {
				// Reuse the recycled list item
				view = listItem;
			} else {

				// get the layout to use.
				view = UiUtils.inflateItem(activity, R.layout.simplelistitem_si);

				// Only newly inflated rows get the listener; recycled rows already carry it.
				view.setOnClickListener(clickListener);
			}

			// The tag is reset on every bind so a recycled row reports its current Task when
			// clicked.
			view.setTag(e);
			view.setVisibility(View.VISIBLE);
			view.clearAnimation();
			view.setClickable(true);

			// reminder date, blank when it lies in the far future
			String reminderDate = !DateUtils2.isFarFuture( e.getReminder() ) ? DateUtils2.formatPreferredDateShort( e.getReminder() ) : " ";
			TextView reminderView = (TextView)view.findViewById(R.id.si_item_reminder);
			reminderView.setText(reminderDate);

			// get the price
			TextView taskPriceText = (TextView)view.findViewById(R.id.si_item_price);
			// The price is looked up in a cache by the task's parent id; a blank space is shown
			// when none is found.
			Price price = CacheUtil.findDefinition(e.getParentId());
			if (price != null) {
				taskPriceText.setText(price.getText());
			} else {
				taskPriceText.setText(" ");
			}

			TextView textView2 = (TextView)view.findViewById(R.id.si_item_title);
			TextView owner = (TextView)view.findViewById(R.id.si_item_caption);
			// With text, the caption shows the owner and the title the text; with only an owner,
			// the owner moves into the title; with neither, both are blank.
			if (e.getText()!=null && e.getText().length()>0){
				owner.setText(e.getOwner());
				textView2.setText(e.getText());
			} else if (e.getOwner()!=null && e.getOwner().length()>0) {
				owner.setText(" ");
				textView2.setText( e.getOwner() );
			} else {
				owner.setText(" ");
				textView2.setText(" ");
			}

			// set the color of the color square
			View rectView = view.findViewById(R.id.lesson_color_rect);

			// Level -1 means no category and leaves the square white, as does a lookup that finds
			// nothing; otherwise the category's flags are used as the color.
			if (e.getLevel()!=-1) {
				AxisConfig category = CacheUtil.resolveCategory(e.getLevel(), new RowIdHolder(e.getSpent()));
				if (category!=null) {
					rectView.setBackgroundColor( category.getFlags() );
				} else {
					rectView.setBackgroundColor(Color.WHITE);
				}
			} else {
				rectView.setBackgroundColor(Color.WHITE);
			}
			// return the view
			return view;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			// a null observer is ignored
			if(observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}
	}
}
