/*
 * Writes exported data to files in the preferred storage directory, limited to the period on the
 * two date views and to the classes chosen in classSelector. Five buttons each run a query and
 * hand the cursor to runCsvExport, which adds a fixed 42-column header and starts a CsvExportTask.
 * The item button and the three mode buttons go through a chooser or the options dialog.
 * onDialogResult copies the chosen options into exportConfig and calls a file exporter, which
 * checks storage, creates the file and starts a ListExportTask held in exportTask. onDestroy
 * detaches that task from the activity.
 */
package de.galralor.androclass_d.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.galralor.androclass.base.DialogActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import unnamed.TaskCallback;
import unnamed.DbRecordLoader;
import unnamed.UiUtils;
import unnamed.ClassEntriesExporter;
import unnamed.ItemFilterDialog;
import unnamed.CsvExportTask;
import unnamed.CsvExporter;
import unnamed.CsvReportWriter;
import unnamed.DateSetHandler;
import unnamed.NamedItem;
import unnamed.ListExportTask;
import unnamed.StorageUtil;
import unnamed.CheckableItemList;
import unnamed.PartOrderExporter;
import unnamed.PdfReportWriter;
import unnamed.ProgressDialogTask;
import unnamed.StorageUtil2;

/**
 * Implements TaskCallback so export tasks can report back through onTaskFinished; the buttons are
 * bound to anonymous listeners rather than to this class's own onClick(View).
 */
public class ExportActivity extends DialogActivity implements View.OnClickListener, TaskCallback {

	Button exportSummaryButton, exportAllButton, exportDetailButton, exportTotalsButton, exportItemButton, exportItemDialogButton, modeButtonFour,
			modeButtonFive, modeButtonSix;
	/**
	 * The period for every export is read from the tag of this view and of endDateView, cast to
	 * Date, so anything stored as a tag there must be a Date or null, or the cast throws.
	 */
	TextView startDateView = null;
	TextView endDateView = null;
	/**
	 * Set just before a button's work starts and cleared as soon as that call returns, so it only
	 * shuts out clicks that arrive while the handler itself is still running.
	 */
	private boolean busy = false;
	boolean unusedFlag = false;
	/**
	 * Field separator and decimal mark given to every export task; onCreate replaces these
	 * defaults only with non-empty stored preferences.
	 */
	private String splitChar = ",";
	private String decimalPoint = ".";

	/**
	 * Stays -1 until an export file is started: exportItemFile sets 5, exportItemSummaryFile sets
	 * 6, and the two class-entry exports set 7. onTaskFinished switches on it.
	 */
	private int exportMode = -1;
	
	/**
	 * These values go into selectedIndex so onDialogResult(int) knows which button opened the
	 * options dialog. Only four, five and six are checked there.
	 */
	private final int modeIndexZero = 0;
	private final int modeIndexOne = 1;
	private final int modeIndexTwo = 2;
	private final int modeIndexThree = 3;
	private final int modeIndexFour = 4;
	private final int modeIndexFive = 5;
	private final int modeIndexSix = 6;

	/**
	 * Copied from multiChoice when the options dialog finishes, then handed to every
	 * ListExportTask. It stays null until that has happened once.
	 */
	private CheckableItemList exportConfig;

	private TextView classNameView;
	
	/**
	 * Starts as an empty ItemFilterDialog so the field is never null before setup, then onCreate
	 * replaces it with groups built from the database; every query and export task reads it.
	 */
	private ItemFilterDialog classSelector = new ItemFilterDialog();
	
	/**
	 * The entry picked in an item chooser; it is set just before exportItemFile or
	 * exportItemSummaryFile runs, and they pass it to their writers.
	 */
	private NamedItem selectedItem = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// A NullPointerException during setup, such as from a view id the layout lacks, is logged
		// with a GMT timestamp and a stack trace, and the activity is then closed through
		// onBeforeBack.
		try {
			super.onCreate(savedInstanceState);

			UiUtils.setupActivity(this);

			layoutId = R.layout.export;

			setContentView(R.layout.export_dialog);

			secondaryView = findViewById(R.id.TextView01);

			setTitleResource(R.string.label_export_data);

			getSharedPrefs();

			StorageUtil2.loadCharset(this);

			// Example: SPLITCHAR stored as ";" makes ";" the separator, while a missing key or an
			// empty stored value leaves "," in place. DECIMALPOINT works the same way, with the
			// dot resource as the fallback.
			if (prefs.contains("SPLITCHAR") && !prefs.getString("SPLITCHAR", ",").equals(""))
				splitChar = prefs.getString("SPLITCHAR", ",");

			if (prefs.contains("DECIMALPOINT") && !prefs.getString("DECIMALPOINT", getString(R.string.dot)).equals(""))
				decimalPoint = prefs.getString("DECIMALPOINT", getString(R.string.dot));

			// Built once here; later class choices edit this same object through
			// showSelectClassDialog.
			classSelector = DbRecordLoader.buildSelectableGroups(helper, getResources(), -1);

			exportSummaryButton = (Button) findViewById(R.id.zero);
			// Every export button follows the same pattern: set busy, run the export, clear busy.
			// A click that arrives while busy is set is ignored.
			exportSummaryButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!busy) {
						busy = true;
						exportSummaryCsv();
						busy = false;
					}
				}
			});

			// exportDetailCsv builds the detail cursor and exports it as CSV.
			exportDetailButton = (Button) findViewById(R.id.one);
			exportDetailButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!busy) {
						busy = true;
						exportDetailCsv();
						busy = false;
					}
				}
			});

			exportAllButton = (Button) findViewById(R.id.two);
			exportAllButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!busy) {
						busy = true;
						exportAllCsv();
						busy = false;
					}
				}
			});

			exportTotalsButton = (Button) findViewById(R.id.three);
			exportTotalsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!busy) {
						busy = true;
						exportTotalsCsv();
						busy = false;
					}
				}
			});
			
			exportItemButton = (Button) findViewById(R.id.four);
			exportItemButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!busy) {
						busy = true;
						exportAccountingCsv();
						busy = false;
					}
				}
			});
			
			exportItemDialogButton = (Button) findViewById(R.id.six);
			exportItemDialogButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!busy) {
						busy = true;
						showItemDialogForCsv();
						busy = false;
					}
				}
			});

			modeButtonFour = (Button) findViewById(R.id.mode_button_four);
			modeButtonFour.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!busy) {
						busy = true;
						// selectedIndex remembers which mode button opened the options dialog.
						// onDialogResult(int) acts on it when task 15 reports back.
						multiChoice = DbRecordLoader.buildOptionGroups(ExportActivity.this, helper, true, 2);
						selectedIndex = modeIndexFour;
						showMultiChoiceDialog(R.string.label_export_options);
						busy = false;
					}
				}
			});

			modeButtonFive = (Button) findViewById(R.id.mode_button_five);
			modeButtonFive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!busy) {
						busy = true;
						// Modes five and six build the option groups with 3 where mode four uses
						// 2, and they differ from each other only in the index that onDialogResult
						// reads.
						multiChoice = DbRecordLoader.buildOptionGroups(ExportActivity.this, helper, true, 3);
						selectedIndex = modeIndexFive;
						showMultiChoiceDialog(R.string.label_export_options);
						busy = false;
					}
				}
			});

			modeButtonSix = (Button) findViewById(R.id.mode_button_six);
			modeButtonSix.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!busy) {
						busy = true;
						multiChoice = DbRecordLoader.buildOptionGroups(ExportActivity.this, helper, true, 3);
						selectedIndex = modeIndexSix;
						showMultiChoiceDialog(R.string.label_export_options);
						busy = false;
					}
				}
			});

			startDateView = (TextView) findViewById(R.id.startDateButton);
			// Each date view has its own DateSetHandler, created once here and reused for every
			// picker that view opens.
			final DateSetHandler startDateHandler = new DateSetHandler(startDateView, null, null);
			startDateView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					UiUtils.showDatePickerDialog(ExportActivity.this, startDateHandler, view, startDateView);
				}
			});

			endDateView = (TextView) findViewById(R.id.endDateButton);
			final DateSetHandler endDateHandler = new DateSetHandler(endDateView, null, null);
			endDateView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					UiUtils.showDatePickerDialog(ExportActivity.this, endDateHandler, view, endDateView);
				}
			});

			// Tapping the class name opens the class chooser, whose clicks update this view's
			// text.
			classNameView = (TextView) findViewById(R.id.class_name_view);
			classNameView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showSelectClassDialog();
				}
			});
		} catch (NullPointerException e) {
			String exStackTrace = Log.getStackTraceString(e);
			StorageUtil.logPlain(new Date().toGMTString() + ", " + "E");
			StorageUtil.logPlain("E, " + exStackTrace);
			onBeforeBack();
		}
	}

	/**
	 * Each of these five exporters builds a file name from the AC_EXP_ prefix, a report label and
	 * the CSV suffix. It then queries the helper with the two dates and classSelector and leaves
	 * the rest to runCsvExport, which owns the cursor from then on.
	 */
	private void exportSummaryCsv() {
		String fname = "AC_EXP_" + UiUtils.loadString(this, R.string.label_rep_summary).toString() + StorageUtil2.csvFileSuffix();
		Cursor cursor = helper.queryMarkExport(this, (Date) startDateView.getTag(), (Date) endDateView.getTag(), classSelector);
		runCsvExport(fname, cursor);
	}

	private void exportDetailCsv() {
		String fname = "AC_EXP_" + UiUtils.loadString(this, R.string.label_rep_detail).toString() + StorageUtil2.csvFileSuffix();
		Cursor cursor = helper.queryPupilExport(this, (Date) startDateView.getTag(), (Date) endDateView.getTag(), classSelector);
		runCsvExport(fname, cursor);
	}

	private void exportAllCsv() {
		String fname = "AC_EXP_" + UiUtils.loadString(this, R.string.label_rep_all).toString() + StorageUtil2.csvFileSuffix();
		Cursor cursor = helper.queryReminderExport(this, (Date) startDateView.getTag(), (Date) endDateView.getTag(), classSelector);
		runCsvExport(fname, cursor);
	}

	private void exportTotalsCsv() {
		String fname = "AC_EXP_" + UiUtils.loadString(this, R.string.label_rep_totals).toString() + StorageUtil2.csvFileSuffix();
		Cursor cursor = helper.queryEntryExport(this, (Date) startDateView.getTag(), (Date) endDateView.getTag(), classSelector);
		runCsvExport(fname, cursor);
	}

	private void exportAccountingCsv() {
		String fname = "AC_EXP_" + UiUtils.loadString(this, R.string.label_rep_accounting).toString() + StorageUtil2.csvFileSuffix();
		Cursor cursor = helper.queryUnassignedEntryExport(this, (Date) startDateView.getTag(), (Date) endDateView.getTag(), classSelector);
		runCsvExport(fname, cursor);
	}
	
	/**
	 * Empty: the buttons in this activity are bound to their own listeners instead.
	 */
	@Override
	public void onClick(View v) {

	}
	
	/**
	 * Lists the cached dropdown items by label. The click handler fetches the list again and
	 * indexes it with the tapped position, so both calls must return the items in the same order.
	 */
	private void showItemDialogForCsv() {
		new AlertDialog.Builder(this)
		.setTitle(R.string.label_call_number)
		.setItems(UiUtils.toLabelArray(DbRecordLoader.getCachedDropdownItems(this, helper, -1)), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectedItem = DbRecordLoader.getCachedDropdownItems(ExportActivity.this, helper, -1).get(which);
				exportItemFile();
			}
		}).create().show();
	}
	
	/**
	 * Same chooser as showItemDialogForCsv, but the pick leads to exportItemSummaryFile; mode
	 * button four reaches it after the options dialog.
	 */
	private void showItemDialogForTxt() {
		new AlertDialog.Builder(this)
		.setTitle(R.string.label_call_number)
		.setItems(UiUtils.toLabelArray(DbRecordLoader.getCachedDropdownItems(this, helper, -1)), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectedItem = DbRecordLoader.getCachedDropdownItems(ExportActivity.this, helper, -1).get(which);
				exportItemSummaryFile();
			}
		}).create().show();
	}
	
	/**
	 * Order matters: check storage, prepare output, then start the task. A failing createOutputFile
	 * shows an error and returns before any task exists.
	 */
	private void exportItemFile() {
		String fname = "AC_EXP_" + UiUtils.loadString(this, R.string.label_rep_registry).toString() + StorageUtil2.csvFileSuffix();

		PartOrderExporter exporter = new PartOrderExporter(StorageUtil2.getPreferredDir(prefs), fname, selectedItem, (Date) startDateView.getTag(), (Date) endDateView.getTag());

		if (exporter.isStorageReady()) {
			try {
				exporter.createOutputFile();

			} catch (IOException e) {
				showInfoDialog(R.string.error_occurred, R.string.export_error);
				return;
			}

			try {
				exportMode = modeIndexFive;
				// exportMode is set before the task starts so onTaskFinished sees the mode of the
				// export that is running. An exception while building or starting the task is only
				// logged, and no dialog is shown.
				exportTask = new ListExportTask(this, R.string.export_button_data, classSelector, exportConfig, null, splitChar, decimalPoint, exporter);
				exportTask.execute();
			} catch (Exception e) {
				StorageUtil.logException("EXP E", e);
			}

		} else {
			showInfoDialog(R.string.Error_SD_card, R.string.Error_SD_card_details);
		}
	}
	
	/**
	 * Same three steps as exportItemFile but with a CsvReportWriter and the register label.
	 * Missing storage or a failing createOutputFile shows a dialog and starts nothing.
	 */
	private void exportItemSummaryFile() {
		String fname = "AC_EXP_" + UiUtils.loadString(this, R.string.label_rep_register).toString() + StorageUtil2.csvFileSuffix();

		CsvReportWriter summaryExporter = new CsvReportWriter(StorageUtil2.getPreferredDir(prefs), fname, selectedItem, (Date) startDateView.getTag(), (Date) endDateView.getTag());

		if (summaryExporter.isStorageReady()) {
			try {
				summaryExporter.createOutputFile();

			} catch (IOException e) {
				showInfoDialog(R.string.error_occurred, R.string.export_error);
				return;
			}

			try {
				exportMode = modeIndexSix;
				exportTask = new ListExportTask(this, R.string.export_button_data, classSelector, exportConfig, null, splitChar,
						decimalPoint, summaryExporter);
				exportTask.execute();
			} catch (Exception e) {
				StorageUtil.logException("EXP E", e);
			}

		} else {
			showInfoDialog(R.string.Error_SD_card, R.string.Error_SD_card_details);
		}
	}

	/**
	 * Writes the class-entries report for the period as CSV through ClassEntriesExporter; unlike
	 * the item exports it needs no picked item. Mode button five reaches it.
	 */
	private void exportSummaryFile() {
		String fname = "AC_EXP_" + UiUtils.loadString(this, R.string.label_rep_class_entries).toString() + StorageUtil2.csvFileSuffix();

		ClassEntriesExporter summaryExporter = new ClassEntriesExporter(StorageUtil2.getPreferredDir(prefs), fname, (Date) startDateView.getTag(),
				(Date) endDateView.getTag());

		if (summaryExporter.isStorageReady()) {
			try {
				summaryExporter.createOutputFile();

			} catch (IOException e) {
				showInfoDialog(R.string.error_occurred, R.string.export_error);
				return;
			}

			try {
				exportMode = 7;
				exportTask = new ListExportTask(this, R.string.export_button_data, classSelector, exportConfig, null, splitChar, decimalPoint, summaryExporter);
				exportTask.execute();
			} catch (Exception e) {
				StorageUtil.logException("EXP E", e);
			}

		} else {
			showInfoDialog(R.string.Error_SD_card, R.string.Error_SD_card_details);
		}
	}

	/**
	 * Uses the same report label as exportSummaryFile, but with the PDF suffix and a
	 * PdfReportWriter; mode button six reaches it. Both methods set exportMode to 7.
	 */
	private void exportDetailFile() {
		String fname = "AC_EXP_" + UiUtils.loadString(this, R.string.label_rep_class_entries).toString() + StorageUtil2.pdfFileSuffix();

		PdfReportWriter summaryExporter = new PdfReportWriter(StorageUtil2.getPreferredDir(prefs), fname, (Date) startDateView.getTag(), (Date) endDateView.getTag());

		if (summaryExporter.isStorageReady()) {
			try {
				summaryExporter.createOutputFile();

			} catch (IOException e) {
				showInfoDialog(R.string.error_occurred, R.string.export_error);
				return;
			}

			try {
				exportMode = 7;
				exportTask = new ListExportTask(this, R.string.export_button_data, classSelector, exportConfig, null, splitChar, decimalPoint, summaryExporter);
				exportTask.execute();
			} catch (Exception e) {
				StorageUtil.logException("EXP E", e);
			}

		} else {
			showInfoDialog(R.string.Error_SD_card, R.string.Error_SD_card_details);
		}
	}

	/**
	 * Writes the cursor to CSV under fileName. The cursor only reaches CsvExportTask when storage
	 * is ready and createOutputFile succeeded.
	 */
	private void runCsvExport(String fileName, Cursor cursor) {
		CsvExporter exporter = new CsvExporter(StorageUtil2.getPreferredDir(prefs), fileName);

		// set headers
		String userPrefix = UiUtils.loadString(this, R.string.label_user).toString();
		// Header: 9 general columns, then three blocks of 11 per-user columns, 42 titles in all.
		// Each per-user title is the user label, the block number 1 to 3 and a column label; for
		// example, the last title is the user label + "3" + the closed-entries label.
		List<String> titles = new ArrayList<String>();

		titles.add(UiUtils.loadString(this, R.string.column_registry_id).toString());
		titles.add(UiUtils.loadString(this, R.string.column_call_number).toString());
		titles.add(UiUtils.loadString(this, R.string.column_dates).toString());
		titles.add(UiUtils.loadString(this, R.string.column_entries_period).toString());
		titles.add(UiUtils.loadString(this, R.string.column_entries_prev_period).toString());
		titles.add(UiUtils.loadString(this, R.string.column_entries_to_date).toString());
		titles.add(UiUtils.loadString(this, R.string.column_hours_period).toString());
		titles.add(UiUtils.loadString(this, R.string.column_hours_prev_period).toString());
		titles.add(UiUtils.loadString(this, R.string.column_hours_to_date).toString());

		titles.add(userPrefix + "1" + UiUtils.loadString(this, R.string.column_entries_tags_period).toString());
		titles.add(userPrefix + "1" + UiUtils.loadString(this, R.string.column_entries_nights_period).toString());
		titles.add(userPrefix + "1" + UiUtils.loadString(this, R.string.column_entries_weekends_period).toString());
		titles.add(userPrefix + "1" + UiUtils.loadString(this, R.string.column_entries_full_period).toString());
		titles.add(userPrefix + "1" + UiUtils.loadString(this, R.string.column_hours_tags_period).toString());
		titles.add(userPrefix + "1" + UiUtils.loadString(this, R.string.column_hours_nights_period).toString());
		titles.add(userPrefix + "1" + UiUtils.loadString(this, R.string.column_hours_weekends_period).toString());
		titles.add(userPrefix + "1" + UiUtils.loadString(this, R.string.column_entries_monthly_average).toString());
		titles.add(userPrefix + "1" + UiUtils.loadString(this, R.string.column_hours_monthly_average).toString());
		titles.add(userPrefix + "1" + UiUtils.loadString(this, R.string.column_entries_ongoing).toString());
		titles.add(userPrefix + "1" + UiUtils.loadString(this, R.string.column_entries_closed).toString());

		titles.add(userPrefix + "2" + UiUtils.loadString(this, R.string.column_entries_tags_period).toString());
		titles.add(userPrefix + "2" + UiUtils.loadString(this, R.string.column_entries_nights_period).toString());
		titles.add(userPrefix + "2" + UiUtils.loadString(this, R.string.column_entries_weekends_period).toString());
		titles.add(userPrefix + "2" + UiUtils.loadString(this, R.string.column_entries_full_period).toString());
		titles.add(userPrefix + "2" + UiUtils.loadString(this, R.string.column_hours_tags_period).toString());
		titles.add(userPrefix + "2" + UiUtils.loadString(this, R.string.column_hours_nights_period).toString());
		titles.add(userPrefix + "2" + UiUtils.loadString(this, R.string.column_hours_weekends_period).toString());
		titles.add(userPrefix + "2" + UiUtils.loadString(this, R.string.column_entries_monthly_average).toString());
		titles.add(userPrefix + "2" + UiUtils.loadString(this, R.string.column_hours_monthly_average).toString());
		titles.add(userPrefix + "2" + UiUtils.loadString(this, R.string.column_entries_ongoing).toString());
		titles.add(userPrefix + "2" + UiUtils.loadString(this, R.string.column_entries_closed).toString());

		titles.add(userPrefix + "3" + UiUtils.loadString(this, R.string.column_entries_tags_period).toString());
		titles.add(userPrefix + "3" + UiUtils.loadString(this, R.string.column_entries_nights_period).toString());
		titles.add(userPrefix + "3" + UiUtils.loadString(this, R.string.column_entries_weekends_period).toString());
		titles.add(userPrefix + "3" + UiUtils.loadString(this, R.string.column_entries_full_period).toString());
		titles.add(userPrefix + "3" + UiUtils.loadString(this, R.string.column_hours_tags_period).toString());
		titles.add(userPrefix + "3" + UiUtils.loadString(this, R.string.column_hours_nights_period).toString());
		titles.add(userPrefix + "3" + UiUtils.loadString(this, R.string.column_hours_weekends_period).toString());
		titles.add(userPrefix + "3" + UiUtils.loadString(this, R.string.column_entries_monthly_average).toString());
		titles.add(userPrefix + "3" + UiUtils.loadString(this, R.string.column_hours_monthly_average).toString());
		titles.add(userPrefix + "3" + UiUtils.loadString(this, R.string.column_entries_ongoing).toString());
		titles.add(userPrefix + "3" + UiUtils.loadString(this, R.string.column_entries_closed).toString());

		// Both failure branches close the cursor because no task will take it over; on success the
		// open cursor goes to CsvExportTask.
		if (exporter.isStorageReady()) {
			try {
				exporter.createOutputFile();

			} catch (IOException e) {
				if (cursor != null)
					cursor.close();
				showInfoDialog(R.string.error_occurred, R.string.export_error);
				return;
			}

			try {
				// The task receives StorageUtil2.exportCharset as it stands at this moment, plus
				// the separator and decimal mark read from preferences in onCreate.
				new CsvExportTask(R.string.export_button_data, cursor, titles, ExportActivity.this, StorageUtil2.exportCharset, splitChar, decimalPoint,
						exporter).execute();
			} catch (Exception e) {
				StorageUtil.logException("EXP E", e);
			}

		} else {
			if (cursor != null)
				cursor.close();
			showInfoDialog(R.string.Error_SD_card, R.string.Error_SD_card_details);
		}

	}

	@Override
	protected void onDialogResult(int taskId) {
		// Only task id 15 is acted on. The three checks are separate ifs, but selectedIndex holds
		// a single value, so at most one branch runs. Each branch first copies multiChoice into
		// exportConfig so the export started next sees these options.
		if (taskId == 15) {
			if (selectedIndex == modeIndexFour) {
				exportConfig = multiChoice;
				showItemDialogForTxt();
			}
			if (selectedIndex == modeIndexFive) {
				exportConfig = multiChoice;
				exportSummaryFile();
			}
			if (selectedIndex == modeIndexSix) {
				exportConfig = multiChoice;
				exportDetailFile();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int item, android.view.MenuItem menuItem) {
		return super.onMenuItemSelected(item, menuItem);
	}

	@Override
	protected void onBeforeBack() {
		// Runs StorageUtil.scanMediaFile before finishing. This is also the exit path when onCreate
		// fails.
		StorageUtil.scanMediaFile(ExportActivity.this);
		ExportActivity.this.finish();
	}

	@Override
	public void onAttachedToWindow() {
		// The advice dialog appears when the window attaches, unless the session was restored. The
		// preference defaults to true, so the advice shows until SHOWEXPORTSECURITYADVICE is
		// stored as false.
		if (!sessionRestored) {
			if (prefs.getBoolean("SHOWEXPORTSECURITYADVICE", true))
				showInfoDialog(R.string.label_advice, R.string.file_export_message);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onTaskFinished(boolean justProcessedData, int position) {
		// No case is defined, so every exportMode value reaches default and a finished task
		// triggers nothing here.
		switch (exportMode) {
		default:
			return;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the last file export: its progress dialog is dismissed, with any error from
		// that ignored, then the task is flagged as cancelled by its context and loses its
		// reference to this activity. CSV tasks are not kept in exportTask and are not touched.
		if (exportTask != null) {
			try {
				if (exportTask.mProgressDialog != null)
					exportTask.mProgressDialog.dismiss();
			} catch (Exception e) {

			}

			exportTask.cancelledByContext = true;
			exportTask.mContext = null;
			exportTask = null;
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

		// The title bar and the secondary text view are the views handed to showPasswordPrompt
		// together with returnedFromActivity.
		ArrayList<View> uiElements = new ArrayList<View>(Arrays.asList(titleBar, secondaryView));

		showPasswordPrompt(returnedFromActivity, uiElements);
	}

	@Override
	public void saveExitState() {
		super.saveExitState();
	}

	/**
	 * Holds only the latest ListExportTask from the file exporters; a new export replaces the
	 * reference without touching the earlier task.
	 */
	private ProgressDialogTask exportTask = null;
	
	/**
	 * Each click in the class chooser calls resetToDefaults on the selector and then shows
	 * getCheckedNamesJoined in classNameView, so the label reflects the selector's state after
	 * that call.
	 */
	private void showSelectClassDialog() {
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int index) {
				classSelector.resetToDefaults();
				classNameView.setText(classSelector.getCheckedNamesJoined());
			}
		};
		classSelector.showChoiceDialog(this, R.string.label_classes, clickListener);
	}
}
