/*
 * Row view for one Track. The constructor keeps the Track as classData and passes its text,
 * artist, kind, id, order and color into bind, with getOrder() arriving as backgroundColor and
 * getColor() as textColor. bind adds a container from UiUtils, finds the child TextViews inside
 * it, fills them, loads the time totals and colors the background. refreshTimes reads Database
 * reminder counts for the row's id and hands them to UiUtils.bindTimeViews. setCurrent recolors
 * the class name using the text color stored by bind.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

public class ClassRowView extends LinearLayout {

	private LinearLayout container;
	private TextView classnameText;
	private TextView upperLeftText;
	private TextView pupilCountText;
	private TextView startTimeText;
	private TextView statusText;
	private TextView endTimeText;

	private boolean current;
	private Long rowId;
	final int defaultWidth = 12;
	private NamedItem classData;
	/**
	 * This single drawable backs the container, so setBackgroundColor and bind both recolor the
	 * container through it.
	 */
	private ColorDrawable backgroundDrawable = new ColorDrawable(Color.WHITE);
	/**
	 * White serves as the marker for no custom color in setCurrent.
	 */
	private int currentTextColor = Color.WHITE;

	public ClassRowView(Activity activity, Database db, Track node,
			int index) {
		super(activity);
		// Must be set before bind, because refreshTimes inside bind casts classData back to Track;
		// a non-Track passed later to setClassData makes refreshTimes throw ClassCastException.
		classData = node;

		bind(activity, db, node.getText(), node.getArtist(), "" + node.getKind(),
		       Long.valueOf(node.getId()), index, node.getOrder(), node.getColor());
	}

        private void bind(Activity activity,
                          Database db,
                          String classname,
                          String upperLeft,
                          String pupilCount,
                          Long rowId,
                          int index,
                          int backgroundColor,
                          int textColor) {
		container = UiUtils.createRowContainer(activity, index);
		container.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0));
		// rowId is set before refreshTimes runs below, which queries with getRowId().
		setRowId(rowId);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
		                                 LayoutParams.WRAP_CONTENT,
		                                 1));
		addView(container);
		setPadding(2, 2, 2, 2);
		// The lookups only succeed after addView, because findViewById searches this view's own
		// children.
		upperLeftText = (TextView) findViewById(R.id.txt_startdate);
		classnameText = (TextView) findViewById(R.id.txt_startdate_white);
		pupilCountText = (TextView) findViewById(R.id.txt_pupil_count);
		startTimeText = (TextView) findViewById(R.id.txt_time);
		statusText = (TextView) findViewById(R.id.txt_subjects_status);
		endTimeText = (TextView) findViewById(R.id.txt_time_total);

		// upperLeft and pupilCount are compared with equals, so passing null throws; an empty
		// upperLeft is shown as a single space.
		if (!upperLeft.equals("") && (null != upperLeftText)) {
			upperLeftText.setText(upperLeft);
		} else {
			upperLeftText.setText(" ");
		}

		classnameText.setText(classname);

		// Pupil totals
		if (!pupilCount.equals("")
		    && (null != pupilCountText)) {
			pupilCountText.setText(pupilCount);
		}

		refreshTimes(activity, db);
		container.setBackgroundDrawable(backgroundDrawable);
		backgroundDrawable.setColor(backgroundColor);
		currentTextColor = textColor;
	}

	/**
	 * Loads the time totals of this row into the time views.
	 */
	public void refreshTimes(Activity activity, Database db) {
		// The Track's modified value selects the subject, and its created value below is used as
		// the class id.
		Reminder2 forClass = DbRecordLoader.findSubject(activity, db,
		                                                ((Track)getClassData()).getModified());
		Date start = null;
		Date end = null;
		if (forClass != null) {
			start = forClass.getStartDate();
			end = forClass.getEndDate();
		}

		long classRowId = ((Track)getClassData()).getCreated();
		// No class id: use -2 instead
		if (classRowId == -1) {
			classRowId = -2;
		}

		// Neither a subject nor a class: query without date bounds
		if (forClass == null && classRowId == -2) {
			UiUtils.bindTimeViews(db.queryClassReminderCounts(getRowId(), null, null, classRowId),
			                      startTimeText, endTimeText, statusText);
		} else {
			UiUtils.bindTimeViews(db.queryClassReminderCounts(getRowId(), start, end, classRowId),
			                      startTimeText, endTimeText, statusText);
		}
	}

	public void setTextClassname(String text) {
		classnameText.setText(text);
	}

	public String getTextClassname() {
		return classnameText.getText().toString();
	}

	public void setTextUpperLeft(String text) {
		upperLeftText.setText(text);
	}

	public void setTextPupilcount(String text) {
		pupilCountText.setText(text);
	}

	/**
	 * @param rowId the rowId to set
	 */
	public void setRowId(Long rowId) {
		this.rowId = rowId;
	}

	/**
	 * @return the rowId
	 */
	public Long getRowId() {
		return rowId;
	}

        /**
         * Marks the row as current by changing the text color of the class name.
         *
         * @param current Whether the row is current or not
         */
	public void setCurrent(boolean current) {
		// When current, a white stored color switches to R.color.classname_current and any other
		// color is used as is. When not current, the default resource color always applies.
		this.current = current;

		if (current == true) {
			if (currentTextColor == Color.WHITE) {
				classnameText.setTextColor(getResources().getColor
				                           (R.color.classname_current));
			} else {
				classnameText.setTextColor(currentTextColor);
			}
		} else {
			classnameText.setTextColor(getResources().getColor
			                           (R.color.classname_default));
		}
	}

	/**
	 * @return whether the class is current or not
	 */
	public boolean getCurrent() {
		return current;
	}

	/**
	 * @return data structure used for populating this cell
	 */
	public NamedItem getClassData() {
		return classData;
	}

	/**
	 * @param classData the classData to set
	 */
	public void setClassData(NamedItem classData) {
		this.classData = classData;
	}

        /**
         * Recolors the shared container drawable, not this LinearLayout's own background.
         */
        @Override
        public void setBackgroundColor(int color) {
                backgroundDrawable.setColor(color);
        }
}
