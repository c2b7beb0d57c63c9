/*
 * Lets the user pick a database backup file and restore it with a password. onCreate opens a file
 * chooser, and onActivityResult saves the chosen path in AutoBackup.lastBackupPath. Because
 * pendingRequest is 37, it then shows a password dialog, whose OK button starts a
 * DatabaseRestoreTask. The task reports back through onTaskFinished, since this activity is a
 * TaskCallback. The activity finishes on cancel, when the chooser returns no data, or after a task
 * ends, once any error dialog is dismissed.
 */
package de.galralor.androclass_d.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import group.pals.android.lib.ui.filechooser.FileChooserActivity;
import group.pals.android.lib.ui.filechooser.io.localfile.LocalFile;

import java.util.List;

import unnamed.AutoBackup;
import unnamed.Database;
import unnamed.DatabaseRestoreTask;
import unnamed.DbAsyncTask;
import unnamed.LicenseConstants;
import unnamed.TaskCallback;
import unnamed.UiUtils;

public class DatabaseImportActivity extends Activity implements TaskCallback {

    private final int kindZero = 0;
    private final int kindOne = 1;
    private final int kindTwo = 2;
    private final int kindThree = 3;
    /**
     * Set to 37 in onCreate; onActivityResult shows the password dialog only while it holds 37.
     */
    private int pendingRequest = -1;
    private DbAsyncTask dialogHelper = null;


    /**
     * Static flag read in onTaskFinished: when false, a read-permission error is shown and closing
     * waits until that dialog is dismissed.
     */
    public static boolean resultAccepted = true;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.database_import);
        // Main.classChanged is raised as soon as the screen opens, before any file is picked or
        // restored.
        Main.classChanged = true;
        pendingRequest = 37;
        Intent chooser = new Intent(this, FileChooserActivity.class);
        // The chooser starts in the auto-backup target directory and lists only names matching the
        // next line's regex, so a.dat and b.dbs match but a.dat.bak does not.
        chooser.putExtra(FileChooserActivity._Rootpath, (Parcelable) new LocalFile(AutoBackup.getAutoBackupTargetPath()));
        chooser.putExtra(FileChooserActivity._RegexFilenameFilter, ".*\\.(dat|dbs)$");
        startActivityForResult(chooser, 0);
    }

    private void showConfirmDialog() {

        View messageView = UiUtils.inflate(this, R.layout.editline);
        // Declared final so the OK listener reads the field's text when clicked, not when the
        // dialog is built.
        final EditText editText = (EditText) messageView.findViewById(R.id.etEditline);
        TextView infoView = (TextView) messageView.findViewById(R.id.info);
        infoView.setText(R.string.question_manual_import_password);

        View titleView = UiUtils.inflate(this, R.layout.msgdialog_title);
        TextView titleText = (TextView) titleView.findViewById(R.id.title);
        titleText.setText(R.string.question_manual_import_database);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCustomTitle(titleView);
        builder.setView(messageView);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                restoreWithPassword(editText.getText()
                        .toString());
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                closeScreen();
            }
        });
        builder.show();
    }

    private void restoreWithPassword(String password) {
        // The picked file is AutoBackup.lastBackupPath.
        new DatabaseRestoreTask(this, AutoBackup.lastBackupPath, password).execute();
    }

    protected void closeScreen() {
        finish();
    }

    @Override
    public void onTaskFinished(boolean successful, int kind) {
        if (!DatabaseImportActivity.resultAccepted) {
            UiUtils.showError(this,
                    R.string.error_permission_denied_tt,
                    R.string.error_read_file_access_denied1,
                    R.string.error_read_file_access_denied2,
                    null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {
                            closeScreen();
                        }
                    });
        }
        if (successful) {
            // Only a successful task of kind 11 stores the LicenseConstants.messageFor result in
            // Database.pendingImport and clears Database.DatabaseHelper.instance; other kinds and
            // failures go straight to closing.
            if (kind == 11) {
                Database.pendingImport = LicenseConstants
                        .messageFor(LicenseConstants.codeZeroA,
                                LicenseConstants.codeZeroB,
                                14,
                                1,
                                null);
                Database.DatabaseHelper.instance = null;
            }
        }
        // The screen closes after every task, whether it succeeded or not. When the error
        // dialog is shown the screen stays open until the dialog is dismissed.
        if (DatabaseImportActivity.resultAccepted) {
            closeScreen();
        }
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent, as when the chooser is left without a pick, ends the screen before any
        // result is read.
        if (data == null) {
            closeScreen();
            return;
        }
        // Only the first selected file is used; its absolute path goes into the static
        // AutoBackup.lastBackupPath, which restoreWithPassword later reads.
        LocalFile target = (LocalFile) ((List) data.getSerializableExtra(FileChooserActivity._Results)).get(0);
        AutoBackup.lastBackupPath = target.getAbsolutePath();
        switch (pendingRequest) {
            case 37:
                showConfirmDialog();
                break;
        }
    }

}
