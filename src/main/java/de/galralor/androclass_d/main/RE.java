/*
 * Edits one reminder that belongs either to a pupil or to a class. onCreate takes the ids, names
 * and preselected subject from saved state or intent extras, loads the subject list, and then
 * loadEntry either fills the views from the row for itemId or starts a new Session dated now.
 * Title, description, date and subject are changed through DialogActivity's dialogs, and every
 * date change also goes into the Session. onFinishing writes the fields with saveReminder unless
 * itemId is -999, both text fields are empty, or neither a pupil nor a class is known.
 */
package de.galralor.androclass_d.main;

import android.app.DatePickerDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.galralor.androclass.base.DialogActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import unnamed.Database;
import unnamed.DateUtils2;
import unnamed.DbRecordLoader;
import unnamed.NamedItem;
import unnamed.Registry;
import unnamed.RowIdHolder;
import unnamed.Session;
import unnamed.StorageUtil;

public class RE extends DialogActivity {

	private TextView headerView;
	private TextView titleView;
	private TextView subjectView;
	private TextView dateView;
	private TextView descriptionView;
	private Date date;
	List<NamedItem> subjects;

	private long pupilId=-1;
	private String pupilName;
	private long classId=-1;
	private String className;
	
	/**
	 * Set to 1 when a pupil id is present and 0 otherwise, then passed to saveReminder.
	 */
	private int mode=-1;

	/**
	 * Carries the start date, end date and retry count from loadEntry to onFinishing. It must be
	 * non-null before setDate runs, because setDate writes its end date.
	 */
	private Session entry = null;
	/**
	 * Holds the selected subject row id, or -1 for none. The subject list dialog updates it in
	 * place.
	 */
	private RowIdHolder subjectSelection = new RowIdHolder();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		try {
			layoutId=2130903154;
			setContentView(2130903212);
	
			setTitleResource(R.string.t_entry_display);
	
			secondaryView = findViewById(R.id.display_layout);
	
			// Saved state wins over extras, and extras are read only when the state gave -1. For
			// example, a fresh start with extra pupil_id 12 gives 12, and after recreation the
			// saved 12 is used.
			pupilId = (savedInstanceState != null) ? savedInstanceState.getLong("pupil_id") : -1;
			if (pupilId == -1 && extras.containsKey("pupil_id")) {
				pupilId = (extras != null) ? extras.getLong("pupil_id") : -1;
			}
			Registry.addPendingId(pupilId);
	
			classId = (savedInstanceState != null) ? savedInstanceState.getLong("class") : -1;
			if (classId == -1 && extras.containsKey("class")) {
				classId = (extras != null) ? extras.getLong("class") : -1;
			}
	
			// The subjects are loaded before loadEntry because showSelectedSubject looks up the
			// selected subject in this list.
			subjects = DbRecordLoader.loadAllWithHeader(helper, classId, 0, this);
			
			pupilName = (savedInstanceState != null) ? savedInstanceState.getString(Database.pupilNameAlias) : null;
			if (pupilName == null && extras.containsKey(Database.pupilNameAlias)) {
				pupilName = (extras != null) ? extras.getString(Database.pupilNameAlias) : null;
			}
	
			className = (savedInstanceState != null) ? savedInstanceState.getString(Database.classNameAlias) : null;
			if (className == null && extras.containsKey(Database.classNameAlias)) {
				className = (extras != null) ? extras.getString(Database.classNameAlias) : null;
			}
			
			// The "subject_id" extra applies only on a fresh start. After recreation, the saved
			// "ins_subject" is kept even when it is -1.
			subjectSelection.setRowId((savedInstanceState != null) ? savedInstanceState.getLong("ins_subject") : -1);
			if (savedInstanceState == null && extras.containsKey("subject_id")) {
				subjectSelection.setRowId((extras != null) ? extras.getLong("subject_id") : -1);
			}
			
			headerView = (TextView) findViewById(R.id.entry_display_header);
			// Pupil mode shows the pupil name; otherwise the class name is shown.
			if (pupilId != -1) {
				headerView.setText(pupilName);
				mode = 1;
			} else {
				headerView.setText(className);
				mode = 0;
			}
	
			titleView = (TextView) findViewById(R.id.entry_display_title);
			LinearLayout titleLayout = (LinearLayout) findViewById(R.id.entry_display_title_layout);
			titleLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTextInputWithType(titleView, 80, R.string.area_title, 0, 2);
				}
			});
	
			dateView = (TextView) findViewById(R.id.entry_display_date);
			LinearLayout dateLayout = (LinearLayout) findViewById(R.id.entry_display_date_layout);
			dateLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDatePicker(date, R.string.date, new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							// The picked date is kept even when it lies in the past. In that case
							// the user is only warned.
							Date dt = DateUtils2.dateOf(year, monthOfYear, dayOfMonth);
							setDate(dt);
							if (DateUtils2.isPast(dt)) {
								showInfoDialog(R.string.warning, R.string.msg_point_in_past);
							}
						}
					}, 4);
				}
			});
	
			subjectView = (TextView) findViewById(R.id.entry_display_subject);
			LinearLayout subjectLayout = (LinearLayout) findViewById(R.id.entry_display_subject_layout);
			subjectLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showListDialog(subjectView, R.string.area_subject, 8, subjects, subjectSelection, 2131166249);
				}
			});
	
			descriptionView = (TextView) findViewById(R.id.entry_display_description);
			LinearLayout remarksLayout = (LinearLayout) findViewById(R.id.entry_display_description_layout);
			remarksLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTextInputWithType(descriptionView, 160, R.string.action_notes, 0, 4);
				}
			});
				
			// Runs after every view is found, because loadEntry writes to the title, subject, date
			// and description views.
			loadEntry();
	
			titleView.setFocusableInTouchMode(true);
			titleView.requestFocus();
		} catch (NullPointerException e) {
			String warn = Log.getStackTraceString(e);
			StorageUtil.logPlain(new Date().toGMTString() + ", RE");
			StorageUtil.logPlain("RE, " + warn);
			onBeforeBack();
		}
	}

	private void loadEntry() {
		// An itemId of -1 means a new entry, which starts now with a retry count of 0. An id with
		// no matching row starts the same way but leaves the title, subject and description untouched.
		if (itemId != -1) {
			Cursor cursor = helper.queryReminder(itemId);
			if (cursor.getCount() > 0) {
				Session rd = DbRecordLoader.readReminder(cursor);
				entry = rd;

				titleView.setText(rd.getToken());
				subjectSelection.setRowId(rd.getUserId());

				showSelectedSubject();
				setDate(rd.getEndedAt());

				descriptionView.setText(rd.getIp());

				// A loaded reminder overrides the pupil and class ids with the stored offsets, so
				// a later save keeps them.
				pupilId = rd.getStartOffset();
				classId = rd.getEndOffset();
			} else {
				entry = new Session();
				setDate(new Date());
				entry.setStartedAt(new Date());
				entry.setRetryCount(0);
			}
			// The cursor is closed on both the found and the not-found paths.
			cursor.close();
		} else {
			entry = new Session();
			showSelectedSubject();
			setDate(new Date());
			
			entry.setStartedAt(new Date());
			entry.setRetryCount(0);
		}
	}

	private void showSelectedSubject() {
		// Nothing is shown for -1. A set id is looked up in the list loaded in onCreate.
		if(subjectSelection.getRowId() != -1) {
			NamedItem subject = DbRecordLoader.findById(subjects, subjectSelection.getRowId());
			subjectView.setText(subject.getText());
		}
	}
	
	/**
	 * Keeps the date field, dateView and the Session's end date in step. entry must already be
	 * set.
	 */
	private void setDate(Date date) {
		this.date = date;
		dateView.setText(DateUtils2.formatDefault(this.date));
		
		entry.setEndedAt(this.date);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putLong("pupil_id", pupilId);
		outState.putString(Database.pupilNameAlias, pupilName);
		outState.putLong("class", classId);
		outState.putString(Database.classNameAlias, className);
		outState.putLong("ins_subject", subjectSelection.getRowId());
		outState.putString("ins_title", titleView.getText().toString());
		outState.putString("ins_description", descriptionView.getText().toString());
		// The date travels as a formatted string and is parsed back in onRestoreInstanceState.
		outState.putString("ins_date", DateUtils2.formatDate(date));
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Restore runs after onCreate, so the saved title, description and date replace what
		// loadEntry loaded.
		String rec_title = (savedInstanceState != null) ? savedInstanceState.getString("ins_title") : "";
		String rec_description = (savedInstanceState != null) ? savedInstanceState.getString("ins_description") : "";
		String dt = (savedInstanceState != null) ? savedInstanceState.getString("ins_date") : "";

		titleView.setText(rec_title);
		descriptionView.setText(rec_description);
		
		date = DateUtils2.parseDate(dt);
		// setDate writes the restored date into the view and into the Session's end date again.
		setDate(date);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ArrayList<View> lockable = new ArrayList<View>(Arrays.asList(new View[] { titleBar, secondaryView }));
		showPasswordPrompt(returnedFromActivity, lockable);

	}

	@Override
	public void onFinishing() {
		super.onFinishing();
		// An itemId of -999 skips saving entirely.
		if (itemId != -999) {
			// Saves only when the title or the description is non-empty and at least one of
			// pupilId or classId is set. For example, title "Test" with pupilId -1 and classId 4
			// is saved using the mode chosen in onCreate.
			if (!titleView.getText().toString().equals("") || !descriptionView.getText().toString().equals("")) {
				if (pupilId == -1 && classId == -1) {
					return;
				}
				
				String title = titleView.getText().toString();
				String remark = descriptionView.getText().toString();
				
				helper.saveReminder(itemId, title, mode, 0.0F, entry.getStartedAt(), entry.getEndedAt(), "", 0.0F, Long.valueOf(subjectSelection.getRowId()), remark, 0.0F, entry.getRetryCount(), Long.valueOf(pupilId), Long.valueOf(classId), entry.getBytesSent());
			}
		}
	}
}
