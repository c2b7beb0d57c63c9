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

import unnamed.Database;
import unnamed.SeatingPlanTable;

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
}
