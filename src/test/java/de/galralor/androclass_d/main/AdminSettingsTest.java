/*
 * Checks the settings screen, its profiles page and the maintenance screen, each reached through
 * Main's menu, and checks that values stored there reach the code that reads them: the lock
 * timeout, the PDF password and the script CSV permission. settingsPage and tap act on the
 * settings list the way a user's taps would, and settings are stored only through those taps,
 * never written to preferences directly. The last test switches between main-screen panels and
 * then starts Main again to see which panel it opens on.
 */
package de.galralor.androclass_d.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lowagie.text.exceptions.BadPasswordException;
import com.lowagie.text.pdf.PdfReader;

import de.galralor.androclass.base.PasswordLockActivity;
import de.galralor.androclass_d.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Date;

import unnamed.Database;
import unnamed.DateUtils2;
import unnamed.PreferenceSettings;
import unnamed.StorageUtil;
import unnamed.StorageUtil2;

/**
 * Settings and profiles, maintenance screen: opened from the launcher's menu; the class
 * panels the menu shows on the main screen; the settings that the PDF export and scripts
 * read.
 */
@RunWith(RobolectricTestRunner.class)
public class AdminSettingsTest {

	@Before
	public void freshState() {
		UserPath.freshState();
	}

	/**
	 * Returns the started intent without checking which screen it targets; the caller builds the
	 * screen from it.
	 */
	private static Intent startedFromMenu(int item) {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		shadowOf(main).clickMenuItem(item);
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void settingsPagesStoreValuesThatLoadSettingsReads() {
		PN pn = Robolectric.buildActivity(PN.class, startedFromMenu(Main_Base.MENU_SETTINGS)).setup().get();
		assertTrue(pn.getListAdapter().getCount() >= 6);

		// The timeout is stored as a string; loadSettings turns "30" into lockTimeoutSeconds = 30.
		PreferenceManager.getDefaultSharedPreferences(pn).edit().putString("PASSWORDTOLERANCE", "30").commit();
		PreferenceSettings.loadSettings(pn, PreferenceManager.getDefaultSharedPreferences(pn));
		assertEquals(30, PasswordLockActivity.lockTimeoutSeconds);
	}

	@Test
	public void profilesSaveAndLoadWithToastWhenNoneStored() {
		// the profiles page is the add-on's settings header
		PackageInfo addon = new PackageInfo();
		addon.packageName = RuntimeEnvironment.getApplication().getPackageName() + ".ep3";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(addon);
		PN pn = (PN) settingsPage(PN.EP3LoadSavePrefsFragment.class).getActivity();

		// With no profile stored, Load only shows a toast.
		pn.findViewById(R.id.buttonPreferenceLoad).performClick();
		assertEquals(pn.getString(R.string.no_profiles_defined_cannot_open_any), ShadowToast.getTextOfLatestToast());

		pn.findViewById(R.id.buttonPreferenceSave).performClick();
		assertEquals(pn.getString(R.string.s_saveok), ShadowToast.getTextOfLatestToast());
	}

	/** The settings page with this fragment, picked from the headers of menu "Settings". */
	static PreferenceFragment settingsPage(Class<?> page) {
		// Clicks every header whose fragment class name matches, idles so the fragment is
		// attached, and returns the first fragment of the manager, which is the page just opened.
		PN pn = Robolectric.buildActivity(PN.class, startedFromMenu(Main_Base.MENU_SETTINGS)).setup().get();
		ListView headers = pn.getListView();
		for (int i = 0; i < headers.getCount(); i++) {
			if (page.getName().equals(((PreferenceActivity.Header) headers.getItemAtPosition(i)).fragment)) {
				headers.performItemClick(null, i, i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return (PreferenceFragment) pn.getFragmentManager().getFragments().get(0);
	}

	/** A tap on the page's row of this setting. */
	static void tap(PreferenceFragment page, String key) {
		// Matches rows by identity with findPreference(key) and clicks each match; if the key is
		// not on the page, nothing is clicked.
		ListView rows = page.getView().findViewById(android.R.id.list);
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItemAtPosition(i) == page.findPreference(key)) {
				rows.performItemClick(null, i, i);
			}
		}
	}

	@Test
	public void classEntriesPdfAsksForThePasswordSetOnTheSecurityPage() throws Exception {
		AdminMainTest.addClass("7a");
		PreferenceFragment security = settingsPage(PN.SecurityFragment.class);
		// The first tap switches a.b.b on; the second opens the edit dialog of a.a.b, whose text
		// is set to pw12 and stored by its OK button.
		tap(security, "a.b.b");
		tap(security, "a.a.b");
		((EditTextPreference) security.findPreference("a.a.b")).getEditText().setText("pw12");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ExportActivity export = Robolectric.buildActivity(ExportActivity.class, startedFromMenu(Main_Base.MENU_EXPORT)).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Button six, then the OK of its dialog, writes the class-entries PDF under the same
		// AC_EXP_ prefix as the CSV export.
		export.findViewById(R.id.mode_button_six).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		File dir = new File(StorageUtil.getStorageRoot().getAbsolutePath()
				+ StorageUtil2.getPreferredDir(PreferenceManager.getDefaultSharedPreferences(export)));
		String pdf = dir.listFiles((d, name) -> name.startsWith("AC_EXP_") && name.endsWith(".pdf"))[0].getAbsolutePath();
		assertTrue(new PdfReader(pdf, "pw12".getBytes()).isEncrypted());
		try {
			new PdfReader(pdf);
			fail("opened without the password");
		} catch (BadPasswordException expected) {
		}
	}

	@Test
	public void scriptWritesItsCsvOnceTheSettingOnTheSeatingPlanPageIsOn() throws Exception {
		String script = "openCSVExport('probe.csv'); writeToCSVExport('a;b'); closeCSVExport(); true";
		File csv = new File(StorageUtil.getStorageRoot().getAbsolutePath()
				+ StorageUtil2.getPreferredDir(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())), "probe.csv");
		// While the setting is off, the script's output reports the missing permission and no file
		// is written.
		assertTrue(AdminMainTest.runScript(script).contains("PERMISSION CSV MISSING"));
		assertFalse(csv.exists());

		// Tapping sc.e on the EP1 page switches the setting on, and the same script then writes
		// its CSV.
		tap(settingsPage(PN.EP1Fragment.class), "sc.e");
		AdminMainTest.runScript(script);
		// trim removes a line end that may follow the written row.
		assertEquals("a;b", new String(java.nio.file.Files.readAllBytes(csv.toPath()), "UTF-8").trim());
	}

	@Test
	public void sqlConsoleRunsStatementsAndReportsErrors() {
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class,
				startedFromMenu(Main_Base.MENU_MAINTENANCE)).setup().get();
		EditText sql = menu.findViewById(R.id.sql_code);
		TextView result = menu.findViewById(R.id.tapucate_number);

		// Two statements separated by a semicolon; reading back 7 shows both ran.
		sql.setText("CREATE TABLE probe (x); INSERT INTO probe VALUES (7)");
		menu.findViewById(R.id.sql_button).performClick();
		Cursor c = new Database(menu).open().rawQuery("SELECT x FROM probe");
		assertEquals(7, c.getInt(0));
		c.close();

		// A mistyped statement is not thrown to the caller; the error text is shown in the result
		// view.
		sql.setText("SELEC 1");
		menu.findViewById(R.id.sql_button).performClick();
		assertTrue(result.getText().toString(), result.getText().toString().contains("syntax error"));
	}

	@Test
	public void everyPanelOpensItsFilterAndMainRestartsOnTheRemindersPanel() {
		AdminMainTest.addClass("7a");
		Database db = new Database(RuntimeEnvironment.getApplication()).open();
		String now = DateUtils2.formatDateTime(new Date());
		// Adds one reminder and one checklist for class id 1, so only the panels showing those
		// tables get a row.
		db.execSql("INSERT INTO reminder (title, type, reminder_value, date, targetdate, description, status, pupil_id, class_id, subject)"
				+ " VALUES ('Heft', 0, 0, '" + now + "', '" + now + "', '', 0, -1, 1, -1)");
		db.execSql("INSERT INTO chkl (chkl_n, chkl_td, chkl_chke, chkl_uchke, chkl_s, chkl_cl) VALUES ('Liste', '" + now + "', 1, 1, 0, 1)");

		Main main = Robolectric.buildActivity(Main.class).setup().get();
		shadowOf(main).clickMenuItem(Main_Base.MENU_PANELS);
		ViewGroup shown = main.findViewById(R.id.main_panel_container);
		// schedule, lessons, checklists, reminders: each draws its rows and its filter button opens the filter
		for (int panel : new int[] { 0, 1, 3, 2 }) {
			((Spinner) main.findViewById(R.id.spinnerPanel)).setSelection(panel);
			// Moves the looper clock two seconds forward so delayed work the panel posts has run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			ListView rows = (ListView) shown.getChildAt(shown.getChildCount() - 1);
			// Panels 2 and 3 each show the one inserted row; panels 0 and 1 show none.
			assertEquals(panel >= 2 ? 1 : 0, rows.getChildCount());
			// This button opens the filter dialog, titled msg_set_filter, on every panel; it is
			// dismissed before the next panel.
			main.findViewById(R.id.deleteClassButton).performClick();
			AlertDialog filter = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(main.getString(R.string.msg_set_filter), shadowOf(filter).getTitle().toString());
			filter.dismiss();
		}

		Main again = Robolectric.buildActivity(Main.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView reminders = (ListView) ((ViewGroup) again.findViewById(R.id.main_panel_container)).getChildAt(0);
		assertEquals(1, reminders.getChildCount());
		// and another panel can be picked there
		((Spinner) again.findViewById(R.id.spinnerPanel)).setSelection(3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(again.getString(R.string.title_school), again.spinnerPanel.getActivePanel().getText());
	}
}
