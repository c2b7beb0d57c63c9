/*
 * Runs an Android calendar screen that shows scheduled entries as an agenda, a month grid, a week
 * grid or a day grid, and lets the user create, edit, copy and delete entries, recurring series
 * and accounts. onCreate builds all of it only when AddonDetector reports the add-on: it wires the
 * spinners, the two slide-in forms and the four views held by a CalendarAnimator. Those views call
 * back through the CalendarController methods and register listeners, which the notify methods
 * then call. The shared Calendar cal holds the displayed date. selectedEntry and its snapshot
 * originalEntry carry the entry being edited from the form through editEventFields into
 * CalendarTables, and recurring series are expanded here by stepping dates with nextOccurrence.
 * Touches pass through a GestureDetector and a ScaleGestureDetector, and short-lived busy flags
 * debounce taps, swipes and context menus.
 */
package de.galralor.androclass_d.main;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import de.galralor.androclass.base.PasswordLockActivity;
import de.galralor.androclass.base.SIO;
import de.galralor.androclass.calendar.CalendarAnimator;
import de.galralor.androclass.view.InputField;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import unnamed.ActivityLauncher;
import unnamed.AddonDetector;
import unnamed.AgendaAdapter;
import unnamed.AgendaView;
import unnamed.Booking;
import unnamed.CalendarController;
import unnamed.CalendarListAdapter;
import unnamed.CalendarListAdapter2;
import unnamed.CalendarListView;
import unnamed.CalendarTables;
import unnamed.CellFactory;
import unnamed.ColorUtils;
import unnamed.Database;
import unnamed.DateEntry;
import unnamed.GroupCursorReader;
import unnamed.DateSetHandler;
import unnamed.DateSlotUtils;
import unnamed.DateUtils2;
import unnamed.DbRecordLoader;
import unnamed.DebugLog;
import unnamed.HourRange;
import unnamed.ItemFilterDialog;
import unnamed.LabelListAdapter;
import unnamed.LessonUtils;
import unnamed.LicenseConstants;
import unnamed.MarkNavigator;
import unnamed.MonthListView;
import unnamed.PreferenceSettings;
import unnamed.Price;
import unnamed.RawQueryLoader;
import unnamed.Reminder2;
import unnamed.Reminder3;
import unnamed.DailyRange;
import unnamed.RetainedState;
import unnamed.ScheduleCursorReader;
import unnamed.ScheduleItem;
import unnamed.ScheduleItemDialog;
import unnamed.SeatPlanPicker;
import unnamed.SeatPlanUtils;
import unnamed.StorageUtil;
import unnamed.StorageUtil2;
import unnamed.StringListAdapter;
import unnamed.Task;
import unnamed.TaskRecord;
import unnamed.TextValueAdapter;
import unnamed.TimeOfDay;
import unnamed.Track;
import unnamed.UiUtils;
import unnamed.ViewAnimations;
import unnamed.WeekCalendarView;
import unnamed.WeekListView;

public class CAL extends SIO implements LoaderManager.LoaderCallbacks,
		View.OnTouchListener, CalendarController, SeatPlanPicker.ItemSelectListener, ScheduleItemDialog.SelectionListener {

	/**
	 * Mode that was shown before the last switch. It is static, so it outlives a recreated
	 * activity in the same process. onBackPressed returns to it once and then sets it back to -1,
	 * which means there is nothing to return to.
	 */
	private static int previousMode = -1;
	/**
	 * Prefix of the week title built by formatWeekRange. onCreate fills it from a string resource,
	 * and it is public and static, so other classes read the last loaded value.
	 */
	public static String weekLabel = "";
	/**
	 * Track list behind both calendarSpinner and calendarSpinnerForm, loaded once in onCreate;
	 * spinner positions index straight into it.
	 */
	List<Track> calendars;
	/**
	 * Price list behind categorySpinner. refreshRangeSpinner rebuilds it whenever the class
	 * changes, and while no class is chosen it holds a single entry with id -1.
	 */
	List<Price> categories;
	protected GestureDetector gestureDetector;
	private Track selectedCalendar;
	/**
	 * Track last picked in the entry form's calendar spinner. Its getOrder and getColor give the
	 * entry colours when no earlier entry exists for the class and category pair.
	 */
	private Track defaultCalendar;
	private DisplayMetrics displayMetrics;
	private Animation fadeInAnimation;
	private Animation fadeOutAnimation;
	private CalendarAnimator calendarAnimator;
	private ViewGroup contentView;
	private Spinner modeSpinner;
	private Spinner calendarSpinner;
	private Spinner accountSpinner;
	private Spinner reminderSpinner;
	private Spinner reminderCountSpinner;
	private ViewGroup leftPanel;
	private ViewGroup rightPanel;
	/**
	 * Account that the views and the PDF export work on, and whose id getCurrentTimeMillis
	 * returns. It must be non-null before the grids are built; refreshSpinner makes sure of that
	 * by falling back to the first list item.
	 */
	private ScheduleItem selectedAccount;
	/**
	 * Entry being edited, and the copy taken when it was picked. saveEntry writes only when the
	 * two differ, so every assignment to selectedEntry is paired with a fresh copy into
	 * originalEntry.
	 */
	private TaskRecord selectedEntry;
	private TaskRecord originalEntry;
	private ImageView newAccountButton;
	private ImageView newEventButton;
	private ImageView todayButton;
	private ImageView prevButton;
	private ImageView nextButton;
	private ImageView deleteAccountButton;
	private ImageView editAccountButton;
	private ImageView exportButton;
	private Vibrator vibrator;
	private TextView endTimeView;
	private CheckBox allDayBox;
	private CheckBox activeBox;
	private CheckBox holidayBox;
	private CheckBox recurringBox;
	private CheckBox pinnedBox;
	private CheckBox customBox1;
	private CheckBox customBox2;
	private CheckBox customBox3;
	private CheckBox singleDateToggle;
	private CheckBox rangeToggle;
	private Spinner periodSpinner;
	private Spinner repeatTypeSpinner;
	private Spinner repeatCountSpinner;
	private TextView singleDateLabel;
	private TextView singleDateView;
	private TextView repeatCountView;
	private TextView entryColorView;
	private TextView entryTextColorView;
	private TextView headerView;
	private View saveView;
	private View closeView;
	/**
	 * Hour ranges read from preferences: dayHours goes to the month and week grids, weekHours to
	 * the day grid.
	 */
	private HourRange dayHours;
	private HourRange weekHours;
	private ViewGroup headerContainer;
	private MonthListView monthGrid;
	private WeekListView weekGrid;
	private CalendarListView dayGrid;
	private AgendaView agendaView;
	public ViewGroup calendarPanel;
	private ViewGroup entryPanel;
	private TextView colorLabel;
	private InputField titleField;
	private InputField descriptionField;
	private TextView formTitle;
	private View calendarSaveButton;
	private View calendarCancelButton;
	private Spinner accountSpinnerForm;
	private Spinner calendarSpinnerForm;
	private Spinner categorySpinner;
	private Button addRangeButton;
	private Button addDateButton;
	private InputField titleInput;
	private InputField locationInput;
	private InputField notesInput;
	private TextView startDateView;
	private TextView startTimeView;
	private TextView endDateView;
	private DateSetListener dateSetListener;
	private int firstDayOfWeek;
	/**
	 * Uptime of the last vibration, which beginEdit reads to space out pulses.
	 */
	private long lastVibrateTime;
	private ScaleGestureDetector scaleDetector;
	/**
	 * Starts at -1, so the first switchCalendarMode call always applies a mode.
	 */
	private int currentMode = -1;
	private boolean initialized = false;
	private List<ScheduleItem> accountList = new ArrayList<ScheduleItem>();
	private List<DailyRange> timeRangeList = new ArrayList<DailyRange>();
	private List<Reminder2> dateEntryList = new ArrayList<Reminder2>();
	private long lastLoadTime = 0L;
	/**
	 * Track id chosen in the filter spinner, -1 for none. getEndMillis returns it, and it also
	 * serves as the default track of new entries and as the filter of the loader and the reminder
	 * query.
	 */
	private long selectedCalendarId = -1L;
	private int selectedReminderIndex = -1;
	private int reminderCountIndex = -1;
	private long selectedCategoryId = -1L;
	private String emptyString = "";
	private RawQueryLoader entryLoader = null;
	private RawQueryLoader eventLoader = null;
	private RawQueryLoader calendarLoader = null;
	private RawQueryLoader accountLoader = null;
	private RawQueryLoader reminderLoader = null;
	private DateEntry pendingEntry = null;
	private Task selectedDateEntry = null;
	private long selectedLessonId = -1L;
	private List<Task> dateEntries = null;
	private List<DateEntry> reminderList = null;
	private List<TaskRecord> agendaEntries = null;
	/**
	 * Entries that overlapsEntry checks when it skips dates while expanding a series.
	 * loadDayEntries reloads them after a locked entry is saved and after holidays are imported.
	 */
	private List<TaskRecord> dayEntries = new ArrayList<TaskRecord>();
	private long selectedEntryId = -1L;
	private ValueAnimator colorAnimator = null;
	private boolean restoringReminder = false;
	/**
	 * Days per row, 5 or 7, set by switchCalendarMode; buildWeekdayHeader adds the last two labels
	 * only when this is above 5.
	 */
	private int visibleDays = 7;
	/**
	 * Track id of the entry form's calendar spinner. refreshRangeSpinner loads the categories for
	 * it, and -1 gives only the placeholder category.
	 */
	private long selectedClassId = -1L;
	private boolean entryFormVisible = false;
	private boolean calendarFormVisible = false;
	/**
	 * Time handed over by setTimeMillis. onViewLongPress creates a new entry at it when a long
	 * press hits no entry.
	 */
	private Calendar pendingCalendar = null;
	/**
	 * View of the last touch. onTouch stores it, and the tap, long-press and context-menu handlers
	 * read it.
	 */
	private View touchedView = null;
	/**
	 * Debounce flags. Each is set when its gesture is handled and cleared by a delayed runnable:
	 * after 600 ms for swipes and 200 ms for taps and context menus.
	 */
	protected boolean swipeBusy = false;
	protected boolean tapBusy = false;
	protected boolean contextBusy = false;
	/**
	 * Displayed date, shared by navigation, the titles and the views through getCurrentDay and
	 * getDisplayDate. newEntryAt with no time also changes its hour.
	 */
	private final Calendar cal = DateSlotUtils.getGermanCalendar();
	/**
	 * Date that the month and week titles are formatted from. The navigation methods keep it in
	 * step with cal, but as a start of day.
	 */
	private final Calendar selectedDaySeries = DateSlotUtils.getGermanCalendar();
	/**
	 * Listener sets filled by the register methods. A HashSet ignores a second registration of the
	 * same listener, and the notify methods call the members in no fixed order.
	 */
	private HashSet<DateChangeListener> dateChangeListeners = new HashSet<DateChangeListener>();
	private HashSet<CalendarRefreshListener> refreshListeners = new HashSet<CalendarRefreshListener>();
	private HashSet<EntryChangeListener> entryChangeListeners = new HashSet<EntryChangeListener>();
	private HashSet<DateMoveListener> dateMoveListeners = new HashSet<DateMoveListener>();
	private HashSet<ScaleListener> scaleListeners = new HashSet<ScaleListener>();
	/**
	 * Year bounds that getStartYear and getEndYear return.
	 */
	private int minYear = 2014;
	private int maxYear = 2036;
	private boolean vibrateEnabled = true;
	/**
	 * True while fillEntryForm loads an entry and for 300 ms after, so the spinner listeners do
	 * not overwrite the loaded notes and colours with calendar defaults.
	 */
	protected boolean formFilling = false;
	private boolean weekNumbers = false;
	/**
	 * Zoom that getDensity returns. Pinching multiplies it and keeps it between 0.3 and 2.0.
	 */
	private float zoomFactor = 1.5F;
	private float zoomFactorSaved = 1.5F;
	/**
	 * scaling is true while a pinch is in progress. scalingEnded makes sure the end of a pinch is
	 * reported once; both are reset 200 ms after the pinch stops.
	 */
	private boolean scaling = false;
	private boolean scalingEnded = false;
	/**
	 * Set by applyChoices from the export dialog and read by exportPdf.
	 */
	public int pdfOrientation = CellFactory.PORTRAIT;

	/**
	 * Plain year, month and day triple, with the month zero-based as in Calendar.MONTH. Only the
	 * millisecond constructors create the Calendar field, so the other constructors leave it null.
	 */
	public static class CalDate {
		private Calendar calendar;
		public int year;
		public int month;
		public int day;

		public CalDate() {
			setFromMillis(System.currentTimeMillis());
		}

		public CalDate(int year, int month, int day) {
			setDate(year, month, day);
		}

		public CalDate(long timeMillis) {
			setFromMillis(timeMillis);
		}

		/**
		 * Reads the three fields once; later changes to source are not reflected.
		 */
		public CalDate(Calendar source) {
			year = source.get(Calendar.YEAR);
			month = source.get(Calendar.MONTH);
			day = source.get(Calendar.DAY_OF_MONTH);
		}

		private void setFromMillis(long timeMillis) {
			if (calendar == null) {
				calendar = DateSlotUtils.getGermanCalendar();
			}
			calendar.setTimeInMillis(timeMillis);
			month = calendar.get(Calendar.MONTH);
			year = calendar.get(Calendar.YEAR);
			day = calendar.get(Calendar.DAY_OF_MONTH);
		}

		public void copyFrom(CalDate other) {
			year = other.year;
			month = other.month;
			day = other.day;
		}

		public void setDate(int year, int month, int day) {
			this.year = year;
			this.month = month;
			this.day = day;
		}
	}

	/**
	 * Both notifyDateChanged and notifyEntryChanged notify these listeners, so views refresh after
	 * either a date move or an entry change.
	 */
	public interface DateChangeListener {

		public void onDateChanged();
	}


	public interface EntryChangeListener {

		public void onEntryChanged();
	}


	/**
	 * Fired by notifyDateMoved, which the filter calendar spinner calls when its choice changes.
	 */
	public interface DateMoveListener {

		public void onDateMoved();
	}


	/**
	 * Receives the date setDate applied, read back from cal, so the values are the ones Calendar
	 * normalised.
	 */
	public interface DateSetListener {

		public void onDateSet(CAL view, int year, int month, int dayOfMonth);
	}


	/**
	 * Fired by notifyRefresh after the account changes, or when an editor returns while the agenda
	 * is shown.
	 */
	public interface CalendarRefreshListener {

		public void onRefresh();
	}


	/**
	 * Each pinch gives one started call and one ended call from dispatchTouchEvent, and an
	 * onScaling call for every scale step in between.
	 */
	public interface ScaleListener {

		public void onScalingStarted();

		public void onScalingEnded();

		public void onScaling();
	}


	public interface CalendarListener {

		public void onTimeSelected(long timeMillis);

		public void onViewLongPress(View calendarEntryView, long timeMillis);

		public void onDateSelected(CalDate calendarDay);

		public void onCalendarSelected(Calendar calendar);

		public void onDateChanged(CalDate calendarDay);

		public void onDateMoved(CalDate calendarDay);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		displayMetrics = getResources().getDisplayMetrics();
		// Set first so the mode spinner's listener ignores the selections made while the screen is
		// built.
		ignoreSelection = true;
		AddonDetector.checkEp2(this);
		// Everything below runs only when the add-on is reported. Otherwise the views and forms
		// stay null, which onSaveInstanceState, onRestoreInstanceState and dispatchTouchEvent
		// check for.
		if (AddonDetector.hasEp2Installed) {
			layoutId = 2130903156;

			setContentView(2130903057);
			scaleDetector = new ScaleGestureDetector(this, new ZoomGestureListener());
			// Maps the stored zoom level to a factor; for example, level 10 gives 0.5 + 1.0 = 1.5.
			zoomFactor = (float) (0.5 + PreferenceSettings.zoomLevel * 0.1);
			zoomFactorSaved = zoomFactor;
			weekLabel = getText(2131165433).toString();
			weekNumbers = UiUtils.showWeekNumbers(this);
			cal.setTime(new Date());
			firstDayOfWeek = cal.getFirstDayOfWeek();

			// Non-null only when the previous instance handed over state during a configuration
			// change. The loader is re-attached only if it still exists.
			final RetainedState retainedState = (RetainedState) getLastNonConfigurationInstance();
			if (retainedState != null && getLoaderManager().getLoader(0) != null) {
				getLoaderManager().initLoader(0, null, this);
			}
			// Above 120 marks the LicenseConstants gate is checked, and a message is shown when it
			// fails; the screen is still built either way.
			if (db.countAllMarks() > 120
					&& !LicenseConstants.checkGate(LicenseConstants.codeFeatureB, LicenseConstants.codeTwentySix, 2, 3, this)) {
				LicenseConstants.messageFor(LicenseConstants.codeFour, LicenseConstants.codeFive, 14, 5, this);
			}
			fadeInAnimation = AnimationUtils.loadAnimation(this, 2130968584);
			fadeOutAnimation = AnimationUtils.loadAnimation(this, 2130968585);

			setTitleResource(2131165376);

			getActionBar().hide();

			secondaryView = findViewById(2131558434);
			leftPanel = (ViewGroup) findViewById(2131558528);
			rightPanel = (ViewGroup) findViewById(2131558526);
			findViewById(2131558507).bringToFront();
			findViewById(2131558531).bringToFront();

			getApplicationContext();
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			((RelativeLayout) findViewById(2131558508)).setMinimumWidth(displayMetrics.widthPixels);

			calendarPanel = (ViewGroup) findViewById(2131558535);
			entryPanel = (ViewGroup) findViewById(2131558536);
			bindCalendarPanelButtons();

			modeSpinner = (Spinner) findViewById(2131558511);
			// A pick made by the user switches the mode and stores its position under c.lus.
			// restoreModeSelection reads that value back when no fixed mode is configured.
			modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					if (!ignoreSelection) {
						switchCalendarMode(pos, false);
						PreferenceSettings.putIntPref("c.lus", pos, PasswordLockActivity.prefs);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			TextValueAdapter modeAdapter = new TextValueAdapter(this,
					getResources().getStringArray(2131099656));
			modeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			modeSpinner.setAdapter(modeAdapter);
			// Position 2 is the agenda; restoreModeSelection replaces this selection later.
			modeSpinner.setSelection(2);

			accountSpinner = (Spinner) findViewById(2131558517);
			accountSpinner.setAdapter(new CalendarListAdapter2(this, accountList));
			// Picking an account notifies the views. For an account with id -1 the delete and edit
			// buttons are hidden.
			accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos,
						long id) {
					selectedAccount = accountList.get(pos);
					notifyRefresh();
					if (selectedAccount.getId() == -1L) {
						deleteAccountButton.setVisibility(View.GONE);
						editAccountButton.setVisibility(View.GONE);
					} else {
						deleteAccountButton.setVisibility(View.VISIBLE);
						editAccountButton.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			// Loads the accounts and selects one. This has to run before the grids are built,
			// because their constructors call selectedAccount.getId().
			refreshSpinner(accountSpinner);
			// The track filter comes from the saved state, else from the launch extras, and is -1
			// when neither has it.
			selectedCalendarId = UiUtils.readLong(savedInstanceState, extras, "class", -1L);
			calendars = DbRecordLoader.loadWithNone(this, db, 0);

			calendarSpinner = (Spinner) findViewById(2131558519);
			calendarSpinner.setAdapter(new CalendarListAdapter<>(this, calendars));

			// A passed entry id opens that entry's editor through a 500 ms delay, once the views
			// exist.
			long ce = UiUtils.readLong(savedInstanceState, extras, "e_ceid", -1L);
			if (ce != -1L) {
				openEntryDelayed(ce);
			}

			// The date string is taken from the saved state first, else from the extras. A missing
			// or empty string opens nothing; a parsed date moves the display after 800 ms.
			String dateStr = null;
			if (savedInstanceState != null) {
				dateStr = savedInstanceState.getString("date");
			}
			if (dateStr == null && extras.containsKey("date")) {
				dateStr = (extras != null) ? extras.getString("date") : null;
			}
			Date date = dateStr != null && dateStr.length() > 0 ? DateUtils2.parseDate(dateStr) : null;
			if (date != null) {
				openDateDelayed(date);
			}

			// Picking a filter calendar stores its id and tells the date-move listeners.
			calendarSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					selectedCalendar = calendars.get(pos);
					selectedCalendarId = selectedCalendar.getId();
					notifyDateMoved();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			calendarSpinner.setSelection(0);

			reminderSpinner = (Spinner) findViewById(2131558712);
			reminderCountSpinner = (Spinner) findViewById(2131559114);

			// Time slots for newEntryAt and the range button, and date entries for the until-date
			// dialog; both lists are read only here.
			timeRangeList = ScheduleCursorReader.querySlots(db, null);
			dateEntryList = DbRecordLoader.listSubjectsWithDefaults(this, null, db);

			initEntryForm();
			initCalendarForm();

			if (getResources().getBoolean(2131296257)) {
			}

			// A restored reminder index is applied after 3 s. restoringReminder is set in the
			// meantime when that index is not 0.
			if (retainedState != null) {
				if (retainedState.reminderIndex != 0) {
					restoringReminder = true;
				}
				Runnable initialReminderRunnable = new Runnable() {

					@Override
					public void run() {
						restoringReminder = false;
						reminderCountSpinner.setSelection(retainedState.reminderIndex);
					}

				};
				reminderCountSpinner.postDelayed(initialReminderRunnable, 3000L);
				LinearLayout paosCheckBoxContainer = (LinearLayout) findViewById(2131559291);
			}

			dayHours = new HourRange(PreferenceSettings.calendarHours);
			weekHours = new HourRange(PreferenceSettings.dayViewHours);

			// The agenda entries must be loaded before AgendaView is created, because it is given
			// that list.
			loadAgendaEntries();

			monthGrid = new MonthListView(this, this, visibleDays, db, selectedAccount.getId(), dayHours, weekNumbers);
			weekGrid = new WeekListView(this, this, visibleDays, db, selectedAccount.getId(), dayHours, weekNumbers);
			dayGrid = new CalendarListView(this, this, visibleDays, db, selectedAccount.getId(), weekHours, weekNumbers);
			agendaView = new AgendaView(this, this, agendaEntries, accountList, db);
			calendarAnimator = (CalendarAnimator) findViewById(2131558400);
			// The order of addView fixes the child indexes that switchCalendarMode shows: 0
			// agenda, 1 month, 2 week, 3 day.
			calendarAnimator.addView(agendaView);
			calendarAnimator.addView(monthGrid);
			calendarAnimator.addView(weekGrid);
			calendarAnimator.addView(dayGrid);
			calendarAnimator.setDateMillis(cal.getTimeInMillis());
			// 300 ms fades are used when switching between the four views.
			AlphaAnimation inAnimation = new AlphaAnimation(0.0F, 1.0F);
			inAnimation.setDuration(300L);
			calendarAnimator.setInAnimation(inAnimation);
			AlphaAnimation outAnimation = new AlphaAnimation(1.0F, 0.0F);
			outAnimation.setDuration(300L);
			calendarAnimator.setOutAnimation(outAnimation);

			loadDayEntries();

			gestureDetector = new GestureDetector(this, new SwipeGestureListener());

			// Must run after all four views exist, because switchCalendarMode calls into each of
			// them.
			restoreModeSelection();

			// Posted rather than called, so the first date and entry refresh run after onCreate
			// has returned.
			notifyDataChangedDelayed(200);
			notifyEntryChangedDelayed(300);
		}
	}

	/**
	 * Runs notifyDateChanged after delay ms. A Handler built with no arguments posts to the looper
	 * of the calling thread.
	 */
	protected void notifyDataChangedDelayed(int delay) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				DebugLog.logMessage("Cal.delayedOnDataChanged");
				notifyDateChanged();
			}
		}, delay);
	}


	/**
	 * Ends the formFilling window that fillEntryForm opens.
	 */
	protected void clearSwitchingFlagDelayed(int delay) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				formFilling = false;
			}
		}, delay);
	}


	/**
	 * Resets both pinch flags, so the next pinch again reports its start and its end.
	 */
	protected void clearGestureFlagsDelayed(int delay) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				scalingEnded = false;
				scaling = false;
			}
		}, delay);
	}


	/**
	 * Reloads dayEntries through querySchedulesInRange with no date bounds, passing the current
	 * list in.
	 */
	private void loadDayEntries() {
		dayEntries = ScheduleCursorReader.querySchedulesInRange(db, Long.valueOf(-1L), null, null, dayEntries, -1, true, -1L);
	}


	/**
	 * A calendarMode preference of -1 means the last mode the user picked is used (stored under
	 * c.lus, default 0). Any other value forces that mode.
	 */
	private void restoreModeSelection() {
		if (PreferenceSettings.calendarMode == -1) {
			int lastMode = prefs.getInt("c.lus", 0);
			switchCalendarMode(lastMode, false);
			modeSpinner.setSelection(lastMode);
		} else {
			switchCalendarMode(PreferenceSettings.calendarMode, false);
			modeSpinner.setSelection(PreferenceSettings.calendarMode);
		}
	}


	/**
	 * Queries today's entries into agendaEntries, limited by getEndMillis, which returns
	 * selectedCalendarId.
	 */
	private void loadAgendaEntries() {
		agendaEntries = ScheduleCursorReader.querySchedulesInRange(db, Long.valueOf(-1L), new Date(), new Date(), agendaEntries, -1, false, getEndMillis());
	}


	/**
	 * Saving writes the account form back, then reloads and reselects both account spinners so the
	 * new or renamed account appears in them.
	 */
	private void initCalendarForm() {
		ViewGroup form = (ViewGroup) findViewById(2131558535);
		colorLabel = (TextView) findViewById(2131559025);
		titleField = (InputField) findViewById(2131559024);
		descriptionField = (InputField) findViewById(2131559023);
		formTitle = (TextView) findViewById(2131559022);
		calendarSaveButton = form.findViewById(2131559117);
		calendarCancelButton = form.findViewById(2131559118);
		calendarSaveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveFormToEntry();
				hideCalendarForm();
				refreshSpinner(accountSpinner);
				refreshSpinner(accountSpinnerForm);
			}
		});
		calendarCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideCalendarForm();
			}
		});
	}


	/**
	 * Binds every field of the entry form. fillEntryForm fills these fields from selectedEntry and
	 * editEventFields reads them back, so the two methods must stay in step.
	 */
	private void initEntryForm() {
		accountSpinnerForm = (Spinner) findViewById(2131558971);
		accountSpinnerForm.setAdapter(new CalendarListAdapter2(this, accountList));
		accountSpinnerForm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		refreshSpinner(accountSpinnerForm);

		calendarSpinnerForm = (Spinner) findViewById(2131558972);
		calendarSpinnerForm.setAdapter(new CalendarListAdapter<>(this, calendars));
		calendarSpinnerForm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// Picking a calendar reloads its categories and, for an unsaved entry, applies the
				// calendar's defaults.
				defaultCalendar = calendars.get(pos);
				if (defaultCalendar != null) {
					selectedClassId = defaultCalendar.getId();
					refreshRangeSpinner(0);
					// Creates an entry on first use, so the id check below has a record to test.
					if (selectedEntry == null) {
						selectedEntry = new TaskRecord();
						originalEntry = selectedEntry.copy();
					}
					// only a new entry takes over the calendar defaults
					if (!formFilling && selectedEntry.getId() == -1L) {
						// Copies the track's getArtist value into the third text field, then picks
						// colours for the calendar and the current category.
						notesInput.setText(defaultCalendar.getArtist());
						Price category = (Price) categorySpinner.getSelectedItem();
						selectRangeById(selectedClassId, category != null ? category.getId() : -1L);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		categorySpinner = (Spinner) findViewById(2131558973);
		categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// Runs the same default colour lookup when the category changes on an unsaved
				// entry.
				if (!formFilling && selectedEntry.getId() == -1L) {
					Price category = (Price) categorySpinner.getSelectedItem();
					selectRangeById(selectedClassId, category != null ? category.getId() : -1L);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		ViewGroup form = (ViewGroup) findViewById(2131558536);
		titleInput = (InputField) findViewById(2131558975);
		locationInput = (InputField) findViewById(2131558974);
		notesInput = (InputField) findViewById(2131558978);

		startDateView = (TextView) findViewById(2131558977);
		// Keeps the end date valid. A real start date with the end still at the far-future value,
		// or a start date after the end date, copies the start date into the end field.
		Runnable startDateChanged = new Runnable() {
			@Override
			public void run() {
				if (!DateUtils2.isFarFuture((Date) startDateView.getTag()) && DateUtils2.isFarFuture((Date) endDateView.getTag())
						|| ((Date) startDateView.getTag()).getTime() > ((Date) endDateView.getTag()).getTime()) {
					endDateView.setText(startDateView.getText());
					endDateView.setTag(startDateView.getTag());
				}
			}
		};
		// The handler is given startDateChanged, so that picking a date can re-check the end
		// field.
		final DateSetHandler startDateHandler = new DateSetHandler(startDateView, startDateChanged, 0, null);
		startDateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UiUtils.showDatePickerDialog(CAL.this, startDateHandler, v, startDateView);
			}
		});

		startTimeView = (TextView) findViewById(2131558980);
		// When the end time is unset, or the start time is after it on the same day, the end takes
		// the start time. An existing end TimeOfDay is changed in place; otherwise a copy is
		// stored. Example: 10:00 to 09:00 on one day becomes 10:00 to 10:00.
		final Runnable startTimeChanged = new Runnable() {
			@Override
			public void run() {
				TimeOfDay startTime = (TimeOfDay) startTimeView.getTag();
				TimeOfDay endTime = (TimeOfDay) endTimeView.getTag();
				long startDay = ((Date) startDateView.getTag()).getTime();
				long endDay = ((Date) endDateView.getTag()).getTime();
				if (startTime != null && endTime == null || startTime.isAfter(endTime) && startDay == endDay) {
					endTimeView.setText(startTimeView.getText());
					if (endTime == null) {
						endTimeView.setTag(new TimeOfDay(startTime));
					} else {
						endTime.copyFrom(startTime);
					}
				}
			}
		};
		startTimeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimePicker(v, startTimeView, startDateView, startTimeChanged);
			}
		});

		endDateView = (TextView) findViewById(2131558981);
		// Mirror of startDateChanged: a real end date with the start at the far-future value, or
		// an end date before the start date, copies the end date into the start field.
		Runnable endDateChanged = new Runnable() {
			@Override
			public void run() {
				if (!DateUtils2.isFarFuture((Date) endDateView.getTag()) && DateUtils2.isFarFuture((Date) startDateView.getTag())
						|| ((Date) startDateView.getTag()).getTime() > ((Date) endDateView.getTag()).getTime()) {
					startDateView.setText(endDateView.getText());
					startDateView.setTag(endDateView.getTag());
				}
			}
		};
		final DateSetHandler endDateHandler = new DateSetHandler(endDateView, endDateChanged, 0, null);
		endDateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UiUtils.showDatePickerDialog(CAL.this, endDateHandler, v, endDateView);
			}
		});

		endTimeView = (TextView) findViewById(2131558983);
		// Mirror of startTimeChanged: an unset start time, or an end time before the start time on
		// the same day, pulls the start time back to the end time.
		final Runnable endTimeChanged = new Runnable() {
			@Override
			public void run() {
				TimeOfDay startTime = (TimeOfDay) startTimeView.getTag();
				TimeOfDay endTime = (TimeOfDay) endTimeView.getTag();
				long startDay = ((Date) startDateView.getTag()).getTime();
				long endDay = ((Date) endDateView.getTag()).getTime();
				if (endTime != null && startTime == null || startTime.isAfter(endTime) && startDay == endDay) {
					startTimeView.setText(endTimeView.getText());
					if (startTime == null) {
						startTimeView.setTag(new TimeOfDay(endTime));
					} else {
						startTime.copyFrom(endTime);
					}
				}
			}
		};
		endTimeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimePicker(v, endTimeView, endDateView, endTimeChanged);
			}
		});

		// Offers the stored time slots by their text and sets both time fields from the picked
		// slot, leaving both dates unchanged.
		addRangeButton = (Button) findViewById(2131558984);
		addRangeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ItemFilterDialog rangeDialog = new ItemFilterDialog();
				for (DailyRange range : timeRangeList) {
					rangeDialog.addItem(range.getText(), 0L, false);
				}
				rangeDialog.showSingleChoiceDialog(CAL.this, 2131165419, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DailyRange range = timeRangeList.get(which);
						TimeOfDay from = new TimeOfDay(range.getFrom());
						TimeOfDay to = new TimeOfDay(range.getTo());
						startTimeView.setTag(from);
						startTimeView.setText(from.format());
						endTimeView.setTag(to);
						endTimeView.setText(to.format());
					}
				});
			}
		});

		allDayBox = (CheckBox) findViewById(2131558986);
		activeBox = (CheckBox) findViewById(2131558998);
		holidayBox = (CheckBox) findViewById(2131559001);
		pinnedBox = (CheckBox) findViewById(2131558996);
		recurringBox = (CheckBox) findViewById(2131559003);
		// The recurrence section's visibility follows this box, and editEventFields turns its
		// state into isHidden and a series id.
		recurringBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				if (isChecked) {
					setRecurrenceSectionVisible(true);
				} else {
					setRecurrenceSectionVisible(false);
				}
			}
		});

		// Each custom box and its label appear only when the matching user-defined category name
		// is non-empty.
		customBox1 = (CheckBox) findViewById(2131558988);
		TextView customLabel1 = (TextView) findViewById(2131558989);
		if (PreferenceSettings.UserDefinedCategory1.length() > 0) {
			customLabel1.setText(PreferenceSettings.UserDefinedCategory1);
			customLabel1.setVisibility(View.VISIBLE);
			customBox1.setVisibility(View.VISIBLE);
		} else {
			customLabel1.setText("");
			customLabel1.setVisibility(View.GONE);
			customBox1.setVisibility(View.GONE);
		}
		customBox2 = (CheckBox) findViewById(2131558991);
		TextView customLabel2 = (TextView) findViewById(2131558992);
		if (PreferenceSettings.UserDefinedCategory2.length() > 0) {
			customLabel2.setText(PreferenceSettings.UserDefinedCategory2);
			customLabel2.setVisibility(View.VISIBLE);
			customBox2.setVisibility(View.VISIBLE);
		} else {
			customLabel2.setText("");
			customLabel2.setVisibility(View.GONE);
			customBox2.setVisibility(View.GONE);
		}
		customBox3 = (CheckBox) findViewById(2131558993);
		TextView customLabel3 = (TextView) findViewById(2131558994);
		if (PreferenceSettings.UserDefinedCategory3.length() > 0) {
			customLabel3.setText(PreferenceSettings.UserDefinedCategory3);
			customLabel3.setVisibility(View.VISIBLE);
			customBox3.setVisibility(View.VISIBLE);
		} else {
			customLabel3.setText("");
			customLabel3.setVisibility(View.GONE);
			customBox3.setVisibility(View.GONE);
		}

		headerView = (TextView) findViewById(2131558967);
		saveView = form.findViewById(2131559117);
		closeView = form.findViewById(2131559118);
		entryColorView = (TextView) findViewById(2131558953);
		entryTextColorView = (TextView) findViewById(2131558954);

		// Repeat unit index, saved as the entry's level; shiftCalendar steps days for 0, weeks for
		// 1 and months for 2.
		repeatTypeSpinner = (Spinner) findViewById(2131559008);
		repeatTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		repeatTypeSpinner.setAdapter(new StringListAdapter(this, getResources().getStringArray(2131099657)));
		repeatTypeSpinner.setSelection(0);

		// Stored as phase = position + 1, so position 0 means every single unit; fillEntryForm
		// maps it back by subtracting one.
		repeatCountSpinner = (Spinner) findViewById(2131559007);
		repeatCountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		repeatCountSpinner.setAdapter(new StringListAdapter(this, getResources().getStringArray(2131099701)));
		repeatCountSpinner.setSelection(0);

		singleDateLabel = (TextView) findViewById(2131559015);
		singleDateView = (TextView) findViewById(2131559016);
		repeatCountView = (TextView) findViewById(2131559018);
		// The until date has no follow-up check, so its handler gets no runnable.
		final DateSetHandler untilDateHandler = new DateSetHandler(singleDateView, null, 0, null);
		singleDateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UiUtils.showDatePickerDialog(CAL.this, untilDateHandler, v, singleDateView);
			}
		});

		singleDateToggle = (CheckBox) findViewById(2131559010);
		// Checking this box unchecks rangeToggle and shows the until-date controls. Unchecking it
		// alone changes nothing, so the two boxes act as a pair only through their checked events.
		singleDateToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				if (isChecked) {
					rangeToggle.setChecked(false);
					singleDateLabel.setVisibility(View.VISIBLE);
					singleDateView.setVisibility(View.VISIBLE);
					repeatCountView.setVisibility(View.GONE);
					addDateButton.setVisibility(View.VISIBLE);
				}
			}
		});

		addDateButton = (Button) findViewById(2131559017);
		// Takes the until date from a picked date entry. When that date lies before the start date
		// a message is shown, but the date is still set.
		addDateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ItemFilterDialog dateDialog = new ItemFilterDialog();
				for (Reminder2 dateEntry : dateEntryList) {
					dateDialog.addItem(dateEntry.getText(), 0L, false);
				}
				dateDialog.showSingleChoiceDialog(CAL.this, 2131165419, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Reminder2 dateEntry = dateEntryList.get(which);
						singleDateView.setTag(dateEntry.getEndDate());
						DateUtils2.showDateWithFormat(DateUtils2.startOfDay(dateEntry.getEndDate()), singleDateView, null, 0, false);
						if (startDateView.getTag() != null && dateEntry.getEndDate().getTime() < ((Date) startDateView.getTag()).getTime()) {
							UiUtils.showMessage(CAL.this, 2131165541, 2131165542, null);
						}
					}
				});
			}
		});

		rangeToggle = (CheckBox) findViewById(2131559012);
		// Shows the count field instead of the date; editEventFields saves repeatCount 1 when this
		// box is checked and 0 otherwise.
		rangeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				if (isChecked) {
					singleDateToggle.setChecked(false);
					singleDateLabel.setVisibility(View.GONE);
					singleDateView.setVisibility(View.GONE);
					repeatCountView.setVisibility(View.VISIBLE);
					addDateButton.setVisibility(View.GONE);
				}
			}
		});

		// Saved as the entry's mode, which nextOccurrence reads to decide whether dates that fall
		// in dayEntries are skipped.
		periodSpinner = (Spinner) findViewById(2131559021);
		periodSpinner.setAdapter(new StringListAdapter(this, getResources().getStringArray(2131099654)));
		periodSpinner.setSelection(0);

		// Save goes through saveAndClose for its until-date check; close hides the form without
		// saving.
		saveView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAndClose();
			}
		});
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideEntryForm();
			}
		});
		bindImportButtons();
	}


	private void saveEntryAndHide() {
		saveEntry();
		hideEntryForm();
		UiUtils.hideKeyboard(this);
	}


	/**
	 * Reads the form into a throwaway record, so the check leaves selectedEntry alone. An end
	 * after the until date asks for confirmation, and only confirming saves.
	 */
	private void saveAndClose() {
		TaskRecord check = new TaskRecord();
		editEventFields(check);
		if (check.getEndDate().getTime() > check.getDeadline().getTime()) {
			UiUtils.showConfirmWithButtons(this, 2131165423, 2131165422, -1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					saveEntryAndHide();
				}
			}, 2131165548, 2131165436);
		} else {
			saveEntryAndHide();
		}
	}


	/**
	 * Four buttons link existing items to the entry. Each needs a calendar with an id other than
	 * -1, and the second and fourth also need a category other than -1; otherwise a message is
	 * shown instead.
	 */
	private void bindImportButtons() {
		((ImageView) findViewById(2131558958)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens a SeatPlanPicker for the calendar and category over the form's dates,
				// using the start date as the end date when no end is set.
				Track track = (Track) calendarSpinnerForm.getSelectedItem();
				if (track.getId() != -1L) {
					Price category = (Price) categorySpinner.getSelectedItem();
					String from = DateUtils2.formatDate((Date) startDateView.getTag());
					Date endTag = (Date) endDateView.getTag();
					String to = DateUtils2.formatDate(endTag != null ? endTag : (Date) startDateView.getTag());
					new SeatPlanPicker(CAL.this, db, track.getId(), category.getId(), CAL.this,
							titleInput.getText().toString(), from, to).showSeatPicker(CAL.this, db, 2131165225);
				} else {
					UiUtils.showMessage(CAL.this, 2131166314, 2131166258, null);
				}
			}
		});
		((ImageView) findViewById(2131558959)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (((Track) calendarSpinnerForm.getSelectedItem()).getId() != -1L) {
					Price category = (Price) categorySpinner.getSelectedItem();
					if (category != null && category.getId() != -1L) {
						Date startDate = (Date) startDateView.getTag();
						if (startDate == null) {
							startDate = new Date();
						}
						// The search runs from the start of the start day to the end of the end
						// day, and a missing or earlier end is replaced by the start. Example:
						// start 3 May with no end searches 3 May 00:00 to the end of 3 May.
						Date endTag = (Date) endDateView.getTag();
						Date endDate = endTag == null || endTag.getTime() < startDate.getTime() ? startDate : endTag;
						Date from = DateUtils2.startOfDay(startDate);
						Date to = DateUtils2.endOfDay(endDate);
						// Each booking found is linked through onItemSelected3, which first saves
						// an entry that has no id yet.
						List<Booking> bookings = DbRecordLoader.listAssessments(db, Long.valueOf(category.getId()), from, to);
						if (bookings.size() > 0) {
							for (Booking booking : bookings) {
								onItemSelected3(booking);
							}
						} else {
							UiUtils.showMessage(CAL.this, 2131166314, 2131166265, null);
						}
					} else {
						UiUtils.showMessage(CAL.this, 2131166314, 2131166262, null);
					}
				} else {
					UiUtils.showMessage(CAL.this, 2131166314, 2131166258, null);
				}
			}
		});
		((ImageView) findViewById(2131558964)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens a ScheduleItemDialog for the calendar and category, with the same date
				// handling as the first button.
				Track track = (Track) calendarSpinnerForm.getSelectedItem();
				if (track.getId() != -1L) {
					Price category = (Price) categorySpinner.getSelectedItem();
					String from = DateUtils2.formatDate((Date) startDateView.getTag());
					Date endTag = (Date) endDateView.getTag();
					String to = DateUtils2.formatDate(endTag != null ? endTag : (Date) startDateView.getTag());
					new ScheduleItemDialog(CAL.this, db, track.getId(), category.getId(), CAL.this, getStartDate(),
							titleInput.getText().toString(), from, to).showItemsDialog(CAL.this, db, 2131166793);
				} else {
					UiUtils.showMessage(CAL.this, 2131166314, 2131166258, null);
				}
			}
		});
		((ImageView) findViewById(2131558965)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (((Track) calendarSpinnerForm.getSelectedItem()).getId() != -1L) {
					Price category = (Price) categorySpinner.getSelectedItem();
					if (category != null && category.getId() != -1L) {
						Date startDate = (Date) startDateView.getTag();
						if (startDate == null) {
							startDate = new Date();
						}
						Date endTag = (Date) endDateView.getTag();
						Date endDate = endTag == null || endTag.getTime() < startDate.getTime() ? startDate : endTag;
						Date from = DateUtils2.startOfDay(startDate);
						Date to = DateUtils2.endOfDay(endDate);
						// Each task found is linked through onItemSelected2, which also saves an
						// unsaved entry first.
						List<Task> tasks = DbRecordLoader.listLessonsBetween(db, Long.valueOf(category.getId()), from, to);
						if (tasks.size() > 0) {
							for (Task task : tasks) {
								onItemSelected2(task);
							}
						} else {
							UiUtils.showMessage(CAL.this, 2131166314, 2131166266, null);
						}
					} else {
						UiUtils.showMessage(CAL.this, 2131166314, 2131166262, null);
					}
				} else {
					UiUtils.showMessage(CAL.this, 2131166314, 2131166258, null);
				}
			}
		});
	}


	// mode 2: agenda, 6/5: month grid (7/5 days), 4/3: week grid, 1/0: day grid
	private void switchCalendarMode(int mode, boolean force) {
		// A mode equal to currentMode is ignored unless force is set. Each branch sets
		// visibleDays, rebuilds the weekday header, marks the one active view and shows its child
		// index in calendarAnimator.
		DebugLog.logMessage("switchCalendarMode old: " + previousMode + "  new: " + mode);
		if (currentMode != mode || force) {
			// Remembered so onBackPressed can return to it.
			previousMode = currentMode;
			if (mode == 2) {
				// Agenda mode clears the weekday header and selects the agenda view directly.
				buildWeekdayHeader(false, false);
				monthGrid.setSelected(false);
				weekGrid.setSelected(false);
				dayGrid.setSelected(false);
				agendaView.setSelected(true);
				calendarAnimator.setDisplayedChild(0);
				List<TaskRecord> agenda = ((AgendaAdapter) agendaView.getAdapter()).entries;
			}
			if (mode == 6) {
				visibleDays = 7;
				// Month grids get the header without the time-column offset; week and day grids
				// get it with the offset.
				buildWeekdayHeader(true, false);
				resetModeButtons();
				monthGrid.setSelected(true);
				monthGrid.setVisibleDays(visibleDays);
				calendarAnimator.setDisplayedChild(1);
			}
			if (mode == 5) {
				visibleDays = 5;
				buildWeekdayHeader(true, false);
				resetModeButtons();
				monthGrid.setSelected(true);
				monthGrid.setVisibleDays(visibleDays);
				calendarAnimator.setDisplayedChild(1);
			}
			if (mode == 4) {
				visibleDays = 7;
				buildWeekdayHeader(true, true);
				resetModeButtons();
				weekGrid.setSelected(true);
				weekGrid.setVisibleDays(visibleDays);
				calendarAnimator.setDisplayedChild(2);
			}
			if (mode == 3) {
				visibleDays = 5;
				buildWeekdayHeader(true, true);
				resetModeButtons();
				weekGrid.setSelected(true);
				weekGrid.setVisibleDays(visibleDays);
				calendarAnimator.setDisplayedChild(2);
			}
			if (mode == 1) {
				visibleDays = 7;
				buildWeekdayHeader(true, true);
				resetModeButtons();
				dayGrid.setVisibleDays(visibleDays);
				dayGrid.setSelected(true);
				calendarAnimator.setDisplayedChild(3);
			}
			if (mode == 0) {
				visibleDays = 5;
				buildWeekdayHeader(true, true);
				resetModeButtons();
				dayGrid.setVisibleDays(visibleDays);
				dayGrid.setSelected(true);
				calendarAnimator.setDisplayedChild(3);
			}
			// Stored before updateTitle, which picks the title format from currentMode.
			currentMode = mode;
			updateTitle();
		}
	}


	/**
	 * Deselects all four views; each mode branch then selects one of them.
	 */
	private void resetModeButtons() {
		monthGrid.setSelected(false);
		weekGrid.setSelected(false);
		dayGrid.setSelected(false);
		agendaView.setSelected(false);
	}


	/**
	 * Modes 5 and 6 get the month title; modes 0, 1, 3 and 4 get the week title; any other mode,
	 * the agenda included, gets the day title. The text is shown as the mode spinner's value.
	 */
	private void updateTitle() {
		String dayTitle = formatDayTitle();
		String monthTitle = currentMode == 6 || currentMode == 5 ? formatMonthRange() : dayTitle;
		String title = currentMode != 4 && currentMode != 3 && currentMode != 1 && currentMode != 0 ? monthTitle : formatWeekRange();
		((TextValueAdapter) modeSpinner.getAdapter()).setValue(title);
		((TextValueAdapter) modeSpinner.getAdapter()).notifyDataSetChanged();
	}


	private void buildWeekdayHeader(boolean visible, boolean withTimeColumn) {
		new DateFormatSymbols();
		DateSlotUtils.getGermanCalendar();
		headerContainer = (ViewGroup) findViewById(2131558525);
		// getDimension returns pixels. Dividing by density gives the dp value that
		// setTextSize(COMPLEX_UNIT_DIP, …) expects.
		int textSize = (int) (getResources().getDimension(2131230819) / displayMetrics.density);
		int padding = (int) (getResources().getDimension(2131230795) / displayMetrics.density);
		// When the header is hidden, its labels are removed but the container keeps its
		// visibility.
		if (!visible) {
			headerContainer.removeAllViews();
		} else {
			headerContainer.setVisibility(View.VISIBLE);
			headerContainer.removeAllViews();
			// With a time column the header is shifted right by one padding when a time limit is
			// set in a day mode, and by two paddings otherwise. The right padding of 20 is kept in
			// every case.
			if (withTimeColumn) {
				if (PreferenceSettings.TimeLimit >= 1 && (currentMode == 0 || currentMode == 1)) {
					headerContainer.setPadding(padding, 0, 20, 0);
				} else {
					headerContainer.setPadding(padding * 2, 0, 20, 0);
				}
			} else {
				headerContainer.setPadding(0, 0, 20, 0);
			}
			addHeaderLabel(textSize, getResources().getString(2131165386));
			addHeaderLabel(textSize, getResources().getString(2131165390));
			addHeaderLabel(textSize, getResources().getString(2131165391));
			addHeaderLabel(textSize, getResources().getString(2131165389));
			addHeaderLabel(textSize, getResources().getString(2131165385));
			// Five weekday labels are always added; the last two only when seven days are visible.
			if (visibleDays > 5) {
				addHeaderLabel(textSize, getResources().getString(2131165387));
				addHeaderLabel(textSize, getResources().getString(2131165388));
			}
		}
	}


	private void addHeaderLabel(int textSize, String text) {
		TextView label = new TextView(this);
		// A weight of 1.0 gives every label the same share of the row.
		label.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
		label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		label.setGravity(Gravity.CENTER);
		label.setText(text);
		label.setTextColor(Color.BLACK);
		label.setPadding(0, 5, 0, 5);
		headerContainer.addView(label);
	}


	private void setRecurrenceSectionVisible(boolean visible) {
		UiUtils.setVisibilityRecursive((ViewGroup) findViewById(2131559005), visible ? View.VISIBLE : View.GONE);
	}


	private void bindCalendarPanelButtons() {
		newAccountButton = (ImageView) findViewById(2131558521);
		newEventButton = (ImageView) findViewById(2131558512);
		todayButton = (ImageView) findViewById(2131558513);
		prevButton = (ImageView) findViewById(2131558514);
		nextButton = (ImageView) findViewById(2131558515);
		deleteAccountButton = (ImageView) findViewById(2131558524);
		editAccountButton = (ImageView) findViewById(2131558522);
		exportButton = (ImageView) findViewById(2131558523);
		deleteAccountButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedAccount != null) {
					DialogInterface.OnClickListener onConfirm = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// After the delete, selectedAccount is cleared, so refreshSpinner
							// falls back to the first account in the reloaded list.
							CalendarTables.deleteCalendar(db.database, selectedAccount.getId());
							selectedAccount = null;
							loadAccountList();
							refreshSpinner(accountSpinner);
							refreshSpinner(accountSpinnerForm);
						}
					};
					UiUtils.showConfirmDialog(CAL.this, getText(2131165394).toString(),
							getText(2131165398) + " \"" + selectedAccount.getText() + "\"?", -1, onConfirm);
				}
			}
		});
		newAccountButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newCalendar();
			}
		});
		newEventButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null Calendar makes newEntryAt use today from 8:00 to 9:00.
				newEntryAt((Calendar) null);
			}
		});
		todayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToToday();
			}
		});
		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToPrevious();
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToNext();
			}
		});
		exportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				promptPdfExport();
			}
		});
		editAccountButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editCalendar();
			}
		});
	}


	/**
	 * Copies the account's text, title and depth colour into the account form; saveFormToEntry
	 * writes the same three fields back.
	 */
	private void populateCalendarForm() {
		titleField.setText(selectedAccount.getText());
		descriptionField.setText(selectedAccount.getTitle());
		ColorUtils.applyColor(this, colorLabel, selectedAccount.getDepth());
	}


	/**
	 * Loads selectedEntry into the entry form. asCopy clears both the id and the series id, so
	 * saving creates a new entry that belongs to no series. The field pairs mirror
	 * editEventFields: getNotes goes to the first text field, getTitle to the second, getTags to
	 * the third.
	 */
	private void fillEntryForm(boolean isNew, boolean asCopy) {
		formFilling = true;
		if (asCopy) {
			selectedEntry.setId(-1L);
			selectedEntry.setOffsetMs(-1L);
		}
		// The account is selected first, then the calendar. Selecting the calendar sets
		// selectedClassId, which refreshRangeSpinner needs to load the right categories.
		selectAccountById(accountSpinnerForm, selectedEntry.getLocalId());
		selectCalendarById(calendarSpinnerForm, selectedEntry.getStartTime());
		selectedCategoryId = selectedEntry.getRemoteId();
		refreshRangeSpinner(0);
		titleInput.setText(selectedEntry.getNotes());
		locationInput.setText(selectedEntry.getTitle());
		notesInput.setText(selectedEntry.getTags());
		DateUtils2.showDateWithFormat(DateUtils2.startOfDay(selectedEntry.getStartDate()), startDateView, null, 0, false);
		DateUtils2.showDateWithFormat(DateUtils2.startOfDay(selectedEntry.getEndDate()), endDateView, null, 0, false);
		// A far-future start marks an entry without a real time, so the form shows 8:00 and leaves
		// the end time empty.
		if (DateUtils2.isFarFuture(selectedEntry.getStartDate())) {
			TimeOfDay startTime = new TimeOfDay(8, 0, 0);
			startTimeView.setTag(startTime);
			startTimeView.setText(startTime.format());
			endTimeView.setTag(null);
			endTimeView.setText("");
		} else {
			TimeOfDay startTime = new TimeOfDay(selectedEntry.getStartDate());
			TimeOfDay endTime = new TimeOfDay(selectedEntry.getEndDate());
			startTimeView.setTag(startTime);
			startTimeView.setText(startTime.format());
			endTimeView.setTag(endTime);
			endTimeView.setText(endTime.format());
		}
		if (selectedEntry.getStatus() == 1) {
			activeBox.setChecked(true);
		} else {
			activeBox.setChecked(false);
		}
		if (DateUtils2.isWholeDayRange(selectedEntry.getStartDate(), selectedEntry.getEndDate())) {
			allDayBox.setChecked(true);
		} else {
			allDayBox.setChecked(false);
		}
		// A new entry defaults to repeat type index 1, which shiftCalendar steps in weeks. A
		// stored phase of 0 or less shows as position 0.
		repeatTypeSpinner.setSelection(selectedEntry.getId() == -1L ? 1 : selectedEntry.getLevel());
		repeatCountSpinner.setSelection(selectedEntry.getPhase() <= 0 ? 0 : selectedEntry.getPhase() - 1);
		holidayBox.setChecked(selectedEntry.isLocked());
		pinnedBox.setChecked(selectedEntry.isPinned());
		customBox1.setChecked(selectedEntry.isArchived());
		customBox2.setChecked(selectedEntry.isStarred());
		customBox3.setChecked(selectedEntry.isFlagged());
		recurringBox.setChecked(selectedEntry.isHidden());
		periodSpinner.setSelection(selectedEntry.getMode());
		// repeatCount 1 checks the count option and 0 the until-date option; any other value
		// leaves both unchecked.
		rangeToggle.setChecked(selectedEntry.getRepeatCount() == 1);
		singleDateToggle.setChecked(selectedEntry.getRepeatCount() == 0);
		// A fresh entry, but not a copy, takes its until date from Main.selectedTerm when one
		// is set.
		if (isNew && !asCopy && Main.selectedTerm != null) {
			// The Main.selectedTerm end date is shown without changing the entry's deadline until
			// editEventFields reads it back.
			DateUtils2.showDateWithFormat(DateUtils2.startOfDay(Main.selectedTerm.getEndDate()), singleDateView, null, 0, false);
		} else {
			DateUtils2.showDateWithFormat(DateUtils2.startOfDay(selectedEntry.getDeadline()), singleDateView, null, 0, false);
		}
		int count = selectedEntry.getWeight();
		// A weight of -1, which editEventFields stores for an unreadable count, shows as an empty
		// field.
		repeatCountView.setText(count == -1 ? "" : "" + selectedEntry.getWeight());
		// The value returned by applyColorPair is written back as the entry's text colour.
		selectedEntry.setColour(ColorUtils.applyColorPair(this, entryColorView, entryTextColorView,
				selectedEntry.getExtent(), selectedEntry.getColour()));
		refreshEntryPanel();
		refreshAllDayPanel();
		// Spinner listeners report the selections made above after this method returns, so the
		// flag is cleared later rather than here.
		clearSwitchingFlagDelayed(300);
	}


	/**
	 * Reloads the account list, refreshes the adapter and reselects the current account, using id
	 * 0 when there is none.
	 */
	private void refreshSpinner(Spinner spinner) {
		loadAccountList();
		((CalendarListAdapter2) spinner.getAdapter()).notifyDataSetChanged();
		selectAccountById(spinner, selectedAccount != null ? selectedAccount.getId() : 0L);
	}


	/**
	 * With no current account, the first list item becomes current and position 0 is selected.
	 * Otherwise the position of accountId is searched, and an id not in the list gives -1. An
	 * empty list leaves the spinner untouched.
	 */
	private void selectAccountById(Spinner spinner, long accountId) {
		int position = 0;
		if (accountList.size() > 0) {
			if (selectedAccount != null) {
				position = -1;
				int index = 0;
				for (ScheduleItem account : accountList) {
					if (account.getId() == accountId) {
						position = index;
						break;
					}
					index++;
				}
			} else {
				selectedAccount = accountList.get(0);
			}
			spinner.setSelection(position);
		}
	}


	/**
	 * Builds only loader id 0, a raw query filtered by selectedCalendarId; any other id returns
	 * null.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> result = null;
		if (id == 0) {
			entryLoader = new RawQueryLoader(this, db.getHelper(),
					Database.buildPupilClassCountSql(selectedCalendarId, null, null, -2L), null);
			result = entryLoader;
		}
		return result;
	}

	@Override
	public void onLoadFinished(Loader loader, Object cursor) {
		handleLoadedCursor(loader, (Cursor) cursor);
	}


	/**
	 * Moves through each row of loader 0's cursor and closes it. A null or closed cursor, or a
	 * cursor from another loader, is ignored.
	 */
	public void handleLoadedCursor(Loader<Cursor> loader, Cursor c) {
		if (loader.getId() == 0 && c != null && !c.isClosed()) {
			int cursorCount = c.getCount();
			for (int i = 0; i < cursorCount; i++) {
				c.moveToPosition(i);
			}
			c.close();
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}


	/**
	 * Starts the account form on a fresh ScheduleItem, which saveFormToEntry then inserts.
	 */
	private void newCalendar() {
		formTitle.setText(getText(2131165412));
		selectedAccount = new ScheduleItem();
		populateCalendarForm();
		showCalendarForm();
	}


	/**
	 * Edits selectedAccount itself, with the form filled from it.
	 */
	private void editCalendar() {
		formTitle.setText(getText(2131165402));
		populateCalendarForm();
		showCalendarForm();
	}


	/**
	 * With a time given, the entry takes the stored slot that contains that time; otherwise it
	 * takes the rounded time and one hour after it. The given Calendar is changed by the rounding
	 * and by the added hour.
	 */
	private void newEntryAt(Calendar calendar) {
		headerView.setText(getText(2131165413));
		selectedEntry = new TaskRecord();
		originalEntry = selectedEntry.copy();
		if (calendar != null) {
			DailyRange slot = DateSlotUtils.findSlotForDate(calendar.getTime(), timeRangeList);
			if (slot != null) {
				selectedEntry.setStartDate(slot.getFrom());
				selectedEntry.setEndDate(slot.getTo());
			} else {
				DateSlotUtils.roundToQuarterHour(calendar);
				selectedEntry.setStartDate(calendar.getTime());
				calendar.add(Calendar.HOUR, 1);
				selectedEntry.setEndDate(calendar.getTime());
			}
		} else {
			// Without a time, cal keeps today's date but is set to 8:00 and then 9:00, so the
			// shared cal keeps hour 9 afterwards.
			cal.set(Calendar.HOUR_OF_DAY, 8);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			selectedEntry.setStartDate(cal.getTime());
			cal.set(Calendar.HOUR_OF_DAY, 9);
			selectedEntry.setEndDate(cal.getTime());
		}
		// A filter calendar in use becomes the new entry's track.
		if (selectedCalendarId != -1L) {
			selectedEntry.setStartTime(selectedCalendarId);
		}
		// Status 1 makes fillEntryForm check the active box.
		selectedEntry.setStatus(1);
		fillEntryForm(true, false);
		showEntryForm();
	}

	private void openEntryEditor(boolean asCopy) {
		headerView.setText(getText(2131165403));
		fillEntryForm(false, asCopy);
		showEntryForm();
	}

	/**
	 * Reloads the accounts and puts a new light grey placeholder in front of them at position 0.
	 */
	private void loadAccountList() {
		accountList = ScheduleCursorReader.queryCategories(db, accountList);
		ScheduleItem firstCalendar = new ScheduleItem();
		firstCalendar.setText(getText(2131165289).toString());
		firstCalendar.setDepth(Color.LTGRAY);
		accountList.add(0, firstCalendar);
	}

	/**
	 * Loads the groups for selectedCalendarId and reorders them by colour.
	 */
	public void loadReminderList() {
		reminderList = GroupCursorReader.queryGroups(db, Long.valueOf(selectedCalendarId), 100, null, reminderList);
		reminderList = GroupCursorReader.sortGroupsByColor(this, reminderList);
	}

	/**
	 * When there is exactly one non-null reminder it is preselected. A remembered index is applied
	 * only when it lies inside the list.
	 */
	private void showReminders() {
		loadReminderList();
		if (reminderList.size() == 1 && reminderList.get(0) != null) {
			selectedReminderIndex = 0;
		}

		CalendarListAdapter<DateEntry> adapter = new CalendarListAdapter<>(this, reminderList);
		reminderSpinner.setAdapter(adapter);
		if (selectedReminderIndex >= 0 && selectedReminderIndex < reminderList.size()) {
			reminderSpinner.setSelection(selectedReminderIndex);
		}
		reminderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {
				selectedReminderIndex = pos;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private Date getStartDate() {
		return (Date) startDateView.getTag();
	}

	@Override
	public List<DailyRange> getEventList() {
		return timeRangeList;
	}

	/**
	 * Shows the export warning first when the preference asks for it; in both cases the options
	 * dialog follows.
	 */
	private void promptPdfExport() {
		if (PreferenceSettings.ShowExportSecurityAdvice) {
			UiUtils.showWarningDialog(this, 2131166314, 2131165748, 2131165749, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					showPdfOptionsDialog();
				}
			});
		} else {
			showPdfOptionsDialog();
		}
	}


	/**
	 * Offers one choice with id 0. Confirming applies it, starts the export and shows a toast.
	 */
	private void showPdfOptionsDialog() {
		final ItemFilterDialog filterDialog = new ItemFilterDialog();
		filterDialog.addItem(getText(2131165752).toString(), 0L, false);

		filterDialog.showChoiceDialog(this, 2131165757, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				applyChoices(filterDialog);
				exportPdf();
				Toast.makeText(CAL.this, 2131165743, Toast.LENGTH_LONG).show();
			}
		});
	}


	/**
	 * Choice 0 checked selects landscape; otherwise portrait.
	 */
	private void applyChoices(ItemFilterDialog filterDialog) {
		filterDialog.resetToDefaults();
		if (filterDialog.isCheckedById(0L)) {
			pdfOrientation = CellFactory.LANDSCAPE;
		} else {
			pdfOrientation = CellFactory.PORTRAIT;
		}
	}


	/**
	 * Exports the header view and the calendar view. initialWidth is 700 for landscape and 500 for
	 * portrait, and the second per-view value is 450 or 700; r is passed to
	 * CellFactory.exportPdfDelayed.
	 */
	private void exportPdf() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				UiUtils.showConfirmDialog(CAL.this, 2131165741, 2131165756, PasswordLockActivity.extraText, null);
			}
		};
		int[] viewIds = new int[] { 2131558525, 2131558400 };
		int[] yW = new int[] { 50, pdfOrientation != CellFactory.LANDSCAPE ? 700 : 450 };
		int initialWidth = pdfOrientation == CellFactory.LANDSCAPE ? 700 : 500;
		CellFactory.exportPdfDelayed(this, StorageUtil2.getPreferredDir(prefs), selectedAccount.getText(),
				getText(2131165375) + ": " + selectedAccount.getText() + "     "
						+ ((TextValueAdapter) modeSpinner.getAdapter()).getValue(), false,
				initialWidth, 1, viewIds, yW, null, true, r, pdfOrientation, PreferenceSettings.PdfQuality,
				PreferenceSettings.PdfSpare, false);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}


	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (isAccessAllowed()) {
			item.getItemId();
		}
		return super.onMenuItemSelected(featureId, item);
	}


	/**
	 * Builds the menu for the touched item's type, and the item ids must match the cases in
	 * onContextItemSelected. Nothing is shown while a pinch is in progress, within 200 ms of the
	 * last menu, or before any touch has been recorded.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		if (!isContextBusy() && !contextBusy && touchedView != null) {
			super.onCreateContextMenu(menu, v, menuInfo);

			// A Booking gets edit, unlink, copy, assign and lesson items; the label of item 26
			// depends on whether the lesson has a creation time.
			if (v.getTag() != null && v.getTag() instanceof Booking) {
				contextBusy = true;
				resetContextFlag();

				Booking mark = (Booking) v.getTag();
				Reminder3 lesson = DbRecordLoader.findEntry(db, mark.getId());
				menu.setHeaderTitle(2131165617);
				menu.add(0, 11, 0, 2131165608);
				menu.add(0, 13, 0, 2131165624);
				menu.add(0, 24, 0, 2131166274);
				menu.add(0, 25, 0, 2131165550);
				if (lesson.getCreatedAt() != -1L) {
					menu.add(0, 26, 0, 2131166816);
				} else {
					menu.add(0, 26, 0, 2131166793);
				}
			}

			// A Task gets its own set of items; item 29 is added only when SeatPlanUtils.foundApp
			// is set.
			if (v.getTag() != null && v.getTag() instanceof Task) {
				contextBusy = true;
				resetContextFlag();

				menu.setHeaderTitle(2131165420);
				menu.add(0, 14, 0, 2131165487);
				menu.add(0, 16, 0, 2131166817);
				menu.add(0, 27, 0, 2131166274);
				menu.add(0, 30, 0, 2131165552);
				menu.add(0, 28, 0, 2131165550);
				if (SeatPlanUtils.foundApp) {
					menu.add(0, 29, 0, 2131166879);
				}
			}

			// An entry, or a long press on a WeekCalendarView while an entry is selected, gets the
			// entry menu; a tagged entry replaces selectedEntry.
			if (v.getTag() != null && v.getTag() instanceof TaskRecord
					|| touchedView instanceof WeekCalendarView && selectedEntry != null) {
				contextBusy = true;
				resetContextFlag();

				if (selectedEntry == null
						|| v.getTag() != null && v.getTag() instanceof TaskRecord) {
					selectedEntry = (TaskRecord) v.getTag();
					originalEntry = selectedEntry.copy();
				}
				menu.setHeaderTitle(2131165403);
				menu.add(0, 17, 0, 2131165403);
				menu.add(0, 22, 0, 2131166274);
				menu.add(0, 19, 0, 2131165396);
				// The series items appear only for recurring entries, those where isHidden is
				// true.
				if (selectedEntry.isHidden()) {
					menu.add(0, 20, 0, 2131165392);
					menu.add(0, 21, 0, 2131165399);
					menu.add(0, 23, 0, 2131165406);
				}
				// Items 31 and 32 need a track id stored with the entry.
				if (selectedEntry.getStartTime() != -1L) {
					menu.add(0, 31, 0, 2131166727);
					if (SeatPlanUtils.foundApp) {
						menu.add(0, 32, 0, 2131166879);
					}
				}
			}
		}
	}


	/**
	 * Dispatches on the tag of touchedView, in the same order the menu was built; ids not handled
	 * here go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (touchedView.getTag() != null && touchedView.getTag() instanceof Booking) {
			Booking mark = (Booking) touchedView.getTag();
			if (mark != null) {
				switch (item.getItemId()) {
				case 11:
					editBooking(touchedView);
					return true;

				case 24:
					copyBooking(touchedView);
					return true;

				case 25:
					LessonUtils.assignAssessmentToClasses(this, db, mark);
					return true;

				case 26:
					openLesson(touchedView);
					return true;

				case 13:
					// Unlinks the booking by storing -1 as its entry id.
					db.saveEntryCalendarEntryId(mark.getId(), -1L);
					refreshEntryPanel();
					notifyEntryChanged();
					return true;
				}
			}
		}
		if (touchedView.getTag() != null && touchedView.getTag() instanceof Task) {
			Task task = (Task) touchedView.getTag();
			if (task != null) {
				switch (item.getItemId()) {
				case 14:
					openTask(touchedView);
					return true;

				case 16:
					// Unlinks the task the same way.
					db.saveSerialInputCalendarEntryId(task.getId(), -1L);
					refreshAllDayPanel();
					notifyEntryChanged();
					return true;

				case 27:
					copyTask(touchedView, false);
					return true;

				case 28:
					MarkNavigator.showCopyEntriesDialog(this, db, task);
					return true;

				case 29:
					MarkNavigator.openEntryView(this, db, task);
					return true;

				case 30:
					copyTask(touchedView, true);
					return true;
				}
			}
		}

		if ((touchedView.getTag() != null && touchedView.getTag() instanceof TaskRecord
				|| touchedView instanceof WeekCalendarView) && selectedEntry != null) {
			switch (item.getItemId()) {
			case 17:
				openEntryEditor(false);
				return true;

			// Deletes this entry by its id, the whole series by its series id, or the series from
			// this entry's start date on.
			case 19:
				confirmDeleteEntry(selectedEntry.getId());
				return true;

			case 20:
				confirmDeleteSeries(selectedEntry.getOffsetMs());
				return true;

			case 21:
				confirmMoveEntry(selectedEntry.getOffsetMs(), selectedEntry.getStartDate());
				return true;

			case 22:
				openEntryEditor(true);
				return true;

			case 23:
				showEntryFor(selectedEntry.getOffsetMs());
				return true;

			// Returns the entry's track id to the caller and closes the screen.
			case 31:
				finishWithResult(selectedEntry.getStartTime());
				return true;

			case 32:
				openEntryViewer(selectedEntry.getStartTime(), selectedEntry.getTags());
				return true;
			}
		}
		return super.onContextItemSelected(item);
	}


	private void openEntryViewer(long labelId, String selection) {
		ActivityLauncher.startSubjectList(this, labelId, -1L, -1L);
	}

	/**
	 * Reuses the launching intent and adds the track id to it under NCID as the result.
	 */
	private void finishWithResult(long templateId) {
		Intent resultIntent = getIntent();
		resultIntent.putExtra("NCID", templateId);
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}


	/**
	 * Moves the display to the first entry of a series; an empty series changes nothing.
	 */
	private void showEntryFor(long seriesId) {
		List<TaskRecord> entries = ScheduleCursorReader.querySchedulesForId(db, Long.valueOf(seriesId), null);
		if (entries.size() > 0) {
			cal.setTime(entries.get(0).getStartDate());
			selectedDaySeries.setTime(cal.getTime());
			updateTitle();
			notifyDateChanged();
		}
	}


	/**
	 * cal gets the current time and selectedDaySeries gets today's start. ignoreSelection keeps
	 * the views' setYearMonth and updateDate callbacks from overriding this while it stays set.
	 */
	private void goToToday() {
		DebugLog.logMessage("Cal.goToToday");
		cal.setTime(new Date());
		selectedDaySeries.setTime(DateUtils2.getTodayStart());
		ignoreSelection = true;
		notifyEntryChangedDelayed(300);
		updateTitle();
		notifyDateChanged();
	}


	/**
	 * Steps back by the current mode's unit: a week in the agenda, a month in the week and day
	 * grids, three months in the month grids. Example: 15 March in mode 5 becomes 15 December of
	 * the year before.
	 */
	private void goToPrevious() {
		if (currentMode == 2) {
			cal.add(Calendar.WEEK_OF_YEAR, -1);
			selectedDaySeries.setTime(DateUtils2.startOfDay(cal.getTime()));
		}
		if (currentMode == 0 || currentMode == 1 || currentMode == 3 || currentMode == 4) {
			cal.add(Calendar.MONTH, -1);
			selectedDaySeries.setTime(DateUtils2.startOfDay(cal.getTime()));
		}
		if (currentMode == 5 || currentMode == 6) {
			cal.add(Calendar.MONTH, -3);
			selectedDaySeries.setTime(DateUtils2.startOfDay(cal.getTime()));
		}
		ignoreSelection = true;
		notifyEntryChangedDelayed(300);
		updateTitle();
		notifyDateChanged();
	}


	/**
	 * Mirror of goToPrevious, stepping forward by the same units.
	 */
	private void goToNext() {
		if (currentMode == 2) {
			cal.add(Calendar.WEEK_OF_YEAR, 1);
			selectedDaySeries.setTime(DateUtils2.startOfDay(cal.getTime()));
		}
		if (currentMode == 0 || currentMode == 1 || currentMode == 3 || currentMode == 4) {
			cal.add(Calendar.MONTH, 1);
			selectedDaySeries.setTime(DateUtils2.startOfDay(cal.getTime()));
		}
		if (currentMode == 5 || currentMode == 6) {
			cal.add(Calendar.MONTH, 3);
			selectedDaySeries.setTime(DateUtils2.startOfDay(cal.getTime()));
		}
		ignoreSelection = true;
		notifyEntryChangedDelayed(300);
		updateTitle();
		notifyDateChanged();
	}


	/**
	 * After confirmation the row is deleted and the entry listeners are told; cancelling changes
	 * nothing.
	 */
	private void confirmDeleteEntry(final long entryId) {
		UiUtils.showConfirmDialog(this, 2131165396, 2131165397, 2130837539,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						CalendarTables.deleteEntry(db.database, entryId);
						notifyEntryChangedListeners();
					}
				});
	}

	/**
	 * After confirmation, deletes the series entries from startTag on.
	 */
	private void confirmMoveEntry(final long entryId, final Date startTag) {
		UiUtils.showConfirmDialog(this, 2131165395, 2131165400, 2130837539,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						CalendarTables.deleteEntriesFrom(db.database, entryId, startTag);
						notifyEntryChangedListeners();
					}
				});
	}

	/**
	 * After confirmation, deletes every entry that shares this series id.
	 */
	private void confirmDeleteSeries(final long seriesId) {
		UiUtils.showConfirmDialog(this, 2131165395, 2131165393, 2130837539,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						CalendarTables.deleteEntriesBySeries(db.database, seriesId);
						notifyEntryChangedListeners();
					}
				});
	}


	/**
	 * Request codes: 20 links a picked lesson as a task, 21 links a picked assessment, 51 and 53
	 * refresh the entry form's panels and the agenda, and 22 reloads the reminders. Any exception
	 * is logged so that a failing result does not end the activity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);

			if (requestCode == 20 && data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null && bundle.containsKey("resultIndex")) {
					long resultSelected = (int) bundle.getLong("resultIndex");
					selectedDateEntry = DbRecordLoader.findLessonById(db, resultSelected);
					if (selectedDateEntry != null) {
						onItemSelected2(selectedDateEntry);
					}
				}
			}

			if (requestCode == 21 && data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null && bundle.containsKey("resultIndex")) {
					long resultSelected = (int) bundle.getLong("resultIndex");
					Booking booking = DbRecordLoader.findAssessment(db, resultSelected);
					if (booking != null) {
						onItemSelected3(booking);
					}
				}
			}

			if (requestCode == 51) {
				if (entryFormVisible) {
					refreshEntryPanel();
				}
				if (currentMode == 2) {
					notifyRefresh();
				}
			}

			if (requestCode == 53) {
				if (entryFormVisible) {
					refreshAllDayPanel();
				}
				if (currentMode == 2) {
					notifyRefresh();
				}
			}

			if (requestCode == 22) {
				loadReminderList();

				// bIndex ends at the last position, or at -1 for an empty list, so the last
				// reminder becomes selected.
				long maxId = -1L;
				int bIndex = -1;
				for (DateEntry note : reminderList) {
					bIndex++;
					maxId = maxId < note.getId() ? note.getId() : maxId;
				}
				selectedReminderIndex = bIndex;
				showReminders();
			}
		} catch (Exception e) {
			StorageUtil.logException("SP AR", e);
		}
	}


	/**
	 * Saves the displayed date, the track filter, the form visibility, every form field, the
	 * colours, the edited entry's id, the category and the mode under short keys that
	 * onRestoreInstanceState reads back.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Without the add-on onCreate builds neither the calendar nor its forms.
		if (titleInput == null) {
			return;
		}

		if (cal != null) {
			DateUtils2.saveDateToBundle(outState, cal.getTime(), "ClCrrD");
		}
		outState.putLong("class", selectedCalendarId);

		outState.putBoolean("IS_CEFV", entryFormVisible);
		outState.putBoolean("IS_CFV", calendarFormVisible);
		outState.putString("ClEryT", titleInput.getText().toString());
		outState.putString("ClEryD", locationInput.getText().toString());
		outState.putString("ClEryW", notesInput.getText().toString());
		outState.putString("ClEyCN", repeatCountView.getText().toString());
		if (startDateView.getTag() != null) DateUtils2.saveDateToBundle(outState, (Date) startDateView.getTag(), "ClEryFD");
		if (endDateView.getTag() != null) DateUtils2.saveDateToBundle(outState, (Date) endDateView.getTag(), "ClEryTD");
		if (singleDateView.getTag() != null) DateUtils2.saveDateToBundle(outState, (Date) singleDateView.getTag(), "ClEryStD");
		if (startTimeView.getTag() != null) DateUtils2.putTime(outState, (TimeOfDay) startTimeView.getTag(), "ClEryFT");
		if (endTimeView.getTag() != null) DateUtils2.putTime(outState, (TimeOfDay) endTimeView.getTag(), "ClEryTT");
		if (entryColorView.getTag() != null) outState.putInt("ClEryC", (Integer) entryColorView.getTag());
		if (entryTextColorView.getTag() != null) outState.putInt("ClEryTC", (Integer) entryTextColorView.getTag());
		// Only the id is stored. On restore, the entry is reloaded from the database, or a blank
		// one is created for -1.
		if (selectedEntry != null) outState.putLong("IS_CCE", selectedEntry.getId());
		if (selectedCategoryId != -1L) outState.putLong("ClEryS", selectedCategoryId);
		outState.putInt("IS_CM", currentMode);
	}

	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		if (titleInput == null) {
			return;
		}

		DateUtils2.restoreDateFromBundle(inState, "ClCrrD", null, cal);
		if (inState.containsKey("ClEryT")) {
			titleInput.setText(inState.getString("ClEryT"));
		}
		if (inState.containsKey("ClEryD")) {
			locationInput.setText(inState.getString("ClEryD"));
		}
		if (inState.containsKey("ClEryW")) {
			notesInput.setText(inState.getString("ClEryW"));
		}
		if (inState.containsKey("ClEyCN")) {
			repeatCountView.setText(inState.getString("ClEyCN"));
		}
		DateUtils2.restoreDateFromBundle(inState, "ClEryFD", startDateView, null);
		DateUtils2.restoreDateFromBundle(inState, "ClEryTD", endDateView, null);
		DateUtils2.restoreDateFromBundle(inState, "ClEryStD", singleDateView, null);
		DateUtils2.restoreTimeFromBundle(inState, "ClEryFT", startTimeView);
		DateUtils2.restoreTimeFromBundle(inState, "ClEryTT", endTimeView);

		// The entry is rebuilt and a fresh snapshot taken, so a later save compares against the
		// restored record.
		if (inState.containsKey("IS_CCE")) {
			long entryId = inState.getLong("IS_CCE");
			if (entryId == -1L) {
				selectedEntry = new TaskRecord();
				selectedEntry.setId(entryId);
			} else {
				selectedEntry = ScheduleCursorReader.findScheduleById(db, entryId);
			}
			originalEntry = selectedEntry.copy();
		}
		if (inState.containsKey("ClEryS")) {
			selectedCategoryId = inState.getLong("ClEryS");
			refreshRangeSpinner(0);
		}
		if (inState.containsKey("ClEryC")) {
			ColorUtils.applyColor(this, entryColorView, inState.getInt("ClEryC"));
		}
		if (inState.containsKey("ClEryTC")) {
			ColorUtils.applyColor(this, entryTextColorView, inState.getInt("ClEryTC"));
		}
		// The forms are reopened only after their fields have been restored.
		if (inState.getBoolean("IS_CEFV")) {
			refreshEntryPanel();
			refreshAllDayPanel();
			showEntryForm();
		}
		if (inState.getBoolean("IS_CFV")) {
			showCalendarForm();
		}
		notifyDateChanged();
		// A missing mode key reads as 0. force is needed because onCreate has already applied a
		// mode.
		switchCalendarMode(inState.getInt("IS_CM"), true);
	}


	@Override
	protected void onPause() {
		super.onPause();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	protected void onDestroy() {
		// Releases the loader that onCreateLoader built.
		getLoaderManager().destroyLoader(0);
		super.onDestroy();
	}


	/**
	 * Back first closes an open entry form through saveAndClose, then the account form with
	 * saving, then returns once to the previous mode, and only after that leaves the screen.
	 */
	@Override
	public void onBackPressed() {
		if (entryFormVisible) {
			saveAndClose();
		} else if (calendarFormVisible) {
			saveFormToEntry();
			hideCalendarForm();
		} else if (previousMode != -1) {
			int mode = previousMode;
			switchCalendarMode(mode, false);
			ignoreSelection = true;
			modeSpinner.setSelection(mode);
			previousMode = -1;
			notifyEntryChangedDelayed(300);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onDataRefreshed() {
	}


	/**
	 * Bookings and tasks handle a tap through their own click listener; an entry opens the editor.
	 */
	public void OnTap() {
		if (touchedView.getTag() != null && touchedView.getTag() instanceof Booking) {
			touchedView.performClick();
		}
		if (touchedView.getTag() != null && touchedView.getTag() instanceof Task) {
			touchedView.performClick();
		}
		if (touchedView.getTag() != null && touchedView.getTag() instanceof TaskRecord) {
			onCalendarEntryClick(touchedView);
		}
	}


	public void onTouchLongPress() {
		DebugLog.logMessage("######################## CAL onTouchLongPress");
		openContextMenu(touchedView);
	}


	/**
	 * Moves one day back, refreshes, updates the title and slides the view by its width;
	 * OnSwipeLeft is the mirror.
	 */
	public void OnSwipeRight() {
		cal.add(Calendar.DAY_OF_YEAR, -1);
		notifyDateChanged();
		updateTitle();
		int toX = calendarAnimator.getWidth();
		ViewAnimations.moveView(calendarAnimator, 200, false, -toX, 0, true, 0);
	}


	public void OnSwipeLeft() {
		cal.add(Calendar.DAY_OF_YEAR, 1);
		notifyDateChanged();
		updateTitle();
		int toX = calendarAnimator.getWidth();
		ViewAnimations.moveView(calendarAnimator, 200, false, toX, 0, true, 0);
	}


	/**
	 * Swipes change the date only in agenda mode.
	 */
	public void OnSwipeRightIfWeek() {
		if (currentMode == 2) {
			OnSwipeRight();
		}
	}


	public void OnSwipeLeftIfWeek() {
		if (currentMode == 2) {
			OnSwipeLeft();
		}
	}


	/**
	 * Records the touched view for the handlers, feeds the pinch detector and returns whether the
	 * gesture detector consumed the event.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		this.touchedView = v;
		scaleDetector.onTouchEvent(event);
		return gestureDetector.onTouchEvent(event);
	}

	private void resetSwipeLeftRightFlag() {
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				swipeBusy = false;
			}
		}, 600L);
	}


	private void resetTapFlag() {
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				tapBusy = false;
			}
		}, 200L);
	}


	private void resetContextFlag() {
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				contextBusy = false;
			}
		}, 200L);
	}


	/**
	 * onDown returns true so the detector keeps following the gesture and later reports taps,
	 * scrolls and long presses.
	 */
	class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent event) {
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			DebugLog.logMessage("######################## CAL onSingleTapConfirmed");
			if (!tapBusy) {
				tapBusy = true;
				OnTap();
				resetTapFlag();
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent event) {
			DebugLog.logMessage("######################## CAL onLongPress");
			if (!tapBusy) {
				tapBusy = true;
				onTouchLongPress();
				resetTapFlag();
			}
		}

		/**
		 * A double tap opens the context menu, just as a long press does.
		 */
		@Override
		public boolean onDoubleTap(MotionEvent event) {
			DebugLog.logMessage("######################## CAL onDoubleTap");
			if (!tapBusy) {
				tapBusy = true;
				onTouchLongPress();
				resetTapFlag();
			}
			return true;
		}


		/**
		 * distanceX is the previous position minus the current one, so a positive value means the
		 * finger moved left. A step counts as horizontal when it is between 30 and 500 pixels and
		 * larger than the vertical step; a vertical step in the same range only sets the busy
		 * flag. Example: distanceX 40 with distanceY 10 is a left swipe and moves one day forward
		 * in agenda mode.
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			boolean swipeFound = false;
			DebugLog.logMessage("onScroll  distX: " + distanceX + "    distY: " + distanceY);
			if (distanceX > 30 && distanceX < 500 && (Math.abs(distanceX) > Math.abs(distanceY))) {
				if (!swipeBusy) {
					DebugLog.logMessage("SwipeLeft");
					swipeBusy = true;
					swipeFound = true;
					resetSwipeLeftRightFlag();
					OnSwipeLeftIfWeek();
				}
			} else if (distanceX < -30 && distanceX > -500 && Math.abs(distanceX) > Math.abs(distanceY)) {
				if (!swipeBusy) {
					DebugLog.logMessage("SwipeRight");
					swipeBusy = true;
					swipeFound = true;
					resetSwipeLeftRightFlag();
					OnSwipeRightIfWeek();
				}
			} else if (distanceY > 30 && distanceY < 500) {
				if (Math.abs(distanceY) > Math.abs(distanceX)) {
					if (!swipeBusy) {
						DebugLog.logMessage("SwipeVert");
						swipeBusy = true;
						swipeFound = true;
						resetSwipeLeftRightFlag();
					}
				}
			}
			return swipeFound;
		}
	}


	@Override
	public int getWeekStart() {
		return firstDayOfWeek;
	}


	@Override
	public int getStartYear() {
		return minYear;
	}


	@Override
	public int getEndYear() {
		return maxYear;
	}


	@Override
	public CalDate getCurrentDay() {
		return new CalDate(cal);
	}


	@Override
	public void registerScrollListener(DateChangeListener listener) {
		dateChangeListeners.add(listener);
	}


	@Override
	public void registerViewListener(CalendarRefreshListener listener) {
		refreshListeners.add(listener);
	}


	@Override
	public void registerDateListener(DateMoveListener listener) {
		dateMoveListeners.add(listener);
	}


	@Override
	public void registerPageListener(EntryChangeListener listener) {
		entryChangeListeners.add(listener);
	}


	@Override
	public void registerEventListener(ScaleListener listener) {
		scaleListeners.add(listener);
	}


	/**
	 * Returns selectedCalendarId, the track filter.
	 */
	@Override
	public long getEndMillis() {
		return selectedCalendarId;
	}


	/**
	 * Returns the current account's id; selectedAccount must not be null here.
	 */
	@Override
	public long getCurrentTimeMillis() {
		return selectedAccount.getId();
	}


	@Override
	public void beginEdit() {
		// vibrate at most every 125 ms
		if (vibrator != null && vibrateEnabled) {
			// uptimeMillis does not change when the wall clock is set, so the 125 ms spacing
			// holds.
			long currentTime = SystemClock.uptimeMillis();
			if (currentTime - lastVibrateTime >= 125L) {
				vibrator.vibrate(5L);
				lastVibrateTime = currentTime;
			}
		}
	}


	/**
	 * Jumps to the agenda (spinner position 2) on the given day, with the month zero-based. The
	 * spinner listener performs the mode switch unless ignoreSelection is set.
	 */
	@Override
	public void setDate(int year, int month, int day) {
		resetModeButtons();
		modeSpinner.setSelection(2);
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH, day);
		if (dateSetListener != null) {
			dateSetListener.onDateSet(this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		}
		notifyDateChanged();
	}


	/**
	 * Opens the week grid on that day: from the 7-day month grid the 7-day week (4), otherwise the
	 * 5-day week (3).
	 */
	@Override
	public void addEvent(int year, int month, int day) {
		resetModeButtons();
		if (currentMode == 6) {
			modeSpinner.setSelection(4);
		} else {
			modeSpinner.setSelection(3);
		}
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH, day);
		notifyDateChanged();
	}


	/**
	 * Same for the day grid: mode 1 when coming from mode 6, otherwise mode 0.
	 */
	@Override
	public void removeEvent(int year, int month, int day) {
		resetModeButtons();
		if (currentMode == 6) {
			modeSpinner.setSelection(1);
		} else {
			modeSpinner.setSelection(0);
		}
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH, day);
		notifyDateChanged();
	}


	protected void notifyDateChanged() {
		DebugLog.logMessage("--> OnDateChanged");
		for (DateChangeListener listener : dateChangeListeners) {
			listener.onDateChanged();
		}
	}


	/**
	 * Only stores the Calendar; it is used when a later long press hits an empty slot.
	 */
	@Override
	public void setTimeMillis(Calendar selectedCalendar) {
		this.pendingCalendar = selectedCalendar;
	}


	public void notifyRefresh() {
		for (CalendarRefreshListener listener : refreshListeners) {
			listener.onRefresh();
		}
	}


	public void notifyScaling() {
		for (ScaleListener listener : scaleListeners) {
			listener.onScaling();
		}
	}


	public void notifyScalingStarted() {
		DebugLog.logMessage("OnScalingStarts");
		for (ScaleListener listener : scaleListeners) {
			listener.onScalingStarted();
		}
	}


	public void notifyScalingEnded() {
		DebugLog.logMessage("OnScalingEnds");
		for (ScaleListener listener : scaleListeners) {
			listener.onScalingEnded();
		}
	}


	public void notifyDateMoved() {
		for (DateMoveListener listener : dateMoveListeners) {
			listener.onDateMoved();
		}
	}


	/**
	 * Reaches the EntryChangeListener set, which only the three delete confirmations use.
	 */
	public void notifyEntryChangedListeners() {
		for (EntryChangeListener listener : entryChangeListeners) {
			listener.onEntryChanged();
		}
	}


	/**
	 * Calls the DateChangeListener set, the same listeners that notifyDateChanged reaches.
	 */
	public void notifyEntryChanged() {
		DebugLog.logMessage("--> onCalendarEntryChanged");
		for (DateChangeListener listener : dateChangeListeners) {
			listener.onDateChanged();
		}
	}


	@Override
	public Date getDisplayDate() {
		return cal.getTime();
	}


	/**
	 * Ignored while ignoreSelection is set; otherwise both calendars move to the year and month
	 * and the month title is updated.
	 */
	@Override
	public void setYearMonth(int year, int month) {
		if (!ignoreSelection) {
			selectedDaySeries.set(Calendar.YEAR, year);
			selectedDaySeries.set(Calendar.MONTH, month);
			cal.set(Calendar.MONTH, month);
			cal.set(Calendar.YEAR, year);
			((TextValueAdapter) modeSpinner.getAdapter()).setValue(formatMonthRange());
			((TextValueAdapter) modeSpinner.getAdapter()).notifyDataSetChanged();
		}
	}


	/**
	 * Same as setYearMonth but for a full date, with the week title.
	 */
	@Override
	public void updateDate(int year, int month, int day) {
		if (!ignoreSelection) {
			selectedDaySeries.set(Calendar.YEAR, year);
			selectedDaySeries.set(Calendar.MONTH, month);
			selectedDaySeries.set(Calendar.DAY_OF_MONTH, day);
			cal.set(Calendar.MONTH, month);
			cal.set(Calendar.DAY_OF_MONTH, day);
			cal.set(Calendar.YEAR, year);
			((TextValueAdapter) modeSpinner.getAdapter()).setValue(formatWeekRange());
			((TextValueAdapter) modeSpinner.getAdapter()).notifyDataSetChanged();
		}
	}


	/**
	 * Ignored while a pinch is in progress; a view without a tag does nothing.
	 */
	public void onCalendarEntryClick(View v) {
		if (!isContextBusy()) {
			selectedEntry = (TaskRecord) v.getTag();
			if (selectedEntry != null) {
				originalEntry = selectedEntry.copy();
				openEntryEditor(false);
			}
		}
	}


	/**
	 * Loads the entry by its id; an unknown id opens nothing.
	 */
	@Override
	public void onTimeSelected(long entryId) {
		if (!isContextBusy()) {
			selectedEntry = ScheduleCursorReader.findScheduleById(db, entryId);
			if (selectedEntry != null) {
				originalEntry = selectedEntry.copy();
				openEntryEditor(false);
			}
		}
	}


	/**
	 * An entry id opens that entry's context menu; an id of -1 with a pending time creates a new
	 * entry at that time.
	 */
	@Override
	public void onViewLongPress(View v, long ceid) {
		if (!isContextBusy()) {
			if (ceid != -1L) {
				touchedView = v;
				selectedEntry = ScheduleCursorReader.findScheduleById(db, ceid);
				originalEntry = selectedEntry.copy();
				v.showContextMenu();
			} else if (pendingCalendar != null) {
				newEntryAt(pendingCalendar);
			}
		}
	}

	/**
	 * Start and end are the same instant, so a single date is formatted with the given flag set.
	 */
	private String formatMonthRange() {
		final long beginMillis = selectedDaySeries.getTimeInMillis();
		return DateUtils.formatDateRange(this, beginMillis, beginMillis, 52);
	}


	/**
	 * Example: week 12 gives weekLabel, then 12, then two spaces and the formatted date.
	 */
	private String formatWeekRange() {
		final long beginMillis = selectedDaySeries.getTimeInMillis();
		return weekLabel + selectedDaySeries.get(Calendar.WEEK_OF_YEAR) + "  "
				+ DateUtils.formatDateRange(this, beginMillis, beginMillis, 131092);
	}


	/**
	 * Formats cal, not selectedDaySeries, so the day title follows swipes and day-level changes.
	 */
	private String formatDayTitle() {
		final long beginMillis = cal.getTimeInMillis();
		cal.getTime();
		return DateUtils.formatDateRange(this, beginMillis, beginMillis, 98322);
	}


	/**
	 * Fades in only once; a second call while the form is open does nothing.
	 */
	public void showCalendarForm() {
		if (!calendarFormVisible) {
			calendarFormVisible = true;
			ViewAnimations.fadeIn(calendarPanel);
		}
	}


	public void hideCalendarForm() {
		calendarFormVisible = false;
		ViewAnimations.fadeOut(calendarPanel);
	}

	public void showEntryForm() {
		if (!entryFormVisible) {
			entryFormVisible = true;
			ViewAnimations.fadeIn(entryPanel);
		}
	}


	public void hideEntryForm() {
		entryFormVisible = false;
		ViewAnimations.fadeOut(entryPanel);
	}


	/**
	 * saveFormToEntry later reads the account colour from this label's tag.
	 */
	public void chooseCalendarColor(View v) {
		ColorUtils.showColorPicker(this, db, colorLabel);
	}


	public void chooseCalendarEntryColor(View v) {
		ColorUtils.showColorPicker(this, db, entryColorView);
	}


	public void chooseCalendarEntryTextColor(View v) {
		ColorUtils.showColorPicker(this, db, entryTextColorView);
	}


	/**
	 * Writes the account form into selectedAccount and inserts it; a missing colour tag, or -2,
	 * becomes light grey.
	 */
	private void saveFormToEntry() {
		selectedAccount.setText(titleField.getText().toString());
		selectedAccount.setTitle(descriptionField.getText().toString());
		int selectedColor = colorLabel.getTag() != null
				? (Integer) colorLabel.getTag() : Color.LTGRAY;
		if (selectedColor == -2)
			selectedColor = Color.LTGRAY;
		selectedAccount.setDepth(selectedColor);
		CalendarTables.insertCalendar(db.database, selectedAccount);
	}


	/**
	 * Writes nothing when the form leaves the entry unchanged. A recurring entry goes through
	 * saveRecurringEntry; a single entry is inserted and its linked items get its start date.
	 * Saving a locked entry reloads dayEntries, so later series skip it.
	 */
	private void saveEntry() {
		if (selectedEntry == null) {
			StorageUtil.logPlain("(!) CAL SE CENULL");
			return;
		}
		editEventFields(selectedEntry);

		if (selectedEntry.differsFrom(originalEntry)) {
			if (selectedEntry.isHidden()) {
				saveRecurringEntry();
			} else {
				long entryId = CalendarTables.insertEntry(db.database, selectedEntry);
				selectedEntry.setId(entryId);
				db.updateEntriesDate(selectedEntry.getStartDate(), selectedEntry.getId());
				db.updateSerialDate(selectedEntry.getStartDate(), selectedEntry.getId());
			}
			if (selectedEntry.isLocked()) {
				loadDayEntries();
			}
			notifyEntryChanged();
		}
	}


	/**
	 * Reads every form field into entry. Used both for saving and for the until-date check in
	 * saveAndClose.
	 */
	private void editEventFields(TaskRecord entry) {
		entry.setLocalId(((ScheduleItem) accountSpinnerForm
				.getSelectedItem()).getId());
		entry.setStartTime(((Track) calendarSpinnerForm.getSelectedItem())
				.getId());
		entry.setRemoteId(((Price) categorySpinner.getSelectedItem())
				.getId());
		entry.setNotes(titleInput.getText().toString());
		entry.setTitle(locationInput.getText().toString());
		entry.setTags(notesInput.getText().toString());
		if (activeBox.isChecked()) {
			entry.setStatus(1);
		} else {
			entry.setStatus(0);
		}
		// A missing start becomes now, and a missing or earlier end becomes the start date.
		// Example: start 5 May with end 3 May saves 5 May for both.
		Date startDate = (Date) startDateView.getTag();
		if (startDate == null) {
			startDate = new Date();
		}
		Date endDate = (Date) endDateView.getTag();
		endDate = endDate == null || endDate.getTime() < startDate.getTime() ? startDate : endDate;
		Date startTime = DateUtils2.applyTimeFromView(startTimeView, startDate);
		Date endTime = DateUtils2.applyTimeFromView(endTimeView, endDate);

		// The all-day box widens the times to the start and end of their days.
		if (allDayBox.isChecked()) {
			startTime = DateUtils2.startOfDay(startTime);
			endTime = DateUtils2.endOfDay(endTime);
		}

		entry.setStartDate(startTime);
		entry.setEndDate(endTime);
		entry.setLevel(repeatTypeSpinner.getSelectedItemPosition());
		entry.setPhase(repeatCountSpinner.getSelectedItemPosition() + 1);

		if (holidayBox.isChecked()) {
			entry.setLocked(true);
		} else {
			entry.setLocked(false);
		}

		if (pinnedBox.isChecked()) {
			entry.setPinned(true);
		} else {
			entry.setPinned(false);
		}

		if (customBox1.isChecked()) {
			entry.setArchived(true);
		} else {
			entry.setArchived(false);
		}
		if (customBox2.isChecked()) {
			entry.setStarred(true);
		} else {
			entry.setStarred(false);
		}
		if (customBox3.isChecked()) {
			entry.setFlagged(true);
		} else {
			entry.setFlagged(false);
		}

		if (recurringBox.isChecked()) {
			entry.setHidden(true);
		} else {
			entry.setHidden(false);
		}
		if (rangeToggle.isChecked()) {
			entry.setRepeatCount(1);
		} else {
			entry.setRepeatCount(0);
		}
		entry.setMode(periodSpinner.getSelectedItemPosition());

		Date untilDate = (Date) singleDateView.getTag();
		entry.setDeadline(untilDate);
		// An empty or non-numeric count stores -1.
		int count = -1;
		try {
			count = Integer.parseInt(repeatCountView.getText().toString());
		} catch (Exception e) {
		}
		entry.setWeight(count);
		// -2 means no colour: the background then becomes -1 and the text black.
		int noteColor = -1;
		if (entryColorView.getTag() != null) {
			noteColor = (Integer) entryColorView.getTag();
		}
		if (noteColor == -2) noteColor = -1;
		int textColor = Color.BLACK;
		if (entryTextColorView.getTag() != null) {
			textColor = (Integer) entryTextColorView.getTag();
		}
		if (textColor == -2) textColor = Color.BLACK;
		entry.setExtent(noteColor);
		entry.setColour(textColor);
		// A recurring entry without a series id gets a new one, and an entry that stops recurring
		// loses it, so offsetMs is the key that all entries of one series share.
		if (entry.isHidden() && entry.getOffsetMs() == -1L) {
			entry.setOffsetMs(LicenseConstants.generateId(30, 2, 4, 8));
		} else if (!entry.isHidden() && entry.getOffsetMs() > -1L) {
			entry.setOffsetMs(-1L);
		}
	}


	/**
	 * newEntry is read before the insert changes the id. The old series is read from the original
	 * start date on, before anything is written.
	 */
	private void saveRecurringEntry() {
		boolean newEntry = selectedEntry.getId() == -1L;
		Cursor c = CalendarTables.queryEntriesBySeries(db, selectedEntry.getOffsetMs(), originalEntry.getStartDate());
		final List<TaskRecord> series = ScheduleCursorReader.readSchedules(db, c, null);
		long entryId = CalendarTables.insertEntry(db.database, selectedEntry);
		selectedEntry.setId(entryId);
		db.updateEntriesDate(selectedEntry.getStartDate(), selectedEntry.getId());
		db.updateSerialDate(selectedEntry.getStartDate(), selectedEntry.getId());
		// A new series is expanded right away, each pass moving the previous occurrence's dates
		// forward. Example: count mode with a count of 3 gives the first entry plus two more.
		if (newEntry) {
			// create all following entries of the series
			int phase = selectedEntry.getPhase();
			int frequency = selectedEntry.getLevel();
			Date beginDate = selectedEntry.getStartDate();
			Date endDate = selectedEntry.getEndDate();
			TaskRecord entry = selectedEntry.copy();
			// The same copy is reused, and its id is reset to -1 on every pass, so each pass
			// inserts a new row.
			for (int i = 1; hasNextOccurrence(selectedEntry, entry, i); i++) {
				entry.setId(-1L);
				setEntryDates(entry, beginDate, endDate, phase, frequency);
				entryId = CalendarTables.insertEntry(db.database, entry);
				db.updateEntriesDate(entry.getStartDate(), entryId);
				db.updateSerialDate(entry.getStartDate(), entryId);
				beginDate = entry.getStartDate();
				endDate = entry.getEndDate();
			}
		} else {
			// For an existing entry the user chooses: the first option keeps only this change, and
			// any other option rewrites the rest of the series from the old list.
			UiUtils.showChoiceDialog(this, new String[] { UiUtils.getText(this, 2131165379).toString(),
					UiUtils.getText(this, 2131165380).toString() },
					-1, 2131165381, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							if (item != 0) {
								saveSeriesFromList(series);
								notifyEntryChanged();
							}
						}
					});
		}
	}


	/**
	 * Position 0 of series is the edited entry itself, so reuse starts at 1. Each occurrence
	 * reuses the next old row, taking over only the changed fields through copyChangesInto; once
	 * the old rows run out, new rows are inserted, and old rows left over are deleted. Example: 5
	 * old rows with a new count of 3 reuse rows 1 and 2 and delete rows 3 and 4.
	 */
	private void saveSeriesFromList(List<TaskRecord> series) {
		int phase = selectedEntry.getPhase();
		int frequency = selectedEntry.getLevel();
		Date beginDate = selectedEntry.getStartDate();
		Date endDate = selectedEntry.getEndDate();
		TaskRecord entry = selectedEntry.copy();
		int position = 1;
		int i = 1;
		while (hasNextOccurrence(selectedEntry, entry, i)) {
			// Past the old rows, the last record is reused as a template with id -1, so it is
			// inserted as a new row.
			if (position >= series.size()) {
				entry.setId(-1L);
			} else {
				entry = series.get(position);
			}
			selectedEntry.copyChangesInto(entry, originalEntry);
			setEntryDates(entry, beginDate, endDate, phase, frequency);
			long entryId = CalendarTables.insertEntry(db.database, entry);
			db.updateEntriesDate(entry.getStartDate(), entryId);
			db.updateSerialDate(entry.getStartDate(), entryId);
			beginDate = entry.getStartDate();
			endDate = entry.getEndDate();
			i++;
			position++;
		}

		// remove the remaining entries of the old series
		if (position < series.size()) {
			for (; position < series.size(); position++) {
				CalendarTables.deleteEntry(db.database, series.get(position).getId());
			}
		}
	}


	/**
	 * Moves entry to the occurrence after beginDate. The start keeps beginDate's minutes and
	 * seconds; the end keeps its whole-day distance from the start and its clock time.
	 */
	private void setEntryDates(TaskRecord entry,
			Date beginDate, Date endDate, int phase, int frequency) {
		Calendar lastDate = DateSlotUtils.getGermanCalendar();
		lastDate.setTime(beginDate);

		Calendar selectedDate = nextOccurrence(lastDate, frequency, phase, entry);
		selectedDate.set(Calendar.MINUTE, lastDate.get(Calendar.MINUTE));
		selectedDate.set(Calendar.SECOND, lastDate.get(Calendar.SECOND));
		entry.setStartDate(selectedDate.getTime());
		selectedDate.getTime();

		Calendar dateAfter = DateSlotUtils.getGermanCalendar();
		dateAfter.setTime(endDate);
		lastDate.getTime();
		dateAfter.getTime();
		// The span is a difference of DAY_OF_YEAR values, so it only counts whole calendar days
		// between the two dates. An end in the next year adds the days of the start's year.
		int span = dateAfter.get(Calendar.DAY_OF_YEAR)
				- lastDate.get(Calendar.DAY_OF_YEAR);
		// Example: begin 30 Dec and end 1 Jan in a 365-day year give 1 - 364 = -363, plus 365 = 2
		// days.
		if (span < 0) {
			span += lastDate.getActualMaximum(Calendar.DAY_OF_YEAR);
		}
		Calendar selectedDate2 = (Calendar) selectedDate.clone();
		// A span of zero adds no days, so the end falls on the new start day with the original
		// end time.
		if (span > 0) {
			selectedDate2.add(Calendar.DAY_OF_YEAR, span);
		}
		selectedDate2.set(Calendar.HOUR_OF_DAY,
				dateAfter.get(Calendar.HOUR_OF_DAY));
		selectedDate2.set(Calendar.MINUTE, dateAfter.get(Calendar.MINUTE));
		selectedDate2.set(Calendar.SECOND, dateAfter.get(Calendar.SECOND));
		entry.setEndDate(selectedDate2.getTime());
	}


	/**
	 * Decides whether occurrence i exists. In count mode (repeatCount 1) it exists while weight >
	 * i; for weight 3, i = 1 and 2 pass and i = 3 stops. Otherwise the until date decides: a
	 * far-future deadline gives false, else the next date after last's start day must not be after
	 * the deadline day. A null last falls back to first.
	 */
	private boolean hasNextOccurrence(TaskRecord first, TaskRecord last, int occurrence) {
		boolean result = false;
		if (first.getRepeatCount() != 1 || first.getWeight() > occurrence) {
			if (first.getRepeatCount() == 1 && first.getWeight() > occurrence) {
				result = true;
			} else if (!DateUtils2.isFarFuture(first.getDeadline())) {
				if (last == null) {
					last = first;
				}
				Calendar startDate = DateSlotUtils.getGermanCalendar();
				startDate.setTime(DateUtils2.startOfDay(last.getStartDate()));
				Calendar endDate = DateSlotUtils.getGermanCalendar();
				endDate.setTime(DateUtils2.startOfDay(first.getDeadline()));

				int phase = first.getPhase();
				int frequency = first.getLevel();

				// Only frequencies 0 to 9 are stepped; any other value is logged and gives false.
				if (frequency <= 9 && frequency >= 0) {
					Calendar selectedDate = nextOccurrence(startDate, frequency, phase, last);
					selectedDate.getTime();
					startDate.getTime();
					if (!selectedDate.after(endDate)) {
						result = true;
					}
				} else {
					StorageUtil.logPlain("CAL FRQ W!");
				}
			}
		}
		return result;
	}


	/**
	 * Steps lastDate forward by phase units of frequency. Mode 1, or mode 2 with phase 1, keeps
	 * stepping while the result falls in dayEntries. Mode 2 with a larger phase starts over and
	 * counts only free units: weekly with phase 2 and a blocked second week gives free, blocked,
	 * free, so three weeks on. Mode 0 takes the first result.
	 */
	private Calendar nextOccurrence(Calendar lastDate, int frequency,
			int phase, TaskRecord entry) {
		Calendar selectedDate = (Calendar) lastDate.clone();
		shiftCalendar(frequency, phase, selectedDate);
		boolean overlap = overlapsEntry(selectedDate);
		if (overlap
				&& (entry.getMode() == 1 || entry.getMode() == 2 && phase == 1)) {
			while (overlap) {
				shiftCalendar(frequency, phase, selectedDate);
				overlap = overlapsEntry(selectedDate);
			}
		} else if (entry.getMode() == 2 && phase > 1) {
			selectedDate = (Calendar) lastDate.clone();
			while (phase > 0) {
				shiftCalendar(frequency, 1, selectedDate);
				if (!overlapsEntry(selectedDate)) {
					phase--;
				}
			}
		}
		return selectedDate;
	}


	/**
	 * 0 adds days, 1 weeks and 2 months; any other frequency leaves the Calendar as it is.
	 */
	private void shiftCalendar(int frequency, int phase, Calendar calendar) {
		if (frequency == 0) {
			calendar.add(Calendar.DAY_OF_YEAR, phase);
		} else if (frequency == 1) {
			calendar.add(Calendar.WEEK_OF_YEAR, phase);
		} else if (frequency == 2) {
			calendar.add(Calendar.MONTH, phase);
		}
	}


	/**
	 * The comparison is strict, so a time exactly at an entry's start or end does not count as
	 * overlapping.
	 */
	private boolean overlapsEntry(Calendar selectedDate) {
		boolean result = false;

		for (TaskRecord taskRecord : dayEntries) {
			if (selectedDate.getTimeInMillis() > taskRecord.getStartDate().getTime()
					&& selectedDate.getTimeInMillis() < taskRecord.getEndDate().getTime()) {
				result = true;
				break;
			}
		}
		return result;
	}


	/**
	 * Colours come from an existing entry with this class and category pair, else from
	 * defaultCalendar; with neither, the fields keep their current colours.
	 */
	private void selectRangeById(long classId, long rangeId) {
		TaskRecord taskRecord = ScheduleCursorReader.findScheduleByPair(db, classId, rangeId);
		if (taskRecord != null) {
			ColorUtils.applyColor(this, entryColorView, taskRecord.getExtent());
			ColorUtils.applyColor(this, entryTextColorView, taskRecord.getColour());
		} else if (defaultCalendar != null) {
			ColorUtils.applyColor(this, entryColorView, defaultCalendar.getOrder());
			ColorUtils.applyColor(this, entryTextColorView, defaultCalendar.getColor());
		}
	}


	/**
	 * Without a class the list holds only a placeholder with id -1; with a class the categories
	 * are loaded for it.
	 */
	private void refreshRangeSpinner(int defaultPos) {
		if (selectedClassId == -1L) {
			if (categories == null) {
				categories = new ArrayList<Price>();
			}
			categories.clear();
			Price no = new Price();
			no.setId(-1L);
			no.setTime(-1L);
			no.setText(UiUtils.getText(this, 2131166245).toString());
			categories.add(0, no);
		} else {
			categories = DbRecordLoader.loadAllWithHeaderInto(db, Long.valueOf(selectedClassId), defaultPos, this, categories);
		}
		// The adapter is created once and only refreshed afterwards.
		if (categorySpinner.getAdapter() == null) {
			LabelListAdapter adapter = new LabelListAdapter(this, categories);
			categorySpinner.setAdapter(adapter);
		} else {
			((LabelListAdapter) categorySpinner.getAdapter()).notifyDataSetChanged();
		}

		// A listener is added only when the spinner has none, and initEntryForm already sets one.
		if (categorySpinner.getOnItemSelectedListener() == null) {
			AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos,
						long id) {
					Price testRange = categories.get(pos);
					selectedCategoryId = testRange.getId();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			};
			categorySpinner.setOnItemSelectedListener(listener);
		}
		// Reselects the remembered category in the rebuilt list.
		selectRangeById(categorySpinner, selectedCategoryId);
	}


	/**
	 * Sets selectedCategoryId to ceid and selects its position; a missing id, -1 or an empty list
	 * select position 0. Example: ids -1, 5, 9 with ceid 9 give position 2. Returns true only when
	 * the selection changed.
	 */
	private boolean selectRangeById(Spinner rangeSpinner, long ceid) {
		boolean changed = false;
		selectedCategoryId = ceid;
		int position;
		found: {
			if (categories.size() > 0 && selectedCategoryId != -1L) {
				position = 0;
				for (Price range : categories) {
					if (range.getId() == selectedCategoryId) {
						break found;
					}
					position++;
				}
			}
			position = 0;
		}
		if (position != -1 && rangeSpinner.getSelectedItemPosition() != position) {
			rangeSpinner.setSelection(position);
			changed = true;
		}
		return changed;
	}

	/**
	 * Selects the track with id ceid and records it in selectedClassId. An unknown id selects
	 * position 0 and leaves selectedClassId as it was.
	 */
	private void selectCalendarById(Spinner spinner, long ceid) {
		int position = 0;
		for (Track track : calendars) {
			if (track.getId() == ceid) {
				selectedClassId = ceid;
				break;
			}
			position++;
		}
		spinner.setSelection(position < calendars.size() ? position : 0);
	}

	/**
	 * The runnable runs after a time is set, to re-check the other time field.
	 */
	public void showTimePicker(View v, TextView dateTimeField, TextView dateField, Runnable runnable) {
		DialogFragment newFragment = new TimePickerFragment(dateTimeField,
				dateField, runnable);
		newFragment.show(getFragmentManager(), "timePicker");
	}


	/**
	 * Writes the picked time into the target field's TimeOfDay tag, changing an existing object in
	 * place so the form's runnables see it, and shows the time formatted.
	 */
	public static class TimePickerFragment extends DialogFragment implements
			TimePickerDialog.OnTimeSetListener {

		Runnable callback = null;
		/**
		 * Set when the fragment is created, so a time set within 300 ms of creation is also
		 * dropped.
		 */
		long lastPickTime = System.currentTimeMillis();
		TextView appointmentField;
		TextView callbackTextView;

		public TimePickerFragment() {
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// A picker that a rotation rebuilds has no field to set, so it shows no dialog.
			if (appointmentField == null) {
				setShowsDialog(false);
			}
		}


		public TimePickerFragment(TextView dateTimeField, TextView labelField, Runnable runnable) {
			appointmentField = dateTimeField;
			callbackTextView = labelField;
			callback = runnable;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// A field without a time opens the picker at 0:00.
			int hour = 0;
			int minute = 0;
			if (appointmentField.getTag() != null) {
				TimeOfDay date = (TimeOfDay) appointmentField.getTag();
				hour = date.getHour();
				minute = date.getMinute();
			}
			return new TimePickerDialog(getActivity(), this, hour, minute,
					DateFormat.is24HourFormat(getActivity()));
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// ignore repeated callbacks within 300 ms
			if (lastPickTime + 300L > System.currentTimeMillis()) {
				return;
			}
			lastPickTime = System.currentTimeMillis();

			if (appointmentField.getTag() != null) {
				TimeOfDay date = (TimeOfDay) appointmentField.getTag();
				date.setHour(hourOfDay);
				date.setMinute(minute);
			} else {
				TimeOfDay date = new TimeOfDay(hourOfDay, minute, 0);
				appointmentField.setTag(date);
			}

			// Only the hour and minute matter; today's date is used just to format the time.
			Calendar cal = DateSlotUtils.getGermanCalendar();
			cal.setTime(new Date());
			cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
			cal.set(Calendar.MINUTE, minute);

			appointmentField.setText(format(cal.getTime()));

			if (callback != null) {
				// Posted to the field's queue, so the check runs after this callback returns.
				appointmentField.post(callback);
			}
		}


		protected String format(Date date) {
			return DateUtils2.formatTime(date);
		}
	}

	/**
	 * An unsaved entry is saved first, so the booking is linked to a real id. When
	 * copyBookingTitle is set, the booking's name also becomes the entry's first text field.
	 */
	@Override
	public void onItemSelected3(Booking mark) {
		if (selectedEntry.getId() == -1L) {
			saveEntry();
		}

		db.saveEntryCalendarEntryId(mark.getId(), selectedEntry.getId());
		db.updateEntriesDate(selectedEntry.getStartDate(), selectedEntry.getId());

		if (PreferenceSettings.copyBookingTitle) {
			selectedEntry.setNotes(mark.getName());
			titleInput.setText(mark.getName());
		}

		refreshEntryPanel();
		notifyEntryChanged();
	}

	/**
	 * Rebuilds the views of the bookings linked to selectedEntry.
	 */
	public void refreshEntryPanel() {
		ViewGroup eventPanel = (ViewGroup) findViewById(2131558960);
		eventPanel.removeAllViews();
		DateSlotUtils.addScheduleViews(this, selectedEntry, db, eventPanel, false, true);
	}

	/**
	 * Finds the booking's lesson record and its Track through getPosition; with no Track nothing
	 * opens. The editor returns with request code 51.
	 */
	protected void editBooking(View v) {
		Booking item = (Booking) v.getTag();
		if (item != null) {
			Reminder3 lesson = DbRecordLoader.findEntry(db, item.getId());
			Track track = DbRecordLoader.findItemById(this, db, lesson.getPosition());
			if (track != null) {
				String title = track.getText();
				LessonUtils.openAssessmentEditor(this, item, track.getId(),
						title, "CAL", 51, false);
			}
		}
	}


	/**
	 * Same lookup as editBooking, but the editor is opened with the copy flag set.
	 */
	protected void copyBooking(View v) {
		Booking item = (Booking) v.getTag();
		Reminder3 lesson = DbRecordLoader.findEntry(db, item.getId());
		Track track = DbRecordLoader.findItemById(this, db, lesson.getPosition());
		if (track != null) {
			String title = track.getText();
			LessonUtils.openAssessmentEditor(this, (Booking) v.getTag(), track.getId(),
					title, "CAL", 51, true);
		}
	}


	/**
	 * createRecurringNote comes from menu item 30; both copy items use request code 101.
	 */
	protected void copyTask(View v, boolean createRecurringNote) {
		if (v.getTag() instanceof Task) {
			Task task = (Task) v.getTag();
			MarkNavigator.startSessionActivity(this, db, task, "CAL", true, createRecurringNote, 101);
		}
	}


	/**
	 * Returns with request code 20, which onActivityResult turns into a task link.
	 */
	protected void openLesson(View v) {
		Booking booking = (Booking) v.getTag();
		Reminder3 lesson = DbRecordLoader.findEntry(db, booking.getId());
		if (lesson != null) {
			LessonUtils.openLessonEditor(this, lesson, 20, db, "LV");
		}
	}

	/**
	 * Saves an unsaved entry first, then links the task and gives it the entry's start date.
	 */
	@Override
	public void onItemSelected2(Task task) {
		if (selectedEntry.getId() == -1L) {
			saveEntry();
		}
		db.saveSerialInputCalendarEntryId(task.getId(), selectedEntry.getId());
		db.updateSerialDate(selectedEntry.getStartDate(), selectedEntry.getId());
		refreshAllDayPanel();
		notifyEntryChanged();
	}


	/**
	 * Rebuilds the views of the notes linked to selectedEntry.
	 */
	public void refreshAllDayPanel() {
		ViewGroup eventPanel = (ViewGroup) findViewById(2131558966);
		eventPanel.removeAllViews();
		DateSlotUtils.addNoteViews(this, selectedEntry, db, eventPanel, false, true);
	}


	protected void openTask(View v) {
		MarkNavigator.startSessionActivity(this, db, (Task) v.getTag(), "CAL", false, false, 101);
	}


	/**
	 * Runs on every attach, so the prompt can appear each time the window is attached while its
	 * conditions hold.
	 */
	@Override
	public void onAttachedToWindow() {
		showHolidayImportPrompt();
	}


	// offers to import the public holidays of a German or Austrian state
	private void showHolidayImportPrompt() {
		// Reloads the settings first. The prompt shows only when AvailableMode is set and the app
		// state is ready, and any exception is logged instead of ending the activity.
		getSharedPrefs();
		PreferenceSettings.loadSettings(this, prefs);
		try {
			if (PreferenceSettings.AvailableMode && Main_Base.appState == Main_Base.STATE_READY) {
				View t = UiUtils.inflate(this, 2130903118);
				TextView mTV = (TextView) t.findViewById(2131558774);
				View ts = UiUtils.inflate(this, 2130903120);
				TextView tT = (TextView) ts.findViewById(2131558846);
				ImageView i = (ImageView) ts.findViewById(2131558845);
				TextView m = (TextView) t.findViewById(2131558843);

				final Spinner stateChooser = (Spinner) t.findViewById(2131558509);
				// The tag holds the state name the import uses; it starts at the first list entry
				// and follows each selection.
				stateChooser.setTag("DE-Baden-W\u00fcrttemberg");

				final List<String> states = new ArrayList<String>();
				states.add("DE-Baden-W\u00fcrttemberg");
				states.add("DE-Bayern");
				states.add("DE-Berlin");
				states.add("DE-Brandenburg");
				states.add("DE-Bremen");
				states.add("DE-Hamburg");
				states.add("DE-Hessen");
				states.add("DE-Mecklenburg-Vorpommern");
				states.add("DE-Niedersachsen");
				states.add("DE-Nordrhein-Westfalen");
				states.add("DE-Rheinland-Pfalz");
				states.add("DE-Saarland");
				states.add("DE-Sachsen");
				states.add("DE-Sachsen-Anhalt");
				states.add("DE-Schleswig-Holstein");
				states.add("DE-Th\u00fcringen");
				states.add("\u00d6-Burgenland");
				states.add("\u00d6-K\u00e4rnten");
				states.add("\u00d6-Nieder\u00f6sterreich");
				states.add("\u00d6-Ober\u00f6sterreich");
				states.add("\u00d6-Salzburg");
				states.add("\u00d6-Steiermark");
				states.add("\u00d6-Tirol");
				states.add("\u00d6-Vorarlberg");
				states.add("\u00d6-Wien");

				stateChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(
							AdapterView<?> parent, View view, int pos, long id) {
						// Stores the choice under c.s and c.s.n.
						SharedPreferences.Editor ed = PasswordLockActivity.prefs.edit();
						ed.putInt("c.s", pos);
						ed.putString("c.s.n", states.get(pos));
						ed.commit();
						stateChooser.setTag(states.get(pos));
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

				StringListAdapter adapter = new StringListAdapter(this, states);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				stateChooser.setAdapter(adapter);

				m.setText(2131165369);
				mTV.setText(2131165367);

				AlertDialog.Builder dlgEv = new AlertDialog.Builder(this);
				dlgEv.setCustomTitle(ts);
				tT.setText(2131165370);
				i.setImageResource(2130837539);

				dlgEv.setView(t);
				// Accept opens a second confirmation, and only that dialog's positive button
				// imports.
				dlgEv.setPositiveButton(2131165365,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								View t2 = UiUtils.inflate(CAL.this, 2130903114);
								TextView mTV2 = (TextView) t2.findViewById(2131558774);
								View ts2 = UiUtils.inflate(CAL.this, 2130903120);
								TextView tT2 = (TextView) ts2.findViewById(2131558846);
								ImageView i2 = (ImageView) ts2.findViewById(2131558845);
								mTV2.setText(2131165371);

								AlertDialog.Builder dlgEv2 = new AlertDialog.Builder(CAL.this);
								dlgEv2.setCustomTitle(ts2);
								tT2.setText(2131165448);
								tT2.setPadding(0, 10, 0, 0);
								i2.setImageResource(2130837539);

								dlgEv2.setView(t2);
								dlgEv2.setPositiveButton(2131165373,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int whichButton) {
												// The import runs 800 ms later on a newly opened
												// Database, which is closed afterwards. dayEntries
												// is then reloaded, so series expansion sees the
												// holidays.
												Handler handler = new Handler();
												db = new Database(CAL.this);
												db.open();
												handler.postDelayed(new Runnable() {
													@Override
													public void run() {
														CalendarTables.insertStateHolidays(db, stateChooser.getSelectedItemPosition(),
																(String) stateChooser.getTag());
														db.close();
														loadDayEntries();
													}
												}, 800L);
												// c.av is set to false right away, before the import
												// runs.
												SharedPreferences.Editor ed = PasswordLockActivity.prefs.edit();
												ed.putBoolean("c.av", false);
												ed.commit();
											}
										});

								dlgEv2.setNegativeButton(2131165372,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int whichButton) {
											}
										});
								dlgEv2.show();
							}
						});

				// Neutral does nothing and leaves c.av unchanged.
				dlgEv.setNeutralButton(2131165366,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						});

				// Negative sets c.av to false without importing.
				dlgEv.setNegativeButton(2131165368,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								SharedPreferences.Editor ed = PasswordLockActivity.prefs.edit();
								ed.putBoolean("c.av", false);
								ed.commit();
							}
						});
				dlgEv.show();
			}
		} catch (Exception e) {
			StorageUtil.logException("C AV, " + Main.appState, e);
		}
	}


	/**
	 * Every touch reaches the pinch detector first. The start of a pinch is reported once; when it
	 * stops, the end is reported once and both flags are reset 200 ms later. While scaling, false
	 * is returned and children get no touches, so a pinch cannot also tap or scroll the views.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Without the add-on onCreate builds no detector, and touches go on unchanged.
		if (scaleDetector == null) {
			return super.dispatchTouchEvent(event);
		}
		scaleDetector.onTouchEvent(event);
		if (scaleDetector.isInProgress() && !scaling) {
			scaling = true;
			notifyScalingStarted();
		}
		if (!scaleDetector.isInProgress() && scaling) {
			clearGestureFlagsDelayed(200);
			if (!scalingEnded) {
				scalingEnded = true;
				notifyScalingEnded();
			}
		}
		return (scaling ? false : super.dispatchTouchEvent(event));
	}

	class ZoomGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		private ZoomGestureListener() {
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Example: 1.5 times a step of 1.5 is 2.25, which is then clamped to 2.0.
			zoomFactor = zoomFactor * detector.getScaleFactor();
			zoomFactor = Math.max(0.3F, Math.min(zoomFactor, 2.0F));
			notifyScaling();
			return true;
		}
	}

	@Override
	public float getDensity() {
		return zoomFactor;
	}

	/**
	 * Busy only while a pinch is in progress.
	 */
	public boolean isContextBusy() {
		return scaling;
	}


	/**
	 * Opens the entry editor after 500 ms, once the views built in onCreate exist.
	 */
	private void openEntryDelayed(final long entryId) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onTimeSelected(entryId);
			}
		}, 500L);
	}

	/**
	 * Moves the display to date after 800 ms, using the same sequence as goToToday.
	 */
	private void openDateDelayed(final Date date) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				cal.setTime(date);
				selectedDaySeries.setTime(DateUtils2.startOfDay(cal.getTime()));
				ignoreSelection = true;
				notifyEntryChangedDelayed(300);
				updateTitle();
				notifyDateChanged();
			}
		}, 800L);
	}

}
