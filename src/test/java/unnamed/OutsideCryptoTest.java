package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Personal fields are stored encrypted and read back unchanged; database backups (".dbs" from
 * EncryptCopyTask, ".dat" from DbFileCopier) open only with their password.
 */
@RunWith(RobolectricTestRunner.class)
public class OutsideCryptoTest {

	private static final byte[] HEADER = "SQLite format 3\u0000".getBytes();

	@Test
	public void personalFieldsAreStoredEncryptedAndReadBack() {
		String stored = CryptoUtil.encrypt("Müller");
		assertFalse(stored.contains("Müller"));
		assertEquals("Müller", CryptoUtil.decrypt(stored));
		assertEquals("", CryptoUtil.decrypt(CryptoUtil.encrypt(null)));
	}

	@Test
	public void backupsOpenOnlyWithTheirPassword() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		File db = new File(StorageUtil2.getDbPath(activity));
		db.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(db);
		out.write(HEADER);
		out.write(new byte[3000]);
		out.close();

		new EncryptCopyTask(activity, "b.dbs", "/bk", 1, "secret", true).doInBackground();
		byte[] dbs = Base64.decode(Files.readAllBytes(new File(StorageUtil.getStorageRoot(), "/bk/b.dbs").toPath()), Base64.DEFAULT);
		assertArrayEquals(HEADER, Arrays.copyOf(CryptoUtil.createKey("secret").getDecryptCipher().doFinal(dbs), HEADER.length));

		assertTrue(new DbFileCopier(activity, "b.dat", "/bk", 1, "secret", false).copyDatabase());
		byte[] dat = Files.readAllBytes(new File(StorageUtil.getStorageRoot(), "/bk/b.dat").toPath());
		assertArrayEquals(HEADER, Arrays.copyOf(decryptDat(dat, "secret"), HEADER.length));
		assertFalse(Arrays.equals(HEADER, Arrays.copyOf(decryptDat(dat, "wrong"), HEADER.length)));
	}

	private static byte[] decryptDat(byte[] data, String password) throws Exception {
		Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
		byte[] iv = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 };
		c.init(Cipher.DECRYPT_MODE, CryptoUtil.toSecretKey(password), new IvParameterSpec(iv));
		return c.doFinal(data);
	}
}
