package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.widget.Toast;

import de.galralor.androclass.base.PasswordLockActivity;

/**
 * Class to manage the global preferences for the app.
 */
public class PreferenceSettings {

	/**
	 * Every field here holds its start-up value only until loadSettings runs. After that, a key
	 * missing from storage yields the default passed in loadSettings, not the value written here.
	 * The trailing "see:" names the storage key.
	 */
	public static String ProfileName = "TAPUCATE"; // see: p.sl.n

	public static boolean ShowTrend = false; // see: b.a.a
	public static boolean ShowDetails = true; // see: a.f.a
	public static boolean ShowMarkAveragesAsName = false; // see: SHOWMARKAVGSASNAME
	public static boolean ShowMarkSliders = true; // see: SHOWMARKSLIDERS
	public static boolean EnableCache = true; // see: e.a
	public static boolean ClockVisible = true; // see: c.b
	public static int FirstSeatTime = 5; // see: c.fst
	public static int FirstSeatDelay = 5; // see: c.fsd
	public static boolean ShowSeats = true; // see: c.ss
	public static boolean ShowAllSeats = true; // see: c.sas
	public static int WaveHeight = 5; // see: c.wvh
	public static boolean DeviceCenter = true; // see: c.dv_ce
	public static boolean DeviceSizeIcons = true; // see: c.dv_si
	public static int DeviceFontSize = 5; // see: c.dv_fs
	public static boolean CompactTabs = true; // see: c.ct
	public static int SeatSet = 0; // see: c.sset
	public static boolean EditTitle = true; // see: c.ed_t
	public static String UserDefinedCategory1 = ""; // see: c.udc1
	public static String UserDefinedCategory2 = ""; // see: c.udc2
	public static String UserDefinedCategory3 = ""; // see: c.udc3
	public static int TimeLimit = 0; // see: c.tlt
	public static int ClockDelay = 0; // see: c.d
	public static int SuspendCount = 0; // see: c.sus
	public static boolean AvailableMode = true; // see: c.av
	public static int AttendCount = 5; // see: c.atc
	public static int StartPage = 0; // see: a.a.f
	public static int EnrolmentLimit = 5; // see: e.b
	public static int SelectedId = -1; // see: e.a.b
	public static int NoFeeSessions = 5; // see: e.nfs
	public static int ClassDays = 5; // see: e.cd
	public static int GradeDisplay = 0; // see: e.g.d
	public static boolean ShowOnline = false; // see: e.so
	public static boolean ShowIssueMode = false; // see: e.si.m
	public static boolean ShowChart = false; // see: sc.a
	public static boolean ShowCharts = false; // see: sc.c
	public static boolean ShowBars = false; // see: sc.b
	public static boolean ShowDetail = false; // see: sc.d
	public static boolean ShowExtra = false; // see: sc.e
	public static int CalendarStart = 3; // see: c.a
	public static int CalendarCount = 12; // see: c.c
	public static int SelectedPeriod = 1;
	public static int DefaultSelection = 0;
	public static int DefaultMode = 1;

	public static boolean AutoBackup = false; // see: b.d
	public static boolean SeatFanAlert = false; // see: SFAN
	public static boolean PrintHeaders = false;
	public static int MaxListRows = 200; // see: a.b
	public static boolean ShowExportSecurityAdvice = true; // see: SHOWEXPORTSECURITYADVICE
	public static boolean EnableSync = false; // see: b.a.c
	public static boolean AllowOfflineEdit = false; // see: b.b.c
	public static int SortMode = 0; // see: a.e
	public static boolean ShowExportLog = false; // f.c.s
	public static boolean ShowImportLog = false; // a.g
	public static boolean WakeLockSetting = false; // wl.s 

	public static boolean ShowPupilNumbers = false;
	public static String ReportTitle = ""; // see: b.c
	public static int WeekStartDay = 7; // see: l.m.w

	public static boolean ShowBackupDetails = true; // see: b.d.a
	public static boolean ConfirmDelete = true; // see: g.a
	public static boolean ShowHints = true; // see: d.a
	public static boolean CompactView = false; // see: a.b.e
	
	public static String DefaultCategory = ""; // see: b.d.c
	public static int PassingPercent = 70; // see: f.c.a
	public static int MinimumMarks = 3; // see: f.c.b
	public static boolean ExportEnabled = false; // see: a.a.e
	public static String LastReport = ""; // see: b.c.a
	public static int DefaultGrade = 0; // see: f.g.c

	public static int BirthdaysSoonDays = 7; // see: BIRTHDAYSSOONDAYS
	public static int BirthdaysRecentlyDays = 7; // see: BIRTHDAYSRECENTLYDAYS
	public static boolean ShowPupilImages = true; // see: SHOWPUPILIMAGES
	public static boolean ShowPupilAge = false; // see: SHOWPUPILAGE
	public static boolean SeatCountFan = false; // see: SCFAN
	public static String BackupDirectory = "";
	public static String BackupEmail = "";
	public static boolean ShowGuides = false; // see: a.b.c
	public static boolean ShowMarkCount = true; // see: SHOWMARKCOUNT
	public static int NumberFormat = 1; // see: a.n

	public static int RoundingMethod = 3; // see: ROUNDINGMETHOD
	public static int GradeRounding = 6; // see: g.r.m
	public static int AverageMethod = 0; // see: AVERAGEMETHOD
	public static int DecimalPlaces = 1; // see: DECIMALPLACES
	public static int SubjectWidth = 50; // see: SUBJECTWIDTH
	public static boolean ShowCategoryNames = true; // see: SHOWCATEGORYNAMES
	public static boolean ShowSubCategories = true; // see: SHOWSUBCATEGORIES
	public static int ListOrder = 0; // see: b.a.b
	public static boolean Loaded = false; // whether the settings have been loaded from persistent storage

	public static boolean UseBigMarkFields = false; // see: USEBIGMARKFIELDS
	public static boolean UseBigPupilNames = false; // see: USEBIGPUPILNAMES
	public static String ReadMarker = "\u2713"; // marker text of a mark that was looked at
	public static int CountModuleGrades = 0; // 1: module marks count as marks of their kind
	public static boolean WideLayout = false; // wide rows in the pupil overview
	public static boolean IgnoreTerm = false; // the pupil overview shows marks of all terms
	public static boolean OnePerPage = false; // one section per page in the pupil report
	public static boolean UseLogDir = false; // reports go to the documents folder, not the work folder
	public static boolean AutoBackupWifi = false; // back leaves an edit screen only after saving
	public static String calendarHours = "7-19"; // hours shown by the day grid
	public static String dayViewHours = "7-19"; // hours shown by the week grid
	public static int calendarMode = -1; // view the calendar opens with, -1: its default
	public static int zoomLevel = 5; // calendar zoom, 5 is 1.0
	public static boolean copyBookingTitle = false; // a linked entry takes the booking's title
	public static boolean singleColumnPrint = false; // the mark sheet PDF in one column
	public static int maxLength = 0; // read by the pupil overview, not used there
	public static int PdfQuality = 90; // JPEG quality of the views put into PDF reports
	public static int PdfSpare = 0; // second PDF value, passed on unused

	/**
	 * Loads the settings from the shared preferences.
	 */
	public static void loadSettings(Activity activity, SharedPreferences prefs) {
		// Integer settings are read through getIntPref, so they must be stored as decimal strings.
		// A non-numeric string, or a key written with putIntPref, throws out of this method and
		// leaves the later fields at their previous values. The Activity is only needed for the
		// localized default near the end.
		Loaded = true;
		UseBigMarkFields = prefs.getBoolean("USEBIGMARKFIELDS", false);
		UseBigPupilNames = prefs.getBoolean("USEBIGPUPILNAMES", false);
		
		PasswordLockActivity.pendingUnlock = prefs.getBoolean("USEPASSWORD", false);
		PasswordLockActivity.lockTimeoutSeconds = getIntPref("PASSWORDTOLERANCE", "5", prefs);
		// A stored "0" or "2" becomes 5; values of 5 or more are kept as read.
		if (PasswordLockActivity.lockTimeoutSeconds < 5) PasswordLockActivity.lockTimeoutSeconds = 5; // at least 5
		ShowMarkCount = prefs.getBoolean("SHOWMARKCOUNT", true);
		ShowCategoryNames = prefs.getBoolean("SHOWCATEGORYNAMES", true);
		ShowPupilImages = prefs.getBoolean("SHOWPUPILIMAGES", true);
		ShowPupilAge = prefs.getBoolean("SHOWPUPILAGE", false);
		ShowSubCategories = prefs.getBoolean("SHOWSUBCATEGORIES", true);
		PasswordLockActivity.softInputOnFocus = prefs.getBoolean("AUTOKEYBOARD", true);
		RoundingMethod = getIntPref("ROUNDINGMETHOD", "4", prefs);
		GradeRounding = getIntPref("g.r.m", "6", prefs);
		AverageMethod = getIntPref("AVERAGEMETHOD", "0", prefs);
		DecimalPlaces = getIntPref("DECIMALPLACES", "1", prefs);
		BirthdaysSoonDays = getIntPref("BIRTHDAYSSOONDAYS", "7", prefs);
		BirthdaysRecentlyDays = getIntPref("BIRTHDAYSRECENTLYDAYS", "7", prefs);
		SubjectWidth = getIntPref("SUBJECTWIDTH", "0", prefs);
		BackupDirectory = getStringPref("BACKUPDIRECTORY", "", prefs);
		BackupEmail = getStringPref("BACKUPEMAIL", "", prefs);
		ShowMarkAveragesAsName = prefs.getBoolean("SHOWMARKAVGSASNAME", false);
		ShowMarkSliders = prefs.getBoolean("SHOWMARKSLIDERS", true);
		ListOrder = getIntPref("b.a.b", "0", prefs); 
		// This key name comes from PreferenceKeys instead of a literal, so changing it there
		// changes which stored value is read.
		SelectedPeriod = getIntPref(PreferenceKeys.getKey(PreferenceKeys.selectedPeriod), "1", prefs);
		SortMode = getIntPref("a.e", "0", prefs);
		ExportEnabled = prefs.getBoolean("a.a.e", false);
		LastReport = prefs.getString("b.c.a", "");
		ShowExportSecurityAdvice = prefs.getBoolean("SHOWEXPORTSECURITYADVICE", true);
		MaxListRows = getIntPref("a.b", "200", prefs);
		EnableSync = prefs.getBoolean("b.a.c", true);
		AllowOfflineEdit = prefs.getBoolean("b.b.c", false);
		StartPage = getIntPref("a.a.f", "0", prefs);

		SeatFanAlert = prefs.getBoolean("SFAN", false);
		ShowDetails = prefs.getBoolean("a.f.a", true);
		DefaultCategory = getStringPref("b.d.c", "", prefs);
		PassingPercent = getIntPref("f.c.a", "70", prefs);
		MinimumMarks = getIntPref("f.c.b", "3", prefs);
		AutoBackup = prefs.getBoolean("b.d", false);
		ShowBackupDetails = prefs.getBoolean("b.d.a", true);
		ConfirmDelete = prefs.getBoolean("g.a", true);
		ShowHints = prefs.getBoolean("d.a", true);
		CompactView = prefs.getBoolean("a.b.e", false);
		SeatCountFan = prefs.getBoolean("SCFAN", false);
		ShowTrend = prefs.getBoolean("b.a.a", false);
		ReportTitle = prefs.getString("b.c", "");
		NumberFormat = getIntPref("a.n", "1", prefs);
		ShowImportLog = prefs.getBoolean("a.g", false);
		DefaultGrade = getIntPref("f.g.c", "0", prefs);
		
		WeekStartDay = getIntPref("l.m.w", "7", prefs);
		ShowExportLog = prefs.getBoolean("f.c.s", false);
		WakeLockSetting = prefs.getBoolean("wl.s", false);
		
		EnableCache = prefs.getBoolean("e.a", true);
		EnrolmentLimit = getIntPref("e.b", "5", prefs);
		SelectedId = getIntPref("e.a.b", "-1", prefs);
		NoFeeSessions = getIntPref("e.nfs", "6", prefs);
		ClassDays = getIntPref("e.cd", "5", prefs);
		GradeDisplay = getIntPref("e.g.d", "0", prefs);
		ShowOnline = prefs.getBoolean("e.so", false);
		ShowIssueMode = prefs.getBoolean("e.si.m", false);
		ShowChart = prefs.getBoolean("sc.a", false);
		ShowCharts = prefs.getBoolean("sc.c", false);
		ShowBars = prefs.getBoolean("sc.b", false);
		ShowDetail = prefs.getBoolean("sc.d", false);
		ShowExtra = prefs.getBoolean("sc.e", false);
		CalendarStart = getIntPref("c.a", "3", prefs);
		CalendarCount = getIntPref("c.c", "12", prefs);
		ClockVisible = prefs.getBoolean("c.b", true);
		ClockDelay = getIntPref("c.d", "0", prefs);
		SuspendCount = getIntPref("c.sus", "0", prefs);
		AvailableMode = prefs.getBoolean("c.av", true);
		TimeLimit = getIntPref("c.tlt", "0", prefs);
		AttendCount = getIntPref("c.atc", "5", prefs);
		FirstSeatTime = getIntPref("c.fst", "6", prefs);
		FirstSeatDelay = getIntPref("c.fsd", "6", prefs);
		ShowSeats = prefs.getBoolean("c.ss", true);
		CompactTabs = prefs.getBoolean("c.ct", false);
		SeatSet = getIntPref("c.sset", "0", prefs);
		ShowAllSeats = prefs.getBoolean("c.sas", true);
		WaveHeight = getIntPref("c.wvh", "5", prefs);
		DeviceCenter = prefs.getBoolean("c.dv_ce", true);
		DeviceSizeIcons = prefs.getBoolean("c.dv_si", true);
		DeviceFontSize = getIntPref("c.dv_fs", "5", prefs);
		ShowGuides = prefs.getBoolean("a.b.c", false);
		EditTitle = prefs.getBoolean("c.ed_t", true);
		// Only the first user-defined category falls back to a localized string; the other two
		// default to empty.
		UserDefinedCategory1 = prefs.getString("c.udc1", activity.getText(R.string.title).toString());
		UserDefinedCategory2 = prefs.getString("c.udc2", "");
		UserDefinedCategory3 = prefs.getString("c.udc3", "");
		// Read last. The profile dialogs below also assign this field directly when a profile is
		// picked.
		ProfileName = prefs.getString("p.sl.n", "TAPUCATE");
		
	}

	/**
	 * Gets an integer value from the shared preferences.
	 */
	public static int getIntPref(String key, String normalDefault, SharedPreferences prefs) {
		// Parses the stored string: "12" gives 12 and "-1" gives -1, while "" or "12a" throws
		// NumberFormatException. SharedPreferences.getString throws ClassCastException when the
		// key holds a non-string value, such as one stored by putIntPref.
		return Integer.parseInt(prefs.getString(key, normalDefault));
	}

	/**
	 * Gets a long value from the shared preferences.
	 */
	public static long getLongPref(String key, String normalDefault, SharedPreferences prefs) {
		// Same rules as getIntPref, within the range of a long.
		return Long.parseLong(prefs.getString(key, normalDefault));
	}

	/**
	 * Gets a String value from the shared preferences.
	 */
	public static String getStringPref(String key, String normalDefault, SharedPreferences prefs) {
		return prefs.getString(key, normalDefault);
	}

	/**
	 * Puts a String value into the shared preferences.
	 */
	public static void putStringPref(String key, String value, SharedPreferences prefs) {
		// commit writes synchronously and blocks the calling thread until done, and its success
		// result is not passed back to the caller. The other put and save methods below follow the
		// same pattern.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Save a String setting in the default (global) shared preferences.
	 */
	public static void saveDefaultString(String prefKey, String value, Context context) {
		// Uses the application context, so the same default preferences file is written whichever
		// Context is passed in.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit();
		editor.putString(prefKey, value);
		editor.commit();
	}
	
	/**
	 * Puts a Long value into the shared preferences.
	 */
	public static void putLongPref(String key, Long longVal, SharedPreferences prefs) {
		SharedPreferences.Editor editor = prefs.edit();
		// longVal is auto-unboxed, so passing null throws NullPointerException.
		editor.putLong(key, longVal);
		editor.commit();
	}

	/**
	 * Puts a float value into the shared preferences.
	 */
	public static void putFloatPref(String key, Float floatVal, SharedPreferences prefs) {
		SharedPreferences.Editor editor = prefs.edit();
		// floatVal is auto-unboxed, so passing null throws NullPointerException.
		editor.putFloat(key, floatVal);
		editor.commit();
	}

	/**
	 * Puts a Int value into the shared preferences.
	 */
	public static void putIntPref(String key, int intVal, SharedPreferences prefs) {
		SharedPreferences.Editor editor = prefs.edit();
		// The value is stored as an int, so getIntPref cannot read this key back;
		// SharedPreferences.getInt has to be used for it.
		editor.putInt(key, intVal);
		editor.commit();
	}

	/**
	 * Puts a boolean value into the shared preferences.
	 */
	public static void putBooleanPref(String key, boolean booleanValue, SharedPreferences prefs) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, booleanValue);
		editor.commit();
	}

	/**
	 * Save a boolean setting in the global shared preferences.
	 */
	public static void saveDefaultBoolean(String prefKey, boolean value, Context context) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit();
		editor.putBoolean(prefKey, value);
		editor.commit();
	}
	
	/**
	 * Makes the user select a profile and updates the settings view's profile title
	 * so that the user can see it
	 */
	public static void chooseProfileDialog( final Database db, final Context context, 
							 				final SharedPreferences sharedPreferences, 
							 				final EditTextPreference editTextPreference) {
		// read the profile names from the profile table
		final String[] profiles = loadProfileNames( db);

		// With no profiles only a toast is shown, never an empty choice list.
		if( profiles.length > 0) {
			UiUtils.showChoiceDialog( context, profiles, -1, R.string.profiles, 
									  new DialogInterface.OnClickListener() {
								// whichButton is taken as an index into profiles. ProfileName
								// changes before the profile is opened, so it keeps the chosen
								// name even when opening fails. The database is closed on both
								// paths.
								@Override
								public void onClick( DialogInterface dialog, int whichButton) {
									// get the selected profile
									ProfileName = profiles[whichButton];
									// make the change of database profile
									if( db.loadPreferenceSet( ProfileName, sharedPreferences)) {
										Toast.makeText( context, R.string.profile_opened_restart_app, Toast.LENGTH_SHORT).show();
									} else
										Toast.makeText( context, R.string.cannot_open_profile, Toast.LENGTH_SHORT).show();
									// always close the database afterwards
									db.close();
									// update the preference, if one was given
									if( editTextPreference != null) {
										// show the profile name
										editTextPreference.setText( ProfileName);
										editTextPreference.setSummary( ProfileName);
									}									
								}
							});
		} else
			Toast.makeText( context, R.string.no_profiles_defined_cannot_open_any, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Makes the user select a profile and makes it the active one.
	 */
	public static void chooseProfile( final Database db, final Context context) {
		// read the profile names from the profile table
		final String[] profiles = loadProfileNames( db);

		// Unlike chooseProfileDialog, the choice is shown even with no profiles. A pick sets
		// ProfileName and the active profile and closes the database, with no toast and no
		// preference update.
		UiUtils.showChoiceDialog( context, profiles, -1, R.string.choose_profile, 
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick( DialogInterface dialog, int whichButton) {
					// get the selected profile
					ProfileName = profiles[whichButton];
					// make the change of database profile
					db.deletePreferenceSet( ProfileName);
					// always close the database afterwards
					db.close();
				}
			});
	}

	/**
	 * Loads all of the profiles from the profile list.
	 */
	public static String[] loadProfileNames( final Database db) {
		// One slot per cursor row, in query order; no rows gives an empty array. The result must
		// contain a prs_n column, since getColumnIndex returns -1 for a missing column and
		// getString then throws.
		Cursor profilesCursor = db.queryAllPreferenceSets();

		final int profileCount = profilesCursor.getCount();
		String[] profiles = new String[profileCount];
		// fill the profiles list object
		for( int i = 0; i < profileCount; ++i) {
			profilesCursor.moveToPosition( i);
			profiles[i] = profilesCursor.getString( profilesCursor.getColumnIndex( "prs_n")); 
		}
		profilesCursor.close();
		return profiles;
	}

}
