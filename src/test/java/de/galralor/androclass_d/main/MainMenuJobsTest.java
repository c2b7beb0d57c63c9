/*
 * Robolectric tests that drive Main through its options menu and check what comes back: settings
 * changed on PN's pages, a reminder saved from a panel, entry kinds listed, added, deleted and
 * edited in CO and CYE, and the merge on the maintenance screen. Each test starts from the data
 * that seed() returns in the @Before method, kept in db, so a test can change rows directly before
 * it opens a screen. A click starts a screen, next() is used to take hold of it, and returnTo()
 * comes back to its caller. Assertions then read the database through count() or read the views of
 * the screen returned to.
 */
package de.galralor.androclass_d.main;

import static de.galralor.androclass_d.main.ClassesFixture.*;
import static de.galralor.androclass_d.main.UserPath.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import de.galralor.androclass_d.R;

import java.io.File;
import java.io.FileWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import unnamed.Contact;
import unnamed.Database;
import unnamed.DbRecordLoader;
import unnamed.StorageUtil;
import unnamed.StorageUtil2;

/**
 * Main's menu and its returns: settings read again, the class strip's reminder counts, the lists of
 * entry kinds and the letter of an edited kind.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuJobsTest {

	/**
	 * Database from seed(), set before each test; tests write rows through it to build their case
	 * and read results back with count().
	 */
	private Database db;

	@Before
	public void data() {
		db = seed();
	}

	/** The settings page with this fragment, picked from PN's headers. */
	private static PreferenceFragment page(PN pn, Class<?> page) {
		// Walks every header in PN's list and clicks each one whose fragment class name equals the
		// page's name; if none match, nothing is clicked and the fragment returned is whichever
		// one is already first.
		ListView headers = pn.getListView();
		for (int i = 0; i < headers.getCount(); i++) {
			if (page.getName().equals(((PreferenceActivity.Header) headers.getItemAtPosition(i)).fragment)) {
				headers.performItemClick(null, i, i);
			}
		}
		// The header click schedules a fragment switch, and idle lets it run before the fragment
		// list is read.
		idle(100);
		// Index 0 is taken as the page just opened, which holds only while one fragment is
		// attached at a time.
		return (PreferenceFragment) pn.getFragmentManager().getFragments().get(0);
	}

	@Test
	public void settingsChangedInSettingsApplyOnReturn() throws Exception {
		Main main = main();
		// Two pages are visited: on EP1Fragment the preference keyed sc.e is tapped, and on
		// MarkingFragment DECIMALPLACES is set to 2 through its edit dialog.
		shadowOf(main).clickMenuItem(Main_Base.MENU_SETTINGS);
		PN pn = next(main, PN.class);
		AdminSettingsTest.tap(page(pn, PN.EP1Fragment.class), "sc.e");
		PreferenceFragment marking = page(pn, PN.MarkingFragment.class);
		AdminSettingsTest.tap(marking, "DECIMALPLACES");
		((EditTextPreference) marking.findPreference("DECIMALPLACES")).getEditText().setText("2");
		// The latest alert dialog is the one that the DECIMALPLACES tap opened, and its positive
		// button stores the value 2.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		// Main must apply the changed settings once it is returned to, not only when it is
		// created, and the script and average checks below run after this return.
		returnTo(main, pn);
		// the script writes its CSV
		new File(StorageUtil.getScriptsDirPath()).mkdirs();
		// The script opens a CSV export, writes the line a;b and closes it, so probe.csv must
		// exist afterwards in the preferred export directory.
		FileWriter w = new FileWriter(new File(StorageUtil.getScriptsDirPath(), "probe.spt"));
		w.write("openCSVExport('probe.csv'); writeToCSVExport('a;b'); closeCSVExport(); true");
		w.close();
		// The script menu shows a list dialog, and item 0 is clicked on the expectation that the
		// probe script comes first.
		shadowOf(main).clickMenuItem(Main_Base.MENU_SCRIPT);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle(100);
		// The export path is the storage root joined with the preferred directory, which is read
		// from the default shared preferences.
		assertTrue(new File(StorageUtil.getStorageRoot().getAbsolutePath()
				+ StorageUtil2.getPreferredDir(PreferenceManager.getDefaultSharedPreferences(main)), "probe.csv").exists());
		// a new lesson's average has two decimals
		panel(main, 1).findViewById(R.id.addClassButton).performClick();
		ViewGroup summary = next(main, SI.class).findViewById(R.id.summary_container);
		assertEquals("0.00", ((TextView) summary.getChildAt(summary.getChildCount() - 2).findViewById(R.id.summary_percent_text)).getText());
	}

	@Test
	public void newReminderCountsInTheClassStripAtOnce() {
		// Main is built with its own controller so the test can pause and resume it around the
		// return from RE.
		ActivityController<Main> home = Robolectric.buildActivity(Main.class).setup();
		Main main = home.get();
		// Panel 2's add button opens RE; the reminder is given a title and saved with menu item 2.
		panel(main, 2).findViewById(R.id.addClassButton).performClick();
		RE reminder = next(main, RE.class);
		((TextView) reminder.findViewById(R.id.entry_display_title)).setText("Elternabend");
		reminder.onMenuItemSelected(0, new RoboMenuItem(2));
		// Pause, return and resume follow a real trip back to Main, and right after resume the
		// strip's txt_time_total must count the new reminder as 1.
		home.pause();
		returnTo(main, reminder);
		home.resume();
		assertEquals("1", ((TextView) main.findViewById(R.id.main_class_list).findViewById(R.id.txt_time_total)).getText());
	}

	/** The kinds of this menu item, as CO lists them. */
	private static CO kinds(Main main, int item) {
		// Clicks the given menu item and takes the CO screen it starts, so one helper serves both
		// class kinds and pupil kinds.
		shadowOf(main).clickMenuItem(item);
		return next(main, CO.class);
	}

	private static ViewGroup rows(CO list) {
		// categoryContainer has one child per listed kind, so its child count is the number of
		// kinds shown.
		return list.findViewById(R.id.categoryContainer);
	}

	@Test
	public void entryKindsAreListedAddedAndDeletedFromMainsMenu() {
		Main main = main();
		CO classKinds = kinds(main, Main_Base.MENU_CLASS_ENTRY_KINDS);
		// The class kinds list must hold exactly one row per category of type 3 whose
		// categoryParent is -1.
		assertEquals(count("SELECT count(*) FROM categories WHERE type = 3 AND categoryParent = -1"), rows(classKinds).getChildCount());
		CO pupilKinds = kinds(main, Main_Base.MENU_ENTRY_KINDS);
		// The rows are counted first so the check does not depend on how many pupil kinds seed()
		// writes.
		int before = rows(pupilKinds).getChildCount();
		// categoryButton opens CYE for a new kind; after it is named and saved with item 2, CO
		// must show one more row once it is returned to.
		pupilKinds.findViewById(R.id.categoryButton).performClick();
		CYE editor = next(pupilKinds, CYE.class);
		((TextView) editor.findViewById(R.id.editText1)).setText("Hausaufgabe fehlt");
		editor.onMenuItemSelected(0, new RoboMenuItem(2));
		returnTo(pupilKinds, editor);
		assertEquals(before + 1, rows(pupilKinds).getChildCount());
		// Context item 7 on the first row asks for confirmation, and confirming deletes that kind;
		// the type 2 count is then compared with the earlier row count, which holds only if the
		// pupil list shows every type 2 category.
		contextItem(rows(pupilKinds).getChildAt(0), 7);
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The longer wait lets the delete finish before the categories are counted.
		idle(1000);
		assertEquals(before, count("SELECT count(*) FROM categories WHERE type = 2"));
	}

	/** A class entry kind in use goes, after both questions, with the entries of that kind. */
	@Test
	public void classEntryKindInUseIsDeletedWithItsEntries() {
		// count() returns the single value of the query, which here is the smallest class kind id
		// rather than a count.
		int kind = count("SELECT min(_id) FROM categories WHERE type = 3 AND categoryParent = -1");
		// One class entry of that kind puts the kind in use, which is why deleting it takes two
		// confirmations below.
		db.saveEntry(-1, "Wandertag", kind, 0, new java.util.Date(), SUBJECT_A, -1, -1, false, -1, new java.util.Date(), "", CLASS_A, false, -1);
		ActivityController<Main> home = Robolectric.buildActivity(Main.class).setup();
		Main main = panel(home.get(), 0);
		// Panel 0 shows that entry first, so the later count of 0 proves the entry went away
		// together with its kind.
		assertEquals(1, UserPath.rows(main).getCount());
		CO classKinds = kinds(main, Main_Base.MENU_CLASS_ENTRY_KINDS);
		// Rows are matched by the id in their Cell tag rather than by position, and context item 7
		// goes only to the row of this kind.
		for (int i = 0; i < rows(classKinds).getChildCount(); i++) {
			if (((unnamed.Cell) rows(classKinds).getChildAt(i).getTag()).getId() == kind) {
				contextItem(rows(classKinds).getChildAt(i), 7);
			}
		}
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the first confirmation, the latest dialog is the second question, which the next
		// click answers.
		idle(100);
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(1000);
		// Entries keep their kind in the type column, and no entry of the deleted kind may be
		// left.
		assertEquals(0, count("SELECT count(*) FROM entries WHERE type = " + kind));
		// Pause, return and resume make Main show panel 0 again, and it must now be empty.
		home.pause();
		returnTo(main, classKinds);
		home.resume();
		assertEquals(0, UserPath.rows(panel(main, 0)).getCount());
	}

	@Test
	public void editedKindsLetterGoesOutFromThePupilOverview() {
		Contact contact = new Contact();
		contact.setPhone("abel@example.org");
		// The contact's id goes into the column at index 9 of the pupil query, and the column's
		// name is taken from the cursor.
		Cursor c = db.queryPupilById(PUPIL_A);
		db.execSql("update pupils set " + c.getColumnName(9) + "=" + DbRecordLoader.saveContact(db, contact) + " where _id=" + PUPIL_A);
		c.close();
		// The kind with the smallest type 2 id gets the entry, and the list row at index 0 is
		// expected to be that same kind.
		int kind = count("SELECT min(_id) FROM categories WHERE type = 2");
		db.saveEntry(-1, "Heft vergessen", kind, 1, new java.util.Date(), SUBJECT_A, -1, PUPIL_A, false, -1, new java.util.Date(), "", CLASS_A, false, -1);
		CO pupilKinds = kinds(main(), Main_Base.MENU_ENTRY_KINDS);
		// A tap on an existing row opens CYE for that kind, whereas categoryButton opens it for a
		// new one.
		rows(pupilKinds).getChildAt(0).performClick();
		CYE editor = next(pupilKinds, CYE.class);
		// the fields say what they make of the letter
		letterField(editor, R.id.LinearLayout08, "Letter subject", "Brief [surname]");
		// The subject template fills in [surname] and the text template fills in [entry title];
		// together they give the subject and body checked in the mailto below.
		letterField(editor, R.id.LinearLayout10, "Letter text", "[entry title]");
		editor.onMenuItemSelected(0, new RoboMenuItem(2));
		// The setting is committed before PO opens, so the overview starts with entries expanded.
		PreferenceManager.getDefaultSharedPreferences(editor).edit().putBoolean("AUTOEXPANDENTRIES", true).commit();
		PO po = overview(db);
		contextItem(ClassesOverviewTest.tagged(po.findViewById(2131559312), 1), 40);
		// The mail intent is read from EXTRA_INTENT of the intent that PO started.
		Intent letter = shadowOf(po).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The subject is the template with the pupil's surname filled in and the body is the entry
		// title, with spaces encoded as %20 in both.
		assertEquals("mailto:abel@example.org?subject=Brief%20Abel&body=Heft%20vergessen", letter.getData().toString());
	}

	/** Taps the letter field of the kind editor and types the text into the dialog with this title. */
	private static void letterField(CYE editor, int field, String title, String text) {
		// The field's tap opens an input dialog; its title is checked before typing so the text
		// goes into the field the caller meant.
		editor.findViewById(field).performClick();
		android.app.AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(input).getTitle().toString());
		((TextView) input.findViewById(R.id.alert_dialog_edittext)).setText(text);
		// The positive button stores the typed text, and idle lets the dialog close before the
		// next field is tapped.
		input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
	}

	/** The kind editor of the first pupil entry kind, opened by a tap on its row in the list. */
	private static ActivityController<CYE> openFirstKind(CO pupilKinds) {
		rows(pupilKinds).getChildAt(0).performClick();
		// The started intent is turned into a controller with setup(), so the caller gets the
		// editor's lifecycle rather than only the activity.
		ActivityController<CYE> editor = Robolectric.buildActivity(CYE.class, shadowOf(pupilKinds).getNextStartedActivity()).setup();
		idle(100);
		return editor;
	}

	private static long firstKind(CO pupilKinds) {
		// The first row's kind id, read from the Cell tag that the row carries.
		return ((unnamed.Cell) rows(pupilKinds).getChildAt(0).getTag()).getId();
	}

	/**
	 * The device turns while a new kind is edited; saving then stores one link per subject, and the
	 * subject unticked before the turn stays unticked.
	 */
	@Test
	public void newKindSavedAfterTurningStoresEachSubjectLinkOnceAsTicked() {
		CO pupilKinds = kinds(main(), Main_Base.MENU_ENTRY_KINDS);
		pupilKinds.findViewById(R.id.categoryButton).performClick();
		ActivityController<CYE> editor = Robolectric.buildActivity(CYE.class, shadowOf(pupilKinds).getNextStartedActivity()).setup();
		idle(100);
		// scrollerContainer has one row per subject link, and the activeView of row 0 unticks the
		// first subject.
		ViewGroup links = editor.get().findViewById(R.id.scrollerContainer);
		links.getChildAt(0).findViewById(R.id.activeView).performClick();
		// recreate() puts the editor through a configuration change; the untick and the list of
		// links must survive it without being doubled.
		editor.recreate();
		idle(100);
		((TextView) editor.get().findViewById(R.id.editText1)).setText("Referat");
		editor.get().onMenuItemSelected(0, new RoboMenuItem(2));
		// The new kind is taken to be the highest category id, since it was saved last.
		long kind = count("SELECT max(_id) FROM categories");
		// the two subjects, Mathe and Deutsch, each linked once; one of them unticked (-1)
		assertEquals(2, count("SELECT count(*) FROM " + Database.scalesTable + " WHERE categoryValue = " + kind));
		// Two rows with two distinct option1 values show that no subject is linked twice after the
		// recreate.
		assertEquals(2, count("SELECT count(DISTINCT option1) FROM " + Database.scalesTable + " WHERE categoryValue = " + kind));
		assertEquals(1, count("SELECT count(*) FROM " + Database.scalesTable + " WHERE type = -1 AND categoryValue = " + kind));
	}

	/** A monthly kind stored without option 2 keeps it off when the user opens and saves it. */
	@Test
	public void monthlyKindKeepsOptionTwoOffWhenSavedUnchanged() {
		CO pupilKinds = kinds(main(), Main_Base.MENU_ENTRY_KINDS);
		long kind = firstKind(pupilKinds);
		// cat_fr 2 and option2 0 are written directly, and the editor must load this state and
		// save it back unchanged.
		db.execSql("update categories set cat_fr = 2, option2 = 0 where _id = " + kind);
		CYE editor = openFirstKind(pupilKinds).get();
		// Saving without touching any control must leave both columns as they were stored.
		editor.onMenuItemSelected(0, new RoboMenuItem(2));
		assertEquals(2, count("SELECT cat_fr FROM categories WHERE _id = " + kind));
		assertEquals(0, count("SELECT option2 FROM categories WHERE _id = " + kind));
	}

	@Test
	public void mergeWithNoCategoriesLeavesTheMaintenanceScreenOpen() {
		// All categories are deleted so the merge has nothing to work on.
		db.execSql("delete from categories");
		Main main = main();
		shadowOf(main).clickMenuItem(Main_Base.MENU_MAINTENANCE);
		MainMenuActivity screen = next(main, MainMenuActivity.class);
		// The latest dialog is kept so that assertSame can show that no new dialog appeared after
		// the merge click.
		android.app.Dialog before = ShadowDialog.getLatestDialog();
		// nothing to merge: no question is asked
		screen.findViewById(R.id.merge_button).performClick();
		// The screen must also stay open rather than finishing.
		org.junit.Assert.assertFalse(screen.isFinishing());
		org.junit.Assert.assertSame(before, ShadowDialog.getLatestDialog());
	}
}
