package de.galralor.androclass_d.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


import unnamed.AxisConfig;
import unnamed.CacheUtil;
import unnamed.Database;
import unnamed.DbRecordLoader;
import unnamed.MarkSchemes;
import unnamed.PupilClassTable;
import unnamed.Registry;
import unnamed.SeatingPlanTable;
import unnamed.Transaction;
import unnamed.Transaction2;

/**
 * Test data for the class, pupil and mark jobs: class 12 "7a" (pupils 51 Abel Anna and 2 Berg
 * Ben, subject 30 "Mathe", two marks of pupil 51) and class 3 "8b" (pupil 4 Cron Carl, subject 31
 * "Deutsch").
 */
final class ClassesFixture {

	static final long CLASS_A = 12, CLASS_B = 3, PUPIL_A = 51, PUPIL_B = 2, PUPIL_C = 4, SUBJECT_A = 30, SUBJECT_B = 31;

	private ClassesFixture() {
	}

	static Database seed() {
		UserPath.freshState();
		MarkSchemes.clearCaches();
		MarkSchemes.currentMarks = null;
		MarkSchemes.currentScheme = null;
		Database db = new Database(RuntimeEnvironment.getApplication()).open();
		addClass(db, CLASS_A, "7a");
		addClass(db, CLASS_B, "8b");
		addPupil(db, PUPIL_A, CLASS_A, "Abel", "Anna");
		addPupil(db, PUPIL_B, CLASS_A, "Berg", "Ben");
		addPupil(db, PUPIL_C, CLASS_B, "Cron", "Carl");
		db.execSql("update subjects set _id=" + SUBJECT_A + " where _id=" + db.saveSubject("Mathe", 0f, 0, 0, CLASS_A));
		db.execSql("update subjects set _id=" + SUBJECT_B + " where _id=" + db.saveSubject("Deutsch", 0f, 0, 0, CLASS_B));
		addMark(db, 2.0);
		addMark(db, 3.0);
		// relations stay cached across tests; load those of this database
		Registry.offers.clear();
		CacheUtil.ensureLoaded(RuntimeEnvironment.getApplication(), db, CLASS_A);
		return db;
	}

	/** Relates the marks' kind (category number 1) to subject 30, so the overview shows its row. */
	static void relateMarkKind(Database db) {
		for (AxisConfig category : Registry.tags) {
			if (category.getNumber() == 1) {
				db.saveScale(-1, "", 1.0, SUBJECT_A, 0, category.getId(), false, false, -1);
			}
		}
		CacheUtil.loadRelations(db);
	}

	private static void addClass(Database db, long id, String name) {
		long row = db.saveClass(-1, name, "2024", "R1", 0f, 0, -1, 1, -1, 0, -1, -1, 9999, -1, -1, -1, -1, 0, "", -1, -1);
		db.execSql("update classes set _id=" + id + " where _id=" + row);
	}

	private static void addPupil(Database db, long id, long classId, String last, String first) {
		Transaction2 pupil = new Transaction2();
		pupil.setId(-1);
		pupil.setPayee(last);
		pupil.setMemo(first);
		pupil.setTimestamp(classId);
		long row = DbRecordLoader.saveTask(db, pupil);
		db.execSql("update pupils set _id=" + id + " where _id=" + row);
		PupilClassTable.savePupilClass(db.database, -1, id, classId);
	}

	private static void addMark(Database db, double value) {
		Transaction mark = new Transaction();
		mark.setText("" + value);
		mark.setAmount(value);
		db.saveMark(-1, mark, 1, -1, "Test", "", new java.util.Date(), 1f, SUBJECT_A, 0f, 0, PUPIL_A, -1, "", null, 1, 0f, 0f, "", -1);
	}

	static int count(String sql) {
		Cursor c = new Database(RuntimeEnvironment.getApplication()).open().rawQuery(sql);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	static Main main() {
		return Robolectric.buildActivity(Main.class).setup().get();
	}

	/**
	 * The overview of pupil 51 as the user opens it: a lesson of class 12 on Main's lesson panel,
	 * long press, seating plan, the pupil's seat, overview.
	 */
	static PO overview(Database db) {
		UserPath.addLesson(db, CLASS_A, SUBJECT_A, "Probe");
		long plan = SeatingPlanTable.insertSeat(db.database, -1, "Front", "", 8, CLASS_A, 1f, 0, 0, 0, 0);
		SeatingPlanTable.insertSeatStudent(db.database, -1, PUPIL_A, plan, "", 0, 60, 60, 0, 0, 0, 0, "", 0);
		Main main = main();
		UserPath.contextItem(UserPath.rows(UserPath.panel(main, 1)).getChildAt(0), 211);
		CLOV seats = UserPath.next(main, CLOV.class);
		((android.view.ViewGroup) seats.findViewById(2131559381)).getChildAt(0).performClick();
		seats.findViewById(2131558733).performClick();
		return UserPath.next(seats, PO.class);
	}

	/** The screen the given activity has just started, built from the intent it sent. */
	static <T extends Activity> T started(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}
}
