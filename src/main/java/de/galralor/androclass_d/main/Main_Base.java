package de.galralor.androclass_d.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.galralor.androclass.base.PasswordLockActivity;
import de.galralor.androclass.script.ScriptExecutionTask;
import de.galralor.androclass.script.ScriptHelper;
import de.galralor.androclass.script.TAPUCATE;
import de.galralor.androclass_d.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import unnamed.AddonDetector;
import unnamed.AutoBackup;
import unnamed.BitmapCache;
import unnamed.CacheUtil;
import unnamed.ClassRowView;
import unnamed.ClassSelectPanel;
import unnamed.ClassStrip;
import unnamed.DailyRange;
import unnamed.Database;
import unnamed.DateEntry;
import unnamed.LicenseConstants;
import unnamed.NamedItem;
import unnamed.PreferenceSettings;
import unnamed.Registry;
import unnamed.Reminder2;
import unnamed.SeatPlanUtils;
import unnamed.SelectionListener;
import unnamed.SpinnerPanel;
import unnamed.StorageUtil;
import unnamed.StorageUtil2;
import unnamed.TaskCallback;
import unnamed.Transaction2;
import unnamed.ActivityLauncher;
import unnamed.DbRecordLoader;
import unnamed.SubjectDialogs;
import unnamed.Refreshable;

/**
 * The launcher: the main screen with the classes and the selections that the other screens read.
 */
public class Main_Base extends PasswordLockActivity implements View.OnTouchListener, TaskCallback, Refreshable, SelectionListener {

	// Application modes and states read by AutoBackup and CAL.
	public static final int MODE_STANDARD = 0;
	public static final int MODE_EXTENDED = 1;
	public static final int MODE_ARCHIVE = 2;
	public static int appMode = MODE_STANDARD;
	public static final int STATE_STARTING = 0;
	public static final int STATE_READY = 1;
	public static int appState = STATE_STARTING;

	// Languages (StorageUtil.setLanguageFromPrefs) and locales (DateUtils2).
	public static final int LANG_DEFAULT = 0;
	public static final int LANG_GERMAN = 1;
	public static final int LANG_FRENCH = 2;
	public static final int LANG_SPANISH = 3;
	public static final int LANG_ITALIAN = 4;
	public static final int LANG_PORTUGUESE = 5;
	public static int languageIndex = -1;
	public static final int german = 0;
	public static final int english = 1;
	public static int language = german;
	public static final int LOCALE_DEFAULT = 0;
	public static final int LOCALE_US = 1;
	public static int locale = LOCALE_DEFAULT;

	// Variants (StorageUtil2.loadCharset, DialogActivity) and modes (SI).
	public static final int defaultVariant = 0;
	public static final int VARIANT_ANSI = 1;
	public static final int VARIANT_SECOND = 2;
	public static final int VARIANT_THIRD = 3;
	public static final int VARIANT_FOURTH = 4;
	public static final int VARIANT_FIFTH = 5;
	public static int variant = defaultVariant;
	public static final int defaultMode = 0;
	public static int currentMode = defaultMode;

	// The selections of the main screen that the other screens read.
	public static Reminder2 selectedTerm = null;
	public static NamedItem selectedSubject = null;
	public static DailyRange activeFilter = null;
	public static DateEntry currentDateEntry = null;
	public static LicenseConstants licenseInfo = null;

	// Shared preferences and files.
	public static SharedPreferences settings = null;
	public static SharedPreferences context = null;
	public static SharedPreferences markSchemes = null;
	public static SharedPreferences instance = null;
	public static String filesPath = "";
	public static final String lastAutoBackupKey = "l.a.b";

	// Flags set by the other screens; the main screen reloads on resume when one is set.
	public static boolean classChanged = false;
	public static boolean dataChanged = false;
	public static boolean dataDirty = false;
	public static boolean marksDirty = false;
	public static boolean averagesDirty = false;
	public static boolean overviewDirty = false;
	public static boolean reloadRequired = false;
	public static boolean entriesKept = false;
	public static boolean pendingClassReload = false;
	public static boolean pendingPupilReset = false;

	// Display options.
	public static boolean isTablet = false;
	public static boolean showFullEntryDetails = false;
	public static boolean longTermNames = false;
	public static boolean debugMode = false;
	public static boolean X = true;

	/**
	 * The code shown as "EUC:" after a wrong password; PasswordLockActivity accepts
	 * (7187 * emergencyCode) % 84431 as an emergency unlock. It starts random, so no fixed number
	 * unlocks the app.
	 */
	public static long emergencyCode = (new Random().nextInt(100000) + 100000L) * (new Random().nextInt(1000) + 1000L);

	private static BitmapCache bitmapCache = null;

	// Menu items of the main screen: the screens nothing else starts.
	static final int MENU_MAINTENANCE = 10;
	static final int MENU_SETTINGS = 11;
	static final int MENU_EXPORT = 12;
	static final int MENU_DELETE_OLD = 13;
	static final int MENU_IMPORT_CSV = 14;
	static final int MENU_RESTORE = 15;
	static final int MENU_TIMEBLOCKS = 16;
	static final int MENU_CATEGORIES = 17;
	static final int MENU_ENTRY_KINDS = 33;
	static final int MENU_CLASS_ENTRY_KINDS = 34;
	static final int MENU_TERMS = 18;
	static final int MENU_CATEGORY_NEW = 19;
	static final int MENU_MARKSCHEMES = 20;
	static final int MENU_NEW_CLASS = 21;
	static final int MENU_EDIT_CLASS = 22;
	static final int MENU_SCRIPT = 23;
	static final int MENU_BACKUP = 24;
	static final int MENU_PANELS = 25;
	static final int MENU_DELETE_CLASS = 26;
	static final int MENU_RANDOM_PUPIL = 27;
	static final int MENU_IMAGE_BACKUP = 28;
	static final int MENU_WLAN_BACKUP = 29;
	static final int MENU_SCALES = 30;
	static final int MENU_TERM = 31;
	static final int MENU_SUBJECT = 32;

	public static final int REQUEST_SCREEN = 50;
	public static final int REQUEST_CLASS_EDIT = 51;

	protected Database db;
	protected ClassStrip classStrip;
	protected SpinnerPanel spinnerPanel;
	protected final List<View> contentViews = new ArrayList<View>();
	protected View contextView;

	public static BitmapCache getSharedInstance() {
		if (bitmapCache == null) {
			bitmapCache = new BitmapCache();
		}
		return bitmapCache;
	}

	public static boolean isArchiveMode() {
		return appMode == MODE_ARCHIVE;
	}

	/**
	 * The archive works on the backup database file, so backups copy that file then.
	 */
	public static boolean isBackupDbActive() {
		return isArchiveMode();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Start-up housekeeping.
		SharedPreferences prefs = getSharedPrefs();
		settings = prefs;
		context = prefs;
		markSchemes = prefs;
		instance = prefs;
		filesPath = getFilesDir().getAbsolutePath();
		language = Locale.getDefault().getLanguage().equals("de") ? german : english;
		locale = Locale.US.equals(Locale.getDefault()) ? LOCALE_US : LOCALE_DEFAULT;
		isTablet = getResources().getBoolean(R.bool.isTablet);
		StorageUtil.createDirectories(this);
		StorageUtil.setLanguageFromPrefs(this, prefs);
		PreferenceSettings.loadSettings(this, prefs);
		StorageUtil2.loadCharset(this);

		db = new Database(this);
		db.open();

		// The panels and their menus read these flags, so they are set before the panels are built.
		SeatPlanUtils.checkForApp(this);
		AddonDetector.detectYear(this);
		AddonDetector.checkExwi(this);
		AddonDetector.checkEp2(this);
		AddonDetector.checkEp3(this);
		AddonDetector.checkLearnNames(this);

		contentViews.add(findViewById(R.id.main_content));
		classStrip = new ClassStrip(this, db, (ViewGroup) findViewById(R.id.main_class_list), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectClassOrCreate(((ClassRowView) v).getRowId());
			}
		});
		spinnerPanel = new SpinnerPanel(this, (ViewGroup) findViewById(R.id.main_panel_container),
				(LinearLayout) findViewById(R.id.main_list_container), prefs, db, 0);
		populateList(0);

		// Backups: the automatic one when due, otherwise the reminder.
		if (AutoBackup.isAutoBackupEnabled(this, prefs)) {
			AutoBackup.runAutoBackup(db, this, prefs);
		} else {
			AutoBackup.showBackupReminder(this, prefs);
		}
		// Licence: checked against the stored activation. Without one licenseInfo stays null and
		// the screens keep their unlicensed behaviour.
		db.checkActivation(PreferenceSettings.ProfileName, prefs);

		appState = STATE_READY;
	}

	/**
	 * Reloads the classes and shows the one selected before (or the first). The argument is the
	 * index of the panel list to show, as SpinnerPanel counts them.
	 */
	public void populateList(int panel) {
		// Reopening picks up a database that a restore has put in place meanwhile.
		db.open();
		Registry.sources.clear();
		CacheUtil.ensureLoaded(this, db, -1);
		classStrip.load(Registry.sources, getSharedPrefs().getLong("main_class", -1L));
		spinnerPanel.onStateEvent(classStrip);
	}

	/**
	 * Selects the class with the given id; an id of -1 (or one that is not shown) opens the
	 * class editor for a new class.
	 */
	public void selectClassOrCreate(Long id) {
		if (id != null && id != -1L && classStrip.select(id)) {
			getSharedPrefs().edit().putLong("main_class", id).commit();
			spinnerPanel.onStateEvent(classStrip);
		} else {
			openClassEditor(-1L);
		}
	}

	protected void openClassEditor(long classId) {
		Intent intent = new Intent(this, SubjectEditActivity.class);
		intent.putExtra("_id", classId);
		intent.putExtra("classtype", 0);
		startActivityForResult(intent, REQUEST_CLASS_EDIT);
	}

	protected void startScreen(Class<?> screen, Intent extras) {
		Intent intent = extras != null ? extras : new Intent();
		intent.setClass(this, screen);
		intent.putExtra("CF", "Main");
		startActivityForResult(intent, REQUEST_SCREEN);
	}

	/**
	 * Offers the scripts of the script folder; the chosen one runs in ScriptExecutionTask with its
	 * output in a text view of a dialog.
	 */
	public void chooseScript() {
		final List<String> names = ScriptHelper.getScriptNames();
		if (names.isEmpty()) {
			Toast.makeText(this, R.string.h5_no_scripts, Toast.LENGTH_SHORT).show();
			return;
		}
		new AlertDialog.Builder(this).setTitle(R.string.h5_menu_script)
				.setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						runScript(names.get(which));
					}
				}).show();
	}

	public TextView runScript(String name) {
		TextView output = new TextView(this);
		output.setTextIsSelectable(true);
		new AlertDialog.Builder(this).setTitle(name).setView(output)
				.setPositiveButton(R.string.ok, null).show();
		TAPUCATE api = new TAPUCATE(db, this, getSharedPrefs(), output);
		new ScriptExecutionTask(name, this, api, output).execute();
		return output;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item 3 of the base opens LockableActivity with layoutId, which Main does not set.
		menu.removeItem(3);
		menu.add(Menu.NONE, MENU_NEW_CLASS, Menu.NONE, R.string.h5_menu_new_class);
		menu.add(Menu.NONE, MENU_EDIT_CLASS, Menu.NONE, R.string.h5_menu_edit_class);
		menu.add(Menu.NONE, MENU_DELETE_CLASS, Menu.NONE, R.string.h5_menu_delete_class);
		menu.add(Menu.NONE, MENU_RANDOM_PUPIL, Menu.NONE, R.string.h5_menu_random_pupil);
		menu.add(Menu.NONE, MENU_PANELS, Menu.NONE, R.string.h5_menu_panels);
		menu.add(Menu.NONE, MENU_TERM, Menu.NONE, R.string.h6_select_term);
		menu.add(Menu.NONE, MENU_SUBJECT, Menu.NONE, R.string.h6_select_subject);
		menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, R.string.h5_menu_settings);
		menu.add(Menu.NONE, MENU_MAINTENANCE, Menu.NONE, R.string.h5_menu_maintenance);
		menu.add(Menu.NONE, MENU_EXPORT, Menu.NONE, R.string.h5_menu_export);
		menu.add(Menu.NONE, MENU_IMPORT_CSV, Menu.NONE, R.string.h5_menu_import_csv);
		menu.add(Menu.NONE, MENU_BACKUP, Menu.NONE, R.string.h5_menu_backup);
		menu.add(Menu.NONE, MENU_IMAGE_BACKUP, Menu.NONE, R.string.h5_menu_image_backup);
		menu.add(Menu.NONE, MENU_WLAN_BACKUP, Menu.NONE, R.string.h5_menu_wlan_backup);
		menu.add(Menu.NONE, MENU_RESTORE, Menu.NONE, R.string.h5_menu_restore);
		menu.add(Menu.NONE, MENU_DELETE_OLD, Menu.NONE, R.string.h5_menu_delete_old);
		menu.add(Menu.NONE, MENU_TIMEBLOCKS, Menu.NONE, R.string.h5_menu_timeblocks);
		menu.add(Menu.NONE, MENU_CATEGORIES, Menu.NONE, R.string.h5_menu_categories);
		menu.add(Menu.NONE, MENU_ENTRY_KINDS, Menu.NONE, R.string.h5_menu_entry_kinds);
		menu.add(Menu.NONE, MENU_CLASS_ENTRY_KINDS, Menu.NONE, R.string.h5_menu_class_entry_kinds);
		menu.add(Menu.NONE, MENU_CATEGORY_NEW, Menu.NONE, R.string.h5_menu_category_new);
		menu.add(Menu.NONE, MENU_TERMS, Menu.NONE, R.string.h5_menu_terms);
		menu.add(Menu.NONE, MENU_SCALES, Menu.NONE, R.string.h5_menu_scales);
		menu.add(Menu.NONE, MENU_MARKSCHEMES, Menu.NONE, R.string.h5_menu_markschemes);
		menu.add(Menu.NONE, MENU_SCRIPT, Menu.NONE, R.string.h5_menu_script);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (isAccessAllowed()) {
			switch (item.getItemId()) {
				case MENU_NEW_CLASS:
					openClassEditor(-1L);
					return true;
				case MENU_EDIT_CLASS:
					openClassEditor(classStrip.getCurrentRowId());
					return true;
				case MENU_DELETE_CLASS:
					if (classStrip.getCurrentItem() != null) {
						SubjectDialogs.confirmDeleteClass(this, db, classStrip.getCurrentRowId(), classStrip.getCurrentItem());
					}
					return true;
				case MENU_RANDOM_PUPIL:
					// A copy: each draw removes the pupil from the list it is given.
					SubjectDialogs.showRandomPupilDialog(this, db, new ArrayList<Transaction2>(DbRecordLoader.listTasks(db, classStrip.getCurrentRowId(), null, false)));
					return true;
				case MENU_PANELS:
					// Shows or hides the class panels; shown, the selected panel is built and loaded.
					spinnerPanel.onListsVisibleChanged(!getSharedPrefs().getBoolean("LISTSVIEWVISIBLE", false));
					spinnerPanel.updateButtonVisibility(false);
					return true;
				case MENU_TERM:
					// The same term pick as PO's; onSelectionChanged shows the panels again.
					new ClassSelectPanel(this, this, contentViews).show(db, classStrip.getCurrentRowId());
					return true;
				case MENU_SUBJECT:
					new ClassSelectPanel(this, this, contentViews).showSubjects(db, classStrip.getCurrentRowId());
					return true;
				case MENU_SETTINGS:
					startScreen(PN.class, null);
					return true;
				case MENU_MAINTENANCE:
					startScreen(MainMenuActivity.class, new Intent().putExtra("LAYOUT_ID", R.layout.main_menu));
					return true;
				case MENU_EXPORT:
					startScreen(ExportActivity.class, null);
					return true;
				case MENU_IMPORT_CSV:
					startScreen(ImportBackupActivity.class, null);
					return true;
				case MENU_BACKUP:
					AutoBackup.executeAutoBackup(db, this, getSharedPrefs());
					return true;
				case MENU_IMAGE_BACKUP:
					AutoBackup.startBackup(db, this, getSharedPrefs(), true);
					return true;
				case MENU_WLAN_BACKUP:
					AutoBackup.startWlanBackup(this, getSharedPrefs());
					return true;
				case MENU_RESTORE:
					startScreen(DatabaseImportActivity.class, null);
					return true;
				case MENU_DELETE_OLD:
					startScreen(FilterActivity.class, null);
					return true;
				case MENU_TIMEBLOCKS:
					startScreen(TB.class, null);
					return true;
				case MENU_CATEGORIES:
					startScreen(CO.class, new Intent().putExtra(CO.KEY_MODE, 1L).putExtra(CO.KEY_TITLE, getString(R.string.h5_menu_categories)));
					return true;
				case MENU_ENTRY_KINDS:
					// CO lists the kinds of the type given as its mode: 2 the pupils' entries, 3 the classes'.
					startScreen(CO.class, new Intent().putExtra(CO.KEY_MODE, 2L).putExtra(CO.KEY_TITLE, getString(R.string.h5_menu_entry_kinds)));
					return true;
				case MENU_CLASS_ENTRY_KINDS:
					startScreen(CO.class, new Intent().putExtra(CO.KEY_MODE, 3L).putExtra(CO.KEY_TITLE, getString(R.string.h5_menu_class_entry_kinds)));
					return true;
				case MENU_CATEGORY_NEW:
					startScreen(CYE.class, new Intent().putExtra(CO.KEY_MODE, 3L));
					return true;
				case MENU_TERMS:
					ActivityLauncher.startCoverEditor(this, "Main", -1L);
					return true;
				case MENU_SCALES:
					ActivityLauncher.startCoverNew(this, "Main");
					return true;
				case MENU_MARKSCHEMES:
					startScreen(MarkSchemeActivity.class, null);
					return true;
				case MENU_SCRIPT:
					chooseScript();
					return true;
			}
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Only the rows of the shown panel register for a context menu; the view is kept for
		// onContextItemSelected, which receives only the item.
		contextView = v;
		spinnerPanel.getActivePanel().getIcon().buildContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (spinnerPanel.getActivePanel().getIcon().onMenuItemSelected(item, contextView)) {
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showPasswordPrompt(false, contentViews);
		if (classChanged || pendingClassReload || dataChanged) {
			classChanged = false;
			pendingClassReload = false;
			dataChanged = false;
			populateList(0);
		}
		if (overviewDirty) {
			onSelectionChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every screen Main opens may change classes or the database: reload on return.
		// A new group (46) lives in Registry.sources, which the class strip shows too; the strip
		// also counts the reminders (9 and 23).
		if (requestCode == REQUEST_CLASS_EDIT || requestCode == REQUEST_SCREEN || requestCode == 46 || requestCode == 9 || requestCode == 23) {
			classChanged = true;
		}
		// Settings (PN) among them: read again, as at the start.
		if (requestCode == REQUEST_SCREEN) {
			PreferenceSettings.loadSettings(this, getSharedPrefs());
		}
		// The panels' editors (reminders 9 and 23, class entries 21, checklists 22 and 56, groups
		// 46, lessons 101 and 102), the class editor and the other screens (the entry kinds among
		// them): the shown panel reloads.
		if (requestCode == REQUEST_CLASS_EDIT || requestCode == REQUEST_SCREEN || requestCode == 9 || requestCode == 21 || requestCode == 22 || requestCode == 23 || requestCode == 46 || requestCode == 56
				|| requestCode == 101 || requestCode == 102) {
			spinnerPanel.needsReload = true;
			spinnerPanel.updateButtonVisibility(false);
		}
	}

	/**
	 * A term or subject picked here, or a term in PO (which sets overviewDirty): every class's
	 * statistics are marked for a new fetch with the term, the shown class's fetched now, and the
	 * panels are built again.
	 */
	@Override
	public void onSelectionChanged() {
		overviewDirty = false;
		CacheUtil.resetSessionState();
		CacheUtil.loadSessionIfNeeded(db, classStrip.getCurrentRowId());
		spinnerPanel.clearAllPanels();
		spinnerPanel.updateButtonVisibility(false);
	}

	@Override
	public void onTaskFinished(boolean result, int taskType) {
		// Backups (kind 1) and restores report here; a restored database needs a reload.
		if (result) {
			classChanged = true;
		}
	}

	@Override
	public void refresh() {
		populateList(0);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches on the panel rows go to the panel's gesture handling.
		return spinnerPanel != null && spinnerPanel.onTouch(v, event);
	}
}
