package de.galralor.androclass_d.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import de.galralor.androclass_d.R;

import group.pals.android.lib.ui.filechooser.FileChooserActivity;
import group.pals.android.lib.ui.filechooser.io.localfile.LocalFile;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import unnamed.ClassRowView;
import unnamed.Database;
import unnamed.StorageUtil;

/**
 * Main screen, password lock, user scripts, the contact columns of the CSV import:
 * started from the launcher Main.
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
		String output = runScript("output('Hallo'); getClass('nonexistent'); true");
		assertTrue(output, output.contains("Hallo"));
		assertTrue(output, output.contains("not found!"));
	}

	/**
	 * A CSV with every column of contact person 1, imported from Main's menu; the pupil editor
	 * shows each value under the label that its column's heading names.
	 */
	@Test
	public void importedContactColumnsShowUnderTheLabelsTheirHeadingsName() throws Exception {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		shadowOf(main).clickMenuItem(Main_Base.MENU_IMPORT_CSV);
		ImportBackupActivity screen = Robolectric.buildActivity(ImportBackupActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		String head = screen.getString(R.string.column_Familyname) + ";" + screen.getString(R.string.column_Name) + ";"
				+ screen.getString(R.string.contacts_title_plural);
		String row = "Abel;Anna;7a";
		Map<String, String> byField = new HashMap<String, String>();
		// the pinned headings of contact 1, "Contact1 postcode" and the like, by the field they name
		for (int id = R.string.s_0375; id <= R.string.s_037f; id++) {
			String heading = screen.getString(id);
			head += ";" + heading;
			row += ";v" + id;
			byField.put(heading.substring(heading.indexOf(' ') + 1).toLowerCase(), "v" + id);
		}
		File csv = new File(screen.getCacheDir(), "contacts.csv");
		FileWriter w = new FileWriter(csv);
		w.write(head + "\n" + row + "\n");
		w.close();
		screen.findViewById(R.id.backup_path).performClick();
		ArrayList<LocalFile> files = new ArrayList<LocalFile>();
		files.add(new LocalFile(csv.getAbsolutePath()));
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra(FileChooserActivity._Results, files));
		shadowOf(Looper.getMainLooper()).idle();

		// the editor as ActivityLauncher.startPupilPerformance would open it past the licence gate
		PE editor = Robolectric.buildActivity(PE.class, new Intent(main, PE.class).putExtra("CF", "M")
				.putExtra("_id", (long) ClassesFixture.count("SELECT max(_id) FROM pupils"))
				.putExtra("class", (long) ClassesFixture.count("SELECT max(_id) FROM classes"))).setup().get();
		UserPath.idle(1000);
		// "Files, notes, …", then the contact persons' page, the last of the page choice
		editor.findViewById(R.id.lvm).performClick();
		UserPath.idle(1000);
		Spinner pages = editor.findViewById(R.id.main_form_selection);
		pages.setSelection(pages.getCount() - 1);
		UserPath.idle(1000);
		ViewGroup rows = editor.findViewById(R.id.drg1g).findViewById(R.id.drgl);
		assertEquals(byField.size(), rows.getChildCount());
		for (int i = 0; i < rows.getChildCount(); i++) {
			String label = ((TextView) ((ViewGroup) rows.getChildAt(i)).getChildAt(0)).getText().toString();
			String shown = ((TextView) ((ViewGroup) rows.getChildAt(i)).getChildAt(1)).getText().toString();
			assertEquals(label, byField.get(label.toLowerCase()), shown);
		}
	}

	/** Runs the script from Main's menu "script"; returns what its output dialog shows. */
	static String runScript(String script) throws Exception {
		pickScript(script);
		shadowOf(Looper.getMainLooper()).idle();
		return scriptOutput();
	}

	/** Saves the script and picks it in Main's menu "script". */
	static void pickScript(String script) throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		File dir = new File(StorageUtil.getScriptsDirPath());
		dir.mkdirs();
		FileWriter w = new FileWriter(new File(dir, "probe.spt"));
		w.write(script);
		w.close();

		shadowOf(main).clickMenuItem(Main_Base.MENU_SCRIPT);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
	}

	/** What the script's output dialog shows. */
	static String scriptOutput() {
		String output = null;
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && shadowOf((AlertDialog) d).getView() instanceof TextView) {
				output = ((TextView) shadowOf((AlertDialog) d).getView()).getText().toString();
			}
		}
		return output;
	}

	@Test
	public void scriptEndingInANumberRunsToItsEnd() throws Exception {
		String output = runScript("output('Hallo'); 6 * 7");
		assertTrue(output, output.contains("Script finished"));
	}

	@Test
	public void failingScriptIsToldAsFailed() throws Exception {
		runScript("outputt('Hallo')");
		assertEquals("Script failed", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Picks the script in Main's menu; it runs on a thread of its own, as in the app, so it can
	 * wait for the user's answer to its dialogs. Returns that thread.
	 */
	static Thread startScript(String script) throws Exception {
		Thread[] thread = new Thread[1];
		ShadowPausedAsyncTask.overrideExecutor(r -> {
			thread[0] = new Thread(r, "script");
			thread[0].setDaemon(true);
			thread[0].start();
		});
		pickScript(script);
		return thread[0];
	}

	/** Runs what the script thread hands to the UI until done holds, for 5 s at most. */
	static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return done.getAsBoolean();
	}

	/** The script asks for classes; the user closes the class choice with back; the script runs on to its end. */
	@Test
	public void scriptGoesOnWhenTheClassChoiceIsClosedWithBack() throws Exception {
		addClass("7a");
		Thread script = startScript("userSelectClasses(); output('weiter')");
		assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null));
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		try {
			Thread.sleep(200); // the user looks a moment; the script sees the choice showing (it looks every 50 ms)
			choice.cancel();
			assertTrue("script still waits", idleUntil(() -> !script.isAlive()));
		} finally {
			// leaves no script thread waiting: OK answers the choice
			if (script.isAlive()) {
				choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				idleUntil(() -> !script.isAlive());
			}
		}
		assertTrue(scriptOutput(), scriptOutput().contains("weiter"));
	}

	/**
	 * The script offers 24 December 2030 to pick; the picker opens on that day; the user confirms
	 * it, and the script gets that day back.
	 */
	@Test
	public void scriptDatePickerOpensOnTheOfferedDateAndGivesItBack() throws Exception {
		Thread script = startScript("output('picked ' + isDateEqual(userSelectDate(getDate(24, 12, 2030)), getDate(24, 12, 2030)))");
		assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		DatePicker shown = picker.getDatePicker();
		String day = shown.getDayOfMonth() + "." + (shown.getMonth() + 1) + "." + shown.getYear();
		Thread.sleep(350); // the script drops a confirm within 300 ms of the picker opening
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue("script still waits", idleUntil(() -> !script.isAlive()));
		assertEquals("24.12.2030", day);
		assertTrue(scriptOutput(), scriptOutput().contains("picked true"));
	}

	/** A first name with quotes in it is exported as one CSV field, its quotes doubled. */
	@Test
	public void csvExportDoublesTheQuotesInsideAField() throws Exception {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		addClass("7a");
		unnamed.Transaction2 pupil = new unnamed.Transaction2();
		pupil.setPayee("Abel");
		pupil.setMemo("Anna \"Ann\"");
		unnamed.DbRecordLoader.saveTask(new Database(RuntimeEnvironment.getApplication()).open(), pupil);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		shadowOf(main).clickMenuItem(Main_Base.MENU_EXPORT);
		ExportActivity screen = Robolectric.buildActivity(ExportActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		screen.findViewById(R.id.one).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		File dir = new File(StorageUtil.getStorageRoot().getAbsolutePath()
				+ unnamed.StorageUtil2.getPreferredDir(PreferenceManager.getDefaultSharedPreferences(main)));
		File[] files = dir.listFiles((d, name) -> name.startsWith("AC_EXP_"));
		String text = new String(java.nio.file.Files.readAllBytes(files[0].toPath()), "UTF-8");
		assertTrue(text, text.contains("\"Anna \"\"Ann\"\"\""));
	}
}
