/*
 * Builds a list of bookings for a class, optionally narrowed to one student, and shows it in a
 * dialog whose rows call back into this picker. After reloadSeats the list starts with an extra
 * entry with id -2. Picking that entry opens the editor for the class, while picking any other row
 * passes its booking to the listener. The constructor loads the list, showSeatPicker displays it,
 * and onClick dismisses the dialog stored by showSeatPicker, so the dialog must be shown before a
 * row is clicked.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.galralor.androclass_d.main.Main;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the entries of a class into a list dialog and hands the entry the user picks to a listener.
 * The first entry of the list starts the editor instead.
 */
public class SeatPlanPicker implements View.OnClickListener
{
	protected List<Booking> items = new ArrayList<Booking>();
	/**
	 * Filter object reused across reloads; its duration field carries the student filter into the
	 * loader.
	 */
	protected Schedule cache = null;
	protected long classId = -1;
	protected long studentId = -1;
	protected Database database = null;
	protected Activity activity = null;
	/**
	 * Set by onClick to the booking of the row that was tapped last.
	 */
	public Booking selectedItem = null;
	protected ItemSelectListener listener = null;
	/**
	 * Kept from showSeatPicker so that onClick can dismiss the dialog after a choice.
	 */
	private AlertDialog dialog = null;
    protected String className;
    protected String classNote;
    protected String classInfo;

	/**
	 * Create an instance of a class that handles the plan picking.
	 *
     * @param studentId ID of the student, or -1.
	 * @param itemSelectListener Listener that gets the item when the user selects one from the list.
     * @param className Name of the class for which we pick the plan
     * @param classNote Note of the class
     * @param classInfo Info of the class
     */
	public SeatPlanPicker(Activity activity, Database database, long classId, long studentId, ItemSelectListener itemSelectListener, String className, String classNote, String classInfo)
	{
		this.database = database;
		this.activity = activity;
		this.classId = classId;
        this.studentId = studentId;
		this.listener = itemSelectListener;
        this.className = className;
        this.classNote = classNote;
        this.classInfo = classInfo;
        reloadSeats(this.classId, this.studentId);
	}
	public void reloadSeats(long classId, long studentId)
	{
		if (cache==null)
		{
			cache = new Schedule();
		}
		this.classId = classId;
        if (Main.selectedSubject != null){
            Main.selectedSubject.getId();
        }
		// A student id of -1 is passed to the filter as -2; any other id is passed unchanged.
		if (studentId==-1)
		{
			cache.setDuration(-2);
		}
		else
		{
			cache.setDuration(studentId);
		}
        // an extra first entry is added that offers adding a new one
		this.items = DbRecordLoader.listAssessmentsFiltered(getDatabase(), classId, 1000, cache, this.items, true);
        // The id -2 is the marker that onClick checks to open the editor instead of calling the
        // listener; the label comes from add_class.
        Booking add = new Booking();
        add.setId(-2);
		add.setNotes(activity.getText(R.string.add_class).toString());
        add.setGuest(" ");
        this.items.add(0, add);
	}

	/**
	 * Opens a database on first use when none was passed to the constructor, and keeps it for
	 * later calls.
	 */
	protected Database getDatabase()
	{
		if (this.database==null)
		{
			this.database = new Database(activity);
			this.database.open();
		}
		return this.database;
	}

	public void showSeatPicker(final Activity activity, Database database, int title)
	{
		if (this.items.size()>0)
		{
			final View dialogContents = UiUtils.inflateDialogLayout(activity , R.layout.xml_select_class_dialog);
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(title);
			builder.setView(dialogContents);
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
			// The dialog is shown first and the adapter attached afterwards; the picker itself is
			// given to the adapter as the row click listener.
			this.dialog = builder.show();		
			ListView lv = (ListView)dialogContents.findViewById(R.id.class_dialog_list);
			PlanAdapter adapter = new PlanAdapter(this.activity, 0, this.items, this);
			lv.setAdapter(adapter);
		}
	}

	@Override
	public void onClick(View v) {
		// Only rows that carry a Booking tag react, and the adapter sets that tag on every row it
		// binds.
		if (v.getTag()!=null && v.getTag() instanceof Booking)
		{
			this.selectedItem = (Booking)v.getTag();
            if (this.selectedItem.getId() == -2) {
                // If no record is found for the class id, nothing is launched, but the dialog is
                // still dismissed below.
                Track track = DbRecordLoader.findItemById(activity, database, this.classId);
                if (track != null) {
                    ActivityLauncher.startEventEditor(activity, "CESL", this.classId, track.getText(), this.studentId, this.className, this.classNote, this.classInfo);
                }
            }
            else{
                listener.onItemSelected3(this.selectedItem);
            }
			dialog.dismiss();
		}
	}

	public interface ItemSelectListener {
		public void onItemSelected3(Booking activeItem);
	}

	public class PlanAdapter extends ArrayAdapter
	{
		List<Booking> items = null;
		Context context = null;
		View.OnClickListener clickListener = null;
		public PlanAdapter(Context context, int textViewResourceId, List<Booking> objects, View.OnClickListener listener)
		{
			super(context, textViewResourceId, objects);
			this.items = objects;
			this.context = context;
			this.clickListener = listener;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Booking item = this.items.get(position);
			View planView = convertView;
			if (planView==null)
			{
				// A click listener is attached only to newly inflated rows and recycled rows keep
				// theirs. Because the tag is reset below on every bind, the listener always sees
				// the row's current booking.
				planView = UiUtils.inflateRowLayout(activity, R.layout.entry_design_item);
				planView.setOnClickListener(this.clickListener);
			}
			planView.setTag(item);
			planView.setVisibility(View.VISIBLE);
			planView.clearAnimation();
			planView.setClickable(true);
			TextView tv = (TextView)planView.findViewById(R.id.design_grade);
            // A nonzero nights value is used directly as the background colour with white text;
            // zero gives a white cell with dark grey text.
            if (item.getNights()!=0) {
                tv.setBackgroundColor(item.getNights());
                tv.setTextColor(Color.WHITE);
            }
            else {
                tv.setBackgroundColor(Color.WHITE);
                tv.setTextColor(Color.DKGRAY);
            }
            if (item.isPaid()){
                tv.setText("✔");
            }
            else{
                tv.setText("");
            }
			LessonUtils.bindAssessmentView((ViewGroup)planView, item);
            tv = (TextView)planView.findViewById(R.id.header_text);
            if (item.getCheckOut()!=-1)
            {
                tv.setVisibility(View.VISIBLE);
                // Registering a listener makes the header clickable, so taps on it are handled by
                // the header and do not reach the row's listener.
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
            else
            {
                tv.setVisibility(View.GONE);
            }
			return planView;
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer)
		{
			// A null observer is ignored here instead of being passed to the superclass.
			if (observer != null)
			{
				super.unregisterDataSetObserver(observer);
			}
		}
	}
}
