/*
 * Exports the database file encrypted and Base64-encoded as a background progress task. The
 * progress goes to 30, then 50 once the target path is known, and 100 after encrypting. Errors are
 * recorded in errorResId rather than thrown, and the background step derives its result from
 * whether errorResId is still -1. On completion a success or error toast is shown, and the context
 * is cast to TaskCallback and told the result with task type 1. Any context passed in must
 * therefore implement that interface.
 */
package unnamed;

import android.content.Context;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.util.Log;
import android.widget.Toast;

import de.galralor.androclass_d.main.Main;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import javax.crypto.CipherOutputStream;

public class EncryptCopyTask extends ProgressDialogTask {

	int errorResId = -1;
	CryptoKey key = null;

	String dbPath, fileName;
	String dirName;
	boolean encrypt;
	int type;

	byte[] buffer = new byte[1024];

	public EncryptCopyTask(Context context, String fileName, String prefSettingDir, int type, String password, boolean encrypt) {
		// The 1 given here is the same value later reported as the task type to onTaskFinished.
		super(context, 1, false, R.string.wait_export);
		this.fileName = fileName;
		this.dirName = prefSettingDir;
		this.type = type;
		this.encrypt = encrypt;
		if (Main.isBackupDbActive()) {
			dbPath = StorageUtil2.getDbBackupPath(context);
		} else {
			dbPath = StorageUtil2.getDbPath(context);
		}
		try {
			// If key creation fails, key stays null and the export then fails in encryptStream's
			// catch, which sets errorResId.
			this.key = CryptoUtil.createKey(password);

		} catch (Exception e) {
			String s = Log.getStackTraceString(e);
			StorageUtil.logPlain(new Date().toGMTString()+", BR tsk Ctor kg");
			StorageUtil.logPlain(s);
		}
	}	

	@Override
	protected Boolean doInBackground(String... paths) {

		setProgress(30, null, null);

		File dbFile = new File(dbPath);
		File extExpDir = new File(StorageUtil.getStorageRoot(),
				dirName);
		if (!extExpDir.exists()) {
			extExpDir.mkdirs();
		}
		File expFile = new File(extExpDir, fileName);
		setProgress(50, null, null);
		Boolean ret = false;
		try {
			expFile.createNewFile();			
			if (dbFile.exists()) {			
				encryptFile(dbFile, expFile);			
				// encryptFile reports failure only through errorResId, so the result is read from
				// it instead of from a return value.
				ret = errorResId == -1;
				setProgress(100, null, null);
				// This path is stored whenever the source file exists, even when encryption
				// recorded an error.
				AutoBackup.wlanBackupPath = expFile.getAbsolutePath();
			} else {
				StorageUtil.logPlain(new Date().toGMTString()+", BR Tsk");
				StorageUtil.logPlain("DB File not found!  File:"+dbPath);
				errorResId = R.string.backup_error_db_file_not_found;
			}
		} catch (Exception e) {
			String s = Log.getStackTraceString(e);
			StorageUtil.logPlain(new Date().toGMTString()+", BR Tsk");
			StorageUtil.logPlain(s);
			ret = false;
		}

		return ret;
	}



	void encryptFile(File inFile, File outFile) {
		InputStream in = null;
		OutputStream out = null;

		try {
			in = new FileInputStream(inFile);
			out = new FileOutputStream(outFile);
			encryptStream(in, out);

		} catch (Exception e) {
			String s = Log.getStackTraceString(e);
			StorageUtil.logPlain(new Date().toGMTString()+", BR cpy enc");
			StorageUtil.logPlain(s);			
			errorResId = R.string.backup_error_export_failed;
		} finally {
			StorageUtil.closeQuietly(in);
			StorageUtil.closeQuietly(out);
		}
	}



	public void encryptStream(InputStream in, OutputStream out) {
		try {			
			// The wrapping order means bytes pass through the cipher first and the ciphertext is
			// then Base64-encoded before reaching the file.
			out = new Base64OutputStream(out, Base64.DEFAULT);
			out = new CipherOutputStream(out, key.getEncryptCipher());
			int numRead = 0;
			while ((numRead = in.read(buffer)) >= 0) {
				out.write(buffer, 0, numRead);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			String s = Log.getStackTraceString(e);
			StorageUtil.logPlain(new Date().toGMTString()+", BR Enc");
			StorageUtil.logPlain(s);						
			errorResId = R.string.backup_error_export_failed;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {

		super.onPostExecute(result);			
		if (mContext != null) {

			if (result) {
				Toast.makeText(this.mContext, R.string.backup_export_success,
						Toast.LENGTH_LONG).show();

			} else {
				// When no specific error was recorded, the generic export failure message is
				// shown.
				if (errorResId == -1) {
					errorResId = R.string.backup_error_export_failed;
				}
				Toast.makeText(this.mContext, errorResId, Toast.LENGTH_LONG)
				.show();
			}

			((TaskCallback) mContext).onTaskFinished(result, 1);	
		}
	}
}
