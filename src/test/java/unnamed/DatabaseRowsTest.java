/*
 * Robolectric tests of the app's SQLite layer through Database and its helper tables. They check
 * the schema and seeded rows after Main starts, round trips of classes, items, pupils, marks,
 * reminders and calendar entries, trigger deletes when a class goes, the file backup copy and
 * stored preference profiles. Before each test the static DatabaseHelper singleton is cleared,
 * because Robolectric gives every test a new application and database file and an old helper would
 * point at the previous one. The count helper runs a query and reads column 0 of its single result
 * row.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import de.galralor.androclass_d.main.Main;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseRowsTest {

	/**
	 * Without this reset the second test would reuse the helper built for the first test's
	 * application.
	 */
	@Before
	public void freshHelper() {
		// The helper is a static singleton; each test gets its own application and database file.
		Database.DatabaseHelper.instance = null;
	}

	private static Database openDb() {
		return new Database(RuntimeEnvironment.getApplication()).open();
	}

	private static int count(Database db, String sql) {
		// There is no moveToFirst here: column 0 is read straight away, so this depends on
		// Database.rawQuery returning a cursor that already sits on its first row. queryClass
		// below is read the same way.
		Cursor c = db.rawQuery(sql);
		int n = c.getInt(0);
		c.close();
		return n;
	}

	@Test
	public void appStartOpensSchemaWithDefaultRows() {
		// Starting Main makes the app create its schema and default rows; a Database opened on the
		// same activity then reads them.
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		Database db = new Database(main).open();
		assertTrue(db.isOpen());
		for (String table : new String[] { "classes", "pupils", "persons", "subjects", "marks", "marks_copy",
				"markschemas", "msc", "reminder", "categories", "entries", "fm", "for", "w", "si", "prs", "pr",
				"pucl", "chkl", "chkl_pup", "sps", "sps_st", "uat", "tp", "psc", "cldr", "cldr_ent", "cldr_tb" }) {
			// Each listed table must appear exactly once in sqlite_master; the table name is the
			// assertion message, so a failure names the missing table.
			assertEquals(table, 1, count(db, "SELECT count(*) FROM sqlite_master WHERE type='table' AND name='" + table + "'"));
		}
		// Fixed counts of seeded rows per category type and in the calendar tables; changing the
		// app's default data changes these numbers.
		assertEquals(64, count(db, "SELECT count(*) FROM categories WHERE type = 1"));
		assertEquals(7, count(db, "SELECT count(*) FROM categories WHERE type = 2"));
		assertEquals(2, count(db, "SELECT count(*) FROM categories WHERE type = 3"));
		assertEquals(2, count(db, "SELECT count(*) FROM cldr"));
		assertEquals(15, count(db, "SELECT count(*) FROM cldr_tb"));
	}

	@Test
	public void rowsSavedThroughDatabaseReadBack() {
		Database db = openDb();
		long classId = db.saveClass(-1, "5a", "2024", "R1", 0f, 0, -1, 1, -1, -1, -1, -1, 1, -1, -1, -1, -1, -1, "", -1, -1);
		Cursor c = db.queryClass(classId);
		assertEquals("5a", c.getString(c.getColumnIndex("name")));
		c.close();
		// the class editor's path: DbRecordLoader.saveItem (Database.storeItem) and findItemById
		Track track = new Track();
		track.setText("7c");
		track.setTitle("2025");
		track.setWeight(3);
		track.setLabel("");
		// The class editor's path: the Track is written and read back by id, and its text, title
		// and weight must come back unchanged.
		long trackId = DbRecordLoader.saveItem(db, track);
		Track back = DbRecordLoader.findItemById(RuntimeEnvironment.getApplication(), db, trackId);
		assertEquals("7c", back.getText());
		assertEquals("2025", back.getTitle());
		assertEquals(3, back.getWeight());
		long pupilId = db.savePupil(-1, "Meier", "Anna", 0, "", "", 0f, 0, classId, -1L, -1L, 0, "", "", "", 0, -1L, 0, "",
				0, 0, 0, "", 0, "", 0, 0, 0, "", "", 0, 0f, 0f, "");
		// Links the pupil to the class in pucl, which getPupilsInClass reads next.
		PupilClassTable.savePupilClass(db.database, -1, pupilId, classId);
		c = PupilClassTable.getPupilsInClass(db, pupilId, classId);
		assertEquals("Meier", c.getString(c.getColumnIndex("lastname")));
		c.close();
		long subjectId = db.saveSubject("Math", 1f, 0, 0, classId);
		// A mark of value 2.0 for the pupil in the new subject; the query by kind must return it,
		// and marks_copy must hold a row with the same _id.
		long markId = db.saveMark(-1, new Transaction(1, "2", 2.0, ""), 0, 0, "test", "", new Date(), 1f, subjectId, 0f, 0,
				pupilId, -1, "", new Date(), 1, 0f, 0f, "", 0);
		c = db.queryMarksByKind(pupilId, subjectId, -1, false, null, null);
		assertEquals(1, c.getCount());
		assertEquals(2.0, c.getDouble(c.getColumnIndex("mark_value")), 0.0);
		c.close();
		assertEquals(1, count(db, "SELECT count(*) FROM marks_copy WHERE _id = " + markId));
		long reminderId = db.saveReminder(-1, "HW", 0, 0f, new Date(), new Date(), "", 0f, subjectId, "", 0f, 0, pupilId, classId, -1);
		// setReminderDone returns true for an existing reminder; the stored status then reads 2.
		assertTrue(db.setReminderDone(reminderId));
		c = db.queryReminder(reminderId);
		assertEquals(2, c.getInt(c.getColumnIndex("status")));
		c.close();

		// a calendar entry keeps its columns through TaskRecord (insertEntry / readSchedule)
		TaskRecord entry = new TaskRecord();
		entry.setNotes("Lesson");
		entry.setLocalId(1);
		// setStartTime is given the class id, and the reader must return that same value.
		entry.setStartTime(classId);
		entry.setMarker(1);
		entry.setStartDate(DateUtils2.dateOf(2024, 3, 4));
		entry.setEndDate(DateUtils2.dateOf(2024, 3, 4));
		long entryId = CalendarTables.insertEntry(db.database, entry);
		TaskRecord read = ScheduleCursorReader.findScheduleById(db, entryId);
		assertEquals("Lesson", read.getNotes());
		assertEquals(classId, read.getStartTime());
		assertEquals(1, read.getMarker());
		assertEquals(entry.getStartDate(), read.getStartDate());
	}

	@Test
	public void deletingAClassRemovesItsRowsThroughTheTriggers() {
		Database db = openDb();
		long classId = db.saveClass(-1, "6b", "2024", "", 0f, 0, -1, 1, -1, -1, -1, -1, 1, -1, -1, -1, -1, -1, "", -1, -1);
		long pupilId = db.savePupil(-1, "Roth", "Ben", 0, "", "", 0f, 0, classId, -1L, -1L, 0, "", "", "", 0, -1L, 0, "",
				0, 0, 0, "", 0, "", 0, 0, 0, "", "", 0, 0f, 0f, "");
		PupilClassTable.savePupilClass(db.database, -1, pupilId, classId);
		long subjectId = db.saveSubject("Art", 1f, 0, 0, classId);
		db.saveMark(-1, new Transaction(1, "1", 1.0, ""), 0, 0, "", "", new Date(), 1f, subjectId, 0f, 0, pupilId, -1, "",
				new Date(), 1, 0f, 0f, "", 0);
		ChecklistTable.saveChecklist(db.database, -1, "List", "", new Date(), 0, 0, 0, classId, 0);

		// After deleteClass the class's subjects, the subject's marks, the pucl links and the
		// checklists must all be gone, which only the database triggers remove here.
		assertTrue(db.deleteClass(classId));
		assertEquals(0, count(db, "SELECT count(*) FROM subjects WHERE class = " + classId));
		assertEquals(0, count(db, "SELECT count(*) FROM marks WHERE subject = " + subjectId));
		assertEquals(0, count(db, "SELECT count(*) FROM pucl WHERE pu_cl_c = " + classId));
		assertEquals(0, count(db, "SELECT count(*) FROM chkl WHERE chkl_cl = " + classId));
		// the marks dump runs its query over the named columns
		DatabaseDumper.dumpAllTables(db, true);
	}

	@Test
	public void backupCopiesTheDatabaseFileTheAppOpened() {
		openDb().saveClass(-1, "5a", "2024", "", 0f, 0, -1, 1, -1, -1, -1, -1, 1, -1, -1, -1, -1, -1, "", -1, -1);
		// Copies to the file "b.db" in the folder "bk" under the storage root; copyDatabase must
		// report success.
		DbFileCopier copier = new DbFileCopier(RuntimeEnvironment.getApplication(), "b.db", "bk", -1, "pw", true);
		assertTrue(copier.copyDatabase());
		// The check compares byte lengths of the database file the app opened and of the copy.
		assertEquals(new java.io.File(StorageUtil2.getDbPath(RuntimeEnvironment.getApplication())).length(),
				new java.io.File(new java.io.File(StorageUtil.getStorageRoot(), "bk"), "b.db").length());
	}

	@Test
	public void settingsProfileSavedAndLoaded() {
		Database db = openDb();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// commit writes synchronously, so savePreferenceSet sees these values; the second edit
		// then overwrites them, and loading the profile must restore "2" and true.
		prefs.edit().putString("DATEFORMAT", "2").putBoolean("USEAUTOBACKUP", true).commit();
		assertTrue(db.savePreferenceSet("school", new Date(), prefs));
		prefs.edit().putString("DATEFORMAT", "0").putBoolean("USEAUTOBACKUP", false).commit();
		assertTrue(db.loadPreferenceSet("school", prefs));
		assertEquals("2", prefs.getString("DATEFORMAT", ""));
		assertTrue(prefs.getBoolean("USEAUTOBACKUP", false));
		// a profile that was never stored is not loaded
		assertFalse(db.loadPreferenceSet("none", prefs));
	}
}
