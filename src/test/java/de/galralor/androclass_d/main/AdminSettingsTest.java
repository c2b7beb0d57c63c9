package de.galralor.androclass_d.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import de.galralor.androclass.base.PasswordLockActivity;
import de.galralor.androclass_d.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.AddonDetector;
import unnamed.Database;
import unnamed.PreferenceSettings;
import unnamed.Registry;

/**
 * J3 settings and profiles, J4 maintenance screen: opened from the launcher's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class AdminSettingsTest {

	@Before
	public void freshState() {
		Database.DatabaseHelper.instance = null;
		PasswordLockActivity.prefs = null;
		PasswordLockActivity.passwordState = 0;
		PreferenceSettings.Loaded = false;
		Registry.sources.clear();
	}

	private static Intent startedFromMenu(int item) {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		shadowOf(main).clickMenuItem(item);
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void settingsPagesStoreValuesThatLoadSettingsReads() {
		PN pn = Robolectric.buildActivity(PN.class, startedFromMenu(Main_Base.MENU_SETTINGS)).setup().get();
		assertTrue(pn.getListAdapter().getCount() >= 6);

		PreferenceManager.getDefaultSharedPreferences(pn).edit().putString("PASSWORDTOLERANCE", "30").commit();
		PreferenceSettings.loadSettings(pn, PreferenceManager.getDefaultSharedPreferences(pn));
		assertEquals(30, PasswordLockActivity.lockTimeoutSeconds);
	}

	@Test
	public void profilesSaveAndLoadWithToastWhenNoneStored() {
		Intent intent = startedFromMenu(Main_Base.MENU_SETTINGS);
		AddonDetector.hasEp3Installed = true;
		intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, PN.EP3LoadSavePrefsFragment.class.getName());
		intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
		PN pn = Robolectric.buildActivity(PN.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		pn.findViewById(R.id.buttonPreferenceLoad).performClick();
		assertEquals(pn.getString(R.string.no_profiles_defined_cannot_open_any), ShadowToast.getTextOfLatestToast());

		pn.findViewById(R.id.buttonPreferenceSave).performClick();
		assertEquals(pn.getString(R.string.s_saveok), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sqlConsoleRunsStatementsAndReportsErrors() {
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class,
				startedFromMenu(Main_Base.MENU_MAINTENANCE)).setup().get();
		EditText sql = menu.findViewById(R.id.sql_code);
		TextView result = menu.findViewById(R.id.tapucate_number);

		sql.setText("CREATE TABLE probe (x); INSERT INTO probe VALUES (7)");
		menu.findViewById(R.id.sql_button).performClick();
		Cursor c = new Database(menu).open().rawQuery("SELECT x FROM probe");
		assertEquals(7, c.getInt(0));
		c.close();

		sql.setText("SELEC 1");
		menu.findViewById(R.id.sql_button).performClick();
		assertTrue(result.getText().toString(), result.getText().toString().contains("syntax error"));
	}
}
