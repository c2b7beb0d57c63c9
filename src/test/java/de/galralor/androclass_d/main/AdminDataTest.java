/*
 * Drives each data screen under Robolectric the way a user would: Main is built, a menu item is
 * clicked, and the screen is built from the intent Main started. A file choice is answered with a
 * faked chooser result, and the main looper is idled so the work the screen posts runs before
 * anything is checked. Results are read back from the database through count, from toasts and
 * dialogs, or from files under the storage root. The prefs field and mounted external storage are
 * set up again before every test, and a test changes them only for its own steps.
 */
package de.galralor.androclass_d.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import de.galralor.androclass_d.R;

import group.pals.android.lib.ui.filechooser.FileChooserActivity;
import group.pals.android.lib.ui.filechooser.io.localfile.LocalFile;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.AutoBackup;
import unnamed.Database;
import unnamed.DbFileCopier;
import unnamed.StorageUtil;

/**
 * CSV import, restore, backups, exports, deleting old data: each screen opened from
 * the launcher's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class AdminDataTest {

	/**
	 * The app's default preferences, fetched again before each test; tests write keys here before
	 * they start the screen that reads them.
	 */
	private SharedPreferences prefs;

	@Before
	public void freshState() {
		UserPath.freshState();
		// Each test starts with storage mounted; the CSV export test unmounts it only midway, to
		// get the storage error dialog.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Fails at the assert if the menu item starts any other screen; the screen is then built from
	 * that same intent, so whatever Main put on it reaches the screen.
	 */
	private static <T extends Activity> T openFromMain(Class<T> screen, int menuItem) {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		shadowOf(main).clickMenuItem(menuItem);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Must follow the step that made the screen start the chooser, because that pending request is
	 * what gets answered. The answer is RESULT_OK with a one-element LocalFile list under
	 * FileChooserActivity._Results, and the idle then runs what the screen posts in response.
	 */
	private static void pick(Activity screen, File file) {
		Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
		ArrayList<LocalFile> files = new ArrayList<LocalFile>();
		files.add(new LocalFile(file.getAbsolutePath()));
		shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().putExtra(FileChooserActivity._Results, files));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opens a fresh Database on each call and returns column 0 of the cursor rawQuery hands back,
	 * so sql must yield a single number. For example, max(_id) is used as the id of the newest
	 * row.
	 */
	private static int count(String sql) {
		Cursor c = new Database(RuntimeEnvironment.getApplication()).open().rawQuery(sql);
		int n = c.getInt(0);
		c.close();
		return n;
	}

	/**
	 * Writes text with FileWriter's default charset into the app cache dir and replaces any file
	 * of the same name.
	 */
	private static File csv(String name, String text) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f;
	}

	@Test
	public void csvImportWritesEveryRowAndRejectsBadHeader() throws Exception {
		ImportBackupActivity screen = openFromMain(ImportBackupActivity.class, Main_Base.MENU_IMPORT_CSV);
		// the headings the header check names are the ones the importer reads its columns by
		String head = screen.getString(R.string.column_Familyname) + ";" + screen.getString(R.string.column_Name) + ";"
				+ screen.getString(R.string.contacts_title_plural);
		// One header line plus seven rows, so the pupil count must rise by exactly 7, for example
		// from 0 to 7.
		StringBuilder rows = new StringBuilder(head + "\n");
		for (int i = 1; i <= 7; i++) {
			rows.append("Name" + i + ";Vorname" + i + ";7a\n");
		}
		int before = count("SELECT count(*) FROM pupils");
		screen.findViewById(R.id.backup_path).performClick();
		pick(screen, csv("pupils.csv", rows.toString()));
		assertEquals(before + 7, count("SELECT count(*) FROM pupils"));
		// The highest _id is the last row written, Name7;Vorname7; the assert shows that the
		// family name comes back as payee and the first name as memo.
		unnamed.Transaction2 last = unnamed.DbRecordLoader.findTaskById(new Database(RuntimeEnvironment.getApplication()).open(),
				count("SELECT max(_id) FROM pupils"));
		assertEquals("Name7 Vorname7", last.getPayee() + " " + last.getMemo());

		// This header does not match the expected headings, so the toast must start with the
		// invalid-header message and the count must stay at before + 7, with no row of the bad
		// file written.
		screen.findViewById(R.id.backup_path).performClick();
		pick(screen, csv("bad.csv", "a;b;c\n1;2;3\n"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(screen.getString(R.string.message_import_backup_head_invalid)));
		assertEquals(before + 7, count("SELECT count(*) FROM pupils"));
	}

	@Test
	public void csvImportOfFileGoneBeforeImportReportsNotFoundAndFailure() throws Exception {
		ImportBackupActivity screen = openFromMain(ImportBackupActivity.class, Main_Base.MENU_IMPORT_CSV);
		String head = screen.getString(R.string.column_Familyname) + ";" + screen.getString(R.string.column_Name) + ";"
				+ screen.getString(R.string.contacts_title_plural);
		File file = csv("gone.csv", head + "\nAbel;Anna;7a\n");
		int before = count("SELECT count(*) FROM pupils");
		// the user picks a file with good headings; the screen checks it and writes its backup
		screen.findViewById(R.id.backup_path).performClick();
		// The pick is done by hand rather than through pick, so the file can be deleted after the
		// result is delivered but before the looper runs the posted import.
		Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
		ArrayList<LocalFile> files = new ArrayList<LocalFile>();
		files.add(new LocalFile(file.getAbsolutePath()));
		shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(FileChooserActivity._Results, files));
		// the file is removed (card taken out) before the backup reports back and the import starts
		assertTrue(file.delete());
		shadowOf(Looper.getMainLooper()).idle();
		// the import says the file is not found and that it failed, not that it finished
		assertEquals(screen.getString(R.string.import_failed), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowToast.showedToast(screen.getString(R.string.error_doc_file_not_found)));
		assertFalse(ShadowToast.showedToast(screen.getString(R.string.import_success)));
		// A failed import adds no pupil.
		assertEquals(before, count("SELECT count(*) FROM pupils"));
	}

	@Test
	public void restoreReplacesDatabaseWithBackupAndCancelKeepsIt() throws Exception {
		AdminMainTest.addClass("Vorher");
		// Writes a backup with the password pw12 while the database holds only Vorher. The class
		// Nachher is added afterwards, so its presence shows whether a restore replaced the
		// database.
		new DbFileCopier(RuntimeEnvironment.getApplication(), "probe_1.dbs", "/restore", R.string.emergencybackup, "pw12", false)
				.copyDatabase();
		File backup = new File(StorageUtil.getStorageRoot(), "/restore/probe_1.dbs"); // as the WLAN slots are written
		AdminMainTest.addClass("Nachher");

		DatabaseImportActivity screen = openFromMain(DatabaseImportActivity.class, Main_Base.MENU_RESTORE);
		pick(screen, backup);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// the password goes where the cursor is: the one field of the dialog
		((EditText) dialog.getCurrentFocus()).setText("pw12");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// A successful restore closes the screen, and the database now matches the backup: Vorher
		// is there and Nachher is gone.
		assertTrue(screen.isFinishing());
		assertEquals(1, count("SELECT count(*) FROM classes WHERE name = 'Vorher'"));
		assertEquals(0, count("SELECT count(*) FROM classes WHERE name = 'Nachher'"));

		// Danach is added after the restore, so it must survive the cancelled restore and the
		// restore with the wrong password.
		AdminMainTest.addClass("Danach");
		screen = openFromMain(DatabaseImportActivity.class, Main_Base.MENU_RESTORE);
		pick(screen, backup);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		assertEquals(1, count("SELECT count(*) FROM classes WHERE name = 'Danach'"));

		// a wrong password: "Restore failed", and the database stays
		screen = openFromMain(DatabaseImportActivity.class, Main_Base.MENU_RESTORE);
		pick(screen, backup);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.getCurrentFocus()).setText("falsch");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A wrong password shows a dialog titled error_permission_denied_tt instead of restoring.
		assertEquals(screen.getString(R.string.error_permission_denied_tt),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(1, count("SELECT count(*) FROM classes WHERE name = 'Danach'"));
	}

	@Test
	public void autoBackupWritesFileWhenDueAndRefusesShortPassword() {
		// The two-character password ab is refused: no backup file is written, and the latest
		// dialog carries the wlanerror title.
		prefs.edit().putBoolean("USEAUTOBACKUP", true).putString("AUTOBACKUPPASSWORD", "ab").commit();
		Robolectric.buildActivity(Main.class).setup();
		File dir = new File(StorageUtil.getStorageRoot(), AutoBackup.getAutoBackupDirectory(prefs));
		assertFalse(new File(dir, AutoBackup.getAutoBackupFileName()).exists());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.wlanerror),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// The four-character password is accepted, and removing lastAutoBackupKey makes a backup
		// due again; the idle lets the backup run before its file is checked.
		prefs.edit().putString("AUTOBACKUPPASSWORD", "abcd").remove(Main.lastAutoBackupKey).commit();
		Robolectric.buildActivity(Main.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(new File(dir, AutoBackup.getAutoBackupFileName()).length() > 0);
	}

	@Test
	public void csvExportWritesFileAndReportsUnwritableStorage() throws Exception {
		AdminMainTest.addClass("7a");
		unnamed.Transaction2 pupil = new unnamed.Transaction2();
		pupil.setPayee("Abel");
		pupil.setMemo("Anna");
		unnamed.DbRecordLoader.saveTask(new Database(RuntimeEnvironment.getApplication()).open(), pupil);
		ExportActivity screen = openFromMain(ExportActivity.class, Main_Base.MENU_EXPORT);
		// Confirms the dialog the export screen shows on start; the button one then starts the CSV
		// export.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		screen.findViewById(R.id.one).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The storage root path and the preferred dir string are joined as plain text, not as a
		// parent and child File.
		File dir = new File(StorageUtil.getStorageRoot().getAbsolutePath() + unnamed.StorageUtil2.getPreferredDir(prefs));
		File[] files = dir.listFiles((d, name) -> name.startsWith("AC_EXP_"));
		assertEquals(1, files.length);
		// the encrypted name columns are exported decrypted
		assertTrue(new String(java.nio.file.Files.readAllBytes(files[0].toPath()), "UTF-8").contains("Abel"));

		// With storage unmounted, button zero must show the Error_SD_card dialog and write no
		// second AC_EXP_ file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		screen.findViewById(R.id.zero).performClick();
		assertEquals(screen.getString(R.string.Error_SD_card),
				shadowOf(org.robolectric.shadows.ShadowDialog.getLatestDialog()).getTitle().toString());
		assertEquals(1, dir.list((d, name) -> name.startsWith("AC_EXP_")).length);
	}

	@Test
	public void classEntriesPdfIsWrittenEncryptedWithTheStoredPassword() throws Exception {
		AdminMainTest.addClass("7a");
		unnamed.Reminder3 entry = new unnamed.Reminder3();
		entry.setTitle("Ausflug");
		entry.setId2(1);
		// count returns the _id of class 7a here, and that id is stored as the entry's position.
		entry.setPosition(count("SELECT _id FROM classes WHERE name = '7a'"));
		entry.setAlarm(new java.util.Date());
		unnamed.DbRecordLoader.saveEntry(new Database(RuntimeEnvironment.getApplication()).open(), entry);
		// Key a.b.b is switched on and a.a.b holds the password the PDF must open with.
		prefs.edit().putBoolean("a.b.b", true).putString("a.a.b", "pw12").commit();
		ExportActivity screen = openFromMain(ExportActivity.class, Main_Base.MENU_EXPORT);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		screen.findViewById(R.id.mode_button_six).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		File dir = new File(StorageUtil.getStorageRoot().getAbsolutePath() + unnamed.StorageUtil2.getPreferredDir(prefs));
		File[] files = dir.listFiles((d, name) -> name.startsWith("AC_EXP_") && name.endsWith(".pdf"));
		assertEquals(1, files.length);
		// The first four bytes must read %PDF in ISO-8859-1.
		byte[] head = new byte[4];
		new java.io.FileInputStream(files[0]).read(head);
		assertEquals("%PDF", new String(head, "ISO-8859-1"));
		// Opening with pw12 must give an encrypted reader whose first page contains the entry
		// title.
		com.lowagie.text.pdf.PdfReader reader = new com.lowagie.text.pdf.PdfReader(files[0].getAbsolutePath(), "pw12".getBytes());
		assertTrue(reader.isEncrypted());
		assertTrue(new com.lowagie.text.pdf.parser.PdfTextExtractor(reader).getTextFromPage(1).contains("Ausflug"));
		// Opening without a password must throw BadPasswordException; any other outcome fails the
		// test.
		try {
			new com.lowagie.text.pdf.PdfReader(files[0].getAbsolutePath());
			org.junit.Assert.fail("opened without password");
		} catch (com.lowagie.text.exceptions.BadPasswordException expected) {
		}
	}

	@Test
	public void deleteOldDataRunsAfterBothConfirmationsAndCancelDeletesNothing() {
		AdminMainTest.addClass("7a");
		FilterActivity screen = openFromMain(FilterActivity.class, Main_Base.MENU_DELETE_OLD);
		screen.findViewById(R.id.sqlButtonText).performClick();
		// Cancelling at the first confirmation deletes nothing, so no toast appears at all.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertNull(ShadowToast.getTextOfLatestToast());

		screen.findViewById(R.id.sqlButtonText).performClick();
		// Two positive confirmations are needed, each followed by an idle so the next dialog or
		// the deletion runs; only then does the success toast appear.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screen.getString(R.string.msgSUCCESSRECORDDELETED), ShadowToast.getTextOfLatestToast());
	}
}
