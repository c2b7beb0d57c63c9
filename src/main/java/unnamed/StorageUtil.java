/*
 * Manages the app's folders on external storage and in its internal files directory, and also
 * provides plain-text logging, zipping and a few file, MIME and locale helpers. Most folder and
 * file names come from LicenseConstants.decodeString, whose first two arguments are usually the
 * shared static fields decodeSeed and decodeFactor. Many methods set those fields just before
 * decoding, while the path getters set them to 10 and 50 only when decodeSeed is still 0, so the
 * arguments a getter passes depend on which method ran last. Most paths start at getStorageRoot().
 * createDirectories builds the folder tree, and every log method ends in appendToLogFile.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import de.galralor.androclass_d.main.Main;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StorageUtil {

	/**
	 * Decoded once at class initialisation with fixed arguments, so these three names do not
	 * depend on the shared decodeSeed and decodeFactor fields.
	 */
	public static final String cacheDirName = LicenseConstants.decodeString(1, 500, ResourceKeys.idExportDir, 1, null);
	public static final String workDirName = LicenseConstants.decodeString(20, 25, ResourceKeys.idTempDir, 1, null);
	public static final String logDirName = LicenseConstants.decodeString(20, 25, ResourceKeys.idDocsDir, 1, null);
	
	/**
	 * Returns true if at least one folder or marker file was newly created. It also migrates the
	 * legacy folder and empties both work folders, so it suits a startup call.
	 */
	public static boolean createDirectories(Context context) {
		boolean b = false;
		
		// Fixes the shared decode arguments for every decodeString call below, regardless of what
		// an earlier log call left in them.
		LicenseConstants.decodeSeed = 10;
		LicenseConstants.decodeFactor = 50;
		String newDir = LicenseConstants.decodeString(LicenseConstants.decodeSeed, LicenseConstants.decodeFactor, ResourceKeys.idImagesDir, 1, null);
		// Each step is written as create(...) || b so that the create call is always evaluated;
		// with b first, short-circuiting would skip every later folder once one had been created.
		b = createFilesDir(context, newDir) || b;
		

		// createFile reports true even when the file already existed, because createNewFile then
		// returns false without throwing, so this branch always sets b unless an IOException
		// occurs.
		if (createFile(newDir, ".nomedia")) {
			b = true;
		}		

		b = createDir(LicenseConstants.decodeString(LicenseConstants.decodeSeed, LicenseConstants.decodeFactor, ResourceKeys.idImageImportDir, 1, null)) || b;
		b = createDir(LicenseConstants.decodeString(LicenseConstants.decodeSeed, LicenseConstants.decodeFactor, ResourceKeys.idImportDir, 1, null)) || b;

		b = createDir(cacheDirName) || b;

		b = createDir(LicenseConstants.decodeString(LicenseConstants.decodeSeed, LicenseConstants.decodeFactor, ResourceKeys.idMediaDir, 1, null)) || b;

		b = createDir(LicenseConstants.decodeString(LicenseConstants.decodeSeed, LicenseConstants.decodeFactor, ResourceKeys.idTransferDir, 1, null)) || b;

		b = createDir(LicenseConstants.decodeString(LicenseConstants.decodeSeed, LicenseConstants.decodeFactor, ResourceKeys.idLogsDir, 1, null)) || b;

		b = createDir(LicenseConstants.decodeString(LicenseConstants.decodeSeed, LicenseConstants.decodeFactor, ResourceKeys.idArchiveDir, 1, null)) || b;
		
		b = createDir(LicenseConstants.decodeString(LicenseConstants.decodeSeed, LicenseConstants.decodeFactor, ResourceKeys.idDocsDir, 1, null)) || b;
		
		b = createDir(workDirName) || b;
		
		// The work folder exists twice, once under the storage root and once in the app's internal
		// files directory; clearWorkDirs empties both.
		b = createFilesDir(context, workDirName) || b;
		
		if (FeatureFlags.scriptsEnabled) {
			b = createDir(LicenseConstants.decodeString(LicenseConstants.decodeSeed, LicenseConstants.decodeFactor, ResourceKeys.idScriptsDir, 1, null)) || b;
		}		

		if (FeatureFlags.wlanEnabled) {
			b = createDir(LicenseConstants.decodeString(LicenseConstants.decodeSeed, LicenseConstants.decodeFactor, ResourceKeys.idWlanDir, 1, null)) || b;
		}
		
		// move the content of the legacy folder into the images folder
		backupFile(LicenseConstants.decodeString(LicenseConstants.decodeSeed, LicenseConstants.decodeFactor, ResourceKeys.idLegacyDir, 1, null), LicenseConstants.decodeString(LicenseConstants.decodeSeed, LicenseConstants.decodeFactor, ResourceKeys.idImagesDir, 1, null));		
		// Runs after the folders exist, so the work folders are emptied on each call.
		clearWorkDirs();
		
		return b;
	}

	/**
	 * A custom root is used only when PrintHeaders is set and LastReport holds more than one
	 * character; for example, "/" alone (length 1) still falls back to external storage.
	 */
	public static File getStorageRoot() {

		if (PreferenceSettings.PrintHeaders) {
			if (PreferenceSettings.LastReport.length() > 1) {
				return new File(PreferenceSettings.LastReport);
			} else {
				return Environment.getExternalStorageDirectory();
			}
		} else {
			return Environment.getExternalStorageDirectory();
		}
	}

	/**
	 * Joins the root and the folder name by plain string concatenation with no separator added,
	 * unlike createDir, which uses the File(parent, child) constructor.
	 */
	public static String getWorkDirPath() {
		return getStorageRoot() + workDirName;
	}

	public static String getAppWorkPath() {
		return Main.filesPath + workDirName;
	}

	public static void clearWorkDirs() {
		deleteContents(new File(getStorageRoot(), workDirName));
		deleteContents(new File(Main.filesPath, workDirName));
	}

	public static void clearQueueDir() {
		deleteContents(new File(getStorageRoot(), LicenseConstants.decodeString(LicenseConstants.decodeSeed, LicenseConstants.decodeFactor, ResourceKeys.idWlanDir, 1, null)));
	}
	
	/**
	 * Deletes only the direct children. File.delete removes a directory only when it is empty, so
	 * folders that still hold files are left in place. A missing path or a plain file is ignored.
	 */
	private static void deleteContents(File dir) {
		if (dir.exists() && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				new File(dir, children[i]).delete();
			}
		}
	}

	/**
	 * Returns true when the folder was missing before the call; the result of mkdirs is not
	 * consulted.
	 */
	public static boolean createFilesDir(Context context, String file) {
		boolean created = false;
		File dir = new File(context.getFilesDir(), file);
		if (!dir.exists()) {
			dir.mkdirs();
			created = true;
		}
		return created;
	}

	/**
	 * The same rule as createFilesDir, but the folder is resolved against getStorageRoot(), and
	 * mkdirs also creates any missing parents.
	 */
	public static boolean createDir(String path) {
		boolean created = false;
		File dir = new File(getStorageRoot(), path);
		if (!dir.exists()) {
			dir.mkdirs();
			created = true;
		}
		return created;
	}
	
	public static boolean hasStoredFile() {
		// Passes literal decode arguments instead of the shared fields, so the result does not
		// depend on earlier calls.
		return fileExists(LicenseConstants.decodeString(10, 50, ResourceKeys.idLogsDir, 1, null), LicenseConstants.decodeString(25, 20, ResourceKeys.idSecureStart, 1, null));
	}

	/**
	 * With a null name, path is taken as a complete path. Otherwise the storage root and path are
	 * concatenated as a string and name is added as a child.
	 */
	public static boolean fileExists(String path, String name) {
		File file;
		if (name != null) {
			file = new File(getStorageRoot() + path, name);
		} else { 
			file = new File(path); 
		}
		return file.exists();
	}

	public static boolean isFilePresent (String filePath) {
		boolean isThere = false;
		if (filePath != null) {
			File f = new File(filePath);
			if (f.exists()) {
				isThere = true;
			}
		}
		return isThere;
	}

	/**
	 * Ensures the parent folder exists first, then creates an empty file. An existing file is left
	 * untouched and still counts as success; only an IOException yields false, and it is logged.
	 */
	public static boolean createFile(String path, String name) {

		boolean success = false;

		try {
			createDir(path);
			File dir = new File(getStorageRoot(), path);
			File file = new File(dir, name);

			file.createNewFile();
			success = true;
		} catch (IOException e) {
			logException("FH CF", e);
		}

		return success;
	}
	
	/**
	 * Both names are relative to the storage root. The rename is attempted only when the source
	 * exists and the target does not. The return value reflects those two checks, not the result
	 * of renameTo.
	 */
	public static boolean renameFile(String oldname, String newname) { 
		boolean renamed = false;
		
		File cfile = new File(getStorageRoot(), newname);
		File currentfile = new File(getStorageRoot(), oldname);

		if (currentfile.exists() && (!cfile.exists())) {
			currentfile.renameTo(cfile);
			renamed = true;
		}
		
		return renamed;
	}
	
	/**
	 * Copies the first folder into the second one when both exist,
	 * then renames the legacy folder.
	 */
	public static boolean backupFile(String backFile, String foundFile) { 
		
		// Supplies the default decode arguments if nothing has set them yet, since the rename
		// below decodes two more folder names.
		if(LicenseConstants.decodeSeed == 0) {
			LicenseConstants.decodeSeed = 10;
			LicenseConstants.decodeFactor = 50;
		}
		
		File cfile = new File(getStorageRoot(), backFile);
		File aofile = new File(getStorageRoot(), foundFile);

		boolean out = false;
				
		if (aofile.exists() && (cfile.exists())) {
			try {
				// Merges the contents of backFile into foundFile, overwriting files with the same
				// name. A failed copy is only logged, and the rename below still runs.
				copyRecursive(cfile, aofile);	
			} catch (IOException e) {
				logPlain("AC TC CI: " + cfile.exists() + "  " + !aofile.exists());					
			}
						
			// Renames the fixed legacy folder identified by ResourceKeys rather than the backFile
			// argument, so the migration is not repeated once the legacy name is gone.
			renameFile(LicenseConstants.decodeString(LicenseConstants.decodeSeed, LicenseConstants.decodeFactor, ResourceKeys.idLegacyDir, 1, null), LicenseConstants.decodeString(LicenseConstants.decodeSeed, LicenseConstants.decodeFactor, ResourceKeys.idLegacyDirOld, 1, null));
			out = true;
		}
		
		return out;
	}

	/**
	 * Mirrors the src tree into dst. Folders are created with mkdir, so the parent of dst must
	 * already exist, and plain files are copied byte for byte through copyFile.
	 */
	public static void copyRecursive(File src, File dst) throws IOException {
		if (src.isDirectory()) {
			if (!dst.exists()) {
				dst.mkdir();
			}
			String files[] = src.list();
			for (int i = 0; i < src.listFiles().length; i++) {
				File src1 = new File(src, files[i]);
				File dst1 = new File(dst, files[i]);
				copyRecursive(src1, dst1);
			}
		} else {
			copyFile(src, dst);
		}
	}

	public static void copyFile(File src, File dst) throws IOException {

		copyStreamToFile(new FileInputStream(src), dst);
	}

	/**
	 * Copies in 1 KB chunks until read returns 0 or less, truncating any existing dst. Both
	 * streams are closed in finally, so the caller's input stream is always consumed and closed,
	 * even when the copy throws.
	 */
	public static void copyStreamToFile(InputStream in, File dst) throws IOException {

		OutputStream out = null;
		try {
			out = new FileOutputStream(dst);

			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}

			out.close();
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	public static void scanMediaFile(Context context) {
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + getStorageRoot() + LicenseConstants.decodeString(LicenseConstants.decodeSeed, LicenseConstants.decodeFactor, ResourceKeys.idDumpEntries, 1, null))));
	}

	/**
	 * Every log file path starts here. The decode arguments used are whatever the calling log
	 * method set, or 10 and 50 if none were set.
	 */
	public static String getLogDirPath() {
		if(LicenseConstants.decodeSeed == 0) {
			LicenseConstants.decodeSeed = 10;
			LicenseConstants.decodeFactor = 50;
		}
		return getStorageRoot().toString() + LicenseConstants.decodeString(LicenseConstants.decodeSeed, LicenseConstants.decodeFactor, ResourceKeys.idLogsDir, 1, null);
	}
	
	public static String getFolderName() {
		if(LicenseConstants.decodeSeed == 0) {
			LicenseConstants.decodeSeed = 10;
			LicenseConstants.decodeFactor = 50;
		}
		return LicenseConstants.decodeString(LicenseConstants.decodeSeed, LicenseConstants.decodeFactor, ResourceKeys.idDocsDir, 1, null);
	}
	
	public static String getFolderPath() {
		return getStorageRoot().toString() + getFolderName();
	}

	public static String getDataDirPath() {
		if(LicenseConstants.decodeSeed == 0) {
			LicenseConstants.decodeSeed = 10;
			LicenseConstants.decodeFactor = 50;
		}
		return getStorageRoot().toString() + LicenseConstants.decodeString(LicenseConstants.decodeSeed, LicenseConstants.decodeFactor, ResourceKeys.idImagesDir, 1, null);

	}

	/**
	 * Same folder name as getDataDirPath, but under the app's internal files path instead of the
	 * storage root.
	 */
	public static String getExternalDataDirPath() {
		if(LicenseConstants.decodeSeed == 0) {
			LicenseConstants.decodeSeed = 10;
			LicenseConstants.decodeFactor = 50;
		}
		return Main.filesPath + LicenseConstants.decodeString(LicenseConstants.decodeSeed, LicenseConstants.decodeFactor, ResourceKeys.idImagesDir, 1, null);

	}

	/**
	 * Chooses the folder by substring match, not by extension. For example, "a.etf" and
	 * "x.etf.bak" both map to the internal data folder, and "a.txt" maps to the external one. A
	 * null argument throws.
	 */
	public static String getDataPathFor(String s) {
		if (s.contains(".etf")) {
			return getExternalDataDirPath();
		} else {
			return getDataDirPath();
		}
	}

	public static String getImageImportDirPath() {
		if(LicenseConstants.decodeSeed == 0) {
			LicenseConstants.decodeSeed = 10;
			LicenseConstants.decodeFactor = 50;
		}
		return getStorageRoot().toString() + LicenseConstants.decodeString(LicenseConstants.decodeSeed, LicenseConstants.decodeFactor, ResourceKeys.idImageImportDir, 1, null);
	}

	public static String getImportDirPath() {
		if(LicenseConstants.decodeSeed == 0) {
			LicenseConstants.decodeSeed = 10;
			LicenseConstants.decodeFactor = 50;
		}
		return getStorageRoot().toString() + LicenseConstants.decodeString(LicenseConstants.decodeSeed, LicenseConstants.decodeFactor, ResourceKeys.idImportDir, 1, null);
	}

	public static String getScriptsDirPath() {
		if(LicenseConstants.decodeSeed == 0) {
			LicenseConstants.decodeSeed = 10;
			LicenseConstants.decodeFactor = 50;
		}
		return getStorageRoot().toString() + LicenseConstants.decodeString(LicenseConstants.decodeSeed, LicenseConstants.decodeFactor, ResourceKeys.idScriptsDir, 1, null);
	}
	
	/**
	 * Normalises the configured backup folder to a leading slash. For example, " backup " becomes
	 * "/backup", "/b" stays unchanged, and blank input gives "". A null BackupDirectory would
	 * throw on trim().
	 */
	public static String getRelativePath() {
		String target = PreferenceSettings.BackupDirectory.trim();
		if (!target.equals("")) {
			if (!target.startsWith("/")) {
				target = "/" + target;
			}
		} else {
			target = "";
		}
		return target;
	}
	
	/**
	 * Besides checking whether external storage is mounted, this overwrites the shared decode
	 * arguments with 1 and 500, which later path getters will then use.
	 */
	public static boolean isStorageMounted() {
		LicenseConstants.decodeSeed = 1;
		LicenseConstants.decodeFactor = 500;
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Each log method sets its own decode arguments before decoding its file name, so it writes to
	 * the same file no matter what ran before.
	 */
	public static void logEvent(String message) {
		LicenseConstants.decodeSeed = 1;
		LicenseConstants.decodeFactor = 500;
		appendToLogFile(message, LicenseConstants.decodeString(LicenseConstants.decodeSeed, LicenseConstants.decodeFactor, ResourceKeys.idEmLog, 1, null));
	}

	public static void logError(String message) {
		LicenseConstants.decodeSeed = 1;
		LicenseConstants.decodeFactor = 500;
		appendToLogFile(message, LicenseConstants.decodeString(LicenseConstants.decodeSeed, LicenseConstants.decodeFactor, ResourceKeys.idScriptLog, 1, null));
	}

	public static void logTimestamped(String message) {
		LicenseConstants.decodeSeed = 1;
		LicenseConstants.decodeFactor = 500;
		String dateString = DateUtils2.formatCompactDateTime(new Date());
		String informationString = dateString + " " + message;
		appendToLogFile(informationString, LicenseConstants.decodeString(LicenseConstants.decodeSeed, LicenseConstants.decodeFactor, ResourceKeys.idEntryLog, 1, null));
	}
	
	/**
	 * Writes only while Main.debugMode is set; otherwise the message is dropped.
	 */
	public static void logTimestampedIfEnabled(String message) {
		if (Main.debugMode) {
			LicenseConstants.decodeSeed = 1;
			LicenseConstants.decodeFactor = 500;
			String dateString = DateUtils2.formatCompactDateTime(new Date());
			String informationString = dateString + " " + message;
			appendToLogFile(informationString, LicenseConstants.decodeString(LicenseConstants.decodeSeed, LicenseConstants.decodeFactor, ResourceKeys.idSecureStartLog, 1, null));
		}
	}

	public static void logTimestampedFast(String message) {
		LicenseConstants.decodeSeed = 100;
		LicenseConstants.decodeFactor = 5;
		String dateString = DateUtils2.formatCompactDateTime(new Date());
		String informationString = dateString + " " + message;
		appendToLogFile(informationString, LicenseConstants.decodeString(LicenseConstants.decodeSeed, LicenseConstants.decodeFactor, ResourceKeys.idDLog, 1, null));
	}

	public static void logPlain(String informationString) {
		LicenseConstants.decodeSeed = 100;
		LicenseConstants.decodeFactor = 5;
		appendToLogFile(informationString, LicenseConstants.decodeString(LicenseConstants.decodeSeed, LicenseConstants.decodeFactor, ResourceKeys.idAcLog, 1, null));
	}

	/**
	 * Logs only when PreferenceSettings.AutoBackup is enabled.
	 */
	public static void logPlainIfEnabled(String informationString) {
		if (PreferenceSettings.AutoBackup) {
			logPlain(informationString);
		}
	}

	public static void logQuick(String informationString) {
		LicenseConstants.decodeSeed = 100;
		LicenseConstants.decodeFactor = 5;
		appendToLogFile(informationString, LicenseConstants.decodeString(LicenseConstants.decodeSeed, LicenseConstants.decodeFactor, ResourceKeys.idDumpLog, 1, null));
	}

	/**
	 * Appends the message as one line to logName inside the log folder, creating the file if
	 * needed. Failures go only to Logcat and are never thrown to the caller.
	 */
	public static void appendToLogFile(String informationString, String logName) {
		try {
			File file = new File(getLogDirPath() + logName);
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					Log.e("TC", e.getMessage());
				}
			} else {
				// start a new log file once it grew too large
				if (file.length() > 900000L) {
					// Deleting and recreating the file discards all earlier entries once it
					// exceeds 900000 bytes, which keeps each log below roughly that size.
					file.delete();
					try {
						file.createNewFile();
					} catch (IOException e) {
						Log.e("TC", e.getMessage());
					}
				}
			}
			try {
				// Opened in append mode and closed after each message, so every call reopens the
				// file.
				BufferedWriter buf = new BufferedWriter(new FileWriter(file, true));
				buf.append(informationString);
				buf.newLine();
				buf.flush();
				buf.close();
			} catch (IOException e) {
				Log.e("TC", e.getMessage());
			}

		} catch (Exception ex) {
			Log.e("TC", ex.getMessage());
		}
	}

	public static void deleteLogFile() {
		try {
			// Decodes with 20 and 25, whereas logQuick decodes the same key with 100 and 5.
			LicenseConstants.decodeSeed = 20;
			LicenseConstants.decodeFactor = 25;
			File file = new File(getLogDirPath() + LicenseConstants.decodeString(LicenseConstants.decodeSeed, LicenseConstants.decodeFactor, ResourceKeys.idDumpLog, 1, null));
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception ex) {
			Log.e("TC", ex.getMessage());
		}
	}

	/**
	 * Writes two entries to the plain log: a GMT timestamp with the subject, then the full stack
	 * trace.
	 */
	public static void logException(String subject, Exception e) {
		String stackTrace = Log.getStackTraceString(e);
		String dateMessage = new Date().toGMTString();
		logPlain(dateMessage + ", " + subject);
		logPlain(stackTrace);
	}

	public static void logDated(String message) {
		logTimestampedFast(new Date().toGMTString() + ", " + message);
	}

	public static void logDatedAlt(String message) {
		logEvent(new Date().toGMTString() + ", " + message);
	}

	/**
	 * Resolves Main.languageIndex from the stored language code, or from the device locale when no
	 * code is stored. Resetting the index to -1 first makes sure the LANG_DEFAULT fallback still
	 * applies when nothing matches.
	 */
	public static void setLanguageFromPrefs(Activity activity, SharedPreferences preferences) {

		Main.languageIndex=-1;
		String lang = PreferenceSettings.getStringPref("b.d.c", "", preferences);
		
		// A stored "-1" or an empty value means automatic. In that case the device language's ISO
		// 639-2 code is compared, for example "fra" maps to LANG_FRENCH, and any language other
		// than the five listed maps to LANG_DEFAULT.
		if (lang.equals("-1") || lang.length()<=0) {
			
			if (Locale.getDefault().getISO3Language().equals("deu")) {
				Main.languageIndex=Main.LANG_GERMAN;
			}
			if (Locale.getDefault().getISO3Language().equals("fra")) {
				Main.languageIndex=Main.LANG_FRENCH;
			}
			if (Locale.getDefault().getISO3Language().equals("spa")) {
				Main.languageIndex=Main.LANG_SPANISH;
			}
			if (Locale.getDefault().getISO3Language().equals("ita")) {
				Main.languageIndex=Main.LANG_ITALIAN;
			}
			if (Locale.getDefault().getISO3Language().equals("por")) {
				Main.languageIndex=Main.LANG_PORTUGUESE;
			}
			if (Main.languageIndex==-1) {
				Main.languageIndex=Main.LANG_DEFAULT;
			}
		} else {
					
			// Stored values are two-letter codes. For example, "pt" maps to LANG_PORTUGUESE, and
			// an unlisted "en" maps to LANG_DEFAULT.
			if (lang.equals("de")) {
				Main.languageIndex=Main.LANG_GERMAN;
			}
			if (lang.equals("fr")) {
				Main.languageIndex=Main.LANG_FRENCH;
			}
			if (lang.equals("es")) {
				Main.languageIndex=Main.LANG_SPANISH;
			}
			if (lang.equals("it")) {
				Main.languageIndex=Main.LANG_ITALIAN;
			}
			if (lang.equals("pt")) {
				Main.languageIndex=Main.LANG_PORTUGUESE;
			}
			
			if (Main.languageIndex==-1) {
				Main.languageIndex=Main.LANG_DEFAULT;
			}
		
		}
	}

	// ===========================================================
	// File names
	// ===========================================================
	
	public static String sanitizeFileName(String fileName) {
		// replaceAll takes regular expressions, and the four-backslash literal stands for a single
		// backslash. For example, "a b/c,d;e" becomes "a_b_c.d.e".
		String s = fileName.replaceAll(" ", "_");
		s = s.replaceAll("/", "_");
		s = s.replaceAll("\\\\", "_");
		s = s.replaceAll(",", ".");
		s = s.replaceAll(";", ".");
		return s;
	}
	
	/**
	 * Always returns the sanitised File, whether it was newly created, already existed, or could
	 * not be created; an IOException is only logged.
	 */
	public static File createSafeFile(File targetDir, String fileName) {

		fileName = sanitizeFileName(fileName);

		File target = new File(targetDir, fileName);

		try {
			target.createNewFile();
		} catch (IOException e) {
			logException("CF", e);
		}

		return target;
	}
	
	/**
	 * Takes the extension from the URL and forces "pdf" whenever ".pdf" appears anywhere in it,
	 * ignoring case. Returns null when MimeTypeMap has no type for the extension.
	 */
	public static String getMimeType(String url) {
		String type = null;
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		if (extension.length() != 0) {
			if (url.toLowerCase().contains(".pdf")) {
				extension = "pdf";
			}
		}
		if (extension != null) {
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			type = mime.getMimeTypeFromExtension(extension);
		}
		return type;
	}

	/**
	 * Treats null as nothing to close and ignores any IOException from close().
	 */
	public static void closeQuietly(Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (IOException e) {
			// ignore
		}
	}

	 /**
	  * Writes one archive to dst. Top-level files are stored flat under their bare names, and
	  * folders are added recursively with relative paths. An empty array creates no file. Any
	  * exception is logged, and the streams are closed without being rethrown.
	  */
	 public static void zipFiles(ProgressDialogTask task, File [] dir, String dst) {
		ZipOutputStream out = null;
		BufferedInputStream origin = null;
		try{
			int BUFFER = 4096;
			final int PROGRESS = 70;
			
			int size = dir.length;
			if (size > 0) {
				FileOutputStream dest = new FileOutputStream(dst);
				out = new ZipOutputStream(new BufferedOutputStream(dest));
				byte data[] = new byte[BUFFER];
				
				float s1 = size > 0 ? size : (float)1.0;
				// Spreads 70 progress points across the entries. For example, with 7 entries each
				// file adds 10, while folders add nothing, so the value reaches 70 only when every
				// entry is a file.
				float s2 = (float)PROGRESS / s1;
							
				float aktprog = 0;
							
				for(int i = 0; i < dir.length; i++) {
					String file=null;
					if (!dir[i].isDirectory()) {
						file=dir[i].getAbsolutePath();
						FileInputStream fi = new FileInputStream(dir[i]);
						origin = new BufferedInputStream(fi, BUFFER);
						// Keeps only the part after the last "/", so two top-level files with the
						// same name would produce duplicate entry names.
						file = file.substring(file.lastIndexOf("/")+1);
						aktprog += s2;				
									
						if (task!=null) task.setProgress((int) aktprog, file, null);
					
						ZipEntry entry = new ZipEntry(file);
						out.putNextEntry(entry);
						int count;
						while((count = origin.read(data, 0, BUFFER)) != -1) {
							out.write(data, 0, count);
						}
						
						origin.close();
						
					} else {
						// The parent path length becomes the prefix stripped from every entry
						// name, so entries keep the folder's own name as their first path part.
						addDirToZip(out, dir[i], dir[i].getParent().length());
					}					
				}
				out.close();
			}						
		} catch (Exception ex) {
			closeQuietly(origin);
			closeQuietly(out);
			logException("zf", ex);		
		}	
	}

	 /**
	  * Adds every file under dir, recursively. Entry names drop the first parlen characters of the
	  * path: with parent "/sdcard/x" (parlen 9), "/sdcard/x/logs/a.txt" becomes "/logs/a.txt".
	  * Empty folders get no entry.
	  */
	 private static void addDirToZip(ZipOutputStream out, File dir, int parlen) throws IOException {
		final int BUFFER = 8192;
		BufferedInputStream origin = null;
		File[] fc = dir.listFiles();
		for(int j = 0; j < fc.length; j++) {
			if (!fc[j].isDirectory()) {
				
				byte data[] = new byte[BUFFER];
				String filename = fc[j].getPath();
				String relfilename = filename.substring(parlen);
				FileInputStream fi = new FileInputStream(filename);
				origin = new BufferedInputStream(fi, BUFFER);
				try {
					ZipEntry f = new ZipEntry(relfilename);
					out.putNextEntry(f);
					int count;
					while((count = origin.read(data, 0, BUFFER)) != -1) {
						out.write(data, 0, count);
					}
				} finally {
					// Closing in finally releases each input file even when writing its entry
					// fails; the exception still propagates to zipFiles.
					origin.close();
				}
			} else {			
				addDirToZip(out, fc[j], parlen);
			}
		}
	 } 
	    
	 /**
	  * Reads the file path from the DATA column of the first row returned for the URI. The cursor
	  * is closed in finally even when reading it throws.
	  */
	 public static String getPathFromUri(Context context, Uri uri) {
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(uri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}	
	 }
	

	/**
	 * Writes the reading's fields as one line with short labels, through the timestamped fast log.
	 */
	public static void logTrackInfo(String string, Assessment reading) {
		logTimestampedFast(string + 
				" ID:" + reading.getId() +  
				" K:" + reading.getLevel() +
				" SK:" + reading.getElapsed() +
				" N:" + 
				reading.getText() + 
				" D:" + reading.getSource() + 										
				" Date:" + DateUtils2.formatTimestamp(reading.getUpdatedAt()) + 
				" S:" + reading.getMinValue() + 
				" SI:" + reading.getSequence() + 
				" P:" + reading.getMaxValue());
	}
}
