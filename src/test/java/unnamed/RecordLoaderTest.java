/*
 * Saves rows through DbRecordLoader and Database on a fresh database and reads them back: pupils
 * with encrypted names and a linked parent contact, pupils created after a raised id sequence,
 * classes, lessons, marks, entries, reminders, and the caches CacheUtil fills. The @Before method
 * clears the shared helper instance and the static Registry maps so no earlier test's data leaks
 * in. The generic setters carry the fields as these tests use them, such as setPayee for the last
 * name and setTimestamp for the class id.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The row types saved and read back through DbRecordLoader's own writers and readers.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordLoaderTest {

	private Database db;

	@Before
	public void openDb() {
		// Clearing the helper singleton keeps open() from reusing the database helper left by an
		// earlier test.
		Database.DatabaseHelper.instance = null;
		Registry.getLinesById().clear();
		Registry.sources.clear();
		Registry.itemsById.clear();
		db = new Database(RuntimeEnvironment.getApplication()).open();
	}

	private long newClass(String name) {
		// Returns the new class id, which pupils, subjects, lessons and entries below use as their
		// class reference.
		return db.saveClass(-1, name, "2024", "", 0f, 0, -1, 1, -1, -1, -1, -1, 1, -1, -1, -1, -1, -1, "", -1, -1);
	}

	private long newPupil(long classId, String lastName) {
		Transaction2 pupil = new Transaction2();
		pupil.setPayee(lastName);
		pupil.setMemo("Anna");
		pupil.setTimestamp(classId);
		// The pupil row is saved first, and its returned id is then linked to the class in the
		// pupil-class table.
		long id = DbRecordLoader.saveTask(db, pupil);
		PupilClassTable.savePupilClass(db.database, -1, id, classId);
		return id;
	}

	@Test
	public void pupilAndContactKeepTheirFieldsEncryptedAndLinked() {
		long classId = newClass("5a");
		Contact parent = new Contact();
		parent.setName("Meier");
		parent.setEmail("Eva");
		parent.setPhone("0123");
		parent.setCity("Main St");
		// The contact id is put on the pupil through setAmountCents, which is how
		// findContactForTask later finds this parent.
		long contactId = DbRecordLoader.saveContact(db, parent);

		Transaction2 pupil = new Transaction2();
		pupil.setPayee("Meier");
		pupil.setMemo("Anna");
		pupil.setDate(DateUtils2.dateOf(2012, 4, 5));
		pupil.setDescription("quiet");
		pupil.setDueMillis(3);
		pupil.setTimestamp(classId);
		pupil.setAmountCents(contactId);
		pupil.setRowIndex(0xff000000);
		long pupilId = DbRecordLoader.saveTask(db, pupil);

		// names are stored encrypted, not as plain text
		Cursor c = db.rawQuery("SELECT lastname FROM pupils WHERE _id = " + pupilId);
		// getString(0) is called with no move first, so rawQuery must hand back a cursor already
		// on its row.
		assertTrue(!"Meier".equals(c.getString(0)));
		c.close();

		Transaction2 read = DbRecordLoader.findTaskById(db, pupilId);
		assertEquals("Meier", read.getPayee());
		assertEquals("Anna", read.getMemo());
		assertEquals(pupil.getDate(), read.getDate());
		assertEquals("quiet", read.getDescription());
		assertEquals(3, read.getDueMillis());
		assertEquals(classId, read.getTimestamp());
		// a stored text colour of 0 is read as white
		assertEquals(0xffffffff, read.getHighlight());

		Contact readParent = DbRecordLoader.findContactForTask(db, pupilId, 1);
		assertEquals("Meier", readParent.getName());
		assertEquals("Eva", readParent.getEmail());
		assertEquals("0123", readParent.getPhone());
		assertEquals("Main St", readParent.getCity());

		// a pupil with an empty last name is not stored
		assertEquals(-1, DbRecordLoader.saveTask(db, new Transaction2()));
	}

	@Test
	public void pupilsWithHighIdsAreStoredAndClassListsAreComplete() {
		long classId = newClass("6b");
		// With the pupils sequence at 60 the eight new pupils get ids 61 to 68, so 68 is the last
		// one.
		db.execSql("INSERT INTO sqlite_sequence (name, seq) VALUES ('pupils', 60)");
		for (int i = 0; i < 8; i++)
			newPupil(classId, "P" + i);
		Transaction2 last = DbRecordLoader.findTaskById(db, 68);
		last.setPayee("Renamed");
		// Saving an existing pupil keeps its id, 68, instead of inserting a new row.
		assertEquals(68, DbRecordLoader.saveTask(db, last));
		assertEquals("Renamed", DbRecordLoader.findTaskById(db, 68).getPayee());

		// Both the class listing and the full sorted list hold all eight pupils.
		assertEquals(8, DbRecordLoader.listTasks(db, classId, null, true).size());
		assertEquals(8, DbRecordLoader.loadSortedTaskList(null, db).size());
		for (int i = 0; i < 4; i++)
			newClass("c" + i);
		List<Track> classes = DbRecordLoader.loadAllWithDefault(RuntimeEnvironment.getApplication(), db);
		// 5 = the class made at the start plus the four just added; no further entry is counted.
		assertEquals(5, classes.size());
	}

	@Test
	public void classLessonMarkEntryAndReminderReadBack() {
		long classId = newClass("7c");
		// The class comes back as a Track whose getText is the class name; title and artist are
		// changed, saved under the same id and read back.
		Track item = DbRecordLoader.findItemById(RuntimeEnvironment.getApplication(), db, classId);
		assertEquals("7c", item.getText());
		item.setTitle("2025");
		item.setArtist("R2");
		assertEquals(classId, DbRecordLoader.saveItem(db, item));
		Track readItem = DbRecordLoader.findItemById(RuntimeEnvironment.getApplication(), db, classId);
		assertEquals("2025", readItem.getTitle());
		assertEquals("R2", readItem.getArtist());
		// getFolder is filled on read even though this test never set it.
		assertNotNull(readItem.getFolder());

		long pupilId = newPupil(classId, "Roth");
		long subjectId = db.saveSubject("Math", 1f, 0, 0, classId);

		// The lesson points to its subject through setParentId and to its class through
		// setEstimate.
		Task lesson = new Task();
		lesson.setText("Test 1");
		lesson.setParentId(subjectId);
		lesson.setEstimate(classId);
		lesson.setDue(DateUtils2.dateOf(2024, 2, 1));
		long lessonId = DbRecordLoader.saveLesson(db, lesson);
		Task readLesson = DbRecordLoader.findLessonById(db, lessonId);
		assertEquals("Test 1", readLesson.getText());
		assertEquals(subjectId, readLesson.getParentId().longValue());
		assertEquals(lesson.getDue(), readLesson.getDue());

		// The mark links subject (setMinValue), pupil (setMaxValue) and lesson (setSequence);
		// listEvents by pupil and subject must find exactly this one.
		Reading mark = new Reading();
		mark.setText("2");
		mark.setValue(2.0);
		mark.setMinValue(subjectId);
		mark.setMaxValue(pupilId);
		mark.setSequence(lessonId);
		mark.setUpdatedAt(DateUtils2.dateOf(2024, 2, 1));
		assertTrue(DbRecordLoader.saveEvent(db, mark) > 0);
		List<Reading> marks = DbRecordLoader.listEvents(db, pupilId, subjectId, null, null);
		assertEquals(1, marks.size());
		assertEquals(2.0, marks.get(0).getValue(), 0.0);
		assertEquals(lessonId, marks.get(0).getSequence());

		// This entry belongs to the pupil: setLastFired holds the pupil id, setSnoozeUntil the
		// subject and setPosition the class.
		Reminder3 entry = new Reminder3();
		entry.setTitle("late");
		entry.setId2(1);
		entry.setSnoozeUntil(subjectId);
		entry.setLastFired(pupilId);
		entry.setPosition(classId);
		entry.setAlarm(DateUtils2.dateOf(2024, 2, 2));
		long entryId = DbRecordLoader.saveEntry(db, entry);
		Reminder3 readEntry = DbRecordLoader.findEntry(db, entryId);
		assertEquals("late", readEntry.getTitle());
		assertEquals(pupilId, readEntry.getLastFired());
		assertEquals(entry.getAlarm(), readEntry.getAlarm());

		// a class entry (pupil -1) is read as a Booking with its joined category and subject
		Reminder3 classEntry = new Reminder3();
		classEntry.setTitle("trip");
		classEntry.setId2(1);
		classEntry.setSnoozeUntil(subjectId);
		classEntry.setPosition(classId);
		classEntry.setAlarm(DateUtils2.dateOf(2024, 2, 3));
		long classEntryId = DbRecordLoader.saveEntry(db, classEntry);
		// The Booking carries the entry's title as guest and the joined subject name, "Math", as
		// notes.
		Booking booking = DbRecordLoader.findAssessment(db, classEntryId);
		assertEquals("trip", booking.getGuest());
		assertEquals("Math", booking.getNotes());

		Session reminder = new Session();
		reminder.setToken("homework");
		reminder.setUserId(subjectId);
		reminder.setStartOffset(pupilId);
		reminder.setEndOffset(classId);
		reminder.setStartedAt(DateUtils2.dateOf(2024, 2, 4));
		reminder.setEndedAt(DateUtils2.dateOf(2024, 2, 5));
		// The reminder is saved through Database rather than DbRecordLoader, then listed by pupil;
		// getQuery returns the joined subject name.
		db.saveReminderData(reminder);
		List<Session> reminders = DbRecordLoader.listReminders(db, pupilId, null, null);
		assertEquals(1, reminders.size());
		assertEquals("homework", reminders.get(0).getToken());
		assertEquals("Math", reminders.get(0).getQuery());
	}

	@Test
	public void cachesHoldTheClassesWithTheirPupilsAndSeeTodaysBirthday() {
		long classId = newClass("8d");
		// Exactly ten years before today, so the pupil's birthday falls today.
		Calendar birthday = Calendar.getInstance();
		birthday.add(Calendar.YEAR, -10);
		Transaction2 pupil = new Transaction2();
		pupil.setPayee("Kim");
		pupil.setMemo("Lee");
		pupil.setTimestamp(classId);
		pupil.setDate(birthday.getTime());
		PupilClassTable.savePupilClass(db.database, -1, DbRecordLoader.saveTask(db, pupil), classId);

		// After loading, the checks read only the static caches, not db.
		CacheUtil.ensureLoaded(RuntimeEnvironment.getApplication(), db, -1);
		assertEquals("8d", Registry.getSourceName(classId));
		assertEquals(1, CacheUtil.countEntries(classId));
		// True here because of the pupil whose birthday is today.
		assertTrue(CacheUtil.hasRecentEntries());
	}
}
