/*
 * Robolectric tests that walk the user's path from Main into the class editor
 * (SubjectEditActivity) or a new entry screen (EE) and work its attachment page. Each test starts
 * with UserPath.freshState so that static caches and the database helper do not carry over from
 * another test. SheetJobsTest.open checks which activity Main started and builds it from that
 * intent. The first two tests expect a dialog that refuses the attachment on an unsaved class. The
 * third reads the "entries" and "uat" tables to confirm that the entry is stored before its dated
 * note, and that the note points at it.
 */
package de.galralor.androclass_d.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import de.galralor.androclass_d.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.Database;

/**
 * Attachments and dated notes on the attachment page of the class editor that Main opens,
 * for a class not saved yet, and a dated note on a new entry (EE), which is saved first.
 */
@RunWith(RobolectricTestRunner.class)
public class SheetAttachmentJobsTest {

	@Before
	public void freshState() {
		// Besides clearing static state, this makes background tasks run at once on the calling
		// thread, so database work started by a click has finished by the next assert.
		UserPath.freshState();
	}

	@Test
	public void attachingBeforeTheClassIsSavedAsksToSaveFirst() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		shadowOf(main).clickMenuItem(Main_Base.MENU_NEW_CLASS);
		SubjectEditActivity editor = SheetJobsTest.open(main, SubjectEditActivity.class);

		editor.findViewById(R.id.addClassButton).performClick();
		// showMessage's callers pass the message first: s_603 is the message
		assertEquals(editor.getString(R.string.s_603),
				String.valueOf(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}

	@Test
	public void datedNoteWithoutClassIsRefused() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		shadowOf(main).clickMenuItem(Main_Base.MENU_NEW_CLASS);
		SubjectEditActivity editor = SheetJobsTest.open(main, SubjectEditActivity.class);

		// the second panel of the attachment page holds the dated notes
		editor.findViewById(R.id.layout_group_panel_closed).performClick();
		// Lets two seconds of simulated time pass on the main looper so that posted and delayed UI
		// work runs before the spinner on the opened panel is used.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		((Spinner) editor.findViewById(R.id.main_form_selection)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Checks that the button is shown, so the click below tests the refusal and not a hidden
		// button.
		assertEquals(android.view.View.VISIBLE, editor.findViewById(R.id.addClassButton).getVisibility());
		editor.findViewById(R.id.addClassButton).performClick();
		assertEquals(editor.getString(R.string.alert_no_class), SheetJobsTest.shadowTitle());
	}

	@Test
	public void datedNoteOnANewEntrySavesTheEntryAndKeepsTheNote() {
		Database db = new Database(RuntimeEnvironment.getApplication()).open();
		// A class with one subject, so the entry screen has a class to attach the entry to; the
		// returned id is the e_cid the entry must carry.
		long classId = db.saveClass(-1, "7a", "2027", "", 0f, 0, -1, -1, -1, 0, -1, -1, 0, 0, -1, -1, -1, 0, "", -1, -1);
		db.saveSubject("Mathe", 1f, 0, 0, classId);
		// a new class entry: "+" on Main's schedule panel
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// Panel position 0 is the schedule panel; its "+" starts EE, which open picks up.
		UserPath.panel(main, 0).findViewById(R.id.addClassButton).performClick();
		EE entry = SheetJobsTest.open(main, EE.class);

		// Same steps as the class editor test: open the second panel, wait, pick the dated notes,
		// wait.
		entry.findViewById(R.id.jokemoji).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		((Spinner) entry.findViewById(R.id.main_form_selection)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		entry.findViewById(R.id.addClassButton).performClick();
		((TextView) entry.findViewById(R.id.input_rate)).setText("Elternbrief");
		((TextView) entry.findViewById(R.id.input_name)).setText("unterschrieben zurück");
		entry.findViewById(R.id.btn_add_item).performClick();

		// Exactly one entry row for the class shows that adding the note stored the new entry
		// once.
		Cursor saved = db.database.query("entries", null, "e_cid = " + classId, null, null, null, null);
		assertEquals(1, saved.getCount());
		saved.moveToFirst();
		Cursor note = db.database.query("uat", null, "uat_n = ?", new String[] { "unterschrieben zurück" }, null, null, null);
		assertEquals(1, note.getCount());
		note.moveToFirst();
		// The note's uat_a column holds the entry's _id, so the note survives the entry being
		// saved first.
		assertEquals(saved.getLong(saved.getColumnIndexOrThrow("_id")), note.getLong(note.getColumnIndexOrThrow("uat_a")));
	}
}
