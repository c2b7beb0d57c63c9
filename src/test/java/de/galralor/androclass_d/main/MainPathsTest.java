/*
 * Robolectric tests that follow Main into the screens it opens and check the effects back on Main
 * or in the database. They cover each panel's editor and row menu, a term pick together with the
 * lessons filter, a pupil's overview with its contact actions and letter, the add-on panel, and
 * the two backup menu items. As in the other Main tests, seed() in @Before provides db, which
 * tests change directly before opening screens, and count() reads results back. Editors are saved
 * through save(), which sends menu item 2 and waits, and returnTo() then brings the flow back to
 * Main.
 */
package de.galralor.androclass_d.main;

import static de.galralor.androclass_d.main.ClassesFixture.*;
import static de.galralor.androclass_d.main.UserPath.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import de.galralor.androclass_d.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import unnamed.AutoBackup;
import unnamed.ClassListPage;
import unnamed.Contact;
import unnamed.Database;
import unnamed.DbRecordLoader;
import unnamed.LicenseConstants;
import unnamed.ResourceKeys;
import unnamed.StorageUtil;

/**
 * What Main joins: the panels' editors and row menus, the add-on panel, the backups of its menu
 * and, through a lesson's seating plan, a pupil's overview and contact persons.
 */
@RunWith(RobolectricTestRunner.class)
public class MainPathsTest {

	/**
	 * Database from seed(), set before each test, used to add rows directly and to count results.
	 */
	private Database db;

	@Before
	public void data() {
		db = seed();
	}

	private static void save(Activity editor) {
		// Menu item 2 is sent to the editor, followed by a 500 wait so the write settles before
		// the caller goes back to Main.
		editor.onMenuItemSelected(0, new RoboMenuItem(2));
		idle(500);
	}

	@Test
	public void eachPanelShowsWhatItsEditorSavedAndItsRowsOfferTheirMenu() {
		Main main = main();
		// editors[p] is the editor that panel p's add button opens, in the order that the comment
		// further down names: class entry, lesson, reminder, checklist.
		Class<?>[] editors = { EE.class, SI.class, RE.class, CLE.class };
		for (int p = 0; p < editors.length; p++) {
			panel(main, p).findViewById(R.id.addClassButton).performClick();
			@SuppressWarnings("unchecked")
			Activity editor = next(main, (Class<Activity>) editors[p]);
			// Panels 0, 2 and 3 get a title typed before saving, while the lesson editor at p == 1
			// is saved as it opens.
			if (p == 0) {
				((TextView) editor.findViewById(R.id.te_corner)).setText("Ausflug");
			} else if (p == 2) {
				((TextView) editor.findViewById(R.id.entry_display_title)).setText("Elternabend");
			} else if (p == 3) {
				// The checklist form is reached by position, content then ScrollView then its
				// first child, and the form's first EditText takes the name.
				LinearLayout form = (LinearLayout) ((ScrollView) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
				((EditText) form.getChildAt(0)).setText("Heft");
			}
			save(editor);
			returnTo(main, editor);
			// Each panel must show exactly one row after its editor saves, and the editor's class
			// name is the assertion message so a failure names the editor.
			assertEquals(editors[p].getSimpleName(), 1, shown(main).getAdapter().getCount());
		}
		// class entry: details; lesson: the seating plan, offered once the plan screen was found;
		// reminder: delete; checklist: delete
		assertTrue(offers(longPress(rows(panel(main, 0)).getChildAt(0)), 207));
		// The dialog from the first long press is closed before the next row is long-pressed.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
		assertTrue(offers(longPress(rows(panel(main, 1)).getChildAt(0)), 211));
		assertTrue(offers(longPress(rows(panel(main, 3)).getChildAt(0)), 208));
		// reminder: delete removes the reminder, not the class entry of the same id
		contextItem(rows(panel(main, 2)).getChildAt(0), 202);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(1000);
		// the delete runs when the row's slide-out ends, which a draw of the list reaches
		rows(main).draw(new Canvas(Bitmap.createBitmap(1080, 1600, Bitmap.Config.ARGB_8888)));
		assertEquals(0, count("SELECT count(*) FROM reminder"));
		// The class entry saved at p == 0 must survive the reminder's delete.
		assertEquals(1, count("SELECT count(*) FROM entries WHERE title = 'Ausflug'"));
	}

	/** The term picked from Main's menu is the lessons panel's; its filter keeps and applies the title. */
	@Test
	public void termPickedOnMainKeepsThePanelFilter() {
		// Two lessons with different titles give the title filter one lesson to keep and one to
		// drop.
		addLesson(db, CLASS_A, SUBJECT_A, "Diktat 1");
		addLesson(db, CLASS_A, SUBJECT_A, "Diktat 2");
		Main main = panel(main(), 1);
		shadowOf(main).clickMenuItem(Main_Base.MENU_TERM);
		AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
		// this week (id -2), the first of the six built-in terms
		shadowOf(terms).clickOnItem(terms.getListView().getCount() - 6);
		idle(1000);
		// On the lessons panel, deleteClassButton opens the filter dialog, whose title field is
		// filled and confirmed here.
		main.findViewById(R.id.deleteClassButton).performClick();
		AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) filter.findViewById(R.id.text_title_filter)).setText("Diktat 1");
		filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		// Only the lesson titled Diktat 1 matches after the term pick, so one row is shown.
		assertEquals(1, shown(main).getAdapter().getCount());
		// Opening the filter again must show the title typed before, so the filter keeps its state
		// across the term change.
		main.findViewById(R.id.deleteClassButton).performClick();
		assertEquals("Diktat 1", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.text_title_filter)).getText().toString());
	}

	/** Contact person 1 of the pupil, with the number its call and messages go to. */
	private void addContactPerson(long pupilId, String number) {
		Contact contact = new Contact();
		contact.setName("Abel");
		// The number is stored as the address, and the test below expects the call and both
		// messages to go to it.
		contact.setAddress(number);
		contact.setPhone("abel@example.org");
		long id = DbRecordLoader.saveContact(db, contact);
		Cursor c = db.queryPupilById(pupilId);
		// The pupil's link to the contact is the column at index 9 of the pupil query; its name is
		// read before the cursor is closed.
		String column = c.getColumnName(9);
		c.close();
		db.execSql("update pupils set " + column + "=" + id + " where _id=" + pupilId);
	}

	@Test
	public void lessonLeadsToSeatingPlanAndPupilOverviewWhoseMenuCallsTextsAndWritesToContactPersons() {
		addContactPerson(PUPIL_A, "030123");
		// an entry of a kind with a letter subject and text
		int kind = count("SELECT min(_id) FROM categories WHERE type = 2");
		// The templates are written straight into cat_xt1 and cat_xt2, with placeholders that the
		// letter fills from the pupil and the entry.
		db.execSql("UPDATE categories SET cat_xt1 = 'Brief [surname]', cat_xt2 = '[entry title]' WHERE _id = " + kind);
		db.saveEntry(-1, "Heft vergessen", kind, 1, new java.util.Date(), SUBJECT_A, -1, PUPIL_A, false, -1, new java.util.Date(), "", CLASS_A, false, -1);
		// The setting is committed on the application's preferences before PO opens.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("AUTOEXPANDENTRIES", true).commit();
		PO po = overview(db);
		// The overview must show the contact person's name.
		assertTrue(((TextView) po.findViewById(2131558916)).getText().toString().contains("Abel"));

		// Items 37 to 39 of PO's menu are clicked in turn, and the action and data of each started
		// intent are kept at index item - 37.
		String[] sent = new String[3];
		for (int item = 37; item <= 39; item++) {
			shadowOf(po).clickMenuItem(item);
			Intent intent = shadowOf(po).getNextStartedActivity();
			sent[item - 37] = intent.getAction() + " " + intent.getData();
		}
		// The first item dials and the other two open an sms: URI, all three to the number saved
		// as the contact's address.
		assertEquals(Intent.ACTION_DIAL + " tel:030123", sent[0]);
		assertEquals(Intent.ACTION_VIEW + " sms:030123", sent[1]);
		assertEquals(Intent.ACTION_VIEW + " sms:030123", sent[2]);
		// the entry's row writes the letter of its kind, placeholders filled
		contextItem(ClassesOverviewTest.tagged(po.findViewById(2131559312), 1), 40);
		// The letter is read from EXTRA_INTENT, as in the kind letter test among the menu tests.
		Intent letter = shadowOf(po).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:abel@example.org?subject=Brief%20Abel&body=Heft%20vergessen", letter.getData().toString());
	}

	@Test
	public void addOnPanelListsTheClassesWhenTheAddOnIsInstalled() {
		PackageInfo addon = new PackageInfo();
		// The add-on counts as installed when a package named after the app's own plus .ep2
		// exists, so it is installed before main() builds the panels.
		addon.packageName = RuntimeEnvironment.getApplication().getPackageName() + ".ep2";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(addon);
		Main main = main();
		// With the add-on present, the panel spinner holds five entries, and panel 4 is the one
		// checked below.
		assertEquals(5, ((Spinner) panel(main, 4).findViewById(R.id.spinnerPanel)).getCount());
		ListView rows = rows(main);
		// The list now uses ClassListPage's ItemAdapter.
		assertTrue(rows.getAdapter() instanceof ClassListPage.ItemAdapter);
		// "+" makes a group of the class: shown on return; a long press on its row offers the base items
		int before = rows.getCount();
		main.findViewById(R.id.addClassButton).performClick();
		SubjectEditActivity group = next(main, SubjectEditActivity.class);
		save(group);
		returnTo(main, group);
		assertEquals(before + 1, rows(main).getCount());
		// The new group is at index before, the end of the list, and its long press must offer
		// item 201.
		assertTrue(offers(longPress(rows(main).getChildAt(before)), 201));
	}

	@Test
	public void imageAndWlanBackupsFromTheMenuWriteTheirFiles() {
		// Backups write to external storage, so the shadow environment reports it as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Main main = main();
		shadowOf(main).clickMenuItem(Main_Base.MENU_IMAGE_BACKUP);
		idle(500);
		// Both image backup files go to a directory built by LicenseConstants from the wlan
		// directory key: the OUT file must be non-empty and the image file must exist.
		File wlan = new File(StorageUtil.getStorageRoot(),
				LicenseConstants.buildPath(LicenseConstants.DIR_GROUP, LicenseConstants.DIR_ENTRY, ResourceKeys.idWlanDir, 1, null));
		assertTrue(new File(wlan, AutoBackup.getWlanBackupOutFileName()).length() > 0);
		assertTrue(new File(wlan, AutoBackup.getWlanImageBackupFileName()).exists());

		shadowOf(main).clickMenuItem(Main_Base.MENU_WLAN_BACKUP);
		// A second click must write a second numbered file, _2 next to _1, rather than overwrite
		// the first.
		shadowOf(main).clickMenuItem(Main_Base.MENU_WLAN_BACKUP);
		idle(500);
		// The automatic backup directory is read from the default shared preferences and placed
		// under the storage root.
		File dir = new File(StorageUtil.getStorageRoot(), AutoBackup.getAutoBackupDirectory(PreferenceManager.getDefaultSharedPreferences(main)));
		assertTrue(new File(dir, "AC_WLANBackup_OUT_V58_1.dbs").length() > 0);
		assertTrue(new File(dir, "AC_WLANBackup_OUT_V58_2.dbs").length() > 0);
	}
}
