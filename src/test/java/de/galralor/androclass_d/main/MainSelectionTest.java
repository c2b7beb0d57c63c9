package de.galralor.androclass_d.main;

import static de.galralor.androclass_d.main.ClassesFixture.*;
import static de.galralor.androclass_d.main.UserPath.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import de.galralor.androclass_d.R;

import java.util.Date;

import unnamed.AxisConfig;
import unnamed.CacheUtil;
import unnamed.ClassRowView;
import unnamed.Database;
import unnamed.Registry;
import unnamed.SeatingPlanTable;
import unnamed.Transaction;

/**
 * The subject and term picked on Main's menu, as the panels and the overview of pupil 51 (reached
 * through a lesson's seating plan) show them.
 */
@RunWith(RobolectricTestRunner.class)
public class MainSelectionTest {

	private Database db;

	@Before
	public void data() {
		db = seed();
		long plan = SeatingPlanTable.insertSeat(db.database, -1, "Front", "", 8, CLASS_A, 1f, 0, 0, 0, 0);
		SeatingPlanTable.insertSeatStudent(db.database, -1, PUPIL_A, plan, "", 0, 60, 60, 0, 0, 0, 0, "", 0);
		addLesson(db, CLASS_A, SUBJECT_A, "Probe");
	}

	/** Picks an item of the dialog that the item of Main's menu shows: a negative position counts from the end. */
	private static void pick(Main main, int menuItem, int position) {
		shadowOf(main).clickMenuItem(menuItem);
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(choice).clickOnItem(position < 0 ? choice.getListView().getCount() + position : position);
		idle(1000);
	}

	/** The overview of pupil 51 from the first lesson of Main's lessons panel. */
	private static PO overview(Main main) {
		contextItem(rows(panel(main, 1)).getChildAt(0), 211);
		CLOV seats = next(main, CLOV.class);
		((ViewGroup) seats.findViewById(2131559381)).getChildAt(0).performClick();
		seats.findViewById(2131558733).performClick();
		return next(seats, PO.class);
	}

	/** The total average of the overview's first subject. */
	private static String average(PO po) {
		return ((TextView) po.findViewById(2131559307).findViewById(2131559334)).getText().toString();
	}

	/** The subject pick narrows the lessons panel and the overview; all subjects shows all again. */
	@Test
	public void subjectPickedOnMainNarrowsPanelsAndOverview() {
		db.saveSubject("Englisch", 0f, 0, 0, CLASS_A);
		long english = count("SELECT max(_id) FROM subjects");
		addLesson(db, CLASS_A, english, "Vokabeln");
		Main main = panel(main(), 1);
		assertEquals(2, rows(main).getCount());
		// all subjects, Englisch, Mathe
		pick(main, Main_Base.MENU_SUBJECT, 2);
		assertEquals(1, rows(main).getCount());
		PO po = overview(main);
		assertEquals(1, ((ViewGroup) po.findViewById(2131559307)).getChildCount());
		assertTrue(po.getActionBar().getTitle().toString().endsWith(" - Math"));
		pick(main, Main_Base.MENU_SUBJECT, 0);
		assertEquals(2, rows(main).getCount());
	}

	/** PO's averages follow the term picked on Main; no term is the whole period again. */
	@Test
	public void termPickedOnMainSetsTheAveragesAndNoTermTheWholePeriod() {
		relateMarkKind(db);
		db.execSql("UPDATE marks SET date = '2020-01-06 10:00:00' WHERE mark_value = 3.0");
		Main main = main();
		assertEquals("2.50", average(overview(main)));
		// this week (id -2), the first of the six built-in terms: only the mark 2.0 of today
		pick(main, Main_Base.MENU_TERM, -6);
		assertEquals("2.00", average(overview(main)));
		pick(main, Main_Base.MENU_TERM, 0);
		assertEquals("2.50", average(overview(main)));
	}

	/** Taps the class with this id in Main's class strip. */
	private static void tapClass(Main main, long classId) {
		ViewGroup strip = main.findViewById(R.id.main_class_list);
		for (int i = 0; i < strip.getChildCount(); i++) {
			if (strip.getChildAt(i) instanceof ClassRowView && ((ClassRowView) strip.getChildAt(i)).getRowId() == classId) {
				strip.getChildAt(i).performClick();
			}
		}
		idle(1000);
	}

	/** A term picked while one class is shown: another class's overview, seen before, follows it too. */
	@Test
	public void termPickedOnMainSetsTheAveragesOfAnotherClass() {
		long plan = SeatingPlanTable.insertSeat(db.database, -1, "Front", "", 8, CLASS_B, 1f, 0, 0, 0, 0);
		SeatingPlanTable.insertSeatStudent(db.database, -1, PUPIL_C, plan, "", 0, 60, 60, 0, 0, 0, 0, "", 0);
		addLesson(db, CLASS_B, SUBJECT_B, "Diktat");
		for (double value : new double[] { 1.0, 5.0 }) {
			Transaction mark = new Transaction();
			mark.setText("" + value);
			mark.setAmount(value);
			db.saveMark(-1, mark, 1, -1, "Test", "", new Date(), 1f, SUBJECT_B, 0f, 0, PUPIL_C, -1, "", null, 1, 0f, 0f, "", -1);
		}
		db.execSql("UPDATE marks SET date = '2020-01-06 10:00:00' WHERE mark_value = 5.0");
		for (AxisConfig category : Registry.tags) {
			if (category.getNumber() == 1) {
				db.saveScale(-1, "", 1.0, SUBJECT_B, 0, category.getId(), false, false, -1);
			}
		}
		CacheUtil.loadRelations(db);
		Main main = main();
		tapClass(main, CLASS_B);
		assertEquals("3.00", average(overview(main)));
		tapClass(main, CLASS_A);
		pick(main, Main_Base.MENU_TERM, -6);
		tapClass(main, CLASS_B);
		assertEquals("1.00", average(overview(main)));
	}
}
