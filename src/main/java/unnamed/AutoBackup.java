/*
 * Creates database backups on external storage: a scheduled auto backup, emergency and upgrade
 * copies, rotating WLAN copies, and WLAN or temporary exports with optional image export.
 * runAutoBackup checks the USEAUTOBACKUP flag and whether the interval has passed since the stored
 * timestamp, then executeAutoBackup saves the preference set and starts an EncryptCopyTask. The
 * upgrade, WLAN, manual and temp entry points share one shape: check that storage is mounted, read
 * the password from preferences, replace it with a resource string when it is shorter than four
 * characters, start a copier or task, and show a dialog when storage is missing. Every entry point
 * catches any exception and logs a GMT timestamp tag plus the stack trace through
 * StorageUtil.logPlain.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import de.galralor.androclass_d.main.Main;
import de.galralor.androclass_d.main.Main_Base;

import java.util.Date;

public class AutoBackup {

	/**
	 * checkBackupFilesExist writes the full path of the file it found here, or the legacy file
	 * path when neither file exists.
	 */
	public static String lastBackupPath = "";
	/**
	 * backupDirB, emergencyBackupDir and wlanBackupDir come from the same buildPath call with
	 * identical arguments; defaultBackupDir differs only in its resource key.
	 */
	public static final String backupDirB = LicenseConstants.buildPath(20, 25, ResourceKeys.idBackupDir, 1, null);
	public static final String defaultBackupDir=LicenseConstants.buildPath(20, 25, ResourceKeys.idDefaultBackupDir, 1, null);
	public static final String emergencyBackupDir = LicenseConstants.buildPath(20, 25, ResourceKeys.idBackupDir, 1, null);
	public static final String wlanBackupDir = LicenseConstants.buildPath(20, 25, ResourceKeys.idBackupDir, 1, null);
	public static String wlanBackupPath = "";
	public static String upgradeBackupPath = "";
	public static String autoBackupPath = "";
	
	

	public static String getTempBackupFileName() {
		return  "AC_TempBackup_OUT.dbs";
	}

	public static  String getTempImageBackupFileName() {
		return "AC_TempImageBackup_OUT.eib";
	}
	
	/**
	 * startBackup writes the OUT name, and startWlanBackup derives its slot names from it;
	 * checkBackupFilesExist looks for the IN names.
	 */
	public static String getWlanBackupOutFileName( ) {
		return "AC_WLANBackup_OUT_V58.dbs";
	}

	public static String getWlanBackupInFileName() {
		return "AC_WLANBackup_IN_V58.dbs";
	}
	public static String getWlanBackupInLegacyFileName() {
		return "AC_WLANBackup_IN_V56.dbs";
	}

	public static String getWlanImageBackupFileName() {
		return "AC_WLANImageBackup_OUT_V58.eib";
	}


	public static String getAutoBackupFileName()  {
		return "AC_AutoBackup_V58.dbs";
	}


	/**
	 * A compact form of the current time is part of the name, so emergency backups made at
	 * different times do not share a file name.
	 */
	public static String getEmergencyBackupFileName() {
		return "AC_EmergencyBackup_V58_" +DateUtils2.formatCompactDateTime(new Date())+ ".dat";
	}

	public static String getUpgradeBackupFileName() {
		return "AC_UpgradeBackup_V58_" +DateUtils2.formatCompactDateTime(new Date())+ ".dat";
	}

	/**
	 * A non-empty relative path from StorageUtil takes precedence; only an empty one falls back to
	 * backupDirB.
	 */
	public static String getAutoBackupTargetPath() {
		if (StorageUtil.getRelativePath().length()>0) {
			return StorageUtil.getRelativePath();
		} else {
			return backupDirB;
		}
	}

	/**
	 * Does nothing unless both the enabled flag and the due check pass; the boolean from
	 * executeAutoBackup is discarded here.
	 */
	public static void runAutoBackup(Database database, Activity activity, SharedPreferences prefs) {
		if (isAutoBackupEnabled(activity, prefs)
				&& isAutoBackupDue(activity, prefs)) {
			executeAutoBackup(database, activity, prefs);
		}
	}
	
	/**
	 * Returns true once the encrypt task has been started, not when it finishes. Returns false on
	 * unmounted storage or a rejected password. Because the password is read with notify true, a
	 * short password has already shown a dialog by the time the empty string comes back.
	 */
	public static boolean executeAutoBackup(Database database, Activity activity, SharedPreferences prefs) {
		boolean r = false;
		try {
			if (StorageUtil.isStorageMounted()) {
				String password = getAutoBackupPassword(activity, prefs, true);
				if (password.equals("")) {
					return false;
				} else {
					// The preference set is stored in the database before the copy task starts, so
					// it is part of the state being copied.
					database.savePreferenceSet(PreferenceSettings.ProfileName, new Date(), prefs);
					EncryptCopyTask task = new EncryptCopyTask(activity, getAutoBackupFileName(),
							getAutoBackupDirectory(prefs), R.string.wlan, password, true);
					task.execute();
					r = true;
				}
			} else {
				UiUtils.showDialog(activity,R.string.wlanerror, R.string.wlanwrite, null);
				r = false;
			}
			// The timestamp is written even when storage was not mounted, which delays the next
			// due check by a full interval; an empty-password return skips this.
			String s=DateUtils2.formatDateTime(new Date());
			PreferenceSettings.putStringPref(Main.lastAutoBackupKey, s, prefs); 
				
			} catch (Exception e) {
				// Exceptions are swallowed, and r keeps whatever value it had when the throw
				// happened.
				String serr=Log.getStackTraceString(e);
				String s =new Date().toGMTString()+", AB"; // timestamp
				StorageUtil.logPlain(s); 
				StorageUtil.logPlain(serr);
			}
		return r;
	}

	public static String getAutoBackupDirectory(SharedPreferences prefs) {
		// A trimmed, non-empty setting is forced to start with a slash, so "Backups" becomes
		// "/Backups" and "/Backups" stays as it is; blank or whitespace-only values use
		// defaultBackupDir.
		String dir = prefs.getString("AUTOBACKUPDIRECTORY", "").trim();
		if (dir.length() > 0) {
			if (dir.startsWith("/")) {
			} else {
				dir = "/" + dir;
			}
		} else {
			dir = defaultBackupDir;
		}
		return dir;
	}

	public static String getAutoBackupPassword(Context context,
			SharedPreferences prefs, boolean notify) {
		// With notify true, anything shorter than four characters becomes "" and shows an error
		// dialog. With notify false the stored value is returned unchanged, and callers apply
		// their own length check.
		String password = prefs.getString("AUTOBACKUPPASSWORD",
				"");
		if (notify && (password.equals("") || password.length() < 4)) {
			password = "";
			UiUtils.showDialog(context,R.string.wlanerror, R.string.wlanpass,null);
		}
		return password;
	}

	public static boolean isAutoBackupDue(Context context,
			SharedPreferences prefs) {
		// The interval is read as an int with default "1". A null result from parseDateTime counts
		// as due, e.g. interval 3 is due when last is null or isOlderThanDays(last, 3) is true.
		int intervall = PreferenceSettings.getIntPref("AUTOBACKUPINTERVALL", "1" ,prefs);
		Date last = DateUtils2.parseDateTime(prefs.getString(Main.lastAutoBackupKey, ""));
		boolean res;
		if (intervall == 8) { // interval 8 never triggers an automatic backup
			res = false;
		} else if (last == null
				|| DateUtils2.isOlderThanDays(last, intervall) == true) {
			res = true;
		} else {
			res = false;
		}
		return res;
	}

	public static boolean isAutoBackupEnabled(Context context,
			SharedPreferences prefs) {

		// Defaults to false, so auto backup stays off until the preference is set.
		return  prefs.getBoolean("USEAUTOBACKUP",false);

	}

	public static void startEmergencyBackup(Context context) {
		try {
			// Unlike the other entry points, an unmounted storage is skipped with no dialog and no
			// password is looked up.
			if (StorageUtil.isStorageMounted()) {
				new DbFileCopier(context, getEmergencyBackupFileName(),
					emergencyBackupDir, R.string.emergencybackup, "", false).copyDatabase();
			}

		} catch (Exception e) {
			String serr=Log.getStackTraceString(e);
			String s =new Date().toGMTString()+", EBU"; // timestamp
			StorageUtil.logPlain(s); 
			StorageUtil.logPlain(serr);
		}
	}

	public static void startUpgradeBackup(Context context,
			SharedPreferences prefs) {
		try {
			if (StorageUtil.isStorageMounted()) {
				// Read without a dialog; a value under four characters is swapped for the
				// ResourceKeys secret string, so the copier always gets a non-short password here.
				String password = AutoBackup.getAutoBackupPassword(context, prefs, false);
				if (password.length() < 4) {
					password = ResourceKeys
							.getString(ResourceKeys.idSecret);
				}
				new DbFileCopier(context, getUpgradeBackupFileName(), wlanBackupDir,
						R.string.upgradebackup, password, false).copyDatabase();
			} else {
				UiUtils.showDialog(context,R.string.wlanerror, R.string.wlanwrite, null);
			}

		} catch (Exception e) {
			String serr=Log.getStackTraceString(e);
			String s =new Date().toGMTString()+", UBU"; // timestamp
			StorageUtil.logPlain(s); 
			StorageUtil.logPlain(serr);
		}
	}

	public static void startWlanBackup(Context context,
			SharedPreferences prefs) {
		try {
			if (StorageUtil.isStorageMounted()) {
				String password = AutoBackup.getAutoBackupPassword(context, prefs, false);
				if (password.length() < 4) {
					password = ResourceKeys
							.getString(ResourceKeys.idSecret);
				}
				String fn = getWlanBackupOutFileName();
				// wl.n holds the slot to write next, default 1.
				int n = prefs.getInt("wl.n", 1);
				// Drops the last four characters and re-adds the three-character extension after
				// "_"+n, e.g. slot 3 gives AC_WLANBackup_OUT_V58_3.dbs; the arithmetic assumes a
				// three-letter extension.
				fn=fn.substring(0,fn.length()-4)+"_"+ n+ "." + fn.substring(fn.length()-3,fn.length());
				n=n+1;
				// rotate through backup slots 1 to 5
				if (n > 5) {
					n = 1;
				}
				// The next slot is saved before the copy runs, so a copy that throws still
				// advances the counter.
				PreferenceSettings.putIntPref("wl.n", n, prefs);
				// Rotating copies go to the user's auto-backup directory, while startBackup writes
				// to the WLAN directory.
				String targetpath=AutoBackup.getAutoBackupDirectory(prefs);
				new DbFileCopier(context, fn,targetpath,
						R.string.wlan, password,false).copyDatabase();
			} else {
				UiUtils.showDialog(context,R.string.wlanerror, R.string.wlanwrite, null);
			}

		} catch (Exception e) {
			String serr=Log.getStackTraceString(e);
			String s =new Date().toGMTString()+", UBU"; // timestamp
			StorageUtil.logPlain(s); 
			StorageUtil.logPlain(serr);
		}
	}


	public static void startBackup(Database database, final Context context,
									final SharedPreferences prefs, boolean image) {
		try {
			if (StorageUtil.isStorageMounted()) {
				String password = AutoBackup.getAutoBackupPassword(context,
						prefs, false);
				if (password.length() < 4) {
					password = ResourceKeys
							.getString(ResourceKeys.idSecret);
				}
				// The preference set is saved first. Then the encrypted database copy and, if
				// image is true, the image export are started with execute() into the WLAN
				// directory with the same password; this method does not wait for either.
				database.savePreferenceSet(PreferenceSettings.ProfileName, new Date(), prefs);
				EncryptCopyTask task = new EncryptCopyTask(context,
						AutoBackup.getWlanBackupOutFileName(),
						LicenseConstants.buildPath(LicenseConstants.DIR_GROUP, LicenseConstants.DIR_ENTRY, ResourceKeys.idWlanDir, 1, null),
						R.string.wlanbackup, password, false);
			
				task.execute();
				if (image) {
					ImageExportTask it = new ImageExportTask(context,
							password, AutoBackup
									.getWlanImageBackupFileName(),
									LicenseConstants.buildPath(LicenseConstants.DIR_GROUP, LicenseConstants.DIR_ENTRY, ResourceKeys.idWlanDir, 1, null));
					
					it.execute();
				}
			} else {
				UiUtils.showDialog(context,R.string.wlanerror, R.string.wlanwrite, null);
			}

		} catch (Exception e) {
			String serr=Log.getStackTraceString(e);
			String s =new Date().toGMTString()+", UBU"; // timestamp
			StorageUtil.logPlain(s); 
			StorageUtil.logPlain(serr);
		}
	}

	public static void startTempBackup(final Context context,
									final SharedPreferences prefs) {
		try {
			if (StorageUtil.isStorageMounted()) {
				String password = AutoBackup.getAutoBackupPassword(context, prefs, false);
				if (password.length() < 4) {
					password = ResourceKeys
							.getString(ResourceKeys.idSecret);
				}
				// Unlike startBackup, the preference set is not saved and the image export always
				// runs; both target the temp directory.
				EncryptCopyTask task = new EncryptCopyTask(context,
						AutoBackup.getTempBackupFileName(),
						LicenseConstants.buildPath(LicenseConstants.DIR_GROUP, LicenseConstants.DIR_ENTRY, ResourceKeys.idTempDir, 1, null), R.string.temporarybackup,
						password, false);
				
				task.execute();
				ImageExportTask it = new ImageExportTask(context,
						password, AutoBackup.getTempImageBackupFileName(),
						LicenseConstants.buildPath(LicenseConstants.DIR_GROUP, LicenseConstants.DIR_ENTRY, ResourceKeys.idTempDir, 1, null));
			
				it.execute();
			} else {
				UiUtils.showDialog(context,
						R.string.wlanerror, R.string.wlanwrite,
						null);
			}

		} catch (Exception e) {
			String serr=Log.getStackTraceString(e);
			String s =new Date().toGMTString()+", UBU"; // timestamp
			StorageUtil.logPlain(s); 
			StorageUtil.logPlain(serr);
		}
	}	
	/**
	 * Suche nach Backupfiles im externen Speicher
	 */
	public static boolean checkBackupFilesExist() {
		boolean r = false;
		// The path is storage root + WLAN directory + "/" + file name; the V58 IN name is probed
		// before the V56 legacy name.
		lastBackupPath = StorageUtil.getStorageRoot()
				+ LicenseConstants.buildPath(LicenseConstants.DIR_GROUP, LicenseConstants.DIR_ENTRY, ResourceKeys.idWlanDir, 1, null)
				+ "/" + AutoBackup.getWlanBackupInFileName();
		r = StorageUtil.isFilePresent(lastBackupPath);

		if (r == false) {
			// fall back to the older backup file name
			lastBackupPath = StorageUtil.getStorageRoot()
					+ LicenseConstants.buildPath(LicenseConstants.DIR_GROUP, LicenseConstants.DIR_ENTRY, ResourceKeys.idWlanDir, 1, null)
					+ "/" + AutoBackup.getWlanBackupInLegacyFileName();
			r = StorageUtil.isFilePresent(lastBackupPath);
		}
		return r;
	}

	public static boolean backupWlanAndCheckPassword (final Context c, final SharedPreferences prefs) {
		AutoBackup.startWlanBackup(c, prefs);
		String password = AutoBackup.getAutoBackupPassword(c, prefs,false);
		if (password.length() < 4) {
			password = ResourceKeys
					.getString(ResourceKeys.idSecret);
		}
		return false;
	}
	
	public static void showBackupReminder (final Context context,final SharedPreferences prefs) {
		// Only in standard or extended mode, or when WeekStartDay is 9999, is the date under l.m.b
		// compared against WeekStartDay days. When the reminder dialog shows, today's date is
		// stored, so it stays quiet until that many days pass again.
		if (Main_Base.appMode == Main_Base.MODE_STANDARD
				|| Main_Base.appMode == Main_Base.MODE_EXTENDED
				|| PreferenceSettings.WeekStartDay == 9999) {
			Date last = DateUtils2
					.parseDate(PreferenceSettings
							.getStringPref("l.m.b",
									"", prefs));
			if (DateUtils2.isOlderThanDays(last, PreferenceSettings.WeekStartDay) || last==null) {
				UiUtils.showDialog(
						context,
						R.string.notification, R.string.remindbackup,null);
				PreferenceSettings.saveDefaultString("l.m.b",
						DateUtils2
								.formatDate(new Date()),context);
			}
		}
			

	}
	

}
