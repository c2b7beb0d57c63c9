package de.galralor.androclass_d.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import de.galralor.androclass_d.R;

import java.io.File;
import java.io.FileWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.ClassRowView;
import unnamed.Database;
import unnamed.StorageUtil;

/**
 * J1 main screen, J2 password lock, J10 user scripts: started from the launcher Main.
 */
@RunWith(RobolectricTestRunner.class)
public class AdminMainTest {

	@Before
	public void freshState() {
		UserPath.freshState();
	}

	static void addClass(String name) {
		new Database(RuntimeEnvironment.getApplication()).open().saveClass(-1, name, "2024", "", 0f, 0, -1, -1, -1, 0,
				-1, -1, 0, 0, -1, -1, -1, 0, "", -1, -1);
	}

	@Test
	public void mainShowsClassesAndOpensScreens() {
		addClass("7a");
		Main main = Robolectric.buildActivity(Main.class).setup().get();

		ViewGroup classes = main.findViewById(R.id.main_class_list);
		assertEquals("7a", ((ClassRowView) classes.getChildAt(0)).getTextClassname());
		assertEquals(Main_Base.STATE_READY, Main_Base.appState);
		shadowOf(main).clickMenuItem(Main_Base.MENU_PANELS);
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.main_panel_container)).getChildCount());

		shadowOf(main).clickMenuItem(Main_Base.MENU_EXPORT);
		assertEquals(ExportActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		shadowOf(main).clickMenuItem(Main_Base.MENU_MAINTENANCE);
		assertEquals(R.layout.main_menu, shadowOf(main).getNextStartedActivity().getIntExtra("LAYOUT_ID", -1));
		// the base's item 3 needs a layoutId, which Main has not
		assertNull(shadowOf(main).getOptionsMenu().findItem(3));
	}

	@Test
	public void wrongPasswordShowsEmergencyCodeAndRightOneUnlocks() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("USEPASSWORD", true).putString("PASSWORD", "geheim").commit();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		View content = main.findViewById(R.id.main_content);
		assertEquals(View.GONE, content.getVisibility());

		EditText password = main.findViewById(R.id.editTextPassword);
		password.setText("falsch");
		main.findViewById(R.id.buttonOK).performClick();
		assertTrue(((TextView) main.findViewById(R.id.textViewStatus)).getText().toString().startsWith("EUC:"));
		assertEquals(View.GONE, content.getVisibility());

		password.setText("geheim");
		assertEquals(View.VISIBLE, content.getVisibility());
	}

	@Test
	public void scriptFromMenuWritesItsOutput() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		File dir = new File(StorageUtil.getScriptsDirPath());
		dir.mkdirs();
		FileWriter w = new FileWriter(new File(dir, "probe.spt"));
		w.write("output('Hallo'); getClass('nonexistent'); true");
		w.close();

		shadowOf(main).clickMenuItem(Main_Base.MENU_SCRIPT);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();

		String output = null;
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && shadowOf((AlertDialog) d).getView() instanceof TextView) {
				output = ((TextView) shadowOf((AlertDialog) d).getView()).getText().toString();
			}
		}
		assertTrue(output, output.contains("Hallo"));
		assertTrue(output, output.contains("not found!"));
	}
}
