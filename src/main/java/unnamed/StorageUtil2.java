/*
 * Holds static helpers shared by import and export: the current import and export charsets, and
 * loading the export charset from preferences. It also provides a delimiter test, the database
 * file path, the preferred backup directory, the import directory and timestamped file suffixes.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import de.galralor.androclass_d.main.Main;

import java.util.Date;

public class StorageUtil2 {
	public static String exportCharset = "UTF-8";
	public static String importCharset = "UTF-8";
	

	public static void loadCharset(Context context) {
		// The option defaults to "2", and a positive option n picks entry n-1 of the charset
		// array, e.g. 2 selects the second entry.
		int charsetOption = PreferenceSettings.getIntPref(ResourceKeys.getString(ResourceKeys.idFPath), "2", Main.settings);
		if (charsetOption > 0) {
			String[] exportCharsets = context.getResources().getStringArray(R.array.array_of_charsets);
			exportCharset = exportCharsets[charsetOption-1];
		} else {
			exportCharset = "UTF-8";
			// For the ANSI variant, ISO-8859-1 is used and option 3 is stored, so later loads pick
			// the third array entry.
			if (Main.variant == Main.VARIANT_ANSI) { 
				exportCharset = "ISO-8859-1";
				PreferenceSettings.putIntPref(ResourceKeys.getString(ResourceKeys.idFPath), 3, Main.settings);
			}
			if (Main.variant == Main.VARIANT_FOURTH) { 
				exportCharset = "UTF-8";
			}
			if (Main.variant == Main.VARIANT_SECOND) { 
				exportCharset = "UTF-8";
			}
			if (Main.variant == Main.VARIANT_THIRD) { 
				exportCharset = "UTF-8";
			}
			if (Main.variant == Main.VARIANT_FIFTH) { 
				exportCharset = "UTF-8";
			}
		}

	}
	
	/**
	 * Returns true when value has at least 3 characters, contains one, and either lacks two or
	 * splits into more pieces by one than by two. String.split takes regular expressions, so one
	 * and two are treated as patterns, and trailing empty pieces are dropped. For example
	 * "a;b;c,d" with ";" and "," gives 3 pieces against 2, so true.
	 */
	public static boolean isDelimitedBy(String value, String one, String two) {
		boolean ret = false;
		if (value != null && !value.equals("") && value.length() >= 3 && value.contains(one)) {
			if (!value.contains(two)) {
				ret= true;
			} else {
				ret = value.split(one).length > value.split(two).length;
			}
		}		
		return ret;
	}
	
	public static String getDbPath(Context context) {
		return context.getDatabasePath(Database.dataFileName).getAbsolutePath();
	}

	// The archive mode opens the same database file (Database.DatabaseHelper), so its backup copies that one.
	public static String getDbBackupPath(Context context) {
		return context.getDatabasePath(Database.dataFileName).getAbsolutePath();
	}

	public static String getPreferredDir(SharedPreferences globalPrefs) {
		// An empty setting falls back to the cache directory name; any other value gets a leading
		// slash, e.g. "Backup" becomes "/Backup".
		String dir = globalPrefs.getString("f.b", "");
		if (dir.length() <= 0) {
			dir = StorageUtil.cacheDirName;
		} else if (!dir.startsWith("/")) {
			dir = "/"+dir;
		}
		return dir;
	}

	public static String getImportDir() {
		return StorageUtil.getStorageRoot().getAbsolutePath() + "/TAPUCATE/Import";
	}

	public static String csvFileSuffix() {
		// The suffix is an underscore, the current time in compact form and the extension, so each
		// export gets a name unique to the formatter's resolution.
		String phrase = "_" + DateUtils2.formatCompactDateTime(new Date()) + ".csv";
		return  phrase;
	}


	public static String pdfFileSuffix() {
		String phrase = "_" + DateUtils2.formatCompactDateTime(new Date()) + ".pdf";
		return  phrase;
	}
}
