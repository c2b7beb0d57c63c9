/*
 * Copies the app's database file into a directory under the storage root, either byte for byte or
 * through an AES/CBC cipher derived from the password. The constructor resolves the database path
 * and builds the key and both ciphers. Construction errors are only logged, so the fields stay
 * null. copyDatabase creates the target directory and file, then calls copyFile or encryptFile;
 * these rethrow failures as RuntimeException, which copyDatabase catches and turns into false.
 * When the source file is missing it records an error resource id in errorResId.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import de.galralor.androclass_d.main.Main;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;

public class DbFileCopier {

	boolean plainCopy = false;

	Context context;
	int errorResId = -1;
	CryptoKey key = null;

	String dbPath, fileName;
	String dirName;

	/**
	 * The 1024-byte buffer is shared by copyFile and encryptStream, so one instance must not run
	 * two copies at the same time.
	 */
	byte[] buffer = new byte[1024];
	Cipher encryptCipher;
	Cipher decryptCipher;

	public DbFileCopier(Context context, String fileName, String prefSettingDir, int errorResId, String password, boolean plainCopy) {
		this.context = context;
		this.fileName = fileName;
		this.dirName = prefSettingDir;
		this.plainCopy = plainCopy;
		// Both branches resolve to the same database file in StorageUtil2.
		if (Main.isBackupDbActive()) {
			dbPath = StorageUtil2.getDbBackupPath(context);
		} else {
			dbPath = StorageUtil2.getDbPath(context);
		}
		try {
			this.key = CryptoUtil.createKey(password);

		} catch (Exception e) {
			String s = Log.getStackTraceString(e);
			StorageUtil.logPlain(new Date().toGMTString()+", BR obj Ctor kg");
			StorageUtil.logPlain(s);
		}

		byte[] iv = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 };
		// The same parameter spec initializes both ciphers, so decryptCipher reverses
		// encryptCipher's output for the same password.
		IvParameterSpec ivSp = new IvParameterSpec(iv);
		try {
			encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			encryptCipher.init(Cipher.ENCRYPT_MODE, CryptoUtil.toSecretKey(password),
					ivSp);
			decryptCipher.init(Cipher.DECRYPT_MODE, CryptoUtil.toSecretKey(password),
					ivSp);

		} catch (Exception e) {
			String s = Log.getStackTraceString(e);
			StorageUtil.logPlain(new Date().toGMTString()+", BR obj Ctor ciph");
			StorageUtil.logPlain(s);
		}
	}

	public Boolean copyDatabase() {
		Boolean ret = false;
		File dbFile = new File(dbPath);
		File extExpDir = new File(StorageUtil.getStorageRoot(),
				dirName);
		if (!extExpDir.exists()) {
			extExpDir.mkdirs();
		}
		File expFile = new File(extExpDir, fileName);
		try {
			// The target file is created before the source is checked, so a missing database still
			// leaves an empty export file behind.
			expFile.createNewFile();			
			if (dbFile.exists()) {
				if (plainCopy) {
					copyFile(dbFile, expFile);
				} else {
					encryptFile(dbFile, expFile);
				}
				ret = true;
			} else {
				StorageUtil.logPlain(new Date().toGMTString()+", BR Tsk");
				StorageUtil.logPlain("DB File not found!  File:"+dbPath);
				errorResId = R.string.backup_error_db_file_not_found;
			}
		} catch (Exception e) {
			String s = Log.getStackTraceString(e);
			StorageUtil.logPlain(new Date().toGMTString()+", BR Tsk");
			StorageUtil.logPlain(s);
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
			throw new RuntimeException(e);
		}
	}

	void encryptStream(InputStream in, OutputStream out) {
		try {
			// CipherOutputStream writes the final padded block only on close, so the close below
			// is needed for a complete file; it also closes the wrapped file stream.
			out = new CipherOutputStream(out, encryptCipher);
			int numRead = 0;
			// read returns -1 only at end of stream, so a zero-length read just loops again.
			while ((numRead = in.read(buffer)) >= 0) {
				out.write(buffer, 0, numRead);
			}

			out.close();
			in.close();
		} catch (Exception e) {
			String s = Log.getStackTraceString(e);
			StorageUtil.logPlain(new Date().toGMTString()+", BR Enc");
			StorageUtil.logPlain(s);						
			// On failure both streams are closed before the error is rethrown, so no file handle
			// stays open.
			StorageUtil.closeQuietly(out);
			StorageUtil.closeQuietly(in);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Failing to open either file throws FileNotFoundException directly; errors during the copy
	 * are wrapped in RuntimeException.
	 */
	void copyFile(File inFile, File outFile) throws FileNotFoundException {
		InputStream in = null;
		OutputStream out = null;

		in = new FileInputStream(inFile);
		out = new FileOutputStream(outFile);
		try {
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
			StorageUtil.closeQuietly(out);
			StorageUtil.closeQuietly(in);
			throw new RuntimeException(e);
		}

	}

}
