/*
 * Robolectric tests that drive the calendar screen (CAL), the time-block screen (TB) and the pupil
 * entry and reminder screens the way a user reaches them from Main, then check what those screens
 * left in the database. Before each test, freshState resets shared state, installs the add-on
 * package that makes the lesson menu offer the calendar, and opens the Database held in db.
 * openCalendar builds Main, fires the lesson's context item, and builds CAL from the intent Main
 * started. fillNewEntry, weekly and save then work that CAL's entry form, and stored, days and
 * agendaOn read the results back. Most clicks are followed by idle, because the screens post work
 * to the main looper that must run before the assertions see its effect.
 */
package de.galralor.androclass_d.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.larswerkman.colorpicker.ColorPicker;

import de.galralor.androclass_d.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AgendaAdapter;
import unnamed.CalendarTables;
import unnamed.CellFactory;
import unnamed.DailyRange;
import unnamed.Database;
import unnamed.ScheduleCursorReader;
import unnamed.TaskRecord;
import unnamed.TimeOfDay;

/**
 * Calendar, time blocks, entries, reminders, each opened the way Main and its
 * screens open them, plus the rules of the calendar's series (holiday modes, until date) and of
 * its date fields (end before start).
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobsTest {

	// raw view ids of the calendar screen (CAL)
	static final int NEW_ENTRY = 2131558512, MODE = 2131558511, ANIMATOR = 2131558400, ENTRY_FORM = 2131558536,
			SAVE = 2131559117, TITLE = 2131558975, START_DATE = 2131558977, START_TIME = 2131558980,
			END_DATE = 2131558981, END_TIME = 2131558983, RECURRING = 2131559003, REPEAT_TYPE = 2131559008,
			REPEAT_EVERY = 2131559007, UNTIL = 2131559016, BY_COUNT = 2131559012, COUNT = 2131559018,
			HOLIDAY_MODE = 2131559021, ENTRY_COLOUR = 2131558953, FORM_CLASS = 2131558972, FORM_SUBJECT = 2131558973,
			LINK_ALL_ENTRIES = 2131558959, LINKED_ENTRIES = 2131558960;

	/**
	 * Opened in freshState and read by stored and rows; the pupil and reminder tests replace it
	 * with ClassesFixture.seed(), so rows then queries the seeded database.
	 */
	private Database db;

	@Before
	public void freshState() {
		// The reset runs first, so the add-on install and the database open below happen on top of
		// the reset state.
		UserPath.freshState();
		// the calendar is part of the add-on
		PackageInfo addon = new PackageInfo();
		// The add-on is found by the app's own package name plus ".ep2";
		// calendarWithoutTheAddOnTakesTouchesAndATurn removes exactly this name to run the
		// calendar without it.
		addon.packageName = RuntimeEnvironment.getApplication().getPackageName() + ".ep2";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(addon);
		db = new Database(RuntimeEnvironment.getApplication()).open();
	}

	/**
	 * clear() drops the current time, including milliseconds, so two calls with the same arguments
	 * give equal Dates for assertEquals. month is 1-based here and shifted to Calendar's 0-based
	 * month, so at(2027, 1, 11, 0, 0) is January 11 at midnight in the default time zone.
	 */
	static Date at(int year, int month, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day, hour, minute, 0);
		return c.getTime();
	}

	/**
	 * Advances the main looper's clock by millis and runs every task posted or delayed within that
	 * span; the amounts used (100, 500, 1000, 1100) have to cover the delays the screens post.
	 */
	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The calendar from the menu of a lesson on Main's lesson panel (an add-on item). */
	private CAL openCalendar(boolean askHolidays) {
		// Every call adds a fresh class through addClass, so each opened calendar belongs to its
		// own new class.
		return openCalendar(askHolidays, addClass());
	}

	private CAL openCalendar(boolean askHolidays, long classId) {
		// commit() writes synchronously, so the "c.av" flag is in place before Main and CAL read
		// it; true makes the calendar ask about the holiday import on opening, which
		// holidayImportAddsFixedEntriesForEveryCalendar answers with two confirms.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("c.av", askHolidays).commit();
		UserPath.addLesson(db, classId, -1, "Probe");
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// Context item 212 on the first row of lesson panel 1 makes Main start the calendar;
		// building CAL from the captured intent gives it the same extras Main sent.
		UserPath.contextItem(UserPath.rows(UserPath.panel(main, 1)).getChildAt(0), 212);
		Intent intent = shadowOf(main).getNextStartedActivity();
		CAL cal = Robolectric.buildActivity(CAL.class, intent).setup().get();
		// Lets CAL's posted start-up work finish before a test touches its views.
		idle(1000);
		return cal;
	}

	/** Opens a new entry in the form and fills title, day and times. */
	private void fillNewEntry(CAL cal, String title, Date day, TimeOfDay from, TimeOfDay to) {
		// The date and time fields carry their values as view tags; setting the tags directly
		// skips the pickers, and endBeforeStartIsPulledToTheStart shows that save reads a tag set
		// this way.
		cal.findViewById(NEW_ENTRY).performClick();
		((TextView) cal.findViewById(TITLE)).setText(title);
		// Start and end share one day; tests that need a longer entry set END_DATE again after
		// this call.
		for (int id : new int[] { START_DATE, END_DATE }) {
			cal.findViewById(id).setTag(day);
		}
		cal.findViewById(START_TIME).setTag(from);
		cal.findViewById(END_TIME).setTag(to);
	}

	/**
	 * Presses the positive button of whichever AlertDialog was shown last, so callers must call it
	 * in the order the dialogs appear.
	 */
	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
	}

	private void save(CAL cal) {
		// SAVE is looked up inside ENTRY_FORM only, so a view with the same id elsewhere on the
		// screen is not pressed.
		cal.findViewById(ENTRY_FORM).findViewById(SAVE).performClick();
		idle(500);
	}

	/**
	 * every is 1-based while the spinner is 0-based, so every 2 selects position 1; holidayMode
	 * positions 0, 1 and 2 are the modes the series test names Ignore, Skip and Count.
	 */
	private void weekly(CAL cal, int every, int holidayMode) {
		((CheckBox) cal.findViewById(RECURRING)).setChecked(true);
		((Spinner) cal.findViewById(REPEAT_TYPE)).setSelection(1);
		((Spinner) cal.findViewById(REPEAT_EVERY)).setSelection(every - 1);
		((Spinner) cal.findViewById(HOLIDAY_MODE)).setSelection(holidayMode);
	}

	private List<TaskRecord> stored(String title) {
		// Matches the title exactly, so "AG" never returns "AG neu" rows; ordering by cldr_e_s_d
		// returns a series in date order, so get(2) is its third occurrence.
		Cursor c = db.database.query("cldr_ent", CalendarTables.ENTRY_COLUMNS, "cldr_e_t = ?", new String[] { title },
				null, null, "cldr_e_s_d");
		return ScheduleCursorReader.readSchedules(db, c, null);
	}

	private List<String> agendaOn(CAL cal, int year, int month, int day) {
		((Spinner) cal.findViewById(MODE)).setSelection(2);
		cal.setDate(year, month - 1, day);
		idle(500);
		ListView agenda = (ListView) ((ViewGroup) cal.findViewById(ANIMATOR)).getChildAt(0);
		List<String> rows = new ArrayList<String>();
		for (TaskRecord entry : ((AgendaAdapter) agenda.getAdapter()).entries) {
			rows.add(entry.getNotes());
		}
		// Sorting makes the assertions independent of the adapter's own row order.
		java.util.Collections.sort(rows);
		return rows;
	}

	@Test
	public void calendarStoresEntriesAndWeeklySeriesAndShowsThem() {
		CAL cal = openCalendar(false);
		// the week grid counts the weeks of its year range (none with the swapped first commit range)
		ListView weekGrid = (ListView) ((ViewGroup) cal.findViewById(ANIMATOR)).getChildAt(2);
		// More than 520 rows means the grid spans more than ten years of 52 weeks.
		assertTrue(weekGrid.getAdapter().getCount() > 52 * 10);

		fillNewEntry(cal, "Mathe", at(2027, 1, 11, 0, 0), new TimeOfDay(8, 0, 0), new TimeOfDay(8, 45, 0));
		// the entry's colour is picked by tapping its colour field
		cal.findViewById(ENTRY_COLOUR).performClick();
		AlertDialog colours = ShadowAlertDialog.getLatestAlertDialog();
		((ColorPicker) colours.findViewById(R.id.picker)).setColor(0xFF336699);
		colours.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		save(cal);
		fillNewEntry(cal, "Deutsch", at(2027, 1, 13, 0, 0), new TimeOfDay(9, 0, 0), new TimeOfDay(9, 45, 0));
		save(cal);
		fillNewEntry(cal, "Physik", at(2027, 1, 19, 0, 0), new TimeOfDay(10, 0, 0), new TimeOfDay(10, 45, 0));
		save(cal);
		fillNewEntry(cal, "AG", at(2027, 1, 12, 0, 0), new TimeOfDay(14, 0, 0), new TimeOfDay(15, 30, 0));
		weekly(cal, 1, 0);
		((CheckBox) cal.findViewById(BY_COUNT)).setChecked(true);
		((TextView) cal.findViewById(COUNT)).setText("3");
		save(cal);

		assertEquals(at(2027, 1, 11, 8, 0), stored("Mathe").get(0).getStartDate());
		assertEquals(0xFF336699, stored("Mathe").get(0).getExtent());
		assertEquals(at(2027, 1, 19, 10, 45), stored("Physik").get(0).getEndDate());
		List<TaskRecord> series = stored("AG");
		assertEquals(3, series.size());
		assertEquals(at(2027, 1, 26, 14, 0), series.get(2).getStartDate());
		assertEquals(at(2027, 1, 26, 15, 30), series.get(2).getEndDate());
		// All occurrences share one offset value other than -1, which the test uses as the mark of
		// one series.
		assertNotEquals(-1L, series.get(0).getOffsetMs());
		assertEquals(series.get(0).getOffsetMs(), series.get(2).getOffsetMs());

		// On the 19th the agenda holds Physik and the series' second occurrence, so the sorted
		// titles are "AG", "Physik"; the 11th holds only Mathe.
		assertEquals(List.of("AG", "Physik"), agendaOn(cal, 2027, 1, 19));
		assertEquals(List.of("Mathe"), agendaOn(cal, 2027, 1, 11));

		// a long press on the series' second entry in the agenda, "edit", a new title, and the
		// following entries are rewritten too
		agendaOn(cal, 2027, 1, 19);
		ListView agenda = (ListView) ((ViewGroup) cal.findViewById(ANIMATOR)).getChildAt(0);
		// With two rows on the 19th, the row whose item id equals the series' second entry is
		// taken; context item 17 is the edit.
		UserPath.contextItem(agenda.getChildAt(agenda.getAdapter().getItemId(0) == series.get(1).getId() ? 0 : 1), 17);
		((TextView) cal.findViewById(TITLE)).setText("AG neu");
		save(cal);
		// After saving, a list dialog asks which occurrences to change; item 1 rewrites this one
		// and the following ones, so the 12th keeps "AG" while the 19th and 26th become "AG neu".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle(500);
		assertEquals(List.of(12), days(stored("AG")));
		// Only the first two renamed occurrences are checked.
		assertEquals(List.of(19, 26), days(stored("AG neu")).subList(0, 2));

		// a long press on the series in the agenda, then "delete series" from its context menu
		agendaOn(cal, 2027, 1, 19);
		View row = agenda.getChildAt(agenda.getAdapter().getItemId(0) == series.get(1).getId() ? 0 : 1);
		// Context item 20 deletes the series; after the confirm no row of either title is left,
		// while Physik on the same day stays.
		UserPath.contextItem(row, 20);
		confirm();
		assertEquals(0, stored("AG").size() + stored("AG neu").size());
		assertEquals(1, stored("Physik").size());
	}

	@Test
	public void seriesStepsOverHolidaysByItsHolidayModeUntilItsEndDate() {
		// A locked entry with local id -1 and marker 1 covering all of the 19th, inserted before
		// the calendar opens, acts as the holiday the series below step over.
		TaskRecord holiday = new TaskRecord();
		holiday.setNotes("Ferien");
		holiday.setLocked(true);
		holiday.setLocalId(-1);
		holiday.setMarker(1);
		holiday.setStartDate(at(2027, 1, 19, 0, 0));
		holiday.setEndDate(at(2027, 1, 19, 23, 59));
		CalendarTables.insertEntry(db.database, holiday);
		CAL cal = openCalendar(false);

		String[] names = { "Ignore", "Skip", "Count" };
		int[] every = { 1, 1, 2 };
		for (int mode = 0; mode < 3; mode++) {
			fillNewEntry(cal, names[mode], at(2027, 1, 12, 0, 0), new TimeOfDay(10, 0, 0), new TimeOfDay(11, 0, 0));
			weekly(cal, every[mode], mode);
			// The end date is February 10 at midnight, so February 9 is inside the range and
			// February 16 is past it.
			cal.findViewById(UNTIL).setTag(at(2027, 2, 10, 0, 0));
			save(cal);
		}
		// Ignore, weekly from the 12th: 12, 19, 26, Feb 2, Feb 9. Skip drops the blocked 19th and
		// leaves 12, 26, 2, 9. Count with two-week steps counts only free weeks: after the 12th,
		// the 19th is blocked, so the 26th and Feb 2 are the two free weeks, giving Feb 2; the
		// next step lands past the end date.
		assertEquals(List.of(12, 19, 26, 2, 9), days(stored("Ignore")));
		// mode 1 moves a blocked date on by whole steps
		assertEquals(List.of(12, 26, 2, 9), days(stored("Skip")));
		// mode 2 counts only the free weeks of a two-week step
		assertEquals(List.of(12, 2), days(stored("Count")));

		// a weekly trip over the year's end keeps its four days in the next week
		fillNewEntry(cal, "Fahrt", at(2027, 12, 30, 0, 0), new TimeOfDay(8, 0, 0), new TimeOfDay(18, 0, 0));
		// The trip spans December 30 to January 2, four days; its second weekly occurrence starts
		// January 6 and must end January 9 at 18:00.
		cal.findViewById(END_DATE).setTag(at(2028, 1, 2, 0, 0));
		weekly(cal, 1, 0);
		((CheckBox) cal.findViewById(BY_COUNT)).setChecked(true);
		((TextView) cal.findViewById(COUNT)).setText("2");
		save(cal);
		assertEquals(at(2028, 1, 9, 18, 0), stored("Fahrt").get(1).getEndDate());
	}

	/**
	 * Takes only the day of month in the default time zone, so February 2 shows up as 2 in the
	 * lists above.
	 */
	private static List<Integer> days(List<TaskRecord> entries) {
		List<Integer> days = new ArrayList<Integer>();
		Calendar c = Calendar.getInstance();
		for (TaskRecord entry : entries) {
			c.setTime(entry.getStartDate());
			days.add(c.get(Calendar.DAY_OF_MONTH));
		}
		return days;
	}

	@Test
	public void calendarPdfExportWritesTheVisibleCalendar() throws Exception {
		CAL cal = openCalendar(false);
		// Cleared first, so a file left by an earlier test cannot satisfy the assertion.
		CellFactory.lastPdfFile = null;
		cal.findViewById(2131558523).performClick();
		// the security advice, then the orientation choice
		confirm();
		confirm();
		// Gives the export its posted work before the file is checked.
		idle(1100);
		assertTrue(SheetJobsTest.pdfWithImage(CellFactory.lastPdfFile));
	}

	@Test
	public void endBeforeStartIsPulledToTheStart() throws Exception {
		CAL cal = openCalendar(false);
		fillNewEntry(cal, "Sport", at(2027, 3, 10, 0, 0), new TimeOfDay(10, 0, 0), new TimeOfDay(11, 0, 0));
		// an end time picked before the start time on the same day takes the start time along
		cal.findViewById(END_TIME).performClick();
		// Runs the pending fragment transaction so the picker can be found by its "timePicker"
		// tag.
		cal.getFragmentManager().executePendingTransactions();
		CAL.TimePickerFragment picker = (CAL.TimePickerFragment) cal.getFragmentManager().findFragmentByTag("timePicker");
		idle(400);
		// the picker drops a time set within 300 ms of its opening, measured by the wall clock
		Thread.sleep(350);
		// End 9:30 lies before the start 10:00 on the same day, so the start moves to 9:30 as
		// well.
		picker.onTimeSet(null, 9, 30);
		idle(100);
		assertEquals("09:30", ((TextView) cal.findViewById(START_TIME)).getText().toString());
		// an end day before the start day is replaced by the start day on saving
		cal.findViewById(END_DATE).setTag(at(2027, 3, 8, 0, 0));
		save(cal);

		TaskRecord sport = stored("Sport").get(0);
		assertEquals(at(2027, 3, 10, 9, 30), sport.getStartDate());
		assertEquals(at(2027, 3, 10, 9, 30), sport.getEndDate());
	}

	@Test
	@Config(qualifiers = "en-rUS")
	public void holidayImportAddsFixedEntriesForEveryCalendar() {
		CAL cal = openCalendar(true);
		confirm();
		confirm();
		idle(1000);

		// The stored title carries a trailing space, and stored matches it exactly.
		List<TaskRecord> summer = stored("Sommerferien ");
		assertTrue(summer.size() > 0);
		assertTrue(summer.get(0).isLocked());
		assertEquals(-1L, summer.get(0).getLocalId());
		// The flag is cleared after the import, so opening the calendar again does not ask a
		// second time.
		assertTrue(!PreferenceManager.getDefaultSharedPreferences(cal).getBoolean("c.av", true));
	}

	@Test
	public void classEntriesOfTheSubjectAreLinkedToTheEntryAndListedInIt() {
		long classId = addClass();
		long subjectId = db.saveSubject("Mathe", 1f, 0, 0, classId);
		// A class entry of this subject on the same day; linking below must point it at the new
		// calendar entry.
		long classEntry = db.saveEntry(-1L, "Klassenarbeit", -1L, 0, at(2027, 1, 11, 0, 0), subjectId, -1L, -1L, false, -1L,
				at(2027, 1, 11, 0, 0), "", classId, false, -1L);
		CAL cal = openCalendar(false, classId);
		fillNewEntry(cal, "Arbeit", at(2027, 1, 11, 0, 0), new TimeOfDay(8, 0, 0), new TimeOfDay(8, 45, 0));
		((Spinner) cal.findViewById(FORM_CLASS)).setSelection(1);
		idle(100);
		((Spinner) cal.findViewById(FORM_SUBJECT)).setSelection(1);
		idle(100);
		// After class and subject are chosen, this link button ties the subject's class entries to
		// the entry being edited.
		cal.findViewById(LINK_ALL_ENTRIES).performClick();
		idle(500);

		Cursor linked = rows("entries", "_id", "" + classEntry);
		// The class entry's e_ceid column now holds the calendar entry's id, and the entry form
		// lists the class entry by title.
		assertEquals(stored("Arbeit").get(0).getId(), linked.getLong(linked.getColumnIndexOrThrow("e_ceid")));
		View row = ((ViewGroup) cal.findViewById(LINKED_ENTRIES)).getChildAt(0);
		assertEquals("Klassenarbeit", ((TextView) row.findViewById(R.id.te_col_txt1)).getText().toString());
	}

	@Test
	public void timeBlocksAreSavedOnceAndRowsWithoutNameAreSkipped() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		shadowOf(main).clickMenuItem(Main_Base.MENU_TIMEBLOCKS);
		TB tb = Robolectric.buildActivity(TB.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ViewGroup holder = tb.findViewById(R.id.holder);
		// Counted first, so the assertion measures only the rows this test adds.
		int before = ScheduleCursorReader.querySlots(db, null).size();

		String[] names = { "1. Stunde", "2. Stunde", "" };
		for (int i = 0; i < names.length; i++) {
			tb.findViewById(R.id.b_plus).performClick();
			ViewGroup row = (ViewGroup) holder.getChildAt(holder.getChildCount() - 1);
			((TextView) row.findViewById(R.id.input)).setText(names[i]);
			row.findViewById(R.id.t_from).setTag(new TimeOfDay(8 + i, 0, 0));
			row.findViewById(R.id.t_to).setTag(new TimeOfDay(8 + i, 45, 0));
		}
		tb.onFinishing();
		// The second call must not store the rows again: two named rows give exactly before + 2,
		// and "2. Stunde" is found once.
		tb.onFinishing();

		List<DailyRange> slots = ScheduleCursorReader.querySlots(db, null);
		assertEquals(before + 2, slots.size());
		int found = 0;
		for (DailyRange slot : slots) {
			if (slot.getText().equals("2. Stunde")) {
				found++;
				assertEquals("09:45", new TimeOfDay(slot.getTo()).format());
			}
		}
		assertEquals(1, found);
	}

	@Test
	public void calendarWithoutTheAddOnTakesTouchesAndATurn() {
		// the lesson menu offers the calendar while the add-on is there; then the add-on is removed
		UserPath.addLesson(db, addClass(), -1, "Probe");
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		UserPath.contextItem(UserPath.rows(UserPath.panel(main, 1)).getChildAt(0), 212);
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The add-on is removed after Main has sent the intent but before CAL is built from it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.removePackage(RuntimeEnvironment.getApplication().getPackageName() + ".ep2");
		ActivityController<CAL> controller = Robolectric.buildActivity(CAL.class, intent).setup();
		CAL cal = controller.get();
		idle(1000);
		// a tap on the screen (which has no calendar without the add-on) passes on without a crash
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// A down and up at (100, 100) form one tap on the screen that has no calendar.
			cal.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, 100, 0));
		}
		assertTrue(!cal.isFinishing());
		// the device turns: the screen is saved and built anew
		controller.recreate();
		assertTrue(!controller.get().isFinishing());
	}

	@Test
	public void fiveDayJanuaryDrawsNoDayPastItsGridAndCountsWeeksFromOne() {
		CAL cal = openCalendar(false);
		// the user goes to January 2027 and picks the month view of five days a week
		cal.setDate(2027, 0, 11);
		idle(500);
		((Spinner) cal.findViewById(MODE)).setSelection(5);
		idle(500);
		ViewGroup months = (ViewGroup) ((ViewGroup) cal.findViewById(ANIMATOR)).getChildAt(1);
		View month = months.getChildAt(0);
		final List<Float> xs = new ArrayList<Float>();
		final List<String> texts = new ArrayList<String>();
		// The subclass records each drawn text and its x instead of painting; the month view must
		// already have a laid-out, non-zero size for createBitmap to succeed.
		Canvas canvas = new Canvas(Bitmap.createBitmap(month.getWidth(), month.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				xs.add(x);
				texts.add(text);
			}
		};
		month.draw(canvas);
		// Saturdays and Sundays have no column, so no number lies right of the grid's last line
		int gridEnd = month.getWidth() - 2 * cal.getResources().getDimensionPixelSize(R.dimen.month_grid_padding);
		// Friday the 29th, in the last column, is drawn
		assertTrue(texts.contains("29"));
		for (float x : xs) {
			assertTrue("text at x " + x + " past " + gridEnd, x < gridEnd);
		}
		// the rows are weeks 53, 1, 2, ... : a 54th week does not exist
		assertTrue(texts.contains("53"));
		assertFalse(texts.contains("54"));
	}

	@Test
	public void timePickersSurviveARotation() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		shadowOf(main).clickMenuItem(Main_Base.MENU_TIMEBLOCKS);
		ActivityController<TB> controller = Robolectric.buildActivity(TB.class, shadowOf(main).getNextStartedActivity())
				.setup();
		// a new row, then a tap on its "from" time opens the time picker
		controller.get().findViewById(R.id.b_plus).performClick();
		ViewGroup holder = controller.get().findViewById(R.id.holder);
		holder.getChildAt(holder.getChildCount() - 1).findViewById(R.id.t_from).performClick();
		idle(100);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// the device turns: the screen is built anew and comes back
		controller.recreate();
		idle(100);
		assertTrue(controller.get().findViewById(R.id.holder) != null);
		assertTrue(!controller.get().isFinishing());

		// the same in the calendar: a new entry, a tap on its start time, then a turn
		ActivityController<CAL> calendar = Robolectric.buildActivity(CAL.class, openCalendar(false).getIntent()).setup();
		idle(1000);
		calendar.get().findViewById(NEW_ENTRY).performClick();
		calendar.get().findViewById(START_TIME).performClick();
		idle(100);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		calendar.recreate();
		idle(1000);
		assertTrue(!calendar.get().isFinishing());
	}

	private long addClass() {
		// Inserts a class "7a" and returns its row id, which the tests pass on as classId.
		return db.saveClass(-1, "7a", "2027", "", 0f, 0, -1, -1, -1, 0, -1, -1, 0, 0, -1, -1, -1, 0, "", -1, -1);
	}

	private Cursor rows(String table, String column, String value) {
		Cursor c = db.database.query(table, null, column + " = ?", new String[] { value }, null, null, null);
		c.moveToFirst();
		return c;
	}

	@Test
	public void pupilEntryIsStoredAndOneWithoutSubjectAsksToDiscard() {
		// Replaces the database freshState opened with the seeded classes, pupils and subjects.
		db = ClassesFixture.seed();
		PO overview = ClassesFixture.overview(db);
		// "+" on the pupil's first entry type: a new pupil entry, no subject chosen
		View add = ((ViewGroup) overview.findViewById(2131559312)).getChildAt(0).findViewById(2131558888);
		add.performClick();
		EE entry = UserPath.next(overview, EE.class);
		// Menu item 2 saves; without a subject a dialog appears, the screen stays open and no row
		// is written.
		shadowOf(entry).clickMenuItem(2);
		idle(100);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(!entry.isFinishing());
		// pupil_id is compared as text through the selection argument.
		String pupil = "" + ClassesFixture.PUPIL_A;
		assertEquals(0, rows("entries", "pupil_id", pupil).getCount());

		add.performClick();
		entry = UserPath.next(overview, EE.class);
		((Spinner) entry.findViewById(R.id.te_subject_spinner)).setSelection(1);
		((TextView) entry.findViewById(R.id.te_corner)).setText("fehlt");
		shadowOf(entry).clickMenuItem(2);
		assertTrue(entry.isFinishing());
		Cursor stored = rows("entries", "pupil_id", pupil);
		assertEquals(1, stored.getCount());
		assertEquals("fehlt", stored.getString(stored.getColumnIndexOrThrow("title")));
		// an untouched comment field stores nothing
		assertEquals("", stored.getString(stored.getColumnIndexOrThrow("e_c")));
		// Spinner position 1 picks subject 30 of the seeded class.
		assertEquals(ClassesFixture.SUBJECT_A, stored.getLong(stored.getColumnIndexOrThrow("subject_id")));
	}

	@Test
	public void reminderInThePastWarnsAndIsKept() {
		db = ClassesFixture.seed();
		PO overview = ClassesFixture.overview(db);
		// "+" of the pupil's reminders
		overview.findViewById(2131559125).findViewById(2131558888).performClick();
		RE reminder = UserPath.next(overview, RE.class);
		((TextView) reminder.findViewById(R.id.entry_display_title)).setText("Elterngespräch");
		reminder.findViewById(R.id.entry_display_date_layout).performClick();
		android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// DatePickerDialog months are 0-based, so month 2 is March, which is stored as
		// "2020-03-04".
		picker.updateDate(2020, 2, 4);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		TextView warning = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.info_field_et);
		assertEquals(reminder.getText(R.string.msg_point_in_past).toString(), warning.getText().toString());

		// Saving despite the past-date warning still stores the reminder for pupil 51 with an
		// empty description.
		shadowOf(reminder).clickMenuItem(2);
		Cursor stored = rows("reminder", "title", "Elterngespräch");
		assertEquals(1, stored.getCount());
		assertEquals(ClassesFixture.PUPIL_A, stored.getLong(stored.getColumnIndexOrThrow("pupil_id")));
		assertEquals("", stored.getString(stored.getColumnIndexOrThrow("description")));
		assertEquals("2020-03-04", stored.getString(stored.getColumnIndexOrThrow("targetdate")).substring(0, 10));
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void newClassEntryFromTheEntryFormTakesTheEntrysStartAndEndDay() {
		long classId = addClass();
		db.saveSubject("Mathe", 1f, 0, 0, classId);
		CAL cal = openCalendar(false, classId);
		fillNewEntry(cal, "Ausflug", at(2027, 1, 11, 0, 0), new TimeOfDay(8, 0, 0), new TimeOfDay(8, 45, 0));
		cal.findViewById(END_DATE).setTag(at(2027, 1, 13, 0, 0));
		((Spinner) cal.findViewById(FORM_CLASS)).setSelection(1);
		idle(100);
		((Spinner) cal.findViewById(FORM_SUBJECT)).setSelection(1);
		idle(100);
		// "pick a class entry", then its first row "add a class entry"
		cal.findViewById(2131558958).performClick();
		ListView picks = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.class_dialog_list);
		// An unmeasured ListView has no child views; measuring and laying it out creates row 0 so
		// it can be clicked.
		picks.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		picks.layout(0, 0, 1080, 1600);
		picks.getChildAt(0).performClick();

		EE entry = UserPath.next(cal, EE.class);
		// The class entry form receives the entry's start day, the 11th, and end day, the 13th, as
		// its date tags.
		assertEquals(at(2027, 1, 11, 0, 0), entry.findViewById(R.id.te_startdate).getTag());
		assertEquals(at(2027, 1, 13, 0, 0), entry.findViewById(R.id.te_enddate).getTag());
	}
}
