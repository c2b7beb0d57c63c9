/*
 * Lets the user pick a CSV file, checks that its header row names the three expected columns, and
 * then writes an encrypted backup of the database before the file is imported. Tapping the path
 * view opens a file chooser. onActivityResult stores the chosen path in the static
 * FileChooserLauncher.lastPath and, for request code 1, calls checkHeaderAndBackUp. That method
 * validates the header, may switch the separator to ";", sets importStep to 0 and importState to
 * stateIdle, and starts EncryptCopyTask. When a task reports back through onTaskFinished in that
 * state, ImportTask starts on the same path with the same charset and separator, and importState
 * moves to stateReading.
 */
package de.galralor.androclass_d.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import de.galralor.androclass.base.PasswordLockActivity;

import group.pals.android.lib.ui.filechooser.FileChooserActivity;
import group.pals.android.lib.ui.filechooser.io.localfile.LocalFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.StringTokenizer;

import unnamed.TaskCallback;
import unnamed.AutoBackup;
import unnamed.DateUtils2;
import unnamed.EncryptCopyTask;
import unnamed.FileChooserLauncher;
import unnamed.ImportTask;
import unnamed.LicenseConstants;
import unnamed.ResourceKeys;
import unnamed.StorageUtil;
import unnamed.StorageUtil2;
import unnamed.UiUtils;

public class ImportBackupActivity extends PasswordLockActivity implements TaskCallback {

    final String backupPrefix = "AC_ImportBackup";
    /**
     * Target folder handed to EncryptCopyTask for the pre-import backup file.
     */
    final String backupDir = "/TAPUCATE/Backup";

    /**
     * Each is filled in onCreate as "AC_IMP_" plus a localized text plus ".csv", and stays empty
     * until then.
     */
    private String csvNameFirst;
    private String csvNameSecond;
    private String csvNameThird;
    private String csvNameFourth;

    private String backupFolder;
    /**
     * Stays -1 until checkHeaderAndBackUp sets it to 0; onTaskFinished starts the import only when
     * it is 0.
     */
    private int importStep;
    /**
     * Values for importState; onTaskFinished reacts only to stateIdle and stateReading.
     */
    private final int stateIdle = 0;
    private final int stateReading = 1;
    private final int stateStarted = 2;
    private final int stateDone = 3;

    /**
     * Starts at -1, so a task callback that arrives before any header check matches no case in
     * onTaskFinished.
     */
    private int importState;
    private final int resultOk = 0;
    private final int resultFirst = 1;

    /**
     * Field delimiter used both for the header check and for ImportTask, so the header and the
     * data rows are split the same way.
     */
    private String separator;

    TextView pathView;
    /**
     * Click guard for the path view; onTaskFinished also clears it once the import task reports
     * back.
     */
    private boolean chooserBusy;

    /**
     * Sets empty names and -1 markers, so every field has a defined value before onCreate runs.
     */
    public ImportBackupActivity() {
        super();

        // Vorbedingungen festlegen
        csvNameFirst = "";
        csvNameSecond = "";
        csvNameThird = "";
        csvNameFourth = "";

        backupFolder = "";
        importStep = -1;
        importState = -1;
        separator = ",";

        chooserBusy = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            csvNameFirst = "AC_IMP_" + UiUtils.getText(this, 2131166104).toString() + ".csv";
            csvNameSecond = "AC_IMP_" + UiUtils.getText(this, 2131165725).toString() + ".csv";
            csvNameThird = "AC_IMP_" + UiUtils.getText(this, 2131165729).toString() + ".csv";
            csvNameFourth = "AC_IMP_" + UiUtils.getText(this, 2131165724).toString() + ".csv";

            this.layoutId = R.layout.import_backup_auswahl_dialog;
            setContentView(R.layout.import_backup_csv_dialog);
            // The content view kept here is later hidden behind the password prompt in onResume.
            this.secondaryView = findViewById(R.id.content);

            this.setTitleResource(R.string.import_backup_auswahl_title);

            // WICHTIG: Charset laden
            StorageUtil2.loadCharset(this);

            // Feld-Delimiter finden
            if (prefs.contains("SPLITCHAR") && !prefs.getString("SPLITCHAR", ",").equals("")) {
                // An empty SPLITCHAR value is ignored and the comma default stays; a stored ";"
                // makes the separator ";".
                separator = prefs.getString("SPLITCHAR", ",");
            }

            backupFolder = StorageUtil2.getImportDir();

            // Verzeichnis erstellen, falls nicht vorhanden
            File file = new File(backupFolder);
            // Creates the import folder along with any missing parents; a folder that already
            // exists is left as it is.
            file.mkdirs();

            pathView = (TextView) findViewById(R.id.backup_path);
            pathView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is set and cleared around the launcher call within the same click;
                    // the chosen file arrives later in onActivityResult.
                    if (!chooserBusy) {
                        chooserBusy = true;
                        FileChooserLauncher.openFileChooser(ImportBackupActivity.this);
                        chooserBusy = false;
                    }
                }
            });
        } catch (NullPointerException e) {
            // A NullPointerException during setup is written to the plain log with a GMT timestamp
            // and the tag "I", and the screen then closes.
            String message = Log.getStackTraceString(e);

            StorageUtil.logPlain((new Date()).toGMTString() + ", I");
            StorageUtil.logPlain("I, " + message);
            this.onBeforeBack();
        }
    }

    /**
     * Reads only the first line of the chosen file. It returns early, with no backup, when the
     * header lacks a column, the file is empty or reading fails. Only after a valid header does it
     * start the backup task; the import itself follows in onTaskFinished.
     */
    private void checkHeaderAndBackUp() {
        // Marks that the next stateIdle task callback should start the import.
        this.importStep = 0;

        File backupFile = new File(FileChooserLauncher.lastPath);
        if (backupFile.exists()) {
            Toast.makeText(this, R.string.import_backup_import, Toast.LENGTH_LONG).show();

            FileInputStream fileInputStream = null;
            Scanner scanner = null;

            try {
                fileInputStream = new FileInputStream(backupFile);
                scanner = new Scanner(fileInputStream, StorageUtil2.exportCharset);

                if (scanner.hasNextLine()) {
                    // The line is turned back into bytes in the export charset and then decoded as
                    // UTF-8 before matching.
                    String curLine = new String(scanner.nextLine().getBytes(StorageUtil2.exportCharset), "UTF-8");
                    // Quotes are removed so that a quoted header such as "Name" matches the plain
                    // column name.
                    curLine = curLine.replace("\"", "");

                    // Passendes Trennzeichen ermitteln
                    if (this.separator.equals(",") && StorageUtil2.isDelimitedBy(curLine, ";", ",")) {
                        // Only the comma default is switched, when
                        // StorageUtil2.isDelimitedBy(curLine, ";", ",") returns true. A separator
                        // set in preferences other than a comma is kept.
                        separator = ";";
                    }

                    // Created with default delimiters, but each nextToken(separator) call switches
                    // the delimiter set, so tokens split at the separator; e.g.
                    // "Name;Familyname;Contacts" with ";" gives three tokens.
                    StringTokenizer st = new StringTokenizer(curLine);

                    String familyName = UiUtils.getText(this, R.string.column_Familyname).toString();
                    String name = UiUtils.getText(this, R.string.column_Name).toString();
                    String contacts = UiUtils.getText(this, R.string.contacts_title_plural).toString();

                    // fieldCount must reach exactly 3, one for each localized column name.
                    int tokenCount = 0;
                    int fieldCount = 0;

                    while (st.hasMoreTokens()) {
                        String token = st.nextToken(separator).trim();
                        tokenCount++;

                        // Drops a leading character above 0xFF, such as a byte order mark in front
                        // of the first header, so the column name still matches.
                        if (token.length() >= 2 && token.charAt(0) > 0xFF) {
                            token = token.substring(1, token.length());
                        }

                        if (token.length() == 1 && token.charAt(0) > 0xFF) {
                            token = "";
                        }

                        // Matching is case-insensitive containment. After a match the name is
                        // cleared to "", so a repeated column is not counted twice.
                        if (familyName != "" && token.toLowerCase().contains(familyName.toLowerCase())) {
                            fieldCount++;
                            familyName = "";
                        }
                        if (name != "" && token.toLowerCase().contains(name.toLowerCase())) {
                            fieldCount++;
                            name = "";
                        }
                        if (contacts != "" && token.toLowerCase().contains(contacts.toLowerCase())) {
                            fieldCount++;
                            contacts = "";
                        }
                    }

                    // ÜBERPRÜFUNG: Reichen die Token aus?
                    if (fieldCount != 3) {
                        // The names still left non-empty are the ones not found, so the toast
                        // lists only the missing columns.
                        Toast.makeText(this, UiUtils.getText(this, R.string.message_import_backup_head_invalid).toString() + " " + familyName + " " + name + " " + contacts + " " + UiUtils.getText(this, R.string.header_or).toString(), Toast.LENGTH_LONG).show();
                        return;
                    }
                } else {
                    // A file with no lines at all gets its own message, and no backup is made.
                    Toast.makeText(this, R.string.message_import_backup_empty, Toast.LENGTH_LONG).show();
                    return;
                }
            } catch (Exception e) {
                // Any read or decoding error aborts with a generic toast; the finally block still
                // closes both resources.
                e.printStackTrace();
                Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_LONG).show();
                return;
            } finally {
                // Scanner.close also closes its source stream; the separate stream close covers
                // the case where the Scanner was never built.
                if (scanner != null) {
                    scanner.close();
                }

                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException ignore) {
                    }
                }
            }

            try {
                // With importState idle and importStep 0, the backup task's callback will start
                // the import.
                this.importState = stateIdle;

                if (isExternalStorageMounted()) {
                    String dateStr = DateUtils2.formatCompactDateTime(new Date());
                    String password = AutoBackup.getAutoBackupPassword(this, prefs, false);
                    // If the auto-backup password has fewer than 4 characters, a password from
                    // ResourceKeys is used instead.
                    if (password.length() < 4) {
                        password = ResourceKeys.getString(ResourceKeys.idSecret);
                    }

                    // The backup name is "AC_ImportBackup_V58_" plus the compact timestamp plus
                    // ".dbs", written under backupDir with the auto-backup password.
                    EncryptCopyTask copyTask = new EncryptCopyTask(this, "AC_ImportBackup_V58_" + dateStr + ".dbs", backupDir, R.string.info_import_backup_import_file, password, false);
                    copyTask.execute();
                } else {
                    // Without mounted storage no backup task runs, so the import that follows it
                    // never starts either.
                    Toast.makeText(this, R.string.message_no_sdcard, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Fehler: Datei nicht gefunden
            Toast.makeText(this, R.string.import_backup_file_empty, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checks if the external storage can be accessed (mounted)
     *
     * @return <code>true</code>: external storage can be accessed; <code>false</code>: otherwise
     */
    private boolean isExternalStorageMounted() {
        // A read-only mount reports MEDIA_MOUNTED_READ_ONLY and so counts as not mounted here.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem mi;

        // Neuer Button IMPORT
        mi = menu.add(0, 2, 0, R.string.menuText_import).setIcon(R.drawable.anmelden_icon);
        // Item id 2 is the one onMenuItemSelected handles.
        mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Items act only while access is allowed. Id 2 returns RESULT_OK and closes the screen;
        // any other item goes to the superclass.
        if (isAccessAllowed()) {
            switch (item.getItemId()) {
                case 2:
                    setResult(RESULT_OK);
                    onBeforeBack();

                    return true;
            }
        }

        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    protected void onBeforeBack() {
        // Closing is all that happens; the setup error path in onCreate also ends here.
        this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The title bar and the content view are masked until the password prompt is passed.
        ArrayList<View> masked = new ArrayList<View>(Arrays.asList(this.titleBar, this.secondaryView));
        showPasswordPrompt(this.returnedFromActivity, masked);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled chooser delivers null data, and then nothing happens.
        if (data != null) {
            // The chosen path comes either from a content URI converted to a file path or from the
            // chooser's LocalFile result list, depending on LicenseConstants.isChromiumBuild.
            if (LicenseConstants.isChromiumBuild(null)) {
                Uri uri = data.getData();

                FileChooserLauncher.lastPath = StorageUtil.getPathFromUri(this, uri);
            } else {
                List<?> list = (List<?>) data.getSerializableExtra(FileChooserActivity._Results);
                // Only the first selected file is used.
                LocalFile lf = (LocalFile) list.get(0);
                FileChooserLauncher.lastPath = lf.getAbsolutePath();
            }

            switch (requestCode) {
                // Only request code 1 triggers the header check and the backup.
                case 1:
                    this.checkHeaderAndBackUp();
                    break;
            }
        }
    }

    @Override
    public void onTaskFinished(boolean hasFiles, int taskId) {
        // In stateIdle with step 0, the callback starts ImportTask and moves to stateReading; a
        // later callback in stateReading only releases chooserBusy. The hasFiles and taskId
        // arguments are not read.
        switch (this.importState) {
            case stateIdle:
                switch (importStep) {
                    case 0:
                        try {
                            this.importState = stateReading;
                            // Uses the same path, export charset and separator that the header
                            // check used.
                            ImportTask importTask = new ImportTask(this, FileChooserLauncher.lastPath, 2131166118, StorageUtil2.exportCharset, separator);
                            importTask.execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
                break;
            case stateReading:
                chooserBusy = false;
                break;
        }
    }

}
