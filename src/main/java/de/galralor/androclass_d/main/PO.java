/*
 * Shows one pupil of a class on a single screen and lets the user page through the class. The
 * header holds the name, photo and colours, and below it come one row per subject, a list of
 * reminders, a checklist and a list of entry types. onCreate reads the class and pupil ids and
 * fills visiblePupils. refreshPupilView then rebuilds every section for the current pupil, and it
 * runs again after swipes, edits, deletions and term or subject changes. While rows are built, the
 * views are mapped to their items in markViews, reminderViews and Row tags. Taps reach confirmSave
 * and long presses reach the context menu, both through one gesture detector, and those handlers
 * look items up in the same maps. Before an editor is started, pendingRequest2 is set to a request
 * code, and onActivityResult reads it to choose how much to rebuild. The PDF reports reuse the
 * live views: they set the section ids and toggle visibility before each export.
 */
package de.galralor.androclass_d.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfWriter;

import de.galralor.androclass.base.PasswordLockActivity;
import de.galralor.androclass.base.DialogActivity;
import de.galralor.androclass.layout.FlowLayout;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.afree.chart.plot.XYPlot;

import unnamed.GradeCalculator;
import unnamed.ChartModel;
import unnamed.ChartSeries;
import unnamed.SeriesChartView;
import unnamed.GapLineRenderer;
import unnamed.DataSeries;
import unnamed.DataPoint;
import unnamed.AxisConfig;
import unnamed.Reminder;
import unnamed.Registry;
import unnamed.StyledItem;
import unnamed.ViewType;
import unnamed.Transaction;
import unnamed.Offer;
import unnamed.Price;
import unnamed.ListHelper;
import unnamed.LessonUtils;
import unnamed.ListItemBuilder;
import unnamed.ListRowHelper;
import unnamed.ContactDialogs;
import unnamed.Track;
import unnamed.Reminder3;
import unnamed.Reading;
import unnamed.Transaction2;
import unnamed.Session;
import unnamed.Task;
import unnamed.Row;
import unnamed.Database;
import unnamed.LengthComparator;
import unnamed.ChecklistTable;
import unnamed.SelectionListener;
import unnamed.ClassSelectPanel;
import unnamed.HorizontalSwipeListener;
import unnamed.ItemFilterDialog;
import unnamed.CheckableItem;
import unnamed.HorizontalScrollListener;
import unnamed.ColorUtils;
import unnamed.DbRecordLoader;
import unnamed.GroupCursorReader;
import unnamed.CacheUtil;
import unnamed.DateUtils2;
import unnamed.UiUtils;
import unnamed.StorageUtil;
import unnamed.EvaluationHelper;
import unnamed.ImageUtils;
import unnamed.DebugLog;
import unnamed.CellFactory;
import unnamed.PreferenceSettings;
import unnamed.MarkSchemes;
import unnamed.StorageUtil2;
import unnamed.ViewPlacement;
import unnamed.LicenseConstants;
import unnamed.SeatPlanUtils;
import unnamed.AddonDetector;
import unnamed.LicenseConstants;
import unnamed.ResourceKeys;
import unnamed.ActivityLauncher;
import unnamed.SessionOpener;
import de.congrace.exp4j.CustomFunction;
import de.congrace.exp4j.UnparsableExpressionException;
import de.congrace.exp4j.UnknownFunctionException;
import org.afree.data.time.MovingAverage;
import org.afree.data.xy.XYSeries;

/**
 * Every view that gets this class as its touch listener sends its events through onTouch into
 * pupilGestureDetector. onSelectionChanged is called back once the selection panel changes the
 * term or subject.
 */
public class PO extends DialogActivity implements View.OnClickListener, View.OnTouchListener, SelectionListener {
	/**
	 * File name prefix for every PDF export. It is followed by the pupil's short name, or by the
	 * class name when pupils are appended into one file.
	 */
	private static final String EXPORT_FILE_PREFIX = ResourceKeys.getString(3);
	public static File pdfFile = null;
	/**
	 * Subjects of the current pupil, reloaded by loadPupilSubjects on every pupil change.
	 * rebuildSubjectViews walks the list and skips null elements, and populateEntries searches it
	 * to name subject groups.
	 */
	List<Price> subjects;
	protected GestureDetector pupilGestureDetector;
	/**
	 * The view whose context menu opened last. onContextItemSelected and the delete animations in
	 * showDeleteDialog act on this view, so it must not change while a delete dialog is open.
	 */
	private View contextView;
	/**
	 * The mark, reminder, entry and final mark picked in the context menu. showDeleteDialog and
	 * the recalculation dialogs read them after the user confirms.
	 */
	private Reading selectedMark;
	private Session selectedReminder;
	private Reminder3 selectedEntry;
	private StyledItem selectedFinalMark;
	/**
	 * The final mark box whose context menu opened. onDialogResult reads the edited title and
	 * weight back out of this box and does nothing while it is null.
	 */
	private RelativeLayout headerLayout;
	private Row selectedTag;
	private ImageView pupilPhoto;
	private TextView nameView;
	private TextView subtitleView;
	private Animation fadeIn;
	private Animation fadeOut;
	private Animation swipeNextOut;
	private Animation swipeNextOutFill;
	private Animation swipePrevIn;
	private Animation swipePrevOutFill;
	private Animation deleteAnimation;
	private Animation bounceEnd;
	private Animation bounceStart;
	/**
	 * Opened in onCreate before any loader runs, and closed in onDestroy.
	 */
	private Database database;
	private String pupilTitle;
	private GestureDetector firstGestureDetector;
	private GestureDetector secondGestureDetector;
	private LinearLayout subjectsLayout;
	private LinearLayout entriesLayout;
	private LinearLayout remindersLayout;
	private LinearLayout checklistLayout;
	private int primaryColor;
	private int accentColor;
	private ScrollView scrollView;
	private View scrollFooter;
	/**
	 * The pupil now shown. It stays null when no visible pupil matches the requested id, and
	 * refreshPupilView then leaves the screen empty.
	 */
	private Transaction2 pupil;
	private String titleSuffix;
	/**
	 * The expand toggles of the subject rows. The list is made anew on each refreshPupilView, and
	 * resetViews clicks every toggle when a report should show all details.
	 */
	private List<View> expandableViews;
	/**
	 * Every pupil of the class in database order. visiblePupils holds the same list without
	 * TYPE_CREDIT pupils, and pupilIndex counts in visiblePupils.
	 */
	private List<Transaction2> pupilList;
	/**
	 * Request code of the editor launched last. onActivityResult rebuilds only reminders for 23,
	 * entries and reminders for 27 and 13, and the whole screen for any other code, then sets it
	 * back to -1.
	 */
	private int pendingRequest2 = -1;
	private long classId = -1;
	private Track classInfo = null;
	/**
	 * Time at which the last context menu was built.
	 */
	private long contextMenuTime = 0;
	private boolean animating = false;
	/**
	 * Maps a mark row to its mark. The map is cleared at each rebuild, so a view from an earlier
	 * build no longer resolves to an item.
	 */
	private Map<View, Reading> markViews = new HashMap<View, Reading>();
	/**
	 * Maps a reminder row to its reminder. refreshReminders only adds to it, so it also keeps rows
	 * from earlier builds.
	 */
	private Map<View, Session> reminderViews = new HashMap<View, Session>();
	/**
	 * Maps a mark row to its subject row. confirmSave uses the key set to know that a tapped view
	 * is a mark.
	 */
	private Map<View, View> markSubjectViews = new HashMap<View, View>();
	private Map<View, Price> viewSubjects = new HashMap<View, Price>();
	/**
	 * Never reassigned in this class, so category rows show their target and average line.
	 */
	private boolean showAverages = true;
	/**
	 * Read from the SHOWPUPILAVERAGES preference. When false, the sub-category average rows are
	 * left out.
	 */
	private boolean showPupilAverages = true;
	private DecimalFormat decimalFormat = UiUtils.getDecimalFormat("##0.00");
	/**
	 * Index of the current pupil in visiblePupils. The simple report sets it to -1, so that the
	 * first moveToNextPupil lands on index 0.
	 */
	private int pupilIndex = 0;
	/**
	 * Number of subject detail panels now open. In compact mode the scroll area below is hidden
	 * while the count is above zero.
	 */
	private int expandedCount = 0;
	/**
	 * Next free chart series index for the subject being built. It is reset to 0 per subject and
	 * advanced by both rebuildSubjectViews and addCategoryColumn, so the indices of one chart stay
	 * in one sequence.
	 */
	private int seriesIndex = 0;
	private List<Transaction2> visiblePupils = new ArrayList<Transaction2>();
	/**
	 * Set by addCategoryColumn when a mark has category number -1, and reset before each subject.
	 * addUncategorizedColumn reads it to decide whether to add the extra column.
	 */
	private boolean hasUncategorized = false;
	private boolean compactMode = false;
	private View nextButton = null;
	private View lastTouchedView = null;
	/**
	 * Blocks further swipe actions from the same scroll gesture until scheduleGestureReset clears
	 * it 300 ms later.
	 */
	protected boolean swipeBusy = false;
	/**
	 * Subject titles are cut to this many characters. It is 20, or 14 on narrow screens.
	 */
	private int maxTitleLength = 20;
	private ViewGroup chartContainer = null;
	private boolean initialized = true;
	/**
	 * Value passed to the performance screen. A new value is drawn after each launch.
	 */
	private long randomToken = 0;
	/**
	 * Rounding function built from the mark scheme the first time a formula is evaluated.
	 * showGradeDialog clears it, so each dialog builds it again from that subject's scheme.
	 */
	private CustomFunction gradeCache = null;
	/**
	 * Views that ClassSelectPanel is given when getPageFlipper creates it.
	 */
	private List<View> swipeViews = new ArrayList<View>();
	private ClassSelectPanel pageFlipper = null;
	public PdfWriter pdfWriter = null;
	public Document pdfDocument = null;
	/**
	 * View ids of the report sections, set by addExportOptionsFromFilter. A value of -1 tells
	 * addReportSections to leave that section out.
	 */
	public int subjectsLayoutId = -1;
	public int summaryLayoutId = -1;
	public int summaryLabelId = -1;
	public int summaryRowId = -1;
	public int summaryExtraId = -1;
	public int remindersLayoutId = -1;
	public int remindersLabelId = -1;
	public int remindersExtraId = -1;
	public int remindersRowId = -1;
	public int marksLayoutId = -1;
	public int marksLabelId = -1;
	public int marksExtraId = -1;
	public int marksRowId = -1;
	/**
	 * Report options: show the photo, open all subject details, and two flags from the all-pupils
	 * dialog. useAlternateFlow picks one file per pupil.
	 */
	public boolean photoVisible = false;
	public boolean expandAll = false;
	public boolean flagChecked = false;
	public boolean useAlternateFlow = false;
	/**
	 * While dialogState is enabled no managed dialog is created. Otherwise the base class decides.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (dialogState.isEnabled()) {
			return null;
		} else {
			return super.onCreateDialog(id);
		}
	}
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
	}
	@Override
	protected void onCreate(Bundle bundle) {
		// Any exception during setup writes a GMT time line and the stack trace to the plain log,
		// then closes the screen through onBeforeBack.
		try {
			super.onCreate(bundle);
			SeatPlanUtils.checkForApp(this);
			// The layout must be set before any findViewById below.
			setContentView(2130903197);
			setTitleResource(2131166716);
			secondaryView = findViewById(2131558434);
			swipeViews.add(secondaryView);
			findViewById(2131559123).setOnTouchListener(this);
			findViewById(2131559311).setOnTouchListener(this);
			// Narrow screens get the shorter subject title limit.
			if (compactMode || !UiUtils.isWideScreen(this)) {
				maxTitleLength = 14;
			}
			primaryColor = getResources().getColor(2131492953);
			accentColor = getResources().getColor(2131492966);
			firstGestureDetector = new GestureDetector(this, new HorizontalSwipeListener());
			secondGestureDetector = new GestureDetector(this, new HorizontalScrollListener());
			layoutId = 2130903153;
			secondaryView.setOnTouchListener(this);
			swipeNextOut = AnimationUtils.loadAnimation(this, 2130968580);
			swipeNextOutFill = AnimationUtils.loadAnimation(this, 2130968581);
			// Fill-after keeps the outgoing view in its end position until the next animation
			// replaces it. The bounce animations below turn this off, so the view springs back.
			swipeNextOutFill.setFillAfter(true);
			swipePrevIn = AnimationUtils.loadAnimation(this, 2130968582);
			swipePrevOutFill = AnimationUtils.loadAnimation(this, 2130968583);
			swipePrevOutFill.setFillAfter(true);
			fadeIn = AnimationUtils.loadAnimation(this, 2130968584);
			fadeOut = AnimationUtils.loadAnimation(this, 2130968585);
			bounceEnd = AnimationUtils.loadAnimation(this, 2130968577);
			bounceEnd.setFillAfter(false);
			bounceStart = AnimationUtils.loadAnimation(this, 2130968576);
			bounceStart.setFillAfter(false);
			// Opened before the loaders below, which all read through it.
			database = new Database(this);
			database.open();
			showPupilAverages = getBooleanPref("SHOWPUPILAVERAGES", true);
			scrollView = (ScrollView) findViewById(2131559316);
			scrollFooter = findViewById(2131559315);
			Bundle extras = getIntent().getExtras();
			// A restored state takes precedence. The launching intent's extras are read only when
			// no class id came from the saved bundle.
			classId = bundle != null ? bundle.getLong("class") : -1;
			if (classId == -1 && extras.containsKey("class")) {
				classId = extras != null ? extras.getLong("class") : -1;
			}
			classInfo = DbRecordLoader.findItemById(this, database, classId);
			pupilList = DbRecordLoader.listTasksSorted(database, Long.valueOf(classId), null, false, false);
			// Pupils flagged TYPE_CREDIT are left out, so swiping and the all-pupils report never
			// show them.
			for (Transaction2 pupilFromList : pupilList) {
				if (pupilFromList.getFlagsValue() != Transaction2.TYPE_CREDIT) {
					visiblePupils.add(pupilFromList);
				}
			}
			// Without a class no pupil is loaded, and the views below are never looked up.
			if (classId != -1) {
				long pupilId = bundle != null ? bundle.getLong("pupil_id") : -1;
				if (pupilId == -1 && extras.containsKey("pupil_id")) {
					pupilId = extras != null ? extras.getLong("pupil_id") : -1;
				}
				// The requested id is searched in visiblePupils. On a match pupilIndex takes the
				// position found by indexOf; without a match pupil stays null.
				for (Transaction2 currentPupil : visiblePupils) {
					if (currentPupil.getId() == pupilId) {
						pupilIndex = visiblePupils.indexOf(currentPupil);
						pupil = currentPupil;
					}
				}
				// Subjects are loaded for the requested id, even when no visible pupil matched it.
				loadPupilSubjects(pupilId);
				pupilTitle = bundle != null ? bundle.getString(Database.pupilNameAlias) : null;
				if (pupilTitle == null && extras.containsKey(Database.pupilNameAlias)) {
					pupilTitle = extras != null ? extras.getString(Database.pupilNameAlias) : null;
				}
				nameView = (TextView) findViewById(2131558916);
				nameView.setOnTouchListener(this);
				subtitleView = (TextView) findViewById(2131559305);
				subtitleView.setOnTouchListener(this);
				pupilPhoto = (ImageView) findViewById(2131558647);
				pupilPhoto.setOnTouchListener(this);
				compactMode = getResources().getBoolean(2131296257);
				// Needs nameView, subtitleView and pupilPhoto, which are looked up just above.
				refreshPupilView();
				// onTouch forwards every event to this detector. Single taps end up in
				// confirmSave, long presses and double taps in the context menu, and horizontal
				// scrolls in pupil swipes.
				pupilGestureDetector = new GestureDetector(this, new PupilGestureListener());
				initialized = false;
				// The button that opens the performance screen exists only when the screen was
				// started for a specific pupil.
				if (pupilId != -1) {
					nextButton = findViewById(2131559306);
					nextButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							pendingRequest2 = 3;
							// The launch uses the current token. The token is replaced only
							// afterwards, so each launch gets the value drawn after the one
							// before.
							ActivityLauncher.startPupilPerformance(PO.this, pupil.getId(), classId, randomToken);
							randomToken = new Long(LicenseConstants.timeIfMatch(30, 2, 4, 8));
						}
					});
					LicenseConstants.isChromiumBuild(this);
				}
			}
		} catch (Exception e) {
			String stackTrace = Log.getStackTraceString(e);
			StorageUtil.logPlain(new Date().toGMTString() + ", POC");
			StorageUtil.logPlain("POC, " + stackTrace);
			onBeforeBack();
		}
	}
	/**
	 * Loads the subject records of the pupil with this id into subjects. It must run after every
	 * pupil change and before rebuildSubjectViews.
	 */
	private void loadPupilSubjects(long id) {
		subjects = DbRecordLoader.loadRecordsFor(database, Long.valueOf(id));
	}

	/**
	 * Creates the chart only on the first expansion. Later expansions find a child already present
	 * and reuse it, along with whatever series visibility the legend toggles set. The chart takes
	 * a third of the screen height at full width.
	 */
	private void addChartIfEmpty(ViewGroup subjectRow, List<Transaction> scheme, ViewGroup chartLayout, ChartModel chartModel) {
		if (chartLayout.getChildCount() == 0) {
			chartModel.setSelection(getResources().getDimensionPixelSize(2131230869));
			SeriesChartView chartView = new SeriesChartView(this, chartModel);
			int height = UiUtils.getScreenHeight(this) / 3;
			chartView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
			chartLayout.addView(chartView);
		}
	}
	/**
	 * Does nothing until a pupil and a class are known. Otherwise it redraws the header and
	 * rebuilds subjects, reminders, checklist and entry types in that order.
	 */
	private void refreshPupilView() {
		if (pupil != null && classId != -1) {
			expandableViews = new ArrayList<View>();
			// pupilTitle is replaced by the formatted full name. The action bar and every editor
			// launched from here use this name.
			String pupilName = pupilTitle = ContactDialogs.formatFullName(pupil);
			String displayName = ContactDialogs.decorateName(pupil, pupilName, PreferenceSettings.ShowPupilAge, PreferenceSettings.CompactView);
			nameView.setText(displayName);
			updateActionBarTitle();
			subtitleView.setText(pupil.getCurrency());
			// The photo path is stored in the pupil's check number field. The photo is shown only
			// when the path is non-empty and the file exists; otherwise the view is cleared and
			// collapsed.
			if (!pupil.getCheckNumber().equals("") && ImageUtils.fileExists(pupil.getCheckNumber())) {
				ImageUtils.loadIntoView(pupil.getCheckNumber(), pupilPhoto, 100);
				pupilPhoto.setVisibility(View.VISIBLE);
			} else {
				pupilPhoto.setImageBitmap(null);
				pupilPhoto.setVisibility(View.GONE);
			}
			// A row index of -1 means no colour is set, so the header falls back to white.
			// Likewise a highlight of -1 falls back to black text.
			if (pupil.getRowIndex() != -1) {
				((View) nameView.getParent()).setBackgroundColor(pupil.getRowIndex());
			} else {
				((View) nameView.getParent()).setBackgroundColor(Color.WHITE);
			}
			if (pupil.getHighlight() != -1) {
				nameView.setTextColor(pupil.getHighlight());
				subtitleView.setTextColor(pupil.getHighlight());
			} else {
				nameView.setTextColor(Color.BLACK);
				subtitleView.setTextColor(Color.BLACK);
			}
			rebuildSubjectViews();
			refreshReminders();
			refreshChecklist();
			refreshEntryTypes();
			// With more than 120 marks stored and a failing check, a message chosen by
			// LicenseConstants is shown after every refresh.
			if (database.countAllMarks() > 120 && !LicenseConstants.checkGate(LicenseConstants.codeFeatureB, LicenseConstants.codeTwentySix, 2, 3, this)) {
				LicenseConstants.messageFor(LicenseConstants.codeFour, LicenseConstants.codeFive, 14, 5, this);
			}
		}
	}
	/**
	 * Builds the action bar title from the pupil name, then the term and then the subject. For
	 * example "Anna Meyer", term short name "T1" and subject "Mathematics" give "Anna Meyer - T1 -
	 * Math".
	 */
	private void updateActionBarTitle() {
		String suffix = "";
		if (Main.selectedTerm != null) {
			// longTermNames picks the term's full text over its short name.
			if (Main.longTermNames) {
				suffix = " - " + Main.selectedTerm.getText();
			} else {
				suffix = " - " + Main.selectedTerm.getShortName();
			}
		}
		if (Main.selectedSubject != null) {
			// at most the first four characters of the subject name
			suffix = suffix + " - " + Main.selectedSubject.getText().substring(0, Main.selectedSubject.getText().length() > 4 ? 4 : Main.selectedSubject.getText().length());
		}
		getActionBar().setTitle(pupilTitle + suffix);
	}
	/**
	 * Rebuilds one row per subject for the current pupil. Each row gets a column for each category
	 * with its marks, an optional uncategorized column, the final marks and a chart model. The
	 * chart itself is only drawn on first expansion.
	 */
	private void rebuildSubjectViews() {
		TextView add, caption;
		subjectsLayout = (LinearLayout) findViewById(2131559307);
		// All rows are removed, and the view maps are cleared below, so context menus and taps no
		// longer resolve to views of the previous pupil.
		subjectsLayout.removeAllViews();
		// The rebuilt rows start closed, so no subject is open any more.
		if (expandedCount > 0) {
			expandedCount = 0;
			scrollView.setVisibility(View.VISIBLE);
			scrollFooter.setVisibility(View.VISIBLE);
		}
		markViews.clear();
		markSubjectViews.clear();
		viewSubjects.clear();
		int detailLayoutId, rowLayoutId;
		// The wide layout setting picks a matching pair of detail and row layouts.
		if (PreferenceSettings.WideLayout) {
			detailLayoutId = 2130903199;
			rowLayoutId = 2130903201;
		} else {
			detailLayoutId = 2130903198;
			rowLayoutId = 2130903200;
		}
		int maxLength = PreferenceSettings.maxLength;
		int averageType = PreferenceSettings.AverageMethod;
		for (final Price subject : subjects) {
			// With a subject selected in Main, only that subject's row is built.
			if (subject != null && (Main.selectedSubject == null || Main.selectedSubject.getId() == subject.getId())) {
				// The scheme holds the non-empty marks of the subject's mark scheme. It is used
				// for formatting grades and for the chart's value range.
				final List<Transaction> scheme = MarkSchemes.getNonEmptyMarks(Main.markSchemes, database, subject.getId(), -1L);
				final ViewType gradeScale = MarkSchemes.getSchemeForCourse(database, subject.getId());
				final RelativeLayout subjectRow = addSubjectHeaderRow(subject);
				final long subjectId = subject.getId();
				new ArrayList<Object>();
				final List<Reading> items;
				// A selected term limits the marks to its dates, unless IgnoreTerm is set.
				if (Main.selectedTerm != null && !PreferenceSettings.IgnoreTerm) {
					items = DbRecordLoader.listEvents(database, Long.valueOf(pupil.getId()), Long.valueOf(subjectId), Main.selectedTerm.getStartDate(), Main.selectedTerm.getEndDate());
				} else {
					items = DbRecordLoader.listEvents(database, Long.valueOf(pupil.getId()), Long.valueOf(subjectId), null, null);
				}
				// The cached statistics for pupil and subject. An empty DataSeries is used when
				// the cache has none.
				DataSeries summary = CacheUtil.findCachedMetrics(pupil.getId(), subjectId);
				if (summary == null) {
					summary = new DataSeries();
				}
				LinearLayout entryRows = (LinearLayout) subjectRow.findViewById(2131559328);
				hasUncategorized = false;
				// The value range comes from the scheme and the time range from the marks. Times
				// are in hours, as the points plotted in addCategoryColumn show.
				final ChartModel chartModel = new ChartModel();
				chartModel.updateValueRange(scheme);
				seriesIndex = 0;
				chartModel.updateTimeRange(items);
				// The hidden "End" series takes index 0. addCategoryColumn adds every plotted mark
				// of every category to it, so it serves as the base for the overall moving
				// average.
				final XYSeries endLabel = new XYSeries("End", true, true);
				final ChartSeries endSeries = new ChartSeries(chartModel);
				chartModel.getLabels().addSeries(endLabel);
				endSeries.setIndex(seriesIndex);
				endSeries.setVisible(false);
				seriesIndex++;
				// Only categories that apply to this subject get a column, a label series and a
				// legend toggle.
				for (final AxisConfig category : Registry.tags) {
					if (UiUtils.appliesTo(subjectId, category)) {
						final XYSeries categoryLabel = new XYSeries(category.getText(), true, true);
						final ChartSeries seriesA = new ChartSeries(chartModel);
						final ChartSeries seriesB = new ChartSeries(chartModel);
						chartModel.getLabels().addSeries(categoryLabel);
						// seriesB is the category's own points. It gets its index before
						// addCategoryColumn runs, so sub-category series created there get later
						// indices.
						configureSeries(category, seriesB, category.getColor(), seriesIndex);
						seriesIndex++;
						addSeriesToggle(subjectRow, category, seriesA, seriesB);
						// addCategoryColumn fills categoryLabel with points, so it has to run
						// before the moving average below reads that series. The row average text
						// is taken from the summary labels at the category number.
						entryRows.addView(addCategoryColumn(subject, subjectRow, rowLayoutId, category, items, summary.getLabels()[category.getNumber()], summary, scheme, gradeScale, categoryLabel, endLabel, chartModel, seriesB));
						// A category average is drawn only when the time span divided by 10 is at
						// least one hour. The window is a tenth of the span: a span of 50 hours
						// gives a 5-hour window. Otherwise seriesA gets no index here, and its
						// toggle ignores clicks.
						if (chartModel.hasSpan() && (chartModel.getMaxTime() - chartModel.getMinTime()) / 10 > 0) {
							configureSeries(category, seriesA, category.getColor(), seriesIndex);
							seriesIndex++;
							XYSeries averageLabel = MovingAverage.createAverageSeries(chartModel.getLabels(), seriesB.getIndex(), category.getText() + "Avg", (chartModel.getMaxTime() - chartModel.getMinTime()) / 10, 0.0);
							chartModel.getLabels().addSeries(averageLabel);
						}
					}
				}
				// The overall average uses a quarter of the span as its window, so a 40-hour span
				// gives 10 hours. It is drawn as a wide light grey band.
				if (chartModel.hasSpan() && (chartModel.getMaxTime() - chartModel.getMinTime()) / 4 > 0) {
					final ChartSeries seriesC = new ChartSeries(chartModel);
					configureSeries(null, seriesC, Color.rgb(235, 235, 235), seriesIndex);
					seriesIndex++;
					seriesC.setStrokeWidth(30.0F);
					XYSeries endAverageLabel = MovingAverage.createAverageSeries(chartModel.getLabels(), endSeries.getIndex(), "End Avg", (chartModel.getMaxTime() - chartModel.getMinTime()) / 4, 0.0);
					chartModel.getLabels().addSeries(endAverageLabel);
				}
				// Has to come after the category loop, because that loop sets hasUncategorized.
				addUncategorizedColumn(rowLayoutId, subject, scheme, gradeScale, subjectRow, items, entryRows);
				// Adds the final marks column and binds the edit button that opens the formula
				// dialog.
				addSubjectItems(subjectRow, 2131559336, detailLayoutId, subject, summary, scheme, gradeScale);
				add = (TextView) subjectRow.findViewById(2131559333);
				caption = (TextView) subjectRow.findViewById(2131559334);
				add.setText(getText(2131165820));
				add.setOnTouchListener(this);
				caption.setOnTouchListener(this);
				caption.setText(summary.getSummary());
				// Expand controls exist only when SeatPlanUtils.foundApp is set.
				if (SeatPlanUtils.foundApp) {
					final TextView expandText = (TextView) subjectRow.findViewById(2131559329);
					final View hideIcon = subjectRow.findViewById(2131558887);
					expandText.setVisibility(View.VISIBLE);
					hideIcon.setVisibility(View.VISIBLE);
					expandableViews.add(expandText);
					expandText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Only a span of more than one hour opens the details, so a subject
							// whose marks all fall into one hour cannot be expanded.
							if ((chartModel.getMaxTime() - chartModel.getMinTime()) > 1) {
								ViewGroup detailLayout = (ViewGroup) subjectRow.findViewById(2131559330);
								ViewGroup entryLayout = (ViewGroup) subjectRow.findViewById(2131559332);
								View expandIcon = subjectRow.findViewById(2131558886);
								if (detailLayout.getVisibility() != View.VISIBLE) {
									expandedCount++;
									// On a compact, narrow screen an open subject takes the place
									// of the lower sections.
									if (compactMode && !UiUtils.isWideScreen(PO.this)) {
										scrollView.setVisibility(View.GONE);
										scrollFooter.setVisibility(View.GONE);
									}
									detailLayout.setVisibility(View.VISIBLE);
									entryLayout.setVisibility(View.VISIBLE);
									hideIcon.setVisibility(View.GONE);
									expandIcon.setVisibility(View.VISIBLE);
									addChartIfEmpty(subjectRow, scheme, detailLayout, chartModel);
								} else {
									expandedCount--;
									// When the last open subject closes in compact mode, the lower
									// sections come back.
									if (compactMode && expandedCount == 0) {
										scrollView.setVisibility(View.VISIBLE);
										scrollFooter.setVisibility(View.VISIBLE);
										secondaryView.setVisibility(View.GONE);
										secondaryView.setVisibility(View.VISIBLE);
									}
									detailLayout.setVisibility(View.GONE);
									entryLayout.setVisibility(View.GONE);
									hideIcon.setVisibility(View.VISIBLE);
									expandIcon.setVisibility(View.GONE);
								}
							}
						}
					});
				}
			}
		}
	}
	/**
	 * Sets the series colour, index and style, and hides its lines. A null category styles the
	 * overall average band.
	 */
	private void configureSeries(final AxisConfig category, final ChartSeries series, final int color, int index) {
		series.setOffset(color);
		series.setIndex(index);
		series.setLinesVisible(false);
		series.setStyle(category);
	}
	/**
	 * Adds a legend row for a category with a three-state cycle. Red showing goes to grey, which
	 * shows seriesB only. Grey goes to neither series. Neither goes back to red, which shows
	 * seriesA only. The row starts in the red state. Clicks are ignored while either series lacks
	 * an index.
	 */
	private void addSeriesToggle(final RelativeLayout subjectRow, final AxisConfig category, final ChartSeries seriesA, final ChartSeries seriesB) {
		LinearLayout legendLayout = (LinearLayout) subjectRow.findViewById(2131559332);
		final RelativeLayout toggleRow = UiUtils.inflate(this, 2130903067);
		legendLayout.addView(toggleRow);
		toggleRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (seriesA.getIndex() >= 0 && seriesB.getIndex() >= 0) {
					View redSquare = toggleRow.findViewById(2131558632);
					View greySquare = toggleRow.findViewById(2131558631);
					RelativeLayout chartLayout = (RelativeLayout) subjectRow.findViewById(2131559330);
					// The chart is the first child of the detail layout. It exists because
					// addChartIfEmpty ran on expansion, and the legend is only visible then.
					SeriesChartView chartView = (SeriesChartView) chartLayout.getChildAt(0);
					XYPlot normalPlot = (XYPlot) chartView.getChart().getPlot();
					GapLineRenderer renderer = (GapLineRenderer) normalPlot.getRenderer();
					if (redSquare.getVisibility() == View.VISIBLE) {
						greySquare.setVisibility(View.VISIBLE);
						redSquare.setVisibility(View.INVISIBLE);
						renderer.setSeriesVisible(seriesA.getIndex(), false);
						renderer.setSeriesVisible(seriesB.getIndex(), true);
					} else if (greySquare.getVisibility() == View.VISIBLE) {
						greySquare.setVisibility(View.INVISIBLE);
						redSquare.setVisibility(View.INVISIBLE);
						renderer.setSeriesVisible(seriesA.getIndex(), false);
						renderer.setSeriesVisible(seriesB.getIndex(), false);
					} else {
						redSquare.setVisibility(View.VISIBLE);
						renderer.setSeriesVisible(seriesA.getIndex(), true);
						renderer.setSeriesVisible(seriesB.getIndex(), false);
					}
				}
			}
		});
		toggleRow.findViewById(2131558629).setBackgroundColor(category.getColor());
		View redSquare = toggleRow.findViewById(2131558632);
		redSquare.setBackgroundColor(category.getColor());
		redSquare.setVisibility(View.VISIBLE);
	}
	/**
	 * Inflates a subject row, shows the subject name cut to maxTitleLength and appends the row to
	 * subjectsLayout.
	 */
	private RelativeLayout addSubjectHeaderRow(final Price subject) {
		RelativeLayout subjectLayout;
		TextView title;
		subjectLayout = UiUtils.inflateInto(this, 2130903203, (ViewGroup) subjectsLayout);
		title = (TextView) subjectLayout.findViewById(2131559327);
		title.setOnTouchListener(this);
		title.setText(UiUtils.truncate(subject.getText(), maxTitleLength));
		subjectsLayout.addView(subjectLayout);
		return subjectLayout;
	}
	/**
	 * Adds a red "** NO CATEGORY **" column, numbered -1, for marks without a category. It gets no
	 * summary and null chart series, so its marks are listed but not plotted. Here items is the
	 * mark scheme and lessonMarks the pupil's marks.
	 */
	private void addUncategorizedColumn(final int rowLayoutId, final Price subject, final List<Transaction> items, final ViewType gradeScale, final RelativeLayout subjectRow, final List<Reading> lessonMarks, final LinearLayout entryRows) {
		if (hasUncategorized) {
			final AxisConfig category = new AxisConfig();
			category.setNumber(-1);
			category.setText("** NO CATEGORY **");
			category.setColor(Color.RED);
			entryRows.addView(addCategoryColumn(subject, subjectRow, rowLayoutId, category, lessonMarks, "", null, items, gradeScale, null, null, new ChartModel(), null));
		}
	}
	/**
	 * Builds one category column. It walks all marks of the subject in list order, keeps those of
	 * this category and groups runs of the same sub-category. When a sub-category ends, it adds an
	 * average row and, where the span allows, a moving average series. Marks are plotted to the
	 * category, to the "End" series and to a series of their own sub-category.
	 */
	private ViewGroup addCategoryColumn(final Price subject, final RelativeLayout subjectRow, final int rowLayoutId, final AxisConfig category, final List<Reading> lessonMarks, final String rowAverage, final DataSeries summary, final List<Transaction> items, final ViewType gradeScale,
			final XYSeries categoryLabel, final XYSeries endLabel, final ChartModel chartModel, final ChartSeries categorySeries) {
		ViewGroup entryRow = UiUtils.inflate(this, 2130903202);
		entryRow.setOnTouchListener(this);
		TextView title = (TextView) entryRow.findViewById(2131559324);
		View colorSquare = entryRow.findViewById(2131558885);
		TextView rowAvg = (TextView) entryRow.findViewById(2131559325);
		if (UiUtils.isWideScreen(this)) {
			title.setText(category.getText());
		} else {
			title.setText(ListHelper.getDisplayName(category));
		}
		colorSquare.setBackgroundColor(category.getColor());
		title.setOnTouchListener(this);
		rowAvg.setOnTouchListener(this);
		FlowLayout legend = (FlowLayout) entryRow.findViewById(2131559326);
		legend.setOnTouchListener(this);
		// At most five characters of the category name label marks without a sub-category.
		final String shortname = UiUtils.truncate(category.getText(), 5);
		// Marks are coloured with the category colour until a sub-category with its own colour is
		// met. That colour then stays in place for the following marks of the column.
		int bg = category.getColor();
		AxisConfig previousCategory = null;
		AxisConfig lastShownCategory = null;
		XYSeries subLabel = null;
		long graphIndex = 0;
		ChartSeries averageSeries = null;
		ChartSeries subSeries = null;
		// The add button opens the mark editor with this pupil, subject and category already set.
		entryRow.findViewById(2131558888).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				markPupilActivity();
				pendingRequest2 = 4;
				ActivityLauncher.startMarkEditor(PO.this, database, pupil.getId(), pupilTitle, subject.getClassId(), category.getNumber(), 0L, subject.getId(), -1L, false, "", "PO");
			}
		});
		for (final Reading mark : lessonMarks) {
			AxisConfig currentCategory;
			if (mark.getCategoryNumber() == category.getNumber()) {
				// A sub-category id above zero is looked up in the cache. A failed lookup leaves
				// currentCategory null, and the mark is then treated as having no sub-category.
				if (mark.getSubCategoryId() > 0) {
					currentCategory = CacheUtil.findItemById(mark.getSubCategoryId());
					if (currentCategory != null) {
						bg = currentCategory.getColor();
					}
				} else {
					currentCategory = null;
				}
				Offer relation = null;
				// sub category changes: close the previous one with its average
				if (previousCategory != null && currentCategory != null && currentCategory.getId() != previousCategory.getId()) {
					relation = CacheUtil.findRelation(subject.getId(), previousCategory.getId());
					addCategoryAverage(rowLayoutId, summary, legend, previousCategory, relation);
					// Builds the moving average of the sub-category that just ended over a tenth
					// of the span. averageSeries and subSeries exist only if that sub-category had
					// a plotted mark.
					if (chartModel.hasSpan() && (chartModel.getMaxTime() - chartModel.getMinTime()) / 10 > 0 && averageSeries != null) {
						averageSeries.setOffset(previousCategory.getColor());
						averageSeries.setIndex(seriesIndex);
						averageSeries.setLinesVisible(false);
						averageSeries.setStyle(previousCategory);
						averageSeries.setVisible(false);
						seriesIndex++;
						XYSeries averageLabel = MovingAverage.createAverageSeries(chartModel.getLabels(), subSeries.getIndex(), previousCategory.getText() + "Avg", (chartModel.getMaxTime() - chartModel.getMinTime()) / 10, 0.0);
						chartModel.getLabels().addSeries(averageLabel);
					}
					subLabel = null;
				}
				// A header row with the sub-category name is inserted in front of the first mark
				// of each new sub-category run.
				if (currentCategory != null && (previousCategory == null || previousCategory != null && currentCategory.getId() != previousCategory.getId())) {
					RelativeLayout subCategoryHeader = UiUtils.inflateInto(this, 2130903204, entryRow);
					TextView tv = (TextView) subCategoryHeader.findViewById(2131559337);
					tv.setText(ListHelper.getDisplayName(currentCategory));
					tv.setBackgroundColor(currentCategory.getColor());
					legend.addView(subCategoryHeader);
				}
				// A mark in a sub-category that should not be shown gets no row and no chart
				// point. currentCategory becomes null, so the next visible sub-category starts a
				// new group with its own header.
				if (!UiUtils.isCategoryShown(currentCategory != null ? CacheUtil.findRelation(subject.getId(), currentCategory.getId()) : relation, currentCategory) && mark.getSubCategoryId() > 0) {
					lastShownCategory = currentCategory;
					currentCategory = null;
				} else {
					String comment = mark.getComment();
					// Comments are cut to six characters, so "Homework done" shows as "Homewo".
					if (!comment.equals("")) {
						comment = comment.substring(0, comment.length() > 6 ? 6 : comment.length());
					}
					RelativeLayout markRow = ListItemBuilder.buildRow(this, this, accentColor, rowLayoutId, mark.getText(), currentCategory != null ? ListHelper.getDisplayName(currentCategory) : shortname, -1, bg, DateUtils2.formatPreferredDate(mark.getDate()), comment, -1, mark.getNote(), null, mark.getWeight(), mark);
					// Empty entries are not plotted, and neither is anything in the uncategorized
					// column, whose categoryLabel is null.
					if (!ListItemBuilder.isEmptyEntry(mark) && categoryLabel != null) {
						// hours since the start of the chart; points at the same hour are shifted by one
						long hour = (mark.getDate() != null ? mark.getDate().getTime() : 0L) / 3600000L - chartModel.getMinTime();
						// Two marks in a row at hour 12 are plotted at 12 and 13, so the second
						// does not hide the first. A later mark at hour 12 that does not directly
						// follow goes back to 12.
						if (hour == graphIndex) {
							graphIndex = hour + 1;
						} else {
							graphIndex = hour;
						}
						if (currentCategory != null) {
							// The first plotted mark of a sub-category creates its label series,
							// its point and average series, and a legend toggle. Both squares
							// start hidden, so the first click shows the average.
							if (subLabel == null) {
								subLabel = new XYSeries(currentCategory.getText());
								chartModel.getLabels().addSeries(subLabel);
								averageSeries = new ChartSeries(chartModel);
								subSeries = new ChartSeries(chartModel);
								subSeries.setOffset(currentCategory.getColor());
								subSeries.setIndex(seriesIndex);
								subSeries.setVisible(false);
								subSeries.setStyle(currentCategory);
								seriesIndex++;
								LinearLayout legendLayout = (LinearLayout) subjectRow.findViewById(2131559332);
								final RelativeLayout toggleRow = UiUtils.inflate(this, 2130903067);
								legendLayout.addView(toggleRow);
								final ChartSeries firstSeries = averageSeries;
								final ChartSeries secondSeries = subSeries;
								toggleRow.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										if (firstSeries.getIndex() >= 0 && secondSeries.getIndex() >= 0) {
											View redSquare = toggleRow.findViewById(2131558632);
											View greySquare = toggleRow.findViewById(2131558631);
											RelativeLayout chartLayout = (RelativeLayout) subjectRow.findViewById(2131559330);
											SeriesChartView chartView = (SeriesChartView) chartLayout.getChildAt(0);
											XYPlot normalPlot = (XYPlot) chartView.getChart().getPlot();
											GapLineRenderer renderer = (GapLineRenderer) normalPlot.getRenderer();
											if (redSquare.getVisibility() == View.VISIBLE) {
												greySquare.setVisibility(View.VISIBLE);
												redSquare.setVisibility(View.INVISIBLE);
												renderer.setSeriesVisible(firstSeries.getIndex(), false);
												renderer.setSeriesVisible(secondSeries.getIndex(), true);
											} else if (greySquare.getVisibility() == View.VISIBLE) {
												greySquare.setVisibility(View.INVISIBLE);
												redSquare.setVisibility(View.INVISIBLE);
												renderer.setSeriesVisible(firstSeries.getIndex(), false);
												renderer.setSeriesVisible(secondSeries.getIndex(), false);
											} else {
												redSquare.setVisibility(View.VISIBLE);
												renderer.setSeriesVisible(firstSeries.getIndex(), true);
												renderer.setSeriesVisible(secondSeries.getIndex(), false);
											}
										}
									}
								});
								toggleRow.findViewById(2131558629).setBackgroundColor(currentCategory.getColor());
								View redSquare = toggleRow.findViewById(2131558632);
								redSquare.setBackgroundColor(currentCategory.getColor());
								redSquare.setVisibility(View.INVISIBLE);
								toggleRow.findViewById(2131558631).setVisibility(View.INVISIBLE);
							}
							// Every plotted mark feeds its sub-category series, if it has one, and
							// always its category series and the combined "End" series.
							subLabel.add(graphIndex, mark.getValue());
						}
						categoryLabel.add(graphIndex, mark.getValue());
						endLabel.add(graphIndex, mark.getValue());
					}
					// The row opens the mark menu on long press. The two maps let the menu and
					// confirmSave find the mark and its subject row.
					registerForContextMenu(markRow);
					markRow.setOnClickListener(this);
					markViews.put(markRow, mark);
					markSubjectViews.put(markRow, subjectRow);
					legend.addView(markRow);
					lastShownCategory = currentCategory;
				}
			} else {
				// A mark of another category keeps the running sub-category, so it does not break
				// a run in this column.
				currentCategory = previousCategory;
			}
			// Marks without a category are only noted here. addUncategorizedColumn lists them
			// later.
			if (mark.getCategoryNumber() == -1) {
				hasUncategorized = true;
			}
			previousCategory = currentCategory;
		}
		// Closes the last run with its average row and moving average, as is done inside the loop
		// when a run changes.
		if (previousCategory != null && lastShownCategory != null) {
			Offer relation = CacheUtil.findRelation(subject.getId(), lastShownCategory.getId());
			addCategoryAverage(rowLayoutId, summary, legend, lastShownCategory, relation);
			if (chartModel.hasSpan() && (chartModel.getMaxTime() - chartModel.getMinTime()) / 10 > 0 && averageSeries != null) {
				averageSeries.setOffset(lastShownCategory.getColor());
				averageSeries.setIndex(seriesIndex);
				averageSeries.setLinesVisible(false);
				averageSeries.setStyle(lastShownCategory);
				averageSeries.setVisible(false);
				seriesIndex++;
				XYSeries averageLabel = MovingAverage.createAverageSeries(chartModel.getLabels(), subSeries.getIndex(), lastShownCategory.getText() + "Avg", (chartModel.getMaxTime() - chartModel.getMinTime()) / 10, 0.0);
				chartModel.getLabels().addSeries(averageLabel);
			}
		}
		// Builds the line "target: X  Ø: category average  Ø label: class average". A NaN class
		// average shows "---". A positive target on the subject relation overrides the category
		// target, and a target of -1 is shown as 1.
		if (showAverages) {
			double avg = CacheUtil.averageMetric(subject.getClassId(), subject.getId(), category.getNumber());
			final String rounded;
			if (Double.isNaN(avg)) {
				rounded = "---";
			} else {
				rounded = GradeCalculator.formatGrade(UiUtils.getDecimalFormat(PreferenceSettings.DecimalPlaces), avg, items, gradeScale, false, false, false, false);
			}
			double targetG = category.getTarget();
			Offer oldRelation = CacheUtil.findRelation(subject.getId(), category.getId());
			if (oldRelation != null && oldRelation.getTarget() > 0) {
				targetG = oldRelation.getTarget();
			}
			String categoryAvg = rowAverage == null ? "" : rowAverage;
			String subjectAvg = rounded == null ? "" : rounded;
			rowAvg.setText(getText(2131166903).toString() + ":" + UiUtils.getDecimalFormat(UiUtils.TARGET_DIGITS).format(targetG == -1 ? 1.0 : targetG) + "     " + "\u00d8:" + categoryAvg + "     " + "\u00d8 " + UiUtils.getResourceText(this, 2131165478).toString() + ":"
					+ subjectAvg);
		}
		return entryRow;
	}
	/**
	 * Adds an average row for a sub-category when pupil averages are on. The label comes from the
	 * summary's point for that sub-category; without one the row shows "----". A positive relation
	 * target overrides the sub-category's own target.
	 */
	private void addCategoryAverage(final int rowLayoutId, final DataSeries summary, FlowLayout legend, final AxisConfig subCategory, final Offer relation) {
		if (showPupilAverages) {
			double targetG = subCategory.getTarget();
			if (relation != null && relation.getTarget() > 0) {
				targetG = relation.getTarget();
			}
			String avg = "";
			DataPoint point = null;
			if (summary != null) {
				point = (DataPoint) summary.getSubCategoryPoints().get(subCategory.getId());
			}
			addAverageRow(rowLayoutId, point != null ? point.getLabel() : avg, legend, UiUtils.truncate(subCategory.getText(), 5), subCategory.getColor(), targetG);
		}
	}
	/**
	 * An empty or null value is shown as "----". The target text is written only when a target is
	 * set, that is, not -1.
	 */
	private void addAverageRow(final int rowLayoutId, String rounded, FlowLayout legend, final String shortname, int bg, double targetG) {
		String shown = rounded != null && !rounded.equals("") ? rounded : "----";
		RelativeLayout averageRow = ListItemBuilder.buildRow(this, this, accentColor, rowLayoutId, shown, shortname, -1, bg, null, "", -1, "", null, -1.0F, null);
		legend.addView(averageRow);
		if (targetG != -1) {
			((TextView) averageRow.findViewById(2131559323)).setText(getText(2131166903).toString() + targetG);
		}
	}
	/**
	 * Rebuilds the final marks column of one subject. Each box shows the rounded value, the name,
	 * the end date and the average of the same final mark name across the subject. It is tagged as
	 * Row type 4, so long press and tap treat it as a final mark.
	 */
	private void addSubjectItems(final RelativeLayout subjectRow, final int formulaColumnId, final int itemLayoutId, final Price subject, final DataSeries summary, final List<Transaction> items, final ViewType gradeScale) {
		final List<StyledItem> formulas;
		FlowLayout formulaColumn = (FlowLayout) subjectRow.findViewById(formulaColumnId);
		formulaColumn.removeAllViews();
		formulaColumn.setOnTouchListener(this);
		formulas = DbRecordLoader.listFormulas(database, Long.valueOf(pupil.getId()), Long.valueOf(subject.getId()), 1);
		// one box per saved final mark
		for (final StyledItem fm : formulas) {
			String value, rounded;
			// With a target of zero or more, the box shows the target as the main value and the
			// computed value in the second field. Otherwise both fields show the value.
			if (fm.getTarget() >= 0) {
				rounded = GradeCalculator.formatGrade(decimalFormat, fm.getTarget(), items, gradeScale, false, true, false, false);
				value = GradeCalculator.formatGrade(decimalFormat, fm.getValue(), items, gradeScale, false, true, false, false);
			} else {
				rounded = value = GradeCalculator.formatGrade(decimalFormat, fm.getValue(), items, gradeScale, false, true, false, false);
			}
			float avg = DbRecordLoader.averageValue(database, fm.getText(), fm.getSubjectId(), -1);
			String avgText = "\u00d8 " + GradeCalculator.formatGrade(decimalFormat, avg, items, gradeScale, false, true, false, false);
			RelativeLayout formulaBox = ListItemBuilder.buildRow(this, this, accentColor, itemLayoutId, rounded, null, 2131165820, fm.getBackgroundColor(), DateUtils2.formatPreferredDate(fm.getEndDate()), fm.getText(), fm.getTextColor(), fm.getNote(), avgText, -1.0F, null);
			TextView valueText = (TextView) formulaBox.findViewById(2131559320);
			if (valueText != null) {
				valueText.setText(value);
				valueText.setBackgroundColor(accentColor);
			}
			// The Row tag of type 4 is what onCreateContextMenu and confirmSave check to find the
			// final mark behind the box.
			Row rowTag = new Row();
			rowTag.setType(4);
			rowTag.setItem(fm);
			formulaBox.setTag(rowTag);
			formulaBox.setOnTouchListener(this);
			registerForContextMenu(formulaBox);
			formulaColumn.addView(formulaBox);
		}
		// The edit button is bound to the formulas just loaded, so the formula dialog offers
		// exactly the final marks shown.
		bindEditClick(subjectRow, formulaColumnId, itemLayoutId, subject, items, gradeScale, formulas, summary);
	}
	/**
	 * Binds the subject's edit button to the formula dialog, passing everything needed to rebuild
	 * this subject's final marks column afterwards.
	 */
	private void bindEditClick(final RelativeLayout subjectRow, final int formulaColumnId, final int itemLayoutId, final Price subject, final List<Transaction> items, final ViewType gradeScale, final List<StyledItem> formulas, final DataSeries summary) {
		subjectRow.findViewById(2131559335).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showGradeDialog(subject, summary, formulas, items, subjectRow, formulaColumnId, itemLayoutId, gradeScale);
			}
		});
	}
	/**
	 * Two dialogs in turn. The first lets the user check categories ("Ø" plus name, id = category
	 * number), sub-categories with data ("Ø-" plus name, id = sub-category id), the overall
	 * average (id -999) and saved final marks. The second shows the formula built from the checks,
	 * can test it, and saves it for this pupil or for the whole class.
	 */
	protected void showGradeDialog(final Price subject, final DataSeries summary, final List<StyledItem> formulas, final List<Transaction> items, final RelativeLayout subjectRow, final int formulaColumnId, final int itemLayoutId, final ViewType gradeScale) {
		gradeCache = null;
		final ItemFilterDialog filter = new ItemFilterDialog();
		for (AxisConfig cat : Registry.tags) {
			if (UiUtils.appliesTo(subject.getId(), cat)) {
				filter.addItem("\u00d8" + cat.getText(), cat.getNumber(), false);
				// A sub-category is offered only if the summary holds a point for it, so the
				// lookup on confirm finds one.
				for (final AxisConfig sub : CacheUtil.itemsByGroup(cat.getId())) {
					if (summary.getSubCategoryPoints().get(sub.getId()) != null) {
						filter.addItem("\u00d8-" + sub.getText(), sub.getId(), false);
					}
				}
			}
		}
		filter.addItem(getText(2131165820).toString(), -999L, false);
		for (final StyledItem f : formulas) {
			if (f.getText().length() > 0) {
				filter.addItem(f.getText(), f.getId(), false);
			} else {
				// A final mark without a name is listed under its end date. The matching code
				// below compares against that same date text.
				filter.addItem(DateUtils2.formatPreferredDate(f.getEndDate()), f.getId(), false);
			}
		}
		filter.showChoiceDialog(this, 2131165804, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				filter.resetToDefaults();
				// keys: "\u00d8" average, "\u00a7", "$" and "%" further values of the same category
				final SortedMap<String, Double> map = new TreeMap<String, Double>(new LengthComparator());
				final StringBuilder formula = new StringBuilder();
				int valueCount = 0;
				for (CheckableItem choice : filter.getCheckedItems()) {
					if (choice.getText().startsWith("\u00d8")) {
						if (choice.getText().startsWith("\u00d8-")) {
							DataPoint point = (DataPoint) summary.getSubCategoryPoints().get(choice.getId());
							// The formula opens with "( ", which is two characters. The " + "
							// separator is added once the length reaches 3, that is, from the
							// second term on. Checking "ØOral" and "ØWritten" gives "( ØOral +
							// ØWritten ) / 2".
							if (formula.length() == 0) {
								formula.append("( ");
							}
							if (formula.length() >= 3) {
								formula.append(" + ");
							}
							map.put(choice.getText(), point.getAverage());
							map.put("\u00a7" + choice.getText().substring(1), point.getMedian());
							map.put("$" + choice.getText().substring(1), point.getVariance());
							map.put("%" + choice.getText().substring(1), point.getDeviation());
							++valueCount;
							formula.append(choice.getText());
						} else if (choice.getText().startsWith("\u00d8")) {
							if (formula.length() == 0) {
								formula.append("( ");
							}
							if (formula.length() >= 3) {
								formula.append(" + ");
							}
							// Category statistics are indexed by the category number, which is the
							// choice's id.
							map.put(choice.getText(), summary.getAverages()[(int) choice.getId()]);
							map.put("\u00a7" + choice.getText().substring(1), summary.getDeviations()[(int) choice.getId()]);
							map.put("$" + choice.getText().substring(1), summary.getVariances()[(int) choice.getId()]);
							map.put("%" + choice.getText().substring(1), summary.getMedians()[(int) choice.getId()]);
							++valueCount;
							formula.append(choice.getText());
						}
					} else {
						for (StyledItem f : formulas) {
							if (f.getText().equals(choice.getText()) ||
									f.getText().length() == 0 && DateUtils2.formatPreferredDate(f.getEndDate()).equals(choice.getText())) {
								if (formula.length() == 0) {
									formula.append("( ");
								}
								if (formula.length() >= 3) {
									formula.append(" + ");
								}
								// A saved final mark counts with its target when that is above
								// zero, and with its value otherwise.
								map.put(choice.getText(), (double) (f.getTarget() > 0 ? f.getTarget() : f.getValue()));
								++valueCount;
								formula.append(choice.getText());
								break;
							}
						}
						if (choice.getId() == -999) {
							if (formula.length() == 0) {
								formula.append("( ");
							}
							if (formula.length() >= 3) {
								formula.append(" + ");
							}
							map.put(choice.getText(), summary.getAverage());
							++valueCount;
							formula.append(choice.getText());
						}
					}
				}
				// With two or more terms the sum is divided by their count. A single term just
				// gets its bracket closed, and with none checked the formula stays empty.
				if (valueCount >= 2) {
					formula.append(" ) / " + valueCount);
				} else if (valueCount == 1) {
					formula.append(" ) ");
				}
				final RelativeLayout dialogLayout = UiUtils.inflate(PO.this, 2130903103);
				// On save, the typed formula, the name, the store choice and the two colours are
				// read back. A colour label without a tag gives -1 for the text and opaque grey
				// for the background. The subject's final marks column is then rebuilt.
				DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						EditText et = (EditText) dialogLayout.findViewById(2131558817);
						String nameText = ((EditText) dialogLayout.findViewById(2131558504)).getText().toString();
						Spinner store = (Spinner) dialogLayout.findViewById(2131558821);
						String details = new String(et.getText().toString());
						TextView textColorLabel = (TextView) dialogLayout.findViewById(2131558822);
						TextView backgroundColorLabel = (TextView) dialogLayout.findViewById(2131558823);
						int textColor = textColorLabel.getTag() == null ? -1 : ((Integer) textColorLabel.getTag()).intValue();
						int backgroundColor = backgroundColorLabel.getTag() == null ? 0xFF888888 : ((Integer) backgroundColorLabel.getTag()).intValue();
						saveGrade(subject, summary, filter, -999L, map, et, nameText, store, details, textColor, backgroundColor, items);
						Main.marksDirty = true;
						addSubjectItems(subjectRow, formulaColumnId, itemLayoutId, subject, summary, items, gradeScale);
					}
				};
				DialogInterface.OnClickListener negative = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				};
				// The edit field starts with the built formula, which the user may change before
				// saving.
				final EditText et = (EditText) dialogLayout.findViewById(2131558817);
				et.setText(formula.toString());
				Spinner store = (Spinner) dialogLayout.findViewById(2131558821);
				final ImageView clearImage = (ImageView) dialogLayout.findViewById(2131558818);
				final Button button = (Button) dialogLayout.findViewById(2131558819);
				final TextView result = (TextView) dialogLayout.findViewById(2131558820);
				EditText names = (EditText) dialogLayout.findViewById(2131558504);
				// The test button puts the values into the formula and evaluates it with the
				// cached rounding function. It shows the result with two decimals, or an error
				// text while the failure is logged with the pupil id.
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						String raw = new String(et.getText().toString());
						String resultFormula = EvaluationHelper.substituteValues(map, raw);
						try {
							if (gradeCache == null) {
								gradeCache = GradeCalculator.createRoundingFunction(items);
							}
							double value = GradeCalculator.evaluateFormula(resultFormula, items, gradeCache);
							result.setText("" + decimalFormat.format(value));
						} catch (UnparsableExpressionException ks) {
							result.setText(getText(2131165800));
							StorageUtil.logException(ResourceKeys.getString(11) + pupil.getId() + ResourceKeys.getString(12) + et.getText().toString() + "  ==>  " + resultFormula, ks);
						} catch (UnknownFunctionException kt) {
							result.setText(getText(2131165800));
							StorageUtil.logException(ResourceKeys.getString(11) + pupil.getId() + ResourceKeys.getString(12) + et.getText().toString() + "  ==>  " + resultFormula, kt);
						} catch (Exception eu) {
							result.setText(getText(2131165800));
							StorageUtil.logException(ResourceKeys.getString(11) + pupil.getId() + ResourceKeys.getString(12) + et.getText().toString() + "  ==>  " + resultFormula, eu);
						}
					}
				});

				clearImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						et.setText("");
						et.setTag(null);
					}
				});

				// Position 0 of the store spinner saves for every pupil of the class, position 1
				// for this pupil only; saveGrade branches on this position.
				List<String> choices = new ArrayList<String>();
				choices.add(getText(2131165795).toString());
				choices.add(getText(2131165796).toString());
				store.setAdapter(new ArrayAdapter<String>(PO.this, 2130903248, choices));
				final TextView textColorLabel = (TextView) dialogLayout.findViewById(2131558822);
				textColorLabel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ColorUtils.showColorPicker(PO.this, database, textColorLabel);
					}
				});
				final TextView backgroundColorLabel = (TextView) dialogLayout.findViewById(2131558823);
				backgroundColorLabel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ColorUtils.showColorPicker(PO.this, database, backgroundColorLabel);
					}
				});
				AlertDialog dialog2 = new AlertDialog.Builder(PO.this).setView(dialogLayout).setPositiveButton(2131166271, positive).setNegativeButton(2131165436, negative).create();
				dialog2.setTitle(2131165811);
				dialog2.show();
			}
		});
	}
	/**
	 * Evaluates the formula and stores it as a final mark for the selected term's dates, or for
	 * today when no term is selected. With position 0 it runs for every pupil of the class and
	 * fills the value map again from each pupil's own data. Any other position reuses the map from
	 * the dialog for the current pupil only.
	 */
	private void saveGrade(final Price subject, final DataSeries summary, final ItemFilterDialog filter, final long summaryId, final SortedMap<String, Double> map, final EditText et, final String nameText, final Spinner store, final String rawFormula, final int textColor, final int backgroundColor,
			List<Transaction> items) {
		final Date start;
		final Date end;
		if (Main.selectedTerm != null) {
			start = Main.selectedTerm.getStartDate();
			end = Main.selectedTerm.getEndDate();
		} else {
			start = new Date();
			end = new Date();
		}
		if (store.getSelectedItemPosition() == 0) {
			// one final mark for every pupil of the class
			List<String> failedTraces = new ArrayList<String>();
			for (final Transaction2 currentPupil : DbRecordLoader.listTasks(database, Long.valueOf(subject.getClassId()), null, false)) {
				// Each pupil starts from an empty map. A value missing for that pupil then leaves
				// its label in the formula instead of another pupil's number.
				map.clear();
				final List<StyledItem> formulas = DbRecordLoader.listFormulas(database, Long.valueOf(currentPupil.getId()), Long.valueOf(subject.getId()), -1);
				DataSeries pupilSummary = CacheUtil.findCachedMetrics(currentPupil.getId(), subject.getId());
				for (final CheckableItem choice : filter.getCheckedItems()) {
					if (!choice.getText().startsWith("\u00d8")) {
						for (final StyledItem f : formulas) {
							if (f.getText().equals(choice.getText()) ||
									f.getText().length() == 0 && DateUtils2.formatPreferredDate(f.getEndDate()).equals(choice.getText())) {
								map.put(choice.getText(), (double) (f.getTarget() > 0 ? f.getTarget() : f.getValue()));
							}
						}
						// The overall average choice carries the id passed in as summaryId, -999
						// from the dialog.
						if (choice.getId() == summaryId) {
							if (pupilSummary != null) {
								map.put(choice.getText(), pupilSummary.getAverage());
							} else {
								StorageUtil.logPlain(ResourceKeys.getString(11) + currentPupil.getId() + ResourceKeys.getString(12) + et.getText().toString() + "  ==>  " + rawFormula + "    Not found:" + choice.getText());
								failedTraces.add(ContactDialogs.formatFullName(currentPupil));
								failedTraces.add("Not found:" + choice.getText());
							}
						}
					} else if (choice.getText().startsWith("\u00d8-")) {
						if (pupilSummary != null) {
							if (pupilSummary != null && pupilSummary.getSubCategoryPoints() != null && pupilSummary.getSubCategoryPoints().get(choice.getId()) != null) {
								double avg = ((DataPoint) pupilSummary.getSubCategoryPoints().get(choice.getId())).getAverage();
								double med = ((DataPoint) pupilSummary.getSubCategoryPoints().get(choice.getId())).getMedian();
								double dev = ((DataPoint) pupilSummary.getSubCategoryPoints().get(choice.getId())).getDeviation();
								double var = ((DataPoint) pupilSummary.getSubCategoryPoints().get(choice.getId())).getVariance();
								map.put(choice.getText(), avg);
								map.put("\u00a7" + choice.getText().substring(1), med);
								map.put("$" + choice.getText().substring(1), var);
								map.put("%" + choice.getText().substring(1), dev);
							} else {
								StorageUtil.logPlain(ResourceKeys.getString(11) + currentPupil.getId() + ResourceKeys.getString(12) + et.getText().toString() + "  ==>  " + rawFormula + "    Not found:" + choice.getText());
								failedTraces.add(ContactDialogs.formatFullName(currentPupil));
								failedTraces.add("Not found:" + choice.getText());
							}
						}
					} else if (pupilSummary != null) {
						if (pupilSummary != null && pupilSummary.getAverages() != null && pupilSummary.getAverages().length != 0) {
							double avg = pupilSummary.getAverages()[(int) choice.getId()];
							double med = pupilSummary.getMedians()[(int) choice.getId()];
							double dev = pupilSummary.getDeviations()[(int) choice.getId()];
							double var = pupilSummary.getVariances()[(int) choice.getId()];
							map.put(choice.getText(), avg);
							map.put("\u00a7" + choice.getText().substring(1), dev);
							map.put("$" + choice.getText().substring(1), var);
							map.put("%" + choice.getText().substring(1), med);
						} else {
							StorageUtil.logPlain(ResourceKeys.getString(11) + currentPupil.getId() + ResourceKeys.getString(12) + et.getText().toString() + "  ==>  " + rawFormula + "    Not found:" + choice.getText());
							failedTraces.add(ContactDialogs.formatFullName(currentPupil));
							failedTraces.add("Not found:" + choice.getText());
						}
					}
				}
				String resultFormula = EvaluationHelper.substituteValues(map, rawFormula);
				// -999 marks a failed evaluation: the final mark is then not saved, though the
				// formula record below still is.
				double grade = -999;
				try {
					if (gradeCache == null) {
						gradeCache = GradeCalculator.createRoundingFunction(items);
					}
					grade = GradeCalculator.evaluateFormula(resultFormula, items, gradeCache);
				} catch (UnparsableExpressionException ks) {
					StorageUtil.logException(ResourceKeys.getString(11) + currentPupil.getId() + ResourceKeys.getString(12) + et.getText().toString() + "  ==>  " + resultFormula, ks);
					failedTraces.add(ContactDialogs.formatFullName(currentPupil));
					failedTraces.add(resultFormula);
				} catch (UnknownFunctionException kt) {
					StorageUtil.logException(ResourceKeys.getString(11) + currentPupil.getId() + ResourceKeys.getString(12) + et.getText().toString() + "  ==>  " + resultFormula, kt);
					failedTraces.add(ContactDialogs.formatFullName(currentPupil));
					failedTraces.add(resultFormula);
				} catch (ArithmeticException kk) {
					StorageUtil.logException(ResourceKeys.getString(11) + currentPupil.getId() + ResourceKeys.getString(12) + et.getText().toString() + "  ==>  " + resultFormula, kk);
					failedTraces.add(ContactDialogs.formatFullName(currentPupil));
					failedTraces.add(resultFormula);
				} catch (Exception eh) {
					StorageUtil.logException(ResourceKeys.getString(11) + currentPupil.getId() + ResourceKeys.getString(12) + et.getText().toString() + "  ==>  " + resultFormula, eh);
					failedTraces.add(ContactDialogs.formatFullName(currentPupil));
					failedTraces.add(resultFormula);
				}
				// A formula record is written for every pupil, and its id links the final mark to
				// the formula text.
				final long formulaId = database.saveFor(-1L, nameText, 0L, rawFormula);
				if (grade != -999) {
					// Class-wide results are stored with kind 3. Single-pupil results below use
					// kind 2, and edits through onDialogResult use kind 1.
					database.saveFinalMark(-1L, nameText, 3L, -1.0, grade, start, end, subject.getId(), currentPupil.getId(), 0f, textColor, backgroundColor, formulaId, "", resultFormula, DateUtils2.now());
				}
			}
			if (failedTraces.size() > 0) {
				UiUtils.showMessageList(this, 2131165448, 2131165801, null, null, failedTraces);
			}
		} else {
			double grade = -999;
			String resultFormula = EvaluationHelper.substituteValues(map, rawFormula);
			try {
				if (gradeCache == null) {
					gradeCache = GradeCalculator.createRoundingFunction(items);
				}
				grade = GradeCalculator.evaluateFormula(resultFormula, items, gradeCache);
			} catch (UnparsableExpressionException ks) {
				StorageUtil.logException(ResourceKeys.getString(11) + pupil.getId() + ResourceKeys.getString(12) + et.getText().toString() + "  ==>  " + resultFormula, ks);
				UiUtils.showMessage(this, 2131166314, 2131165805, ResourceKeys.getString(12) + et.getText().toString() + "  ==>  " + resultFormula, null);
			} catch (UnknownFunctionException kt) {
				StorageUtil.logException(ResourceKeys.getString(11) + pupil.getId() + ResourceKeys.getString(12) + et.getText().toString() + "  ==>  " + resultFormula, kt);
				UiUtils.showMessage(this, 2131166314, 2131165805, ResourceKeys.getString(12) + et.getText().toString() + "  ==>  " + resultFormula, null);
			} catch (ArithmeticException kk) {
				StorageUtil.logException(ResourceKeys.getString(11) + pupil.getId() + ResourceKeys.getString(12) + et.getText().toString() + "  ==>  " + resultFormula, kk);
				UiUtils.showMessage(this, 2131166314, 2131165805, ResourceKeys.getString(12) + et.getText().toString() + "  ==>  " + resultFormula, null);
			} catch (Exception eh) {
				StorageUtil.logException(ResourceKeys.getString(11) + pupil.getId() + ResourceKeys.getString(12) + et.getText().toString() + "  ==>  " + resultFormula, eh);
				UiUtils.showMessage(this, 2131166314, 2131165805, ResourceKeys.getString(12) + et.getText().toString() + "  ==>  " + resultFormula, null);
			}
			final long formulaId = database.saveFor(-1L, nameText, 0L, rawFormula);
			if (grade != -999) {
				database.saveFinalMark(-1L, nameText, 2L, -1.0, grade, start, end, subject.getId(), pupil.getId(), 0f, textColor, backgroundColor, formulaId, "", resultFormula, DateUtils2.now());
			}
		}
	}
	/**
	 * Rebuilds the reminder rows under the first child of the layout, which holds the summary
	 * counts, and counts the reminders as due today, overdue (day before today) or other.
	 * Reminders without a due date count as other. The counts fill the summary, with the total as
	 * their sum. Errors are only logged.
	 */
	private void refreshReminders() {
		try {
			int dueToday = 0;
			remindersLayout = (LinearLayout) findViewById(2131559124);
			// The first child is the summary row with the add button, so only the rows after it
			// are removed.
			if (remindersLayout.getChildCount() > 1) {
				remindersLayout.removeViews(1, remindersLayout.getChildCount() - 1);
			}
			remindersLayout.setOnTouchListener(this);
			final List<Session> items = Main.selectedTerm != null ? DbRecordLoader.listReminders(database, Long.valueOf(pupil.getId()), Main.selectedTerm.getStartDate(), Main.selectedTerm.getEndDate()) : DbRecordLoader.listReminders(database, Long.valueOf(pupil.getId()), null, null);
			int pastDate = 0, futureDate = 0;
			for (final Session reminder : items) {
				// With a subject selected, only that subject's reminders are listed.
				if (reminder != null && (Main.selectedSubject == null || Main.selectedSubject.getId() == reminder.getSubjectId())) {
					ViewGroup reminderRow = UiUtils.inflateView(this, 2130903215);
					registerForContextMenu(reminderRow);
					reminderRow.setOnTouchListener(this);
					reminderViews.put(reminderRow, reminder);
					ListRowHelper.bindRow(String.valueOf(reminder.getLayoutType()), reminderRow, reminder, this);
					remindersLayout.addView(reminderRow);
					if (reminder.getDueDate() != null && DateUtils2.isSameDay(reminder.getDueDate(), new Date())) {
						++dueToday;
					} else if (reminder.getDueDate() != null && DateUtils2.isDayBefore(reminder.getDueDate(), new Date())) {
						++pastDate;
					} else {
						++futureDate;
					}
				}
			}
			TextView totalTxt, pendTxt, compTxt, dueTxt;
			View addImage;
			View summaryView = remindersLayout.findViewById(2131559125);
			totalTxt = (TextView) summaryView.findViewById(2131559153);
			pendTxt = (TextView) summaryView.findViewById(2131559154);
			compTxt = (TextView) summaryView.findViewById(2131559156);
			dueTxt = (TextView) summaryView.findViewById(2131559155);
			addImage = summaryView.findViewById(2131558888);
			totalTxt.setText("" + (pastDate + futureDate + dueToday));
			pendTxt.setText("" + pastDate);
			compTxt.setText("" + futureDate);
			dueTxt.setText("" + dueToday);
			// The add button opens the record list. Request code 9 is not one of the special
			// codes, so the whole screen is rebuilt on return.
			addImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					markPupilActivity();
					pendingRequest2 = 9;
					ActivityLauncher.startRecordList(PO.this, "M", pupil.getId(), pupilTitle, classId, 1);
				}
			});
		} catch (Exception e) {
			StorageUtil.logException("PO FRR", e);
		}
	}
	/**
	 * Rebuilds the checklist rows below the summary row and counts them the same way as reminders.
	 * Items with priority 1 count with the future ones whatever their date, matching the completed
	 * state that bindTaskView draws.
	 */
	private void refreshChecklist() {
		try {
			int dueToday = 0;
			checklistLayout = (LinearLayout) findViewById(2131559121);
			if (checklistLayout.getChildCount() > 1) {
				checklistLayout.removeViews(1, checklistLayout.getChildCount() - 1);
			}
			checklistLayout.setOnTouchListener(this);
			final List<Reminder> items = Main.selectedTerm != null ? GroupCursorReader.queryLinksInRange(database, Long.valueOf(pupil.getId()), Main.selectedTerm.getStartDate(), Main.selectedTerm.getEndDate()) : GroupCursorReader.queryLinksInRange(database, Long.valueOf(pupil.getId()), null, null);
			int pastDate = 0, futureDate = 0;
			for (final Reminder todo : items) {
				if (todo != null) {
					ViewGroup todoRow = UiUtils.inflateView(this, 2130903072);
					registerForContextMenu(todoRow);
					todoRow.setOnTouchListener(this);
					bindTaskView(todoRow, todo);
					checklistLayout.addView(todoRow);
					if (todo.getPriority() == 1) {
						++futureDate;
					} else if (todo.getStartDate() != null && DateUtils2.isSameDay(todo.getStartDate(), new Date())) {
						++dueToday;
					} else if (todo.getStartDate() != null && DateUtils2.isDayBefore(todo.getStartDate(), new Date())) {
						++pastDate;
					} else {
						++futureDate;
					}
				}
			}
			TextView totalTxt, pendTxt, compTxt, dueTxt;
			View summaryView = checklistLayout.findViewById(2131559026);
			totalTxt = (TextView) summaryView.findViewById(2131559027);
			pendTxt = (TextView) summaryView.findViewById(2131559028);
			compTxt = (TextView) summaryView.findViewById(2131559030);
			dueTxt = (TextView) summaryView.findViewById(2131559029);
			summaryView.findViewById(2131558888);
			totalTxt.setText("" + (pastDate + futureDate + dueToday));
			pendTxt.setText("" + pastDate);
			compTxt.setText("" + futureDate);
			dueTxt.setText("" + dueToday);
		} catch (Exception e) {
			StorageUtil.logException("PO CHKL", e);
		}
	}
	/**
	 * Fills one checklist row. The Row tag holds the item, which the context menu and confirmSave
	 * detect by its type. The status badge shows completed, due today, overdue, or future or
	 * undated, in that order of checks.
	 */
	public void bindTaskView(final ViewGroup todoRow, final Reminder todo) {
		Row rowTag = new Row();
		rowTag.setItem(todo);
		todoRow.setTag(rowTag);
		TextView titleText = (TextView) todoRow.findViewById(2131558659);
		titleText.setText(DateUtils2.formatPreferredDate(todo.getEndDate()));
		TextView status = (TextView) todoRow.findViewById(2131558660);
		status.setText("!");
		if (todo.getPriority() == 1) {
			// completed
			status.setBackgroundResource(2130837555);
			status.setText("");
		} else if (todo.getStartDate() != null && DateUtils2.isSameDay(todo.getStartDate(), new Date())) {
			// due today
			status.setBackgroundResource(2130837576);
			status.setTextColor(Color.BLACK);
		} else if (todo.getStartDate() != null && DateUtils2.isDayBefore(todo.getStartDate(), new Date())) {
			// past
			status.setBackgroundResource(2130837572);
			status.setTextColor(Color.WHITE);
		} else {
			// future or without date
			status.setBackgroundResource(2130837592);
			status.setTextColor(Color.WHITE);
		}
		TextView dueDate = (TextView) todoRow.findViewById(2131558661);
		// The short date field shows the start date, or "----" when there is none.
		if (todo.getStartDate() != null) {
			dueDate.setText(DateUtils2.formatPreferredDateShort(todo.getStartDate()));
		} else {
			dueDate.setText("----");
		}
		TextView label = (TextView) todoRow.findViewById(2131558652);
		label.setText(todo.getNote());
		TextView notes = (TextView) todoRow.findViewById(2131558663);
		if (todo.getName() != null && todo.getName().length() > 0) {
			notes.setText(todo.getName());
			notes.setVisibility(View.VISIBLE);
		} else {
			notes.setVisibility(View.GONE);
		}
	}
	/**
	 * Rebuilds the entry type list from the pupil summary cursor, with one row per type. The
	 * subject id is -2 when no subject is selected. Each row is tagged as Row type 0 with the type
	 * id, so a tap opens or closes its entries.
	 */
	private void refreshEntryTypes() {
		entriesLayout = (LinearLayout) findViewById(2131559312);
		entriesLayout.setOnTouchListener(this);
		titleSuffix = " - " + UiUtils.getResourceText(this, 2131165289).toString();
		entriesLayout.removeAllViews();
		long subjectId;
		if (Main.selectedSubject != null) {
			subjectId = Main.selectedSubject.getId();
		} else {
			subjectId = -2;
		}
		Cursor crs;
		if (Main.selectedTerm != null) {
			crs = database.queryPupilSummary(pupil.getId(), -1, subjectId, Main.selectedTerm.getStartDate(), Main.selectedTerm.getEndDate());
		} else {
			crs = database.queryPupilSummary(pupil.getId(), -1, subjectId, null, null);
		}
		int row = crs.getCount();
		// The row count only guards against an empty cursor; the loop itself ends when the cursor
		// moves past the last row.
		for (; row > 0 && !crs.isAfterLast(); crs.moveToNext()) {
			// With SHOWENTRYTYPESWITHZEROENTRIES off, types with no entries are skipped.
			if (prefs.getBoolean("SHOWENTRYTYPESWITHZEROENTRIES", true) || DbRecordLoader.getLongByName(crs, "totalEntries") > 0) {
				LinearLayout typeRow = UiUtils.inflateLayout(this, 2130903130);
				typeRow.setOnTouchListener(this);
				long id;
				if (Main.selectedSubject == null) {
					id = bindEntryTypeRow(crs, typeRow, titleSuffix, -2, true);
				} else {
					id = bindEntryTypeRow(crs, typeRow, "", Main.selectedSubject.getId(), true);
				}
				Row rowTag = new Row();
				rowTag.setType(0);
				rowTag.setId(id);
				typeRow.setTag(rowTag);
				typeRow.setOnClickListener(this);
				entriesLayout.addView(typeRow);
				// With AUTOEXPANDENTRIES on, each type's entries are loaded and shown at once.
				if (prefs.getBoolean("AUTOEXPANDENTRIES", false)) {
					toggleExpand(typeRow, rowTag);
				}
			}
		}
		crs.close();
	}
	/**
	 * Reads the entry type at the cursor's current row and fills counts and amounts into typeRow.
	 * A row below the top level hides the expand icon and the colour square. It returns the type
	 * id.
	 */
	private long bindEntryTypeRow(Cursor crs, LinearLayout typeRow, String titleSuffix, final long subjectId, boolean mainLevel) {
		TextView titleText = (TextView) typeRow.findViewById(2131558884);
		View colorSquare = typeRow.findViewById(2131558885);
		TextView totalText = (TextView) typeRow.findViewById(2131558890);
		TextView completedText = (TextView) typeRow.findViewById(2131558894);
		TextView passedText = (TextView) typeRow.findViewById(2131558892);
		TextView selectedText = (TextView) typeRow.findViewById(2131558891);
		TextView failedText = (TextView) typeRow.findViewById(2131558895);
		TextView markedText = (TextView) typeRow.findViewById(2131558893);
		final AxisConfig type = DbRecordLoader.readOption(crs);
		int color = type.getColor();
		if (!mainLevel) {
			typeRow.findViewById(2131558887).setVisibility(View.GONE);
			colorSquare.setVisibility(View.GONE);
			// White or zero colours leave the square's default background.
			if (color != 0 && color != Color.WHITE) {
				colorSquare.setBackgroundColor(color);
			}
		} else {
			if (color != 0 && color != Color.WHITE) {
				colorSquare.setBackgroundColor(color);
			}
		}
		// The add button opens the editor with request code 13, so on return the entry types and
		// reminders are rebuilt.
		typeRow.findViewById(2131558888).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				markPupilActivity();
				pendingRequest2 = 13;
				ActivityLauncher.startPupilEditor(PO.this, pupil.getId(), pupilTitle, subjectId, type.getId(), "PO", classId);
			}
		});
		titleText.setText(type.getText() + titleSuffix);
		double totalAmount = DbRecordLoader.getDoubleByName(crs, "totalAmount");
		double excusedAmount = DbRecordLoader.getDoubleByName(crs, "excusedAmount");
		long total = DbRecordLoader.getLongByName(crs, "totalEntries");
		long completed = DbRecordLoader.getLongByName(crs, "excusedEntries");
		// Excuse mode 1 shows total, excused and remaining. For example 5 entries with 2 excused
		// show 5, 2 and 3. Amount mode 1 also shows amounts: 10.5 and 4 excused give 10.50, 4.00
		// and 6.50.
		if (type.getExcuseMode() == 1) {
			totalText.setVisibility(View.VISIBLE);
			completedText.setVisibility(View.VISIBLE);
			passedText.setVisibility(View.VISIBLE);
			if (type.getAmountMode() == 1) {
				selectedText.setVisibility(View.VISIBLE);
				failedText.setVisibility(View.VISIBLE);
				markedText.setVisibility(View.VISIBLE);
				selectedText.setText(decimalFormat.format(totalAmount));
				failedText.setText(decimalFormat.format(excusedAmount));
				markedText.setText(decimalFormat.format(totalAmount - excusedAmount));
			}
			totalText.setText("" + total);
			completedText.setText("" + completed);
			passedText.setText("" + (total - completed));
		} else {
			totalText.setVisibility(View.VISIBLE);
			completedText.setVisibility(View.GONE);
			passedText.setVisibility(View.GONE);
			if (type.getAmountMode() == 1) {
				selectedText.setVisibility(View.VISIBLE);
				failedText.setVisibility(View.GONE);
				markedText.setVisibility(View.GONE);
				selectedText.setText(decimalFormat.format(totalAmount));
			}
			totalText.setText("" + total);
		}
		return type.getId();
	}
	/**
	 * Updates the counts in the type row after an entry changed. rowTag's view is the entries
	 * container, whose parent is the type row. The summary is queried again for the type id in
	 * rowTag.
	 */
	private void refreshEntryTypeChildren(Row rowTag) {
		LinearLayout layout = rowTag.getView();
		if (layout != null) {
			LinearLayout parent = (LinearLayout) layout.getParent();
			if (parent != null) {
				final String titleSuffix2 = " - " + UiUtils.getResourceText(this, 2131165289);
				long subjectId;
				if (Main.selectedSubject != null) {
					subjectId = Main.selectedSubject.getId();
				} else {
					subjectId = -2;
				}
				Cursor crs2;
				if (Main.selectedTerm != null) {
					crs2 = database.queryPupilSummary(pupil.getId(), rowTag.getId(), subjectId, Main.selectedTerm.getStartDate(), Main.selectedTerm.getEndDate());
				} else {
					crs2 = database.queryPupilSummary(pupil.getId(), rowTag.getId(), subjectId, null, null);
				}
				if (crs2.getCount() > 0) {
					bindEntryTypeRow(crs2, parent, titleSuffix2, subjectId, true);
				}
				crs2.close();
			}
		}
	}
	/**
	 * Updates the counts of the subject group row above an entry. It works only for entries listed
	 * under a group, that is, with no subject filter.
	 */
	private void showCategoryEntries(Row rowTag) {
		if (rowTag.getParentRow() != null && rowTag.getParentRow().getView() != null && rowTag.getItem() != null) {
			long subjectId = ((Reminder3) rowTag.getItem()).getSubjectId();
			Cursor crs2;
			if (Main.selectedTerm != null) {
				crs2 = database.queryPupilSummary(pupil.getId(), rowTag.getId(), subjectId, Main.selectedTerm.getStartDate(), Main.selectedTerm.getEndDate());
			} else {
				crs2 = database.queryPupilSummary(pupil.getId(), rowTag.getId(), subjectId, null, null);
			}
			if (crs2.getCount() > 0) {
				bindEntryTypeRow(crs2, rowTag.getParentRow().getView(), " - " + rowTag.getParentRow().getText(), subjectId, false);
			}
			crs2.close();
		}
	}
	/**
	 * Fills a type's details container with its entries for the current term. Without a subject
	 * filter a new group row with counts is added whenever the subject changes from one entry to
	 * the next. Each entry row gets a Row tag of type 1 that points to the container and to its
	 * group tag.
	 */
	private void populateEntries(LinearLayout container, long entryTypeId) {
		Reminder3 lastGroupEntry;
		Price subject;
		container.removeAllViews();
		String subjPrefix2 = "";
		final List<Reminder3> entries = Main.selectedTerm != null ? DbRecordLoader.listEntries(database, Long.valueOf(pupil.getId()), entryTypeId, false, Main.selectedTerm.getStartDate(), Main.selectedTerm.getEndDate()) : DbRecordLoader.listEntries(database, Long.valueOf(pupil.getId()), entryTypeId, false, null, null);
		lastGroupEntry = null;
		for (final Reminder3 entry : entries) {
			if (Main.selectedSubject == null || Main.selectedSubject.getId() == entry.getSubjectId()) {
				Row groupTag = null;
				// without subject filter the entries are grouped by subject
				if (Main.selectedSubject == null && (lastGroupEntry == null || lastGroupEntry.getSubjectId() != entry.getSubjectId())) {
					long subId;
					// Entries without a subject, or whose subject is not among the pupil's
					// subjects, form a group with id -1 and no title.
					if (entry.getSubjectId() != -1 && (subject = DbRecordLoader.findById(subjects, entry.getSubjectId())) != null) {
						subId = subject.getId();
						subjPrefix2 = subject.getText();
					} else {
						subId = -1;
						subjPrefix2 = "";
					}
					LinearLayout groupRow = UiUtils.inflateLayout(this, 2130903130);
					Cursor crs2;
					if (Main.selectedTerm != null) {
						crs2 = database.queryPupilSummary(pupil.getId(), entryTypeId, entry.getSubjectId(), Main.selectedTerm.getStartDate(), Main.selectedTerm.getEndDate());
					} else {
						crs2 = database.queryPupilSummary(pupil.getId(), entryTypeId, entry.getSubjectId(), null, null);
					}
					if (crs2.getCount() > 0) {
						bindEntryTypeRow(crs2, groupRow, " - " + subjPrefix2, subId, false);
					}
					crs2.close();
					groupTag = new Row();
					// Group rows are tagged type 8 with the type id and the subject id. Their view
					// is the group row itself, which showCategoryEntries rebinds.
					groupTag.setView(groupRow);
					groupTag.setType(8);
					groupTag.setId(entryTypeId);
					groupTag.setGroupId(subId);
					groupTag.setText(subjPrefix2);
					groupRow.setTag(groupTag);
					registerForContextMenu(groupRow);
					container.addView(groupRow);
					lastGroupEntry = entry;
				}
				LinearLayout row = UiUtils.inflateLayout(this, 2130903131);
				row.setOnTouchListener(this);
				registerForContextMenu(row);
				row.setOnClickListener(this);
				Row rowTag = new Row();
				// The container, not the row, is stored as the view. refreshEntryTypeChildren and
				// onActivityResult rebuild and count through it.
				rowTag.setView(container);
				rowTag.setType(1);
				rowTag.setItem(entry);
				rowTag.setId(entryTypeId);
				rowTag.setParentRow(groupTag);
				row.setTag(rowTag);
				TextView entryDateTxt = (TextView) row.findViewById(2131558897);
				// Far-future due dates count as having none and show a blank.
				entryDateTxt.setText(!DateUtils2.isFarFuture(entry.getDueDate()) ? "-> " + DateUtils2.formatPreferredDate(entry.getDueDate()) : " ");
				TextView done = (TextView) row.findViewById(2131558898);
				if (entry.isDone()) {
					done.setVisibility(View.VISIBLE);
				} else {
					done.setVisibility(View.INVISIBLE);
				}
				TextView closed = (TextView) row.findViewById(2131558899);
				if (entry.isPaid()) {
					closed.setVisibility(View.VISIBLE);
					closed.setText(getText(2131165862));
				} else {
					closed.setVisibility(View.INVISIBLE);
				}
				TextView amountTxt = (TextView) row.findViewById(2131558900);
				// The amount text is set for every entry but only made visible when it is above
				// zero.
				amountTxt.setText("" + entry.getAmount());
				if (entry.getAmount() > 0) {
					amountTxt.setVisibility(View.VISIBLE);
				}
				LessonUtils.bindLessonView(row, entry);
				container.addView(row);
			}
		}
	}
	/**
	 * Clicks only log. Real tap handling runs in confirmSave through the gesture detector.
	 */
	@Override
	public void onClick(View v) {
		DebugLog.logMessage("Click");
	}
	/**
	 * Loads a type's entries only on the first expansion and marks the tag as loaded. Later taps
	 * just show or hide the details, so the entries loaded then are shown until the type list is
	 * rebuilt.
	 */
	private void toggleExpand(View typeRow, Row rowTag) {
		View collapsedIcon = typeRow.findViewById(2131558887);
		View expandedIcon = typeRow.findViewById(2131558886);
		if (!rowTag.isLoaded()) {
			LinearLayout details = (LinearLayout) ((LinearLayout) typeRow).findViewById(2131558896);
			populateEntries(details, rowTag.getId());
			rowTag.setExpanded(true);
			rowTag.setLoaded(true);
			collapsedIcon.setVisibility(View.GONE);
			expandedIcon.setVisibility(View.VISIBLE);
			details.setVisibility(View.INVISIBLE);
			details.setVisibility(View.VISIBLE);
		} else {
			LinearLayout details = (LinearLayout) ((LinearLayout) typeRow).findViewById(2131558896);
			if (rowTag.isExpanded()) {
				details.setVisibility(View.GONE);
				rowTag.setExpanded(false);
				collapsedIcon.setVisibility(View.VISIBLE);
				expandedIcon.setVisibility(View.GONE);
			} else {
				details.setVisibility(View.VISIBLE);
				rowTag.setExpanded(true);
				collapsedIcon.setVisibility(View.GONE);
				expandedIcon.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Request code 23 makes onActivityResult refresh only the reminders.
	 */
	private void openReminderEditor(Session reminder) {
		markPupilActivity();
		pendingRequest2 = 23;
		final Intent intent = new Intent(this, RE.class);
		intent.putExtra("CF", "PO");
		intent.putExtra("_id", reminder.getId());
		intent.putExtra("pupil_id", pupil.getId());
		intent.putExtra(Database.pupilNameAlias, pupilTitle);
		intent.putExtra("class", classId);
		startActivityForResult(intent, 23);
	}
	/**
	 * Records the pupil id in Registry before a change is made to this pupil's data.
	 */
	private void markPupilActivity() {
		Registry.addPendingId(Long.valueOf(pupil.getId()));
	}
	/**
	 * Request code 27 makes onActivityResult compare the returned type with the selected tag.
	 */
	private void openEntryEditor(Reminder3 entry) {
		markPupilActivity();
		pendingRequest2 = 27;
		final Intent intent = new Intent(this, EE.class);
		intent.putExtra("CF", "PO");
		intent.putExtra("type", entry.getTypeId());
		intent.putExtra("_id", entry.getId());
		intent.putExtra("class", entry.getClassId());
		intent.putExtra("pupil_id", pupil.getId());
		intent.putExtra(Database.pupilNameAlias, pupilTitle);
		intent.putExtra("CTYPE", 2L);
		startActivityForResult(intent, 27);
	}
	/**
	 * Builds the menu for the view long-pressed. The checks are independent and go by the view's
	 * Row tag type or by the two view maps, keeping the chosen item in the selected fields. Time
	 * and view are recorded for onContextItemSelected.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		contextMenuTime = System.currentTimeMillis();
		contextView = v;
		Row rowTag = (Row) v.getTag();
		if (rowTag != null && rowTag.getType() == 4) {
			selectedTag = rowTag;
			selectedFinalMark = (StyledItem) rowTag.getItem();
			headerLayout = (RelativeLayout) v;
			menu.setHeaderTitle(2131165821);
			menu.add(0, 15, 0, 2131165841);
			menu.add(0, 31, 0, 2131165842);
			menu.add(0, 16, 0, 2131166199);
			menu.add(0, 26, 0, 2131165798);
			menu.add(0, 32, 0, 2131165807);
			menu.add(0, 33, 0, 2131165808);
		}
		if (markViews.containsKey(v)) {
			selectedMark = markViews.get(v);
			menu.setHeaderTitle(2131166213);
			menu.add(0, 4, 0, 2131165585);
			menu.add(0, 5, 0, 2131166199);
			menu.add(0, 35, 0, getText(2131166693) + " \"" + PreferenceSettings.ReadMarker + "\"");
			menu.add(0, 34, 0, 2131166226);
			// "Show lesson" appears only if the lesson the mark refers to still exists. The same
			// check applies to reminders and entries below.
			if (selectedMark != null && selectedMark.getLessonId() != -1 && DbRecordLoader.findLessonById(database, selectedMark.getLessonId()) != null) {
				menu.add(0, 20, 0, 2131166320);
			}
		}
		if (reminderViews.containsKey(v)) {
			selectedReminder = reminderViews.get(v);
			menu.setHeaderTitle(2131166738);
			menu.add(0, 6, 0, 2131166735);
			menu.add(0, 9, 0, 2131166732);
			if (selectedReminder != null && selectedReminder.getLessonId() != -1 && DbRecordLoader.findLessonById(database, selectedReminder.getLessonId()) != null) {
				menu.add(0, 22, 0, 2131166320);
			}
		}
		if (rowTag != null && rowTag.getType() == 1) {
			selectedEntry = (Reminder3) rowTag.getItem();
			selectedTag = rowTag;
			menu.setHeaderTitle(2131165617);
			menu.add(0, 11, 0, 2131165608);
			menu.add(0, 13, 0, 2131165606);
			if (selectedEntry != null && selectedEntry.getLessonId() != -1 && DbRecordLoader.findLessonById(database, selectedEntry.getLessonId()) != null) {
				menu.add(0, 21, 0, 2131166320);
			}
			menu.add(0, 23, 0, 2131165599);
			menu.add(0, 40, 0, R.string.lo_entry_letter);
		}
		if (rowTag != null && rowTag.getItem() instanceof Reminder) {
			Reminder reminderItem = (Reminder) rowTag.getItem();
			selectedTag = rowTag;
			menu.setHeaderTitle(reminderItem.getNote());
			menu.add(0, 36, 0, 2131165458);
		}
	}
	/**
	 * Handles the chosen item for contextView. Marks are checked first, then reminders, entries,
	 * final marks and checklist items. An id not matched in a section falls through to the next,
	 * and finally to the base class.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (markViews.containsKey(contextView)) {
			final Reading mark = markViews.get(contextView);
			if (mark != null) {
				switch (item.getItemId()) {
					case 4: {
						markPupilActivity();
						pendingRequest2 = 28;
						// The mark editor needs the class of the mark's subject, which is looked
						// up by the mark's subject id.
						final Price subject = DbRecordLoader.findGradeById(database, mark.getSubjectId());
						Intent intent = new Intent(this, ME.class);
						intent.putExtra("CF", "PO");
						intent.putExtra("_id", mark.getId());
						intent.putExtra("pupil_id", pupil.getId());
						intent.putExtra("class", subject.getClassId());
						intent.putExtra(Database.pupilNameAlias, pupilTitle);
						startActivityForResult(intent, 28);
						return true;
					}
					case 5:
						markPupilActivity();
						showDeleteDialog(MarkAction.DELETE_MARK, 2131166200, 2131166201, contextView);
						return true;
					case 20:
						showPupilDetails(mark.getLessonId());
						return true;
					case 34: {
						Runnable afterFinish = new Runnable() {
							@Override
							public void run() {
								refreshPupilView();
							}
						};
						UiUtils.chooseIcon(this, database, mark, afterFinish);
						return true;
					}
					case 35: {
						// Stamps the mark with the read marker set in the preferences and today's
						// date, saves it and rebuilds the screen.
						mark.setReadMarker(PreferenceSettings.ReadMarker);
						mark.setReadDate(new Date());
						DbRecordLoader.saveEvent(database, mark);
						refreshPupilView();
						return true;
					}
				}
			}
		}
		if (reminderViews.containsKey(contextView)) {
			final Session reminder = reminderViews.get(contextView);
			if (reminder != null) {
				switch (item.getItemId()) {
					case 6:
						openReminderEditor(reminder);
						return true;
					case 8: {
						database.setReminderDone(reminder.getId());
						refreshReminders();
						return true;
					}
					case 9:
						showDeleteDialog(MarkAction.DELETE_REMINDER, 2131166732, 2131166733, contextView);
						return true;
					case 22:
						showPupilDetails(reminder.getLessonId());
						return true;
				}
			}
		}
		Row rowTag = (Row) contextView.getTag();
		if (rowTag != null && rowTag.getType() == 1) {
			Reminder3 entry = (Reminder3) rowTag.getItem();
			if (entry != null) {
				switch (item.getItemId()) {
					case 11:
						openEntryEditor(entry);
						return true;
					case 13:
						showDeleteDialog(MarkAction.DELETE_ENTRY, 2131165606, 2131165607, contextView);
						return true;
					case 21:
						showPupilDetails(entry.getLessonId());
						return true;
					case 23:
						LessonUtils.openLessonEditor(this, entry, 102, database, "PO");
						return true;
					// A letter to a contact person with the subject and text of the entry's kind.
					case 40:
						LessonUtils.addLessonIfAllowed(this, database, pupil.getId(), entry.getCategoryId(), entry.getId(), entry.getSubjectId());
						return true;
				}
			}
		}
		if (rowTag != null && rowTag.getType() == 4) {
			final StyledItem finalMark = (StyledItem) rowTag.getItem();
			// For every final mark item, the scheme is loaded and marksDirty set before the item
			// id is checked.
			final List<Transaction> scheme = MarkSchemes.getNonEmptyMarks(Main.markSchemes, database, finalMark.getSubjectId(), -1L);
			Main.marksDirty = true;
			switch (item.getItemId()) {
				case 15:
					markPupilActivity();
					pendingRequest2 = 29;
					ActivityLauncher.startFollowUpList(this, "PO", finalMark.getId(), classId, pupilTitle, pupil.getId());
					return true;
				case 16:
					showDeleteDialog(MarkAction.DELETE_FINAL_MARK, 2131166200, 2131166201, headerLayout);
					return true;
				case 26:
					showDeleteDialog(MarkAction.DELETE_ALL_FINAL_MARKS, 2131166200, 2131165799, headerLayout);
					return true;
				case 31: {
					ViewGroup nameLayout = UiUtils.inflateView(this, 2130903111);
					final EditText nameField = (EditText) nameLayout.findViewById(2131558830);
					nameField.setText(finalMark.getText());
					UiUtils.showInputDialog(this, 2131166256, nameLayout, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							String newName = nameField.getText().toString();
							// Renames every final mark with the old name, subject and period, not
							// only this pupil's. Without setTransactionSuccessful the update is
							// rolled back when the transaction ends.
							database.database.beginTransaction();
							try {
								database.database.execSQL("update fm set name=? where name=? and subject_id=? and sdate=? and edate=?",
										new Object[] { newName, finalMark.getText(), finalMark.getSubjectId(), DateUtils2.formatDateTime(finalMark.getStartDate()), DateUtils2.formatDateTime(finalMark.getEndDate()) });
								database.database.setTransactionSuccessful();
							} catch (SQLException e) {
								StorageUtil.logException("RFM", e);
							}
							database.database.endTransaction();
							refreshPupilView();
						}
					});
					return true;
				}
				case 32:
					confirmRecalculateOne(scheme);
					return true;
				case 33:
					confirmRecalculateAll(scheme);
					return true;
			}
		}
		if (rowTag != null && rowTag.getItem() instanceof Reminder) {
			final Reminder reminderItem = (Reminder) rowTag.getItem();
			switch (item.getItemId()) {
				case 36: {
					reminderItem.setPriority(1);
					ChecklistTable.saveChecklistItem(database, reminderItem);
					refreshChecklist();
					return true;
				}
			}
		}
		return super.onContextItemSelected(item);
	}
	/**
	 * Opens the lesson editor through the class's track. Request code 18 leads to a full rebuild
	 * on return.
	 */
	private void showPupilDetails(final long lessonId) {
		if (lessonId != -1 && classId != -1) {
			pendingRequest2 = 18;
			Track track = DbRecordLoader.findItemById(this, database, classId);
			if (track != null) {
				new SessionOpener(track).launchEditorFor(this, lessonId);
			}
		}
	}
	/**
	 * Recalculates only the selected final mark after the user confirms.
	 */
	private void confirmRecalculateOne(final List<Transaction> scheme) {
		UiUtils.showConfirm(this, 2131166314, 2131165810, null, null, 2130837539, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				List<Long> ids = new ArrayList<Long>();
				ids.add(Long.valueOf(selectedFinalMark.getId()));
				EvaluationHelper.calculateMarksForItems(PO.this, database, ids, scheme);
				markPupilActivity();
				StorageUtil.logDated("FG REC " + selectedFinalMark.getText() + " " + selectedFinalMark.getValue() + " " + selectedFinalMark.getTarget());
				refreshPupilView();
			}
		}, null);
	}
	/**
	 * Recalculates every final mark with the selected one's name in its subject, so all pupils of
	 * the class are covered.
	 */
	private void confirmRecalculateAll(final List<Transaction> scheme) {
		UiUtils.showConfirm(this, 2131166314, 2131165809, null, null, 2130837539, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				List<Long> ids = new ArrayList<Long>();
				for (StyledItem fm : DbRecordLoader.listFormulasByName(database, selectedFinalMark.getText(), Long.valueOf(selectedFinalMark.getSubjectId()), -1)) {
					ids.add(Long.valueOf(fm.getId()));
				}
				EvaluationHelper.calculateMarksForItems(PO.this, database, ids, scheme);
				Main.marksDirty = true;
				StorageUtil.logDated("FG REC " + selectedFinalMark.getText() + " " + selectedFinalMark.getValue() + " " + selectedFinalMark.getTarget());
				refreshPupilView();
			}
		}, null);
	}

	private void confirmFullReport() {
		// With export security advice on, a warning comes first, and the report starts from its button.
		if (PreferenceSettings.ShowExportSecurityAdvice) {
			UiUtils.showWarning(this, 2131166314, 2131165748, 2131165749, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					generateFullReport();
				}
			});
		} else {
			generateFullReport();
		}
	}

	/**
	 * Same warning step as the full report, then the summary report.
	 */
	private void confirmSummaryReport() {
		if (PreferenceSettings.ShowExportSecurityAdvice) {
			UiUtils.showWarning(this, 2131166314, 2131165748, 2131165749, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					generateSummaryReport();
				}
			});
		} else {
			generateSummaryReport();
		}
	}
	/**
	 * Adds the section choices by id: 0 to 5 are on by default. The all-pupils report also adds 6
	 * (on) and 7 (off); 7 selects one file per pupil.
	 */
	private void addExportOptions(final ItemFilterDialog filter, boolean includeAllPages) {
		filter.addItem(getText(2131165589).toString(), 0L, true);
		filter.addItem(getText(2131165863).toString(), 1L, true);
		filter.addItem(getText(2131165459).toString(), 2L, true);
		filter.addItem(getText(2131166167).toString(), 3L, true);
		filter.addItem(getText(2131165777).toString(), 4L, true);
		filter.addItem(getText(2131165755).toString(), 5L, true);
		if (includeAllPages) {
			filter.addItem(getText(2131165751).toString(), 6L, true);
			filter.addItem(getText(2131165750).toString(), 7L, false);
		}
	}

	/**
	 * Same warning step, then the report over all visible pupils.
	 */
	private void confirmSimpleReport() {
		if (PreferenceSettings.ShowExportSecurityAdvice) {
			UiUtils.showWarning(this, 2131166314, 2131165748, 2131165749, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					generateSimpleReport();
				}
			});
		} else {
			generateSimpleReport();
		}
	}

	/**
	 * Exports the current pupil to one portrait PDF after the user picks sections. When done it
	 * offers to send the file through a contact person, or says there is no address, and shows the
	 * empty type rows again.
	 */
	private void generateFullReport() {
		final ItemFilterDialog filter = new ItemFilterDialog();
		addExportOptions(filter, false);
		filter.showChoiceDialog(this, 2131165757, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				addExportOptionsFromFilter(filter);
				Toast.makeText(PO.this, 2131165743, Toast.LENGTH_LONG).show();
				resetReportState();
				Runnable done = new Runnable() {
					@Override
					public void run() {
						if (ContactDialogs.hasAnyAddressEntry(database, pupil.getId())) {
							ContactDialogs.showLetterSenderChooser(PO.this, database, pupil.getId(), null,
									getResources().getText(2131166716) + " " + nameView.getText(), "", -1L, CellFactory.lastPdfFile, -1L);
						} else {
							UiUtils.showInfo((Context) PO.this, 2131166722, 2131166712, (DialogInterface.OnClickListener) null);
						}
						setEntryRowsVisible(true);
					}
				};
				// The id of the view passed to the exporter; the same id is used by all three
				// reports.
				int[] pupilIds = { 2131559304 };
				int[] pageExit = new int[0];
				List<ViewPlacement> pcs = new ArrayList<ViewPlacement>();
				addReportSections(pcs);
				String title = getResources().getText(2131166716).toString();
				// UseLogDir picks the log folder over the work folder for this report.
				CellFactory.exportPdfDelayed(PO.this, PreferenceSettings.UseLogDir ? StorageUtil.logDirName : StorageUtil.workDirName,
						EXPORT_FILE_PREFIX + ContactDialogs.formatShortName(pupil), title, true, -1, 1, pupilIds, pageExit, pcs, false, done,
						CellFactory.PORTRAIT, PreferenceSettings.PdfQuality, PreferenceSettings.PdfSpare, false);
			}
		});
	}

	/**
	 * Starts the export over all visible pupils. pupilIndex -1 makes the first step land on the
	 * first pupil.
	 */
	private void generateSimpleReport() {
		final ItemFilterDialog filter = new ItemFilterDialog();
		addExportOptions(filter, true);
		filter.showChoiceDialog(this, 2131165757, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				addExportOptionsFromFilter(filter);
				pupilIndex = -1;
				showNextPupilReport();
				Toast.makeText(PO.this, 2131165743, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Exports the current pupil to the preferred folder and then shows a message with the path
	 * text. Unlike the full report, it passes a page exit value of 50.
	 */
	private void generateSummaryReport() {
		final ItemFilterDialog filter = new ItemFilterDialog();
		addExportOptions(filter, false);
		filter.showChoiceDialog(this, 2131165757, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				addExportOptionsFromFilter(filter);
				Toast.makeText(PO.this, 2131165743, Toast.LENGTH_LONG).show();
				resetReportState();
				Runnable done = new Runnable() {
					@Override
					public void run() {
						setEntryRowsVisible(true);
						UiUtils.showMessage(PO.this, 2131165741, 2131165756, PasswordLockActivity.extraText, null);
					}
				};
				int[] pupilIds = { 2131559304 };
				int[] pageExit = { 50 };
				List<ViewPlacement> pcs = new ArrayList<ViewPlacement>();
				addReportSections(pcs);
				String title = getResources().getText(2131166716).toString();
				CellFactory.exportPdfDelayed(PO.this, StorageUtil2.getPreferredDir(PasswordLockActivity.prefs), EXPORT_FILE_PREFIX + ContactDialogs.formatShortName(pupil), title, true,
						-1, 1, pupilIds, pageExit, pcs, false, done, CellFactory.PORTRAIT, PreferenceSettings.PdfQuality, PreferenceSettings.PdfSpare, false);
			}
		});
	}

	/**
	 * Turns the checked choices into section ids and flags. Unchecked sections get -1, so
	 * addReportSections leaves them out. It must run before resetReportState and the export.
	 */
	private void addExportOptionsFromFilter(final ItemFilterDialog filter) {
		filter.resetToDefaults();
		if (filter.isCheckedById(0L)) {
			summaryLayoutId = 2131559312;
			summaryLabelId = 2131559311;
			summaryRowId = 2131558896;
			summaryExtraId = 2131558883;
		} else {
			summaryLayoutId = -1;
			summaryLabelId = -1;
			summaryRowId = -1;
			summaryExtraId = -1;
		}
		if (filter.isCheckedById(1L)) {
			subjectsLayoutId = 2131559307;
		} else {
			subjectsLayoutId = -1;
		}
		if (filter.isCheckedById(2L)) {
			remindersLayoutId = 2131559121;
			remindersLabelId = 2131559120;
			remindersExtraId = -1;
			remindersRowId = -1;
		} else {
			remindersLayoutId = -1;
			remindersLabelId = -1;
			remindersExtraId = -1;
			remindersRowId = -1;
		}
		if (filter.isCheckedById(3L)) {
			marksLayoutId = 2131559124;
			marksLabelId = 2131559123;
			marksExtraId = -1;
			marksRowId = -1;
		} else {
			marksLayoutId = -1;
			marksLabelId = -1;
			marksExtraId = -1;
			marksRowId = -1;
		}
		if (filter.isCheckedById(4L)) {
			photoVisible = true;
		} else {
			photoVisible = false;
		}
		if (filter.isCheckedById(5L)) {
			expandAll = true;
		} else {
			expandAll = false;
		}
		if (filter.isCheckedById(6L)) {
			flagChecked = true;
		} else {
			flagChecked = false;
		}
		if (filter.isCheckedById(7L)) {
			useAlternateFlow = true;
		} else {
			useAlternateFlow = false;
		}
	}

	/**
	 * Exports one pupil and passes itself as the done callback, so the exports run one after
	 * another. With 3 visible pupils and the index at -1, pupils 0, 1 and 2 are exported and then
	 * finishReport runs.
	 */
	private void showNextPupilReport() {
		if (pupilIndex < visiblePupils.size() - 1) {
			moveToNextPupil();
			resetReportState();
			Runnable done = new Runnable() {
				@Override
				public void run() {
					showNextPupilReport();
				}
			};
			int[] pupilIds = { 2131559304 };
			int[] pageExit = new int[0];
			String title = getResources().getText(2131166716).toString();
			Track track = DbRecordLoader.findItemById(this, database, classId);
			String trackName = "";
			if (track != null) {
				trackName = track.getText();
			}
			List<ViewPlacement> pcs = new ArrayList<ViewPlacement>();
			addReportSections(pcs);
			// With useAlternateFlow each pupil gets a file of their own. Otherwise every pupil is
			// appended into one file named after the class.
			if (useAlternateFlow) {
				// one file per pupil
				CellFactory.exportPdfDelayed(this, StorageUtil2.getPreferredDir(prefs), EXPORT_FILE_PREFIX + ContactDialogs.formatShortName(pupil), title, true,
						-1, 1, pupilIds, pageExit, pcs, false, done, CellFactory.PORTRAIT, PreferenceSettings.PdfQuality, PreferenceSettings.PdfSpare, false);
			} else {
				CellFactory.appendPdfDelayed(this, StorageUtil2.getPreferredDir(prefs), EXPORT_FILE_PREFIX + trackName, title, true,
						-1, 1, pupilIds, pageExit, pcs, false, done, CellFactory.PORTRAIT, PreferenceSettings.PdfQuality, PreferenceSettings.PdfSpare, false);
			}
		} else {
			finishReport();
		}
	}

	/**
	 * Lists the chosen sections for the exporter: subjects, summary, reminders, then marks. Two
	 * fit a page at height 220, or one at 300 when OnePerPage is set.
	 */
	private void addReportSections(List<ViewPlacement> pcs) {
		int onPage = 2;
		int maxHeight = 220;
		if (PreferenceSettings.OnePerPage) {
			onPage = 1;
			maxHeight = 300;
		}
		if (subjectsLayoutId != -1) {
			CellFactory.addSection(pcs, subjectsLayoutId, null, -1, 0, -1, -1, onPage, maxHeight, true);
		}
		if (summaryLayoutId != -1) {
			CellFactory.addSection(pcs, summaryLayoutId, null, summaryLabelId, 0, summaryRowId, summaryExtraId, onPage, maxHeight, true);
		}
		if (remindersLayoutId != -1) {
			CellFactory.addSection(pcs, remindersLayoutId, null, remindersLabelId, 0, remindersExtraId, remindersRowId, onPage, maxHeight, true);
		}
		if (marksLayoutId != -1) {
			CellFactory.addSection(pcs, marksLayoutId, null, marksLabelId, 0, marksExtraId, marksRowId, onPage, maxHeight, true);
		}
	}

	/**
	 * Ends a report. Unless the screen is being left with back, it shows the empty type rows again
	 * and the finished message. It closes an open PDF document and shows the photo and next button
	 * again.
	 */
	private void finishReport() {
		if (!exitedByBack) {
			setEntryRowsVisible(true);
			UiUtils.showMessage(this, 2131165741, 2131165756, PasswordLockActivity.extraText, null);
		}
		if (pdfDocument != null) {
			pdfDocument.close();
		}
		pupilPhoto.setVisibility(View.VISIBLE);
		nextButton.setVisibility(View.VISIBLE);
	}
	/**
	 * Applies the photo option and hides the next button before capture. expandAll triggers each
	 * expand toggle as a tap would.
	 */
	private void resetViews() {
		if (photoVisible) {
			pupilPhoto.setVisibility(View.VISIBLE);
		} else {
			pupilPhoto.setVisibility(View.GONE);
		}
		if (expandAll) {
			for (final View v : expandableViews) {
				v.performClick();
			}
		}
		nextButton.setVisibility(View.GONE);
	}
	/**
	 * Applies the report options, resets the exporter's size and hides entry types with no entries
	 * before each export.
	 */
	private void resetReportState() {
		resetViews();
		CellFactory.resizeToDefault(this);
		setEntryRowsVisible(false);
	}
	private void setEntryRowsVisible(boolean visible) {
		for (int i = 0; i < entriesLayout.getChildCount(); ++i) {
			final View v = entriesLayout.getChildAt(i);
			// A type row counts as empty when its total reads "0".
			if (((TextView) v.findViewById(2131558890)).getText().toString().equals("0")) {
				if (visible) {
					v.setVisibility(View.VISIBLE);
				} else {
					v.setVisibility(View.GONE);
				}
			}
		}
	}
	/**
	 * Asks for confirmation, then deletes the item of the given kind, animates contextView away
	 * and refreshes the affected sections. The animation is loaded for each call, and fill-after
	 * keeps the faded state until the view is hidden or removed.
	 */
	private void showDeleteDialog(final MarkAction action, int caption, int message, View v) {
		deleteAnimation = AnimationUtils.loadAnimation(this, 2130968591);
		deleteAnimation.setFillAfter(true);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(caption);
		builder.setMessage(message);
		builder.setPositiveButton(2131165560, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (action == MarkAction.DELETE_MARK) {
					// Deleting a mark refreshes the subject's statistics for the selected term
					// before the rows are rebuilt, so the new averages are used.
					database.deleteMark(selectedMark.getId());
					StorageUtil.logTrackInfo("PO Mark ", selectedMark);
					markPupilActivity();
					if (Main.selectedTerm != null) {
						CacheUtil.refreshStatistics(database, -1L, selectedMark.getSubjectId(), -1L, Main.selectedTerm.getStartDate(), Main.selectedTerm.getEndDate());
					} else {
						CacheUtil.refreshStatistics(database, -1L, selectedMark.getSubjectId(), -1L, null, null);
					}
					deleteAnimation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationEnd(Animation animation) {
							// Posted to the handler so the rows are rebuilt after the animation
							// callback returns, and not while the animated view is being drawn.
							new Handler().post(new Runnable() {
								@Override
								public void run() {
									contextView.setVisibility(View.GONE);
									contextView.setClickable(false);
									selectedMark = null;
									rebuildSubjectViews();
								}
							});
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						@Override
						public void onAnimationStart(Animation animation) {
						}
					});
					contextView.startAnimation(deleteAnimation);
					// Reloads the cached entries of the class right away, while the animation is
					// still running.
					CacheUtil.loadEntries(database, Long.valueOf(classId));
				}
				if (action == MarkAction.DELETE_REMINDER) {
					database.deleteReminder(selectedReminder.getId());
					markPupilActivity();
					deleteAnimation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationEnd(Animation animation) {
							new Handler().post(new Runnable() {
								@Override
								public void run() {
									contextView.setVisibility(View.GONE);
									contextView.setClickable(false);
									refreshReminders();
									refreshChecklist();
									// If lessons still refer to the deleted reminder, the user
									// chooses between detaching them (positive) and
									// excusing them (negative).
									Cursor linked = database.queryEntriesForReminder(selectedReminder.getId());
									int linkedCount = linked.getCount();
									linked.close();
									if (linkedCount > 0) {
										UiUtils.showConfirm(PO.this, 2131165579, 2131165578, null, null, -1, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialoge, int which) {
												database.unlinkReminder(selectedReminder.getId());
												refreshEntryTypes();
											}
										}, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialoge, int which) {
												database.excuseReminder(selectedReminder.getId());
												refreshEntryTypes();
											}
										});
									}
								}
							});
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						@Override
						public void onAnimationStart(Animation animation) {
						}
					});
					contextView.startAnimation(deleteAnimation);
				}
				if (action == MarkAction.DELETE_ENTRY) {
					markPupilActivity();
					// Deleting an entry refreshes its group and type counts and the reminders, but
					// not the entry list itself.
					database.deleteEntry(selectedEntry.getId());
					deleteAnimation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationEnd(Animation animation) {
							contextView.setVisibility(View.GONE);
							contextView.setClickable(false);
							showCategoryEntries(selectedTag);
							refreshEntryTypeChildren(selectedTag);
							refreshReminders();
							refreshChecklist();
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						@Override
						public void onAnimationStart(Animation animation) {
						}
					});
					contextView.startAnimation(deleteAnimation);
				}
				if (action == MarkAction.DELETE_FINAL_MARK) {
					markPupilActivity();
					database.deleteFinalMark(selectedFinalMark.getId());
					StorageUtil.logDated("FG SO " + selectedFinalMark.getText() + " " + selectedFinalMark.getValue() + " " + selectedFinalMark.getTarget());
					deleteAnimation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationEnd(Animation animation) {
							// The final mark box is removed from its parent in a post, after the
							// animation end callback has returned.
							Runnable removeParent = new Runnable() {
								@Override
								public void run() {
									((ViewGroup) contextView.getParent()).removeView(contextView);
								}
							};
							contextView.post(removeParent);
							selectedMark = null;
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						@Override
						public void onAnimationStart(Animation animation) {
						}
					});
					contextView.startAnimation(deleteAnimation);
				}
				if (action == MarkAction.DELETE_ALL_FINAL_MARKS) {
					// Deletes every final mark with this name and start date in the subject, for
					// all pupils.
					database.deleteFinalMarks(selectedFinalMark.getSubjectId(), selectedFinalMark.getText(), selectedFinalMark.getStartDate());
					Main.marksDirty = true;
					StorageUtil.logDated("FGA SO " + selectedFinalMark.getText() + " " + selectedFinalMark.getSubjectId() + " " + DateUtils2.formatPreferredDate(selectedFinalMark.getStartDate()));
					deleteAnimation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationEnd(Animation animation) {
							Runnable removeParent = new Runnable() {
								@Override
								public void run() {
									((ViewGroup) contextView.getParent()).removeView(contextView);
								}
							};
							contextView.post(removeParent);
							selectedMark = null;
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						@Override
						public void onAnimationStart(Animation animation) {
						}
					});
					contextView.startAnimation(deleteAnimation);
				}
			}
		});
		builder.setNegativeButton(2131165436, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Own items are added first, the base menu is built next, and base items 1 and 3 are then
		// removed. Item 30 stays in the action bar.
		menu.add(0, 30, 0, 2131165812).setIcon(2130837649).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, 18, 0, 2131166317);
		menu.add(0, 24, 0, 2131165754);
		menu.add(0, 27, 0, 2131165710);
		menu.add(0, 37, 0, R.string.mw_contact_call);
		menu.add(0, 38, 0, R.string.mw_contact_sms);
		menu.add(0, 39, 0, R.string.mw_contact_letter);
		super.onCreateOptionsMenu(menu);
		menu.removeItem(1);
		menu.removeItem(3);
		return true;
	}
	private void animateNextPupil() {
		// The pupil changes only when the outgoing slide ends. The header fades at the same time.
		swipeNextOutFill.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				moveToNextPupil();
				animating = false;
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		nameView.startAnimation(fadeOut);
		subtitleView.startAnimation(fadeOut);
		pupilPhoto.startAnimation(fadeOut);
		secondaryView.startAnimation(swipeNextOutFill);
	}
	private void animatePreviousPupil() {
		swipePrevOutFill.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				moveToPreviousPupil();
				animating = false;
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		nameView.startAnimation(fadeOut);
		subtitleView.startAnimation(fadeOut);
		pupilPhoto.startAnimation(fadeOut);
		secondaryView.startAnimation(swipePrevOutFill);
	}
	/**
	 * Moves to the next visible pupil if there is one and reloads its subjects. The screen is
	 * refreshed and the views faded in even when the index could not move.
	 */
	private void moveToNextPupil() {
		if (pupilIndex < visiblePupils.size() - 1) {
			++pupilIndex;
			loadCurrentPupil();
			loadPupilSubjects(pupil.getId());
		}
		refreshPupilView();
		nameView.startAnimation(fadeIn);
		subtitleView.startAnimation(fadeIn);
		pupilPhoto.startAnimation(fadeIn);
		secondaryView.startAnimation(swipeNextOut);
	}
	/**
	 * Sets pupil from visiblePupils at pupilIndex, so pupilIndex must be in range.
	 */
	private void loadCurrentPupil() {
		pupil = visiblePupils.get(pupilIndex);
	}
	private void moveToPreviousPupil() {
		if (pupilIndex > 0) {
			--pupilIndex;
			loadCurrentPupil();
			loadPupilSubjects(pupil.getId());
		}
		refreshPupilView();
		nameView.startAnimation(fadeIn);
		subtitleView.startAnimation(fadeIn);
		pupilPhoto.startAnimation(fadeIn);
		secondaryView.startAnimation(swipePrevIn);
	}
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Menu actions run only when access is allowed. Otherwise the base class handles the item.
		if (isAccessAllowed()) {
			switch (item.getItemId()) {
				case 18: {
					confirmFullReport();
					return true;
				}
				case 24: {
					confirmSummaryReport();
					return true;
				}
				case 27: {
					confirmSimpleReport();
					return true;
				}
				case 30:
					// Opens the class selection panel on this class. Changes made there come back
					// through onSelectionChanged.
					getPageFlipper().show(database, classId);
					return true;
				// The pupil's contact persons: 37 calls, 38 texts (the chooser's modes 0 and 1), 39 writes.
				case 37:
				case 38:
					// The item id minus 37 gives the chooser mode, 0 for item 37 and 1 for item
					// 38.
					ContactDialogs.showContactChooser(this, database, pupil.getId(), item.getItemId() - 37, "");
					return true;
				case 39:
					ContactDialogs.showLetterRecipientChooser(this, database, pupil.getId(), null, "", "", -1L, null, -1L);
					return true;
			}
		}
		return super.onMenuItemSelected(featureId, item);
	}
	/**
	 * Takes over edits to the final mark box whose menu opened, for actions 7 and 0 only. The
	 * weight typed in is parsed, shown again with two decimals and saved together with the new
	 * title under kind 1.
	 */
	@Override
	protected void onDialogResult(int action) {
		if (action != 7 && action != 0) {
			return;
		}
		if (headerLayout == null) {
			return;
		}
		TextView title = (TextView) headerLayout.findViewById(2131559323);
		TextView weight = (TextView) headerLayout.findViewById(2131559319);
		float weightValue = UiUtils.parseFloat(weight);
		weight.setText(decimalFormat.format(weightValue));
		selectedFinalMark.setScore(weightValue);
		selectedFinalMark.setText(title.getText().toString());
		database.saveFinalMark(selectedFinalMark.getId(),
				selectedFinalMark.getText(),
				1L,
				selectedFinalMark.getTarget(),
				selectedFinalMark.getValue(),
				selectedFinalMark.getStartDate(),
				selectedFinalMark.getEndDate(),
				selectedFinalMark.getSubjectId(),
				selectedFinalMark.getPupilId(),
				selectedFinalMark.getWeight(),
				selectedFinalMark.getTextColor(),
				selectedFinalMark.getBackgroundColor(),
				selectedFinalMark.getFormulaId(),
				selectedFinalMark.getNote(),
				selectedFinalMark.getFormula(),
				selectedFinalMark.getModified());
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// id stays -1 when no result data comes back, so the entry branch below then rebuilds all
		// entry types.
		long id = -1;
		LicenseConstants.codeZeroA = 25;
		LicenseConstants.codeZeroB = 20;
		super.onActivityResult(requestCode, resultCode, data);
		animating = false;
		if (pendingRequest2 == 23) {
			refreshReminders();
		} else if (pendingRequest2 == 27) {
			// If the id returned in the result extras differs from the selected type's id, the
			// whole entry type list is rebuilt. Otherwise only that type's entries and counts are
			// reloaded.
			if ((data != null ? UiUtils.getLongExtra(null, data.getExtras(), LicenseConstants.messageFor(LicenseConstants.codeZeroA, LicenseConstants.codeZeroB, ResourceKeys.idIndex, 1, null), -1L) : id) != selectedTag.getId()) {
				refreshEntryTypes();
			} else {
				populateEntries(selectedTag.getView(), selectedTag.getId());
				refreshEntryTypeChildren(selectedTag);
			}
			refreshReminders();
		} else if (pendingRequest2 == 13) {
			refreshEntryTypes();
			refreshReminders();
		} else {
			refreshPupilView();
		}
		// Reset, so a later result without a new launch rebuilds the whole screen.
		pendingRequest2 = -1;
	}
	/**
	 * Keys match those read in onCreate. The pupil id is saved only when a pupil is loaded.
	 */
	@Override
	protected void onSaveInstanceState(Bundle out) {
		super.onSaveInstanceState(out);
		if (pupil != null && pupil.getId() != -1) {
			out.putLong("pupil_id", pupil.getId());
		}
		if (pupilTitle != null) {
			out.putString(Database.pupilNameAlias, pupilTitle);
		}
		if (classId != -1) {
			out.putLong("class", classId);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		onFinishing();
	}
	/**
	 * Closes the screen with its own exit transition. The setup error path in onCreate also ends
	 * here.
	 */
	@Override
	protected void onBeforeBack() {
		finish();
		overridePendingTransition(2130968579, 2130968583);
	}
	@Override
	protected void onResume() {
		// Asks for the password again after resume, covering the title bar and the pupil area.
		super.onResume();
		ArrayList<View> topViews = new ArrayList<View>(Arrays.asList(new View[] { titleBar, secondaryView }));
		showPasswordPrompt(returnedFromActivity, topViews);
	}
	@Override
	public void onBackPressed() {
		// Back closes the selection panel first, if it is showing.
		if (getPageFlipper().isShowing()) {
			getPageFlipper().hide();
		} else {
			super.onBackPressed();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		database.close();
	}
	/**
	 * Handles a single tap on lastTouchedView. A mark shows its details and a reminder opens its
	 * editor. Entry rows (type 0 and 1) open or expand, the photo is enlarged, and a final mark
	 * (type 4) opens its follow-up list. A checklist item opens the lesson at its start time; any
	 * other view gets its click.
	 */
	public void confirmSave() {
		if (markSubjectViews.containsKey(lastTouchedView)) {
			// Tapping a mark shows its details. markSubjectViews and markViews are filled
			// together, so both maps hold the view.
			showMarkDetails(markViews.get(lastTouchedView));
		} else if (reminderViews.containsKey(lastTouchedView)) {
			Session reminder = reminderViews.get(lastTouchedView);
			if (reminder != null) {
				openReminderEditor(reminder);
			}
		} else {
			Row rowTag = (Row) lastTouchedView.getTag();
			if (rowTag != null && rowTag.getType() == 1) {
				Reminder3 entry = (Reminder3) rowTag.getItem();
				// The tapped entry's tag becomes selectedTag, which onActivityResult compares when
				// the editor returns.
				selectedTag = rowTag;
				if (entry != null) {
					openEntryEditor(entry);
				}
			} else if (rowTag != null && rowTag.getType() == 0) {
				toggleExpand(lastTouchedView, rowTag);
			} else if (lastTouchedView != null && lastTouchedView.getId() == 2131558647) {
				if (pupil != null && pupil.getCheckNumber() != null && !pupil.getCheckNumber().equals("")) {
					UiUtils.showImage(this, pupil.getCheckNumber(), ContactDialogs.formatFullName(pupil));
				}
			} else if (rowTag != null && rowTag.getType() == 4) {
				markPupilActivity();
				pendingRequest2 = 29;
				ActivityLauncher.startFollowUpList(this, "PO", rowTag.getItem().getId(), classId, pupilTitle, pupil.getId());
			} else if (rowTag != null && rowTag.getItem() instanceof Reminder) {
				Reminder reminder = (Reminder) rowTag.getItem();
				ActivityLauncher.startLessonEditor(this, classId, reminder.getStartMillis(), "PO");
			} else {
				lastTouchedView.callOnClick();
			}
		}
	}
	/**
	 * Shows one mark's text, date, rounded value, comment, description, weight and lesson in a
	 * details dialog. An empty comment or description gets a default text, and a weight of -1 or
	 * less is shown as 1.
	 */
	private void showMarkDetails(final Reading mark) {
		String commentText = mark.getComment().length() > 0 ? mark.getComment() : UiUtils.getResourceText(this, 2131166216).toString();
		String descriptionText = mark.getDescription().length() > 0 ? mark.getDescription() : UiUtils.getResourceText(this, 2131166217).toString();
		UiUtils.getResourceText(this, 2131166227).toString();
		if (mark.getKind() == 1) {
			UiUtils.getResourceText(this, 2131166228).toString();
		}
		if (mark.getKind() == 2) {
			UiUtils.getResourceText(this, 2131166229).toString();
		}
		String weightText = mark.getWeight() > -1 ? String.valueOf(mark.getWeight()) : "1";
		String lessonText = UiUtils.getResourceText(this, 2131166261).toString();
		String periods = "";
		if (mark.getLessonId() != -1) {
			Task lesson = DbRecordLoader.findLessonById(database, mark.getLessonId());
			if (lesson != null) {
				lessonText = UiUtils.getResourceText(this, 2131166819).toString() + ": " + lesson.getText();
				// The lesson's periods are added only when they contain "+".
				if (lesson.getPeriods().contains("+")) {
					periods = " (" + lesson.getPeriods() + ")";
				}
			}
		}
		String competence;
		String grade;
		// Competence and grade lines appear only for a mark with a competence while the
		// competences add-on is detected.
		if (mark.getCompetenceId() != -1 && AddonDetector.competencesInstalled) {
			competence = UiUtils.getResourceText(this, 2131166333).toString() + ": " + mark.getCompetenceName() + " (" + mark.getCompetenceLevel() + ") " + UiUtils.NEWLINE + UiUtils.NEWLINE;
			grade = UiUtils.getResourceText(this, 2131166328).toString().substring(0, 6) + ".: " + mark.getGradeText() + periods + UiUtils.NEWLINE + UiUtils.NEWLINE;
		} else {
			grade = "";
			competence = "";
		}
		StringBuilder builder = new StringBuilder();
		builder.append(mark.getText());
		builder.append("     ");
		builder.append(DateUtils2.formatPreferredDate(mark.getDate()));
		builder.append(UiUtils.NEWLINE);
		builder.append(UiUtils.NEWLINE);
		builder.append(UiUtils.getResourceText(this, 2131166234).toString()).append(" ").append(decimalFormat.format(GradeCalculator.roundGrade(mark.getValue(), 4, null)));
		builder.append(UiUtils.NEWLINE);
		builder.append(UiUtils.NEWLINE);
		builder.append(commentText);
		builder.append(UiUtils.NEWLINE);
		builder.append(UiUtils.NEWLINE);
		builder.append(descriptionText);
		builder.append(UiUtils.NEWLINE);
		builder.append(UiUtils.NEWLINE);
		builder.append(UiUtils.getResourceText(this, 2131166235).toString()).append(" ").append(weightText);
		builder.append(UiUtils.NEWLINE);
		String extra = lessonText + UiUtils.NEWLINE + UiUtils.NEWLINE + competence + grade;
		// Underscores in the title text are shown as spaces.
		UiUtils.showDetails(this, getText(2131165725).toString().replace("_", " "), builder.toString(), extra, null);
	}
	/**
	 * Opens the context menu of lastTouchedView; called on long press and double tap.
	 */
	public void resetClosingGuard() {
		openContextMenu(lastTouchedView);
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The view is recorded first, because the detector's callbacks only get the event, not the
		// view.
		this.lastTouchedView = v;
		return pupilGestureDetector.onTouchEvent(event);
	}
	/**
	 * Returns true from onDown, so the detector receives the rest of the gesture.
	 */
	class PupilGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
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
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			boolean handled = true;
			// Scroll distance is the previous position minus the current one, so a positive
			// distanceX means the finger moves left, which goes to the next pupil. A move counts
			// once it is above 15 pixels and larger than the other axis. While swipeBusy is set
			// the event is left unhandled.
			if (distanceX > 15 && Math.abs(distanceX) > Math.abs(distanceY)) {
				if (!swipeBusy) {
					swipeBusy = true;
					scheduleGestureReset();
					swipePupilForward();
				} else {
					handled = false;
				}
			} else if (distanceX < -15 && Math.abs(distanceX) > Math.abs(distanceY)) {
				if (!swipeBusy) {
					swipeBusy = true;
					scheduleGestureReset();
					swipePupilBack();
				} else {
					handled = false;
				}
			} else if (distanceY > 15 && Math.abs(distanceY) > Math.abs(distanceX)) {
				if (!swipeBusy) {
					swipeBusy = true;
					scheduleGestureReset();
					if (lastTouchedView.getId() == 2131559075) {
						getPageFlipper().hide();
					}
				} else {
					handled = false;
				}
			} else {
				handled = false;
			}
			return handled;
		}
	}
	/**
	 * Clears swipeBusy 300 ms later, so one long scroll moves by a single pupil.
	 */
	private void scheduleGestureReset() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				swipeBusy = false;
			}
		}, 300);
	}
	/**
	 * At the first pupil there is nothing before, so the bounce animation plays instead.
	 */
	private void swipePupilBack() {
		if (pupilIndex > 0) {
			animatePreviousPupil();
		} else {
			secondaryView.startAnimation(bounceStart);
		}
	}
	/**
	 * At the last visible pupil the end bounce plays instead of moving on.
	 */
	private void swipePupilForward() {
		if (pupilIndex < visiblePupils.size() - 1) {
			animateNextPupil();
		} else {
			secondaryView.startAnimation(bounceEnd);
		}
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result;
		// Ctrl key handling needs SDK 11 or later, where KeyEvent.isCtrlPressed exists. Ctrl with
		// Left or Right swipes between pupils and Ctrl+P starts the summary report. Any other Ctrl
		// key press is consumed without action.
		if (isAccessAllowed() && Build.VERSION.SDK_INT > 10 && event.getAction() == KeyEvent.ACTION_DOWN && event.isCtrlPressed()) {
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_DPAD_LEFT:
					swipePupilBack();
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					swipePupilForward();
					break;
				case KeyEvent.KEYCODE_P:
					confirmSummaryReport();
					break;
				default:
					break;
			}
			result = true;
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}
	/**
	 * The panel is created on first use with the views it should move.
	 */
	private ClassSelectPanel getPageFlipper() {
		if (pageFlipper == null) {
			this.pageFlipper = new ClassSelectPanel(this, this, swipeViews);
		}
		return pageFlipper;
	}
	/**
	 * After a term or subject change in the panel, the class source is marked with the term id, or
	 * -1 without a term. The class statistics are recomputed for the term's dates, Main's dirty
	 * flags are set and the screen is rebuilt.
	 */
	@Override
	public void onSelectionChanged() {
		Registry.findSource(classId).setModified(Main.selectedTerm != null ? Main.selectedTerm.getId() : -1L);
		if (Main.selectedTerm != null) {
			CacheUtil.refreshStatisticsFor(database, Long.valueOf(classId), Main.selectedTerm.getStartDate(), Main.selectedTerm.getEndDate());
		} else {
			CacheUtil.refreshStatisticsFor(database, Long.valueOf(classId), null, null);
		}

		Main.marksDirty = true;
		Main.averagesDirty = true;
		Main.overviewDirty = true;
		refreshPupilView();
	}
	/**
	 * The kind of deletion that showDeleteDialog carries out after the user confirms.
	 */
	enum MarkAction {
		DELETE_MARK,
		DELETE_REMINDER,
		DELETE_ENTRY,
		DELETE_FINAL_MARK,
		DELETE_ALL_FINAL_MARKS,
		RECALCULATE_FINAL_MARK,
		RECALCULATE_ALL_FINAL_MARKS
	}
}
