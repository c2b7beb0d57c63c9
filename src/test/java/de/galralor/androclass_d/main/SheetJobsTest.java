package de.galralor.androclass_d.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import de.galralor.androclass.view.SeatLayout;
import de.galralor.androclass.view.SeatingPlanLayout;
import de.galralor.androclass_d.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AxisConfig;
import unnamed.CacheUtil;
import unnamed.CellFactory;
import unnamed.Contact;
import unnamed.Database;
import unnamed.DbRecordLoader;
import unnamed.PupilClassTable;
import unnamed.ScaleTable;
import unnamed.SeatingPlanTable;
import unnamed.Transaction2;

/**
 * Mark sheet and seating plan, started from Main the way the program starts them, on a
 * class of eight pupils.
 */
@RunWith(RobolectricTestRunner.class)
public class SheetJobsTest {

	private Database db;
	private long classId;
	private final long[] pupils = new long[8];

	@Before
	public void classOfEight() {
		UserPath.freshState();
		db = new Database(RuntimeEnvironment.getApplication()).open();
		classId = db.saveClass(-1, "8a", "2024", "", 0f, 0, -1, 1, -1, -1, -1, -1, 1, -1, -1, -1, -1, -1, "", -1, -1);
		for (int i = 0; i < 8; i++) {
			Transaction2 pupil = new Transaction2();
			pupil.setPayee("P" + i);
			pupil.setMemo("Anna");
			pupil.setTimestamp(classId);
			pupils[i] = DbRecordLoader.saveTask(db, pupil);
			PupilClassTable.savePupilClass(db.database, -1, pupils[i], classId);
		}
	}

	static <T extends android.app.Activity> T open(android.app.Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T screen = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/** A new mark sheet, from "+" on Main's lesson panel. */
	static SI newSheet() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		UserPath.panel(main, 1).findViewById(R.id.addClassButton).performClick();
		return open(main, SI.class);
	}

	/** The seating plan of a lesson of the class, from the lesson's menu on Main's lesson panel. */
	private CLOV seatingPlan() {
		UserPath.addLesson(db, classId, -1, "Probe");
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		UserPath.contextItem(UserPath.rows(UserPath.panel(main, 1)).getChildAt(0), 211);
		return open(main, CLOV.class);
	}

	@Test
	public void markSheetShowsEveryPupilAndAsksForAKindFirst() {
		// a subject of the class with its kinds, as the class editor links them
		long subject = db.saveSubject("Mathe", 0f, 0, 0, classId);
		for (AxisConfig kind : DbRecordLoader.listOptionsByLeft(db, 1L))
			if (kind.getType() == 1)
				db.saveScale(-1L, "", -2, subject, classId, kind.getId(), false, true, -1L);
		CacheUtil.ensureLoaded(RuntimeEnvironment.getApplication(), db, classId);
		SI sheet = newSheet();

		// two fixed rows (totals, toggles) and one row per pupil
		ViewGroup rows = sheet.findViewById(R.id.entry_container);
		assertEquals(2 + 8, rows.getChildCount());

		// a mark tapped before a kind is chosen asks for the kind
		rows.getChildAt(2).findViewById(R.id.ins_value_layout).performClick();
		assertEquals(sheet.getString(R.string.dialog_no_category_title), shadowTitle());

		// with a kind the mark picker opens for the pupil (who has no photo); a tapped mark is
		// stored when the sheet is saved
		Spinner kind = sheet.findViewById(R.id.ins_kind);
		kind.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		rows.getChildAt(2).findViewById(R.id.ins_value_layout).performClick();
		Intent pick = shadowOf(sheet).getNextStartedActivity();
		InputDialogActivity picker = Robolectric.buildActivity(InputDialogActivity.class, pick).setup().get();
		TextView tile = (TextView) ((ViewGroup) ((ViewGroup) picker.findViewById(R.id.LinearLayout0)).getChildAt(0)).getChildAt(1);
		tile.performClick();
		shadowOf(sheet).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		shadowOf(sheet).clickMenuItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, count("SELECT COUNT(*) FROM marks WHERE name = '" + tile.getText() + "'"));

		// the stored lesson, tapped on Main's lesson panel and saved again, keeps its mark
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		tap(UserPath.rows(UserPath.panel(main, 1)).getChildAt(0));
		SI again = open(main, SI.class);
		shadowOf(again).clickMenuItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, count("SELECT COUNT(*) FROM marks WHERE name = '" + tile.getText() + "'"));

		// the stored mark dragged back to nothing, then saved: the question answers Yes or No, and
		// Yes stores the emptied mark
		tap(UserPath.rows(UserPath.panel(main, 1)).getChildAt(0));
		SI third = open(main, SI.class);
		SeekBar bar = ((ViewGroup) third.findViewById(R.id.entry_container)).getChildAt(2).findViewById(R.id.ins_seek_bar);
		for (int progress : new int[] { 30, 60, 0 })
			bar.setProgress(progress);
		shadowOf(third).clickMenuItem(2);
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Yes", question.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("No", question.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, count("SELECT COUNT(*) FROM marks WHERE name = '" + tile.getText() + "'"));
	}

	@Test
	public void storedGradingScaleIsPickedByATapThenCopiedAndDeletedFromItsMenu() {
		ScaleTable.saveScale(db.database, -1, -1, "", -1, "Noten", "", "", "", -1, 0, 1f, -1, 0);
		ScaleTable.saveScale(db.database, -1, -1, "", -1, "Punkte", "", "", "", -1, 0, 1f, -1, 0);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		shadowOf(main).clickMenuItem(Main_Base.MENU_SCALES);
		COV scales = open(main, COV.class);
		ListView list = scales.findViewById(R.id.mainListView);
		shadowOf(list).populateItems();
		int stored = count("SELECT COUNT(*) FROM psc");
		// the first scale is shown; a tap shows the second, its menu's "Edit" the first again
		TextView label = ((View) scales.findViewById(R.id.category_entry_scale_container).getParent()).findViewById(R.id.category_entry_scale_label);
		tap(list.getChildAt(1));
		assertEquals(nameIn(list.getChildAt(1)), label.getText().toString());
		UserPath.contextItem(list.getChildAt(0), 6);
		assertEquals(nameIn(list.getChildAt(0)), label.getText().toString());
		// "Copy" stores one more scale, "Delete" removes one
		UserPath.contextItem(list.getChildAt(0), 8);
		assertEquals(stored + 1, count("SELECT COUNT(*) FROM psc"));
		shadowOf(list).populateItems();
		UserPath.contextItem(list.getChildAt(0), 7);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		UserPath.idle(1000);
		assertEquals(stored, count("SELECT COUNT(*) FROM psc"));
	}

	private static String nameIn(View row) {
		return ((TextView) row.findViewById(R.id.category_entry_scale_label)).getText().toString();
	}

	/** A tap, as the panels' gesture detector takes one: down, up, then no second tap. */
	static void tap(View row) {
		long t = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		UserPath.idle(android.view.ViewConfiguration.getDoubleTapTimeout() + 100);
	}

	static String shadowTitle() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void markSheetPdfFromMenu6HoldsTheSheetImages() throws Exception {
		SI sheet = newSheet();
		CellFactory.lastPdfFile = null;
		shadowOf(sheet).clickMenuItem(6);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertTrue(pdfWithImage(CellFactory.lastPdfFile));
	}

	/** The PDF file is written and holds at least one image. */
	static boolean pdfWithImage(File pdf) throws Exception {
		return new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).contains("/Image");
	}

	@Test
	public void seatingPlanShowsStoredSeatsDragsThemAndRefusesANamelessPlan() {
		long planId = SeatingPlanTable.insertSeat(db.database, -1, "Front", "", 8, classId, 1f, 0, 0, 0, 0);
		for (int i = 0; i < 8; i++)
			SeatingPlanTable.insertSeatStudent(db.database, -1, pupils[i], planId, "", 0, 60 + 150 * i, 60, 0, 0, 0, 0, "", 0);
		CLOV plan = seatingPlan();

		SeatingPlanLayout seats = plan.findViewById(2131559381);
		assertEquals(8, seats.getChildCount());

		// in the seat mode a long press starts dragging; moving and lifting stores the seat
		Spinner mode = plan.findViewById(2131558709);
		mode.setSelection(mode.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		SeatLayout seat = (SeatLayout) seats.getChildAt(0);
		seat.performLongClick();
		long t = SystemClock.uptimeMillis();
		seat.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		seat.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 110, 0, 0));
		seat.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 110, 0, 0));
		// 100 px at zoom 1 move the seat by 101 px (SeatLayout adds 0.01 to the factor)
		assertEquals(60 + 101, count("SELECT sps_st_x_p FROM sps_st WHERE sps_st_s = " + pupils[0]));

		// a new plan with an empty name is refused and nothing is stored
		plan.findViewById(2131558725).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(plan.getString(R.string.error), ShadowToast.getTextOfLatestToast());
		assertEquals(1, count("SELECT COUNT(*) FROM sps"));
	}

	@Test
	public void seatingPlanExportsItsImageAsPdf() throws Exception {
		long planId = SeatingPlanTable.insertSeat(db.database, -1, "Front", "", 8, classId, 1f, 0, 0, 0, 0);
		SeatingPlanTable.insertSeatStudent(db.database, -1, pupils[0], planId, "", 0, 60, 60, 0, 0, 0, 0, "", 0);
		SeatingPlanTable.insertSeatStudent(db.database, -1, pupils[1], planId, "", 0, 900, 700, 0, 0, 0, 0, "", 0);
		CLOV plan = seatingPlan();
		CellFactory.lastPdfFile = null;
		plan.findViewById(2131558523).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the export runs a second later; the seat counters reload two seconds after opening
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertTrue(pdfWithImage(CellFactory.lastPdfFile));
		// the exported view holds the farthest seat
		SeatingPlanLayout seats = plan.findViewById(2131559381);
		assertTrue(seats.getWidth() >= seats.getChildAt(1).getRight() && seats.getHeight() >= seats.getChildAt(1).getBottom());
	}

	@Test
	public void seatingPlanMailsTheFirstContactsOfTheClass() {
		// the contact's e-mail field, where the import and the pupil editor store it
		Contact parent = new Contact();
		parent.setId(-1);
		parent.setName("Abel");
		parent.setEmail("Eva");
		parent.setPhone("eva@example.org");
		Transaction2 pupil = DbRecordLoader.findTaskById(db, pupils[0]);
		pupil.setContactComp(DbRecordLoader.saveContact(db, parent));
		DbRecordLoader.saveTask(db, pupil);
		CLOV plan = seatingPlan();
		plan.findViewById(2131558718).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent send = shadowOf(plan).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("eva@example.org", String.join(",", send.getStringArrayExtra(Intent.EXTRA_BCC)));
	}

	@Test
	public void seatingPlanDeletesItsLastPlanAndStaysOpen() {
		SeatingPlanTable.insertSeat(db.database, -1, "Front", "", 8, classId, 1f, 0, 0, 0, 0);
		SeatingPlanTable.insertSeat(db.database, -1, "Back", "", 8, classId, 1f, 0, 0, 0, 0);
		CLOV plan = seatingPlan();
		Spinner mode = plan.findViewById(2131558709);
		mode.setSelection(mode.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 2; i++) {
			plan.findViewById(2131558524).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(0, count("SELECT COUNT(*) FROM sps"));
		assertTrue(!plan.isFinishing());
	}

	@Test
	public void seatingPlanShiftsANewReminderByTheChosenDays() {
		long planId = SeatingPlanTable.insertSeat(db.database, -1, "Front", "", 8, classId, 1f, 0, 0, 0, 0);
		SeatingPlanTable.insertSeatStudent(db.database, -1, pupils[0], planId, "", 0, 60, 60, 0, 0, 0, 0, "", 0);
		CLOV plan = seatingPlan();
		Spinner mode = plan.findViewById(2131558709);
		mode.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		// a seat opens the palette; a long press on a kind asks how to save the entry
		((ViewGroup) plan.findViewById(2131559381)).getChildAt(0).performClick();
		((ViewGroup) plan.findViewById(2131558528)).getChildAt(0).performLongClick();
		// "Save with reminder" stores a reminder due in a week and asks for a shift: "2 weeks", each
		// the first tile of the second row
		for (int i = 0; i < 2; i++) {
			InputDialogActivity ask = UserPath.next(plan, InputDialogActivity.class);
			((ViewGroup) ((ViewGroup) ask.findViewById(R.id.LinearLayout0)).getChildAt(1)).getChildAt(0).performClick();
			UserPath.returnTo(plan, ask);
		}
		// two weeks on from the lesson's date is a week past the due date
		assertEquals(7, count("SELECT julianday(date) - julianday(targetdate) FROM reminder"));
	}

	private int count(String sql) {
		Cursor c = db.database.rawQuery(sql, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	/** A tap on a pupil's marked seek bar leaves the next pupil's seek bar draggable. */
	@Test
	public void markSheetSeekBarsStillTakeADragAfterATap() {
		ViewGroup rows = newSheet().findViewById(R.id.entry_container);
		android.widget.SeekBar first = rows.getChildAt(2).findViewById(R.id.ins_seek_bar);
		android.widget.SeekBar second = rows.getChildAt(3).findViewById(R.id.ins_seek_bar);
		drag(first, 60);
		assertTrue(((TextView) rows.getChildAt(2).findViewById(R.id.ins_entry_value)).length() > 0);
		shadowOf(first).getOnSeekBarChangeListener().onStartTrackingTouch(first);
		shadowOf(first).getOnSeekBarChangeListener().onStopTrackingTouch(first);
		drag(second, 60);
		assertTrue(((TextView) rows.getChildAt(3).findViewById(R.id.ins_entry_value)).length() > 0);
	}

	/** A finger put down on the bar and moved from 10 to the given progress, then lifted. */
	private static void drag(android.widget.SeekBar bar, int progress) {
		android.widget.SeekBar.OnSeekBarChangeListener finger = shadowOf(bar).getOnSeekBarChangeListener();
		finger.onStartTrackingTouch(bar);
		finger.onProgressChanged(bar, 10, true);
		finger.onProgressChanged(bar, progress, true);
		finger.onStopTrackingTouch(bar);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A value typed into a row newly added to a grading scale is stored when the screen pauses
	 * (the scale's earlier edits were saved by a pause before).
	 */
	@Test
	public void valueTypedIntoANewRowOfAGradingScaleIsStored() {
		long scale = ScaleTable.saveScale(db.database, -1, -1, "", -1, "Noten", "", "", "", -1, 0, 1f, -1, 0);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		shadowOf(main).clickMenuItem(Main_Base.MENU_SCALES);
		org.robolectric.android.controller.ActivityController<COV> screen = Robolectric.buildActivity(COV.class, shadowOf(main).getNextStartedActivity()).setup();
		UserPath.idle(1000);
		screen.pause().resume();
		screen.get().findViewById(R.id.category_entry_scale_add).performClick();
		ViewGroup rows = screen.get().findViewById(R.id.category_entry_scale_container);
		((TextView) rows.getChildAt(0).findViewById(R.id.category_entry_scale_value)).setText("5");
		screen.pause();
		assertEquals(1, count("SELECT COUNT(*) FROM psc WHERE _id = " + scale + " AND psc_ps = '0,5,0,9999'"));
	}
}
