/*
 * Shows one stored record in editable views: name, mark, note, three dates, the class label, a
 * comment and two colours. onCreate reads the class id, pupil id and title, binds click handlers
 * and colour views, and then loadPupil fills the views from the record that itemId selects. Edits
 * stay in the views and in the colour views' tags until onFinishing copies them into the record
 * and writes it with helper.saveFinalMark. onSaveInstanceState and onRestoreInstanceState carry
 * the mark, name and colour tags across recreation. Touches go through a GestureDetector, and a
 * confirmed single tap replays a click on the last touched view.
 */
package de.galralor.androclass_d.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.galralor.androclass.base.DialogActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import unnamed.Database;
import unnamed.ColorUtils;
import unnamed.DbRecordLoader;
import unnamed.DateUtils2;
import unnamed.NamedItem;
import unnamed.StyledItem;
import unnamed.Track;
import unnamed.UiUtils;

public class PupilDetailActivity extends DialogActivity implements
		View.OnClickListener, View.OnTouchListener {

	private String originalNote = "";
	private long pupilId = -1;
	private long classId = -1;
	List<NamedItem> pupilList = new ArrayList<NamedItem>();
	List<NamedItem> pupils;
	private View touchedView = null;
	private float markValue;
	private TextView nameView;
	private TextView ageView;
	private TextView markView;
	private TextView classView;
	private TextView noteView;
	private TextView textColorView;
	private TextView backColorView;
	private boolean edited = false;
	private TextView firstDateView;
	private TextView secondDateView;
	private TextView thirdDateView;
	protected GestureDetector gestureDetector;
	private StyledItem pupilRecord;
	private TextView commentView;
	private Date firstDate;
	private Date secondDate;
	private Date thirdDate;
	private Track schoolClass;
	private TextView titleView;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layoutId = R.layout.activity_view_pupils;
		setContentView(R.layout.activity_pupil_details);
		setTitleResource(R.string.pupil_title);
		secondaryView = findViewById(R.id.pupilDetails);

		// The same lookup is used for the class id, pupil id and title: saved state first, then
		// extras, then -1 or null.
		classId = savedInstanceState != null ? savedInstanceState
				.getLong("class") : -1;
		if (classId == -1 && extras != null && extras.containsKey("class"))
			classId = extras != null ? extras.getLong("class") : -1;

		// The class record is loaded only for a non-negative id, so schoolClass stays null
		// otherwise.
		if (classId > -1)
			schoolClass = DbRecordLoader.findItemById(this, helper,
					classId);

		pupilId = savedInstanceState != null ? savedInstanceState
				.getLong("pupil_id") : -1;
		if (pupilId == -1 && extras != null && extras.containsKey("pupil_id"))
			pupilId = extras != null ? extras.getLong("pupil_id") : -1;

		title = savedInstanceState != null ? savedInstanceState
				.getString(Database.pupilNameAlias) : null;
		if (title == null && extras != null && extras.containsKey(Database.pupilNameAlias))
			title = extras != null ? extras.getString(Database.pupilNameAlias) : null;
		// loadPupil later looks up the class label in this list by the record's start id.
		pupils = DbRecordLoader.loadRecordsFor(helper, pupilId);
		titleView = (TextView) findViewById(R.id.pd_head_label);
		titleView.setText(title);

		nameView = (TextView) findViewById(R.id.pd_name);
		LinearLayout parent = (LinearLayout) findViewById(R.id.pd_name_cont);
		parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTextInputWithType(nameView, 160, R.string.t5, 0, 2);
			}
		});

		markView = (TextView) findViewById(R.id.pd_mark);
		parent = (LinearLayout) findViewById(R.id.pd_mark_cont);
		parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The mark is editable only through the dialog, and only when insertRequest is
				// non-zero.
				showGradeDialog();
			}
		});
		ageView = (TextView) findViewById(R.id.pd_age);
		classView = (TextView) findViewById(R.id.pd_class);
		parent = (LinearLayout) findViewById(R.id.pd_class_cont);

		noteView = (TextView) findViewById(R.id.pd_note);
		parent = (LinearLayout) findViewById(R.id.pd_note_cont);
		parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTextInput(noteView, 1, R.string.note, 0);
				}
		});
		thirdDateView = (TextView) findViewById(R.id.pd_date_c);

		textColorView = UiUtils.createColorView(this, null,
				R.id.pd_text_color, R.id.pd_text_color_btn);
		backColorView = UiUtils.createColorView(this, null,
				R.id.pd_back_color, R.id.pd_back_color_btn);

		firstDateView = (TextView) findViewById(R.id.pd_date_a);
		parent = (LinearLayout) findViewById(R.id.pd_date_a_cont);

		secondDateView = (TextView) findViewById(R.id.pd_date_b);
		parent = (LinearLayout) findViewById(R.id.pd_date_b_cont);

		commentView = (TextView) findViewById(R.id.pd_comment);
		gestureDetector = new GestureDetector(this, new PupilGestureListener());
		loadPupil();
		nameView.setFocusableInTouchMode(true);
		nameView.requestFocus();
	}

	private void showGradeDialog() {
		if (insertRequest != 0)
			showTextInput(markView, 6, R.string.t2, 14);
	}

	@Override
	protected Dialog onCreateDialog(int value) {
		Dialog result = null;
		// While dialogState is enabled no dialog is built and null is returned.
		if (dialogState.isEnabled())
			return result;
		switch (value) {
		case 14:

			final View view = UiUtils.inflate(this,
					R.layout.custom_number_dialog);
			final EditText input = (EditText) view.findViewById(R.id.cu_di_text);
			// The input starts from the text of the view that dialogState points at.
			input.setText(dialogState.getTextView().getText());
			dialogState.setEditText(input);
			result = new AlertDialog.Builder(this)
					.setTitle(dialogState.getTitle()).setView(view)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// OK copies the input back to the view and updates markValue. An empty
							// input gives -1 (no mark), and "2.5" gives 2.5.
							dialogState.getTextView().setText(input.getText());
							if (input.getText().toString().equals(""))
								markValue = -1;
							else
								markValue = Float.valueOf(input.getText()
										.toString());
						}
					}).create();
			break;
		default:
			result = super.onCreateDialog(value);
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The title bar and the details view are handed to the inherited password prompt.
		ArrayList<View> elements = new ArrayList<View>(Arrays.asList(titleBar,
				secondaryView));
		showPasswordPrompt(returnedFromActivity, elements);
	}

	private void loadPupil() {
		// With itemId -1 nothing is loaded and pupilRecord stays null, and onFinishing checks for
		// that.
		if (itemId == -1)
			return;
		pupilRecord = DbRecordLoader.findFormula(helper, itemId);
		nameView.setText(pupilRecord.getText());
		ageView.setText(pupilRecord.getOffset() + "");
		// A scale of -1 means no mark, so the label stays empty, but markValue still takes -1.
		if(pupilRecord.getScale()>-1)
		markView.setText(pupilRecord.getScale() + "");
		markValue = pupilRecord.getScale();
		// The loaded note is kept so that onFinishing can tell whether the text changed.
		originalNote = pupilRecord.getPrefix();
		noteView.setText(originalNote);
		setThirdDate(pupilRecord.getNoteDate());
		setFirstDate(pupilRecord.getStartDate());
		setSecondDate(pupilRecord.getEndDate());
		commentView.setText(pupilRecord.getSuffix());

		String alphaValue = pupilRecord.getAlpha() + "";

		// findById looks up the record's start id in the pupils list.
		classView.setText(DbRecordLoader.findById(pupils,
				pupilRecord.getStart()).getText());
		textColorView.setBackgroundColor(pupilRecord.getMode());
		// The tag holds the colour int that is saved later. The label shows it negated, so opaque
		// black (-16777216) appears as "#16777216".
		textColorView.setTag(pupilRecord.getMode());
		textColorView.setText("   #" + pupilRecord.getMode() * -1);
		backColorView.setTag(Integer.valueOf(pupilRecord.getColor()));
		backColorView.setBackgroundColor(pupilRecord.getColor());
		
		backColorView.setText("   #" + pupilRecord.getColor() * -1);

	}

	
	/**
	 * The picker gets the database helper and the view whose colour and tag it edits.
	 */
	public void chooseTextColor(View view) {
		ColorUtils.showColorPicker(this, helper, textColorView);
	}

	public void chooseBackColor(View view) {
		ColorUtils.showColorPicker(this, helper, backColorView);

	}

	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(Database.pupilNameAlias, title);
		outState.putLong("pupil_id", pupilId);
		outState.putLong("class", classId);
		outState.putFloat("mvalue", markValue);
		outState.putString("name", nameView.getText().toString());
		// A missing tag is saved as white for the text colour and grey for the background, the
		// same defaults that onFinishing uses.
		outState.putInt("fm_tco", textColorView.getTag() == null ? Color.WHITE
				: (Integer) textColorView.getTag());
		outState.putInt("fm_bco", backColorView.getTag() == null ? Color.GRAY
				: (Integer) backColorView.getTag());

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		markValue = savedInstanceState != null ? savedInstanceState
				.getFloat("mvalue") : -1;
		// The mark label is rewritten only for a stored mark of 0 or more.
		if (markValue > -1)
			markView.setText(markValue + "");
		nameView.setText(savedInstanceState != null ? savedInstanceState
				.getString("name") : "");

		if (savedInstanceState != null)
			savedInstanceState.getString("fm_weight");

		// Without a bundle the tag becomes -1, which as an ARGB int is opaque white and is
		// labelled "#1".
		textColorView.setTag(savedInstanceState != null ? savedInstanceState
				.getInt("fm_tco") : -1);
		textColorView.setBackgroundColor((Integer) textColorView.getTag());
		textColorView.setText("   #" + (Integer) textColorView.getTag() * -1);
		backColorView.setTag(savedInstanceState != null ? savedInstanceState
				.getInt("fm_bco") : -1);
		backColorView.setBackgroundColor((Integer) backColorView.getTag());
		backColorView.setText("   #" + (Integer) backColorView.getTag() * -1);
	}

	private void setFirstDate(Date date) {
		firstDate = date;
		firstDateView.setText(DateUtils2.formatPreferredDateShort(firstDate));
	}

	private void setSecondDate(Date date) {
		secondDate = date;
		secondDateView.setText(DateUtils2.formatPreferredDateShort(secondDate));
	}

	private void setThirdDate(Date date) {
		thirdDate = date;
		String text = DateUtils2.formatPreferredDateShort(thirdDate);
		// Unlike the first two dates, the third label keeps its old text when formatting returns
		// null.
		if (text!=null)
			thirdDateView.setText(text);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onItemSelected4(int value, Object sender) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int value, MenuItem item) {
		if (isAccessAllowed()) {
		}
		return super.onMenuItemSelected(value, item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onAttachedToWindow() {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Every configuration change requests portrait orientation again.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// The view is remembered so that a confirmed single tap can replay a click on it.
		touchedView = view;
		return gestureDetector.onTouchEvent(motionEvent);
	}

	public void confirmSave() {
		// This relies on onTouch having set touchedView first, since the tap comes from the
		// detector that onTouch feeds.
		touchedView.performClick();
	}

	public void resetClosingGuard() {

	}

	class PupilGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return true; // Must return true for the gesture to be captured
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			confirmSave();
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			resetClosingGuard();
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			resetClosingGuard();
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			if (distanceX > 15
					&& Math.abs(distanceX) > Math.abs(distanceY)) {
				if (!active) {
				}
			} else if (distanceX < -15
					&& Math.abs(distanceX) > Math.abs(distanceY)) {
				if (!active) {
				}
			}
			// Returning false leaves each scroll unconsumed, whatever its direction.
			return false;

		}

	}

	@Override
	public void onFinishing() {
		super.onFinishing();
		// Nothing is written when insertRequest is 0, itemId is -999 or no record was loaded.
		if (insertRequest == 0)
			return;
		if (itemId == -999)
			return;
		if (pupilRecord == null)
			return;
		// Only the mark, name, note and two colours come from the views. Dates, offset, start,
		// end, alpha, parent id and suffix pass through unchanged from the loaded record.
		pupilRecord.setScale(UiUtils.getFloatValue(markView));
		pupilRecord.setText(nameView.getText().toString());
		pupilRecord.setPrefix(noteView.getText().toString());
		pupilRecord.setMode(textColorView.getTag() == null ? Color.WHITE
				: (Integer) textColorView.getTag());
		pupilRecord.setColor(backColorView.getTag() == null ? Color.GRAY
				: (Integer) backColorView.getTag());
		// the note's date is kept unless the note text was changed
		helper.saveFinalMark(
				itemId,
				pupilRecord.getText(),
				1,
				pupilRecord.getScale(),
				pupilRecord.getOffset(),
				pupilRecord.getStartDate(),
				pupilRecord.getEndDate(),
				pupilRecord.getStart(),
				pupilRecord.getEnd(),
				pupilRecord.getAlpha(),
				pupilRecord.getMode(),
				pupilRecord.getColor(),
				pupilRecord.getParentId(),
				pupilRecord.getPrefix(),
				pupilRecord.getSuffix(),
				(originalNote != null && originalNote.equals(noteView.getText().toString())) ? thirdDate
						: new Date());

	}
}
