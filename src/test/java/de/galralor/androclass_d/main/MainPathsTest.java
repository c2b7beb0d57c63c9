package de.galralor.androclass_d.main;

import static de.galralor.androclass_d.main.ClassesFixture.*;
import static de.galralor.androclass_d.main.UserPath.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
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

	private Database db;

	@Before
	public void data() {
		db = seed();
	}

	private static void save(Activity editor) {
		editor.onMenuItemSelected(0, new RoboMenuItem(2));
		idle(500);
	}

	@Test
	public void eachPanelShowsWhatItsEditorSavedAndItsRowsOfferTheirMenu() {
		Main main = main();
		Class<?>[] editors = { EE.class, SI.class, RE.class, CLE.class };
		for (int p = 0; p < editors.length; p++) {
			panel(main, p).findViewById(R.id.addClassButton).performClick();
			@SuppressWarnings("unchecked")
			Activity editor = next(main, (Class<Activity>) editors[p]);
			if (p == 0) {
				((TextView) editor.findViewById(R.id.te_corner)).setText("Ausflug");
			} else if (p == 2) {
				((TextView) editor.findViewById(R.id.entry_display_title)).setText("Elternabend");
			} else if (p == 3) {
				LinearLayout form = (LinearLayout) ((ScrollView) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
				((EditText) form.getChildAt(0)).setText("Heft");
			}
			save(editor);
			returnTo(main, editor);
			assertEquals(editors[p].getSimpleName(), 1, shown(main).getAdapter().getCount());
		}
		// class entry: details; lesson: the seating plan, offered once the plan screen was found;
		// reminder: delete; checklist: delete
		assertTrue(offers(longPress(rows(panel(main, 0)).getChildAt(0)), 207));
		org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
		assertTrue(offers(longPress(rows(panel(main, 1)).getChildAt(0)), 211));
		assertTrue(offers(longPress(rows(panel(main, 2)).getChildAt(0)), 202));
		assertTrue(offers(longPress(rows(panel(main, 3)).getChildAt(0)), 208));
	}

	/** Contact person 1 of the pupil, with the number its call and messages go to. */
	private void addContactPerson(long pupilId, String number) {
		Contact contact = new Contact();
		contact.setName("Abel");
		contact.setAddress(number);
		long id = DbRecordLoader.saveContact(db, contact);
		Cursor c = db.queryPupilById(pupilId);
		String column = c.getColumnName(9);
		c.close();
		db.execSql("update pupils set " + column + "=" + id + " where _id=" + pupilId);
	}

	@Test
	public void lessonLeadsToSeatingPlanAndPupilOverviewWhoseMenuCallsTextsAndWritesToContactPersons() {
		addContactPerson(PUPIL_A, "030123");
		PO po = overview(db);
		assertTrue(((TextView) po.findViewById(2131558916)).getText().toString().contains("Abel"));

		String[] sent = new String[3];
		for (int item = 37; item <= 39; item++) {
			shadowOf(po).clickMenuItem(item);
			Intent intent = shadowOf(po).getNextStartedActivity();
			sent[item - 37] = intent.getAction() + " " + intent.getData();
		}
		assertEquals(Intent.ACTION_DIAL + " tel:030123", sent[0]);
		assertEquals(Intent.ACTION_VIEW + " sms:030123", sent[1]);
		assertEquals(Intent.ACTION_VIEW + " sms:030123", sent[2]);
	}

	@Test
	public void addOnPanelListsTheClassesWhenTheAddOnIsInstalled() {
		PackageInfo addon = new PackageInfo();
		addon.packageName = RuntimeEnvironment.getApplication().getPackageName() + ".ep2";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(addon);
		Main main = main();
		assertEquals(5, ((Spinner) panel(main, 4).findViewById(R.id.spinnerPanel)).getCount());
		ListView rows = rows(main);
		assertTrue(rows.getAdapter() instanceof ClassListPage.ItemAdapter);
	}

	@Test
	public void imageAndWlanBackupsFromTheMenuWriteTheirFiles() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Main main = main();
		shadowOf(main).clickMenuItem(Main_Base.MENU_IMAGE_BACKUP);
		idle(500);
		File wlan = new File(StorageUtil.getStorageRoot(),
				LicenseConstants.buildPath(LicenseConstants.DIR_GROUP, LicenseConstants.DIR_ENTRY, ResourceKeys.idWlanDir, 1, null));
		assertTrue(new File(wlan, AutoBackup.getWlanBackupOutFileName()).length() > 0);
		assertTrue(new File(wlan, AutoBackup.getWlanImageBackupFileName()).exists());

		shadowOf(main).clickMenuItem(Main_Base.MENU_WLAN_BACKUP);
		shadowOf(main).clickMenuItem(Main_Base.MENU_WLAN_BACKUP);
		idle(500);
		File dir = new File(StorageUtil.getStorageRoot(), AutoBackup.getAutoBackupDirectory(PreferenceManager.getDefaultSharedPreferences(main)));
		assertTrue(new File(dir, "AC_WLANBackup_OUT_V58_1.dbs").length() > 0);
		assertTrue(new File(dir, "AC_WLANBackup_OUT_V58_2.dbs").length() > 0);
	}
}
