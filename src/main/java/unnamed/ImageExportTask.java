/*
 * Exports image files as an encrypted archive in a background progress task. It zips the files of
 * the external data directory into images.tmp in the app work path, then encrypts that archive
 * with the password key into the storage root plus subDir and fileName. Progress moves from 0 to
 * 90 after zipping and 100 after encrypting, and the target path is kept in
 * AutoBackup.upgradeBackupPath. Completion shows a toast and reports the result to the context as
 * TaskCallback with task type 13.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.Date;

public class ImageExportTask extends ProgressDialogTask {

	int errorResId = -1;
	CryptoKey key = null;
	String subDir;
	String fileName;
	String imagesPath;

	public ImageExportTask(Context context, String password, String prefFileName, String prefSubDir) {
		// The 13 here is the same value later reported as the task type to onTaskFinished.
		super(context, 13, false, R.string.wait_export_images);

		this.fileName = prefFileName;
		subDir = prefSubDir;
		try {
			this.key = CryptoUtil.createKey(password);

		} catch (Exception e) {
			String s = Log.getStackTraceString(e);
			StorageUtil.logPlain(new Date().toGMTString()+", BR tsk Ctor kg");
			StorageUtil.logPlain(s);
		}
	}

	@Override
	protected Boolean doInBackground(String... paths) {

		setProgress(0, null, null);
		StorageUtil.zipFiles(this,
				new File(StorageUtil.getExternalDataDirPath()).listFiles(), StorageUtil.getAppWorkPath()
				+ "/images.tmp");
		setProgress(90,null, null);

		File dbFile = new File(StorageUtil.getAppWorkPath() + "/images.tmp");
		// subDir is joined to the storage root with no separator, so it must begin with "/"
		// itself, as getPreferredDir ensures.
		String path = StorageUtil.getStorageRoot() + subDir + "/"
				+ fileName;
		File expFile = new File(path);

		Boolean ret = false;
		try {
			expFile.createNewFile();			
			// A missing archive is only logged; the task still returns true.
			if (dbFile.exists()) {			
				// A null key from a failed createKey throws here and the catch turns the result
				// into false.
				key.encryptFile(dbFile, expFile);
			} else {
				StorageUtil.logPlain(new Date().toGMTString()+", BR Tsk");
				StorageUtil.logPlain("No image files found!  File:"+ imagesPath);
			}
			setProgress(100,null, null);
			ret = true;
			AutoBackup.upgradeBackupPath = path;
		} catch (Exception e) {
			String s = Log.getStackTraceString(e);
			StorageUtil.logPlain(new Date().toGMTString()+", BR Tsk");
			StorageUtil.logPlain(s);
		}
		return ret;
	}


	@Override
	protected void onPostExecute(Boolean result) {

		super.onPostExecute(result);			
		if (mContext != null) {

			if (result) {
				Toast.makeText(this.mContext, R.string.backup_export_success,
						Toast.LENGTH_LONG).show();

			} else {
				if (errorResId == -1) {
					errorResId = R.string.backup_error_export_failed;
				}
				Toast.makeText(this.mContext, errorResId, Toast.LENGTH_LONG)
				.show();
			}

			((TaskCallback) mContext).onTaskFinished(result, 13);	
		}
	}

}
