/*
 * Hosts maintenance tools: it shows the storage paths and wires the buttons that the chosen layout
 * provides, such as activation, profile choice, changelog, text dialogs, table dumps, image
 * cleanup, log mailing, an SQL console and a category merge. The layout id comes from saved state
 * or from the LAYOUT_ID launch extra, so which tools exist depends on it, and most buttons are
 * null-checked. The two category spinners share one adapter over the categories list; their
 * listeners fill fromCategory and toCategory, which the merge confirmation then uses. onResume
 * re-locks the app when the password timeout has passed since the last exit.
 */
package de.galralor.androclass_d.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import de.galralor.androclass.base.OptionsActivity;
import de.galralor.androclass.base.PasswordLockActivity;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;

import unnamed.TaskCallback;
import unnamed.AddonDetector;
import unnamed.AssetDialogs;
import unnamed.AutoBackup;
import unnamed.ChangelogDialog;
import unnamed.DatabaseDumper;
import unnamed.Database;
import unnamed.DbRecordLoader;
import unnamed.DebugLog;
import unnamed.DummyDataGenerator;
import unnamed.EmailIntents;
import unnamed.ImageUtils;
import unnamed.PreferenceSettings;
import unnamed.ResourceKeys;
import unnamed.RowIdHolder;
import unnamed.StorageUtil;
import unnamed.StorageUtil2;
import unnamed.StringListAdapter;
import unnamed.UiUtils;
import unnamed.ValuePair;

public class MainMenuActivity extends OptionsActivity implements TaskCallback {
    private boolean optionFlag = false;
    /**
     * Lets the full-table dump run at most once per instance of this screen.
     */
    private boolean logsSent = false;
    /**
     * The same once-only guard for the Si dump.
     */
    private boolean exportDone = false;

    /**
     * Filled by setupCategorySpinners and shared by both spinners, so a spinner position is also
     * an index into this list.
     */
    List<ValuePair> categories = null;
    /**
     * Both stay null until a spinner fires; a merge needs a source that is set and not equal to
     * the target.
     */
    private ValuePair fromCategory = null;
    private ValuePair toCategory = null;

    private Spinner fromSpinner;
    private Spinner toSpinner;

    /**
     * Each holder starts at -1 and is set from the selected pair's start and end ticks and its
     * first option's id.
     */
    private RowIdHolder fromCategoryId = new RowIdHolder(-1L);
    private RowIdHolder fromCategoryCount = new RowIdHolder(-1L);
    private RowIdHolder fromOldId = new RowIdHolder(-1L);
    private RowIdHolder toCategoryId = new RowIdHolder(-1L);
    private RowIdHolder toCategoryCount = new RowIdHolder(-1L);
    private RowIdHolder toOldId = new RowIdHolder(-1L);

    private Intent launchIntent;
    private Bundle launchExtras;

    /**
     * Restored from saved state first, otherwise read from the LAYOUT_ID extra;
     * onSaveInstanceState writes it back.
     */
    private int contentLayoutId;

    /**
     * Random code shown behind the "DBAC:" prefix next to the SQL console.
     */
    private long dbacCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            launchIntent = getIntent();
            launchExtras = launchIntent.getExtras();

            // Saved state takes precedence over the launch extra. A saved bundle without the key
            // gives 0, not -1, and then the extra is not read.
            if (savedInstanceState != null) {
                contentLayoutId = savedInstanceState.getInt("LAYOUT_ID");
            } else {
                contentLayoutId = -1;
            }

            // The extra is read only when no saved value replaced the -1 marker.
            if (contentLayoutId == -1 && launchExtras != null && launchExtras.containsKey("LAYOUT_ID")) {
                contentLayoutId = (launchExtras != null) ? launchExtras.getInt("LAYOUT_ID") : -1;
            }

            setContentView(contentLayoutId);
            secondaryView = findViewById(R.id.content);

            // Each shown path is the storage root plus a relative folder, except the import
            // folder, which is shown as returned.
            String TAPUCATE_dir = StorageUtil.getStorageRoot().getAbsolutePath();
            ((TextView) findViewById(R.id.textview_pfad_01)).setText(TAPUCATE_dir + StorageUtil2.getPreferredDir(prefs));
            ((TextView) findViewById(R.id.textview_pfad_02)).setText(StorageUtil2.getImportDir());
            ((TextView) findViewById(R.id.textview_pfad_03)).setText(TAPUCATE_dir + AutoBackup.getAutoBackupTargetPath());
            ((TextView) findViewById(R.id.textview_pfad_04)).setText(TAPUCATE_dir + AutoBackup.getAutoBackupDirectory(prefs));

            Button changeButton = (Button) findViewById(R.id.changelog_button);
            Button sqlButton = (Button) findViewById(R.id.sql_button);
            Button dumpButton = (Button) findViewById(R.id.dump_button);
            Button siDumpButton = (Button) findViewById(R.id.dump_button2);
            TextView tapucateNumCode = (TextView) findViewById(R.id.tapucate_number);
            EditText sqlCode = (EditText) findViewById(R.id.sql_code);
            EditText sqlField = (EditText) findViewById(R.id.sql_field);
            Button privacyPolicyButton = (Button) findViewById(R.id.privacy_policy_button);
            Button licenseButton = (Button) findViewById(R.id.open_licenses_button);
            Button cleanupButton = (Button) findViewById(R.id.cleanup_button);
            Button resetCacheButton = (Button) findViewById(R.id.reset_cache_button);
            Button sendLogButton = (Button) findViewById(R.id.send_log);
            Button activateButton = (Button) findViewById(R.id.activation_button);
            Button profileButton = (Button) findViewById(R.id.btn_profile);

            // Set diverse Button-Listener
            if (activateButton != null) {
                // Activates with the current date; on success the button is disabled so it cannot
                // run again on this screen.
                activateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean result = helper.activateWithDate(PreferenceSettings.ProfileName, new Date(), prefs);
                        if (result) {
                            Toast.makeText(MainMenuActivity.this, R.string.message_activation_done, Toast.LENGTH_SHORT).show();
                            activateButton.setEnabled(false);
                        } else
                            Toast.makeText(MainMenuActivity.this, R.string.message_no_activation, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            if (profileButton != null) {
                profileButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Asks for confirmation first. With the add-on installed it opens the
                        // profile chooser; otherwise it only checks activation for a fixed profile
                        // name and reports the outcome in a toast.
                        UiUtils.showDialog(MainMenuActivity.this, R.string.dialog_profile_selection_title, R.string.dialogFormWarning, R.drawable.ic_menu_info_details, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (AddonDetector.hasEp3Installed) {
                                    PreferenceSettings.chooseProfileDialog(helper, MainMenuActivity.this, prefs, null);
                                } else {
                                    boolean result = helper.checkActivation("TAPUCATE", prefs);
                                    if (result)
                                        Toast.makeText(MainMenuActivity.this, R.string.message_basic_profile, Toast.LENGTH_SHORT).show();
                                    else
                                        Toast.makeText(MainMenuActivity.this, R.string.message_no_activation_done, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
            }

            if (changeButton != null) {
                changeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChangelogDialog.show2(MainMenuActivity.this, prefs);
                    }
                });
            }

            if (privacyPolicyButton != null) {
                privacyPolicyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shows the bundled asset text in a dialog; licenses.txt below works the
                        // same way.
                        AssetDialogs.showAssetDialog(MainMenuActivity.this, "privacy_policy.txt", R.string.privacy_policy);
                    }
                });
            }

            if (licenseButton != null) {
                licenseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AssetDialogs.showAssetDialog(MainMenuActivity.this, "licenses.txt", R.string.licenses);
                    }
                });
            }

            if (dumpButton != null) {
                dumpButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes the existing log file and then dumps all tables, at most once.
                        // The button is disabled afterwards either way.
                        if (!logsSent) {
                            StorageUtil.deleteLogFile();
                            DatabaseDumper.dumpAllTables(helper, true);
                        }
                        logsSent = true;
                        dumpButton.setEnabled(false);
                    }
                });
            }

            if (siDumpButton != null) {
                siDumpButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same once-only pattern as the full dump, but only for the Si data.
                        if (!exportDone) {
                            StorageUtil.deleteLogFile();
                            DatabaseDumper.dumpSi(helper, true);
                        }
                        exportDone = true;
                        siDumpButton.setEnabled(false);
                    }
                });
            }

            if (cleanupButton != null) {
                cleanupButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In archive mode unused files are left in place.
                        if (!Main.isArchiveMode()) {
                            ImageUtils.cleanUnusedFiles(helper);
                        }
                    }
                });
            }

            if (resetCacheButton != null) {
                resetCacheButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts the cleanup task only outside archive mode, but the "g.a"
                        // preference is reset to false in every case; commit writes it
                        // synchronously.
                        if (!Main.isArchiveMode()) {
                            ImageUtils.startCleanupTask(MainMenuActivity.this, helper);
                        }

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("g.a", false);
                        editor.commit();
                    }
                });
            }

            if (sendLogButton != null) {
                sendLogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logdateien packen
                        StorageUtil.zipFiles(null, new File(StorageUtil.getLogDirPath()).listFiles(), StorageUtil.getWorkDirPath() + "/logs.zip");

                        // zipFiles packs every file in the log folder into logs.zip in the work
                        // folder; the same path is rebuilt here so it can be attached to the
                        // support mail.
                        File zipFile = new File(StorageUtil.getWorkDirPath() + "/logs.zip");

                        // EMail verschicken
                        EmailIntents.sendEmailWithAttachment(MainMenuActivity.this, "support@mail.example", zipFile, "TAPUCATE Log Dateien");
                    }
                });
            }

            // The SQL console and the category merge are wired only when both the SQL button and
            // the code view exist in the layout.
            if (sqlButton != null && tapucateNumCode != null) {
                Random rand = new Random();
                // The cast to long comes before the multiplication, so the product cannot overflow
                // int. The factors range over 1,000,000 to 1,999,999 and 10,000 to 19,999, so the
                // code lies between 10,000,000,000 and 39,997,980,001.
                dbacCode = (long) (rand.nextInt(1000000) + 1000000) * (rand.nextInt(10000) + 10000);
                tapucateNumCode.setText("DBAC:" + dbacCode);

                sqlButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The entered text is split at ';' and each part runs as its own statement
                        // inside one transaction. A failing statement shows its message and clears
                        // successFlag, but the remaining statements still run.
                        String code = sqlCode.getText().toString();
                        boolean successFlag = true;

                        Database database = new Database(MainMenuActivity.this);
                        database.open();
                        database.beginTransactionSql();

                        // With returnDelims false the semicolons are dropped; e.g. "A;B;" yields
                        // the statements "A" and "B", and an empty text yields none, so success is
                        // shown.
                        StringTokenizer st = new StringTokenizer(code, ";", false);
                        while (st.hasMoreTokens()) {
                            try {
                                database.execSql(st.nextToken());
                            } catch (SQLException s) {
                                tapucateNumCode.setText(ResourceKeys.getString(ResourceKeys.idSqlException) + s.getMessage());
                                successFlag = false;
                            }
                        }

                        // The transaction is committed regardless of successFlag.
                        database.commitTransactionSql();
                        database.close();

                        if (successFlag) {
                            tapucateNumCode.setText(ResourceKeys.getString(ResourceKeys.idSuccessMessage));
                        }

                        // The same text is also compared with keywords from ResourceKeys, which
                        // trigger dumps after the SQL run. The dump keywords must match exactly,
                        // while the anonymize keyword is compared trimmed and lowercased.
                        if (code.equals(ResourceKeys.getString(ResourceKeys.idDumpEntries))) {
                            DatabaseDumper.dumpEntries(helper, false);
                        } else if (code.equals(ResourceKeys.getString(ResourceKeys.idDumpGrades))) {
                            DatabaseDumper.dumpMarks(helper, false);
                        } else if (code.equals(ResourceKeys.getString(ResourceKeys.idDumpSi))) {
                            DatabaseDumper.dumpSi(helper, false);
                        } else if (code.equals(ResourceKeys.getString(ResourceKeys.idDumpStudents))) {
                            DatabaseDumper.dumpTransactionList(MainMenuActivity.this, helper, false);
                        } else if (code.equals(ResourceKeys.getString(ResourceKeys.idDumpTimeperiods))) {
                            DatabaseDumper.dumpReminderList(MainMenuActivity.this, helper, false);
                        } else if (code.trim().toLowerCase().equals(ResourceKeys.getString(ResourceKeys.idAnonymize))) {
                            // Personen und Schüler anonymisieren!
                            if (Main.isArchiveMode()) {
                                // Anonymizing works only in archive mode; otherwise only a notice
                                // is shown.
                                DummyDataGenerator.randomizeContactNames(database);
                                DummyDataGenerator.anonymizeContacts(database);
                                tapucateNumCode.setText("All students and persons have been anonymized!");
                            } else {
                                tapucateNumCode.setText("Anonymizer only available in Archive-Mode!");
                            }
                        }
                    }
                });

                // CATEGORY-REPLACER
                // Spinner über alle vorhandenen Klassen befüllen
                fromSpinner = (Spinner) findViewById(R.id.category_spinner);
                toSpinner = (Spinner) findViewById(R.id.category_spinner2);

                // Klassen aus der DB auslesen
                setupCategorySpinners();

                Button mergeBtn = (Button) findViewById(R.id.merge_button);
                mergeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Nothing happens unless a source is selected and it differs from the
                        // target by ValuePair.equals.
                        if (fromCategory != null && !fromCategory.equals(toCategory)) {
                            final DialogInterface.OnClickListener yesClick = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // On confirmation the data transfer runs inside one
                                    // transaction on a fresh connection, which is closed again
                                    // afterwards.
                                    Database database = new Database(MainMenuActivity.this);
                                    database.open();
                                    database.beginTransactionSql();
                                    // Daten transferieren
                                    database.swapMarkCategories(fromCategory, toCategory);
                                    database.commitTransactionSql();
                                    database.close();

                                    // Flag für reloading setzen
                                    Main.pendingClassReload = true;
                                    // Set only after the commit, together with pendingClassReload
                                    // above, so Main knows its cached class and pupil state is
                                    // stale.
                                    Main.pendingPupilReset = true;

                                    Toast.makeText(MainMenuActivity.this, R.string.message_merge_categories_done, Toast.LENGTH_LONG).show();
                                }
                            };

                            // -1 is passed as the icon argument.
                            UiUtils.showDialog(MainMenuActivity.this, getText(R.string.dialog_merge_categories).toString(), getText(R.string.dialogMsg_merge_category).toString(), -1, yesClick);
                        }
                    }
                });
            }
        } catch (NullPointerException e) {
            // A NullPointerException during setup is logged with a GMT timestamp and the tag "HV",
            // and the screen then closes.
            String message = Log.getStackTraceString(e);

            StorageUtil.logPlain((new Date()).toGMTString() + ", HV");
            StorageUtil.logPlain("HV, " + message);
            this.onBeforeBack();
        }
    }

    // Klassen in Spinner laden
    private void setupCategorySpinners() {
        // Loads the categories once and gives the same adapter to both spinners, so both show the
        // same list and their positions index into categories.
        categories = DbRecordLoader.loadSubjectsInto(helper, -1L, null);
        StringListAdapter loadClassesAdapter = new StringListAdapter(this, categories);
        loadClassesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fromSpinner.setAdapter(loadClassesAdapter);
        fromSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Guards against an empty list before the position is used as an index.
                if (categories.size() > 0) {
                    // Logged before the update, so it shows the previous ids next to the new
                    // selection.
                    DebugLog.logMessage("New Category selected: " + categories.get(position).getStartTick() + " - " + categories.get(position).getSecond() + "   alte IDs: " + fromCategoryId.getRowId() + "  " + fromOldId.getRowId());

                    // Neue Quell-Klasse speichern
                    fromCategory = categories.get(position);
                    // The start tick becomes the category id and the end tick the old id. The
                    // first option is always looked up, the second only when the old id is above
                    // 0; the count holder takes the first option's id.
                    fromCategoryId.setRowId(fromCategory.getStartTick());
                    fromOldId.setRowId(fromCategory.getEndTick());
                    fromCategory.setFirst(DbRecordLoader.findOption(helper, fromCategoryId.getRowId()));

                    if (fromOldId.getRowId() > 0) {
                        fromCategory.setSecond(DbRecordLoader.findOption(helper, fromOldId.getRowId()));
                    }

                    fromCategoryCount.setRowId(fromCategory.getFirst().getId());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // do nothing
            }
        });

        toSpinner.setAdapter(loadClassesAdapter);
        toSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (categories.size() > 0) {
                    // Neue Ziel-Klasse speichern
                    toCategory = categories.get(position);
                    // Mirrors the source listener for the merge target.
                    toCategoryId.setRowId(toCategory.getStartTick());
                    toOldId.setRowId(toCategory.getEndTick());
                    toCategory.setFirst(DbRecordLoader.findOption(helper, toCategoryId.getRowId()));

                    if (toOldId.getRowId() > 0) {
                        toCategory.setSecond(DbRecordLoader.findOption(helper, toOldId.getRowId()));
                    }

                    toCategoryCount.setRowId(toCategory.getFirst().getId());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // do nothing
            }
        });
    }

    ////////////////////////////////////////////////////////////////////
    /**
     * Initialize the contents of the Activity's standard options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Removes items 4, 5 and 3 that the superclass menu added.
        menu.removeItem(4);
        menu.removeItem(5);
        menu.removeItem(3);

        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the layout id so onCreate can rebuild the same layout after recreation.
        outState.putInt("LAYOUT_ID", this.contentLayoutId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on pause; onResume locks only when callerName is still empty, that is, when no
        // caller set it in between.
        callerName = "";
    }

    @Override
    protected void onResume() {
        // The time in seconds and the stored exit time are read before super.onResume runs; a
        // missing "exittime" counts as 0.
        long currentTime = System.currentTimeMillis() / 1000;
        long lastExitTime = PreferenceManager.getDefaultSharedPreferences(this).getLong("exittime", 0);

        super.onResume();

        // With a timeout of 300 seconds and an exit at 1000, returning at 1301 locks the app,
        // while returning at 1300 does not.
        if (callerName.equals("") && PreferenceManager.getDefaultSharedPreferences(this).getBoolean("USEPASSWORD", false)) {
            // Kennwortmodus: nach Ablauf der Sperrzeit seit dem letzten Beenden erneut sperren
            if (currentTime > lastExitTime + PasswordLockActivity.lockTimeoutSeconds) {
                // Sets the lock flag and then leaves this screen through the back action.
                PasswordLockActivity.forceLock = true;
                onBackPressed();
            }
        }
    }

    // END OF RESUME-LOCK-ROUTINE

    @Override
    public void onTaskFinished(boolean hasFiles, int taskId) {
        // Nichts tun
    }

}
