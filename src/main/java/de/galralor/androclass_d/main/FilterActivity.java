/*
 * Gathers a date range, seven option checkboxes and a class selection, and after two dialogs hands
 * them all to a RecordDeleteTask. The range defaults to the start of today through now. The
 * confirm button opens a warning, its OK button opens the class chooser, and a click there starts
 * the task. startDate and endDate hold the range, and setStartDate and setEndDate keep them in
 * step with their text views; dates and checkbox states survive recreation through the
 * instance-state bundle.
 */
package de.galralor.androclass_d.main;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.galralor.androclass.base.DialogActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import unnamed.TaskCallback;
import unnamed.UiUtils;
import unnamed.ItemFilterDialog;
import unnamed.DateUtils2;
import unnamed.ContactDialogs;
import unnamed.RecordDeleteTask;

public class FilterActivity extends DialogActivity implements TaskCallback {

	TextView confirmButton;
	private TextView endDateView;
	private TextView startDateView;
	/**
	 * The values that the task and the saved state read; the text views only show them, formatted
	 * by DateUtils2.formatPreferredDateShort.
	 */
	private Date endDate;
	private Date startDate;
	private CheckBox fullDayMonthCheck, fullDayFirstMonthCheck, singleEntryCheck, completeRecordCheck, repeatRecordCheck, singleInfoCheck,
			closedRecordCheck;

	/**
	 * Set to modeIndexZero when a task starts and read by onTaskFinished.
	 */
	private int resultCode = -1;
	
	private final int modeIndexZero = 0;
	private final int modeIndexOne = 1;

	/**
	 * Replaced in onCreate by the class list from ContactDialogs; the same object is passed to the
	 * task after the chooser has acted on it.
	 */
	private ItemFilterDialog classSelector = new ItemFilterDialog();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		UiUtils.setupActivity(this);

		layoutId = R.layout.filter;

		setContentView(R.layout.closing_guard);

		secondaryView = findViewById(R.id.TextView01);

		setTitleResource(R.string.label_closing_guard);

		classSelector = ContactDialogs.buildClassList(this, helper, true, true);

		startDateView = (TextView) findViewById(R.id.startDateButtonText);
		LinearLayout calendarButton = (LinearLayout) findViewById(R.id.startDateLayout);
		// The picker opens on the current startDate. The picked day is turned into a Date by
		// DateUtils2.dateOf and stored through setStartDate, which also updates the text.
		calendarButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				DatePickerDialog.OnDateSetListener onSetCallback = new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						Date date = DateUtils2.dateOf(year, month, day);
						setStartDate(date);
					}
				};
				showDatePicker(startDate, R.string.label_start_date, onSetCallback, 4);

			}
		});

		endDateView = (TextView) findViewById(R.id.endDateButtonText);
		LinearLayout endButton = (LinearLayout) findViewById(R.id.endDateLayout);
		// Works like the start picker but writes endDate.
		endButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				DatePickerDialog.OnDateSetListener onSetCallback = new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						Date date = DateUtils2.dateOf(year, month, day);
						setEndDate(date);
					}
				};
				showDatePicker(endDate, R.string.label_start_date, onSetCallback, 4);

			}
		});

		fullDayMonthCheck = (CheckBox) findViewById(R.id.full_day_month);
		fullDayFirstMonthCheck = (CheckBox) findViewById(R.id.full_day_first_month);
		singleEntryCheck = (CheckBox) findViewById(R.id.single_entry);
		completeRecordCheck = (CheckBox) findViewById(R.id.complete_record);
		repeatRecordCheck = (CheckBox) findViewById(R.id.repeat_record);
		singleInfoCheck = (CheckBox) findViewById(R.id.single_info);
		closedRecordCheck = (CheckBox) findViewById(R.id.closed_record);

		confirmButton = (TextView) findViewById(R.id.sqlButtonText);
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The warning only opens when the end date text is non-empty; onCreate fills that
				// text through setEndDate.
				if (!endDateView.getText().toString().equals("")) {
					showDeleteWarning();
				}
			}
		});

		// Defaults: start at the beginning of today, end at the current moment. Both setters write
		// to the views found above, so these calls must come after those lookups.
		setStartDate(DateUtils2.startOfDay(new Date()));
		setEndDate(new Date());

	}

	/**
	 * The chooser's listener calls resetToDefaults on the selector and then starts the task, so
	 * the task gets the selector as it stands after that call.
	 */
	private void showClassChoice() {

		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int index) {
				classSelector.resetToDefaults();
				startDeleteTask();
			}
		};
		classSelector.showChoiceDialog(this, R.string.label_carefully_read, clickListener);
	}

	/**
	 * First of the two confirmations: Cancel closes the dialog and nothing happens, while OK moves
	 * on to the class chooser.
	 */
	private void showDeleteWarning() {
		View dialogView = UiUtils.inflateLayout(this, R.layout.alert_dialog_icon);

		TextView messageView = (TextView) dialogView.findViewById(R.id.alert_message);
		messageView.setText(R.string.closing_guard_warning);

		new AlertDialog.Builder(this).setTitle(R.string.message_confirmation).setView(dialogView).setIcon(R.drawable.modalert_circle_a)
				.setPositiveButton(R.string.alert_button_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						showClassChoice();
					}
				}).setNegativeButton(R.string.alert_button_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).create().show();

	}

	/**
	 * resultCode is set before the task runs. The task gets both dates, the fixed -1.0F, the seven
	 * checkbox states and the class selector. An exception while building or starting it is only
	 * printed.
	 */
	private void startDeleteTask() {
		try {
			resultCode = modeIndexZero;
			RecordDeleteTask task = new RecordDeleteTask(this, R.string.label_closing_guard_scheduled, startDate, endDate,
					-1.0F, fullDayMonthCheck.isChecked(), fullDayFirstMonthCheck.isChecked(),
					singleEntryCheck.isChecked(), completeRecordCheck.isChecked(), repeatRecordCheck.isChecked(), singleInfoCheck.isChecked(),
					closedRecordCheck.isChecked(), classSelector);
			task.execute();
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Keeps endDate and its label in step; every change to the end date goes through here or
	 * setStartDate's twin.
	 */
	private void setEndDate(Date date) {
		this.endDate = date;
		String dateStr = DateUtils2.formatPreferredDateShort(this.endDate);
		this.endDateView.setText(dateStr);
	}

	private void setStartDate(Date date) {
		this.startDate = date;
		String dateStr = DateUtils2.formatPreferredDateShort(this.startDate);
		this.startDateView.setText(dateStr);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds a single item with id 1, shown in the action bar when there is room.
		MenuItem confirmItem = menu.add(0, 1, 0, R.string.menu_confirm_deletion);
		confirmItem.setIcon(R.drawable.confirm_deletion);
		confirmItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int item, android.view.MenuItem menuItem) {

		// Any menu selection clears dataChanged before the base class handles it.
		dataChanged = false;

		return super.onMenuItemSelected(item, menuItem);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Dates are saved as text through DateUtils2.formatDate and read back with parseDate, so
		// both must use the same format. Each checkbox is saved under its own key only when its
		// view exists.
		outState.putString("ins_s_d", DateUtils2.formatDate(this.startDate));
		outState.putString("ins_e_d", DateUtils2.formatDate(this.endDate));
		if (fullDayMonthCheck != null)
			outState.putBoolean("ins_c_fdm", fullDayMonthCheck.isChecked());
		if (fullDayFirstMonthCheck != null)
			outState.putBoolean("ins_c_fdfm", fullDayFirstMonthCheck.isChecked());
		if (singleEntryCheck != null)
			outState.putBoolean("ins_c_rse", singleEntryCheck.isChecked());
		if (completeRecordCheck != null)
			outState.putBoolean("ins_c_rce", completeRecordCheck.isChecked());
		if (repeatRecordCheck != null)
			outState.putBoolean("ins_c_rr", repeatRecordCheck.isChecked());
		if (singleInfoCheck != null)
			outState.putBoolean("ins_c_rsi", singleInfoCheck.isChecked());
		if (closedRecordCheck != null)
			outState.putBoolean("ins_c_rcl", closedRecordCheck.isChecked());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		String startText = "", endText = "", monthInfo = "", weekDay;
		boolean fullDayMonth, fullDayMonthBefore, checked;

		if (savedInstanceState != null)
			startText = savedInstanceState.getString("ins_s_d");

		if (savedInstanceState != null)
			endText = savedInstanceState.getString("ins_e_d");

		if (savedInstanceState != null)
			monthInfo = savedInstanceState.getString("ins_m_n");

		if (savedInstanceState != null)
			weekDay = savedInstanceState.getString("ins_w");

		// This runs after onCreate, so the restored dates and flags replace the defaults set
		// there. Without a bundle, every checkbox is set to unchecked.
		this.startDate = DateUtils2.parseDate(startText);
		setStartDate(startDate);
		this.endDate = DateUtils2.parseDate(endText);
		setEndDate(endDate);
		if (fullDayMonthCheck != null) {
			fullDayMonth = savedInstanceState != null ? savedInstanceState.getBoolean("ins_c_fdm") : false;
			fullDayMonthCheck.setChecked(fullDayMonth);
		}
		if (fullDayFirstMonthCheck != null) {
			fullDayMonthBefore = savedInstanceState != null ? savedInstanceState.getBoolean("ins_c_fdfm") : false;
			fullDayFirstMonthCheck.setChecked(fullDayMonthBefore);
		}
		if (singleEntryCheck != null) {
			checked = savedInstanceState != null ? savedInstanceState.getBoolean("ins_c_rse") : false;
			singleEntryCheck.setChecked(checked);
		}
		if (completeRecordCheck != null) {
			checked = savedInstanceState != null ? savedInstanceState.getBoolean("ins_c_rce") : false;
			completeRecordCheck.setChecked(checked);
		}
		if (repeatRecordCheck != null) {
			checked = savedInstanceState != null ? savedInstanceState.getBoolean("ins_c_rr") : false;
			repeatRecordCheck.setChecked(checked);
		}

		if (singleInfoCheck != null) {
			checked = savedInstanceState != null ? savedInstanceState.getBoolean("ins_c_rsi") : false;
			singleInfoCheck.setChecked(checked);
		}

		if (closedRecordCheck != null) {
			checked = savedInstanceState != null ? savedInstanceState.getBoolean("ins_c_rcl") : false;
			closedRecordCheck.setChecked(checked);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		saveExitState();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The title bar, the secondary view and the rcTable view are the views passed to
		// showPasswordPrompt.
		ArrayList<View> uiElements = new ArrayList<View>(Arrays.asList(titleBar, secondaryView,
				findViewById(R.id.rcTable)));

		showPasswordPrompt(returnedFromActivity, uiElements);
	}

	@Override
	public void onTaskFinished(boolean justProcessedData, int position) {
		// No case is defined, so every resultCode reaches default and a finished task triggers
		// nothing here.
		switch (resultCode) {
		default:
			return;
		}
	}

}
