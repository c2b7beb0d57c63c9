package unnamed;

import android.content.Context;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Log;

import de.galralor.androclass_d.main.DatabaseImportActivity;
import de.galralor.androclass_d.main.Main;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;

/**
 * Restores the database from a backup file (task kind 11): a ".dbs" file written by
 * EncryptCopyTask (Base64 over the CryptoKey cipher) or a ".dat" or WLAN ".dbs" file written by
 * DbFileCopier (AES/CBC with the password key, or a plain copy). The result replaces the
 * database file only when it is an SQLite database, so a wrong password leaves the database
 * unchanged.
 */
public class DatabaseRestoreTask extends ProgressDialogTask {

	private static final byte[] SQLITE_HEADER = "SQLite format 3\u0000".getBytes();

	private final String backupPath;
	private final String password;
	private final byte[] buffer = new byte[1024];

	public DatabaseRestoreTask(Context context, String backupPath, String password) {
		super(context, 11, false, R.string.wait_export);
		this.backupPath = backupPath;
		this.password = password;
	}

	@Override
	public Boolean doInBackground(String... params) {
		String dbPath = Main.isBackupDbActive() ? StorageUtil2.getDbBackupPath(mContext) : StorageUtil2.getDbPath(mContext);
		File dbFile = new File(dbPath);
		File tmpFile = new File(dbPath + ".restore");
		try {
			dbFile.getParentFile().mkdirs();
			setProgress(30, null, null);
			File backup = new File(backupPath);
			if (isSqlite(backup)) {
				copy(new FileInputStream(backup), new FileOutputStream(tmpFile));
			} else {
				// EncryptCopyTask's ".dbs" is Base64; the WLAN slots are raw AES under ".dbs" too.
				if (backupPath.endsWith(".dbs")) {
					try {
						CryptoKey key = CryptoUtil.createKey(password);
						copy(new CipherInputStream(new Base64InputStream(new FileInputStream(backup), Base64.DEFAULT),
								key.getDecryptCipher()), new FileOutputStream(tmpFile));
					} catch (Exception e) {
						tmpFile.delete();
					}
				}
				if (!isSqlite(tmpFile)) {
					Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
					byte[] iv = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 };
					cipher.init(Cipher.DECRYPT_MODE, CryptoUtil.toSecretKey(password), new IvParameterSpec(iv));
					copy(new CipherInputStream(new FileInputStream(backup), cipher), new FileOutputStream(tmpFile));
				}
			}
			setProgress(70, null, null);
			if (!isSqlite(tmpFile)) {
				tmpFile.delete();
				return false;
			}
			// The open connection is closed before its file is replaced; onTaskFinished drops the
			// helper so the next open reads the restored file.
			if (Database.DatabaseHelper.instance != null) {
				Database.DatabaseHelper.instance.close();
			}
			new File(dbPath + "-journal").delete();
			new File(dbPath + "-wal").delete();
			new File(dbPath + "-shm").delete();
			if (!tmpFile.renameTo(dbFile)) {
				throw new IOException("Could not replace database file");
			}
			tmpFile.delete();
			setProgress(100, null, null);
			return true;
		} catch (Exception e) {
			StorageUtil.logPlain(new Date().toGMTString() + ", RS Tsk");
			StorageUtil.logPlain(Log.getStackTraceString(e));
			tmpFile.delete();
			return false;
		}
	}

	@Override
	public void onPostExecute(Boolean result) {
		Context context = mContext;
		DatabaseImportActivity.resultAccepted = result;
		super.onPostExecute(result);
		// DbAsyncTask reports only successes; a failed restore is reported here.
		if (!result && context != null) {
			((TaskCallback) context).onTaskFinished(false, 11);
		}
	}

	private static boolean isSqlite(File f) {
		byte[] head = new byte[SQLITE_HEADER.length];
		try (InputStream in = new FileInputStream(f)) {
			int n = in.read(head);
			return n == head.length && Arrays.equals(head, SQLITE_HEADER);
		} catch (Exception e) {
			return false;
		}
	}

	private void copy(InputStream in, OutputStream out) throws Exception {
		try {
			int numRead;
			while ((numRead = in.read(buffer)) >= 0) {
				out.write(buffer, 0, numRead);
			}
		} finally {
			out.close();
			in.close();
		}
	}
}
