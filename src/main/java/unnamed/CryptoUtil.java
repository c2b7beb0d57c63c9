package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of the personal fields, file names and images (AES, Base64 text), and the keys of
 * the backup files (AES from the password). decrypt(encrypt(x)) gives x back.
 *
 * Rows carry a flag telling how their fields are stored: CURRENT_FLAG (0) for the app key,
 * LEGACY_FLAG (1) for the older cipher of createCipher.
 */
public class CryptoUtil {

	public static final int CURRENT_FLAG = 0;
	public static final int LEGACY_FLAG = 1;
	/** Flag of new attribute rows and of new person rows. */
	public static final int DEFAULT_MODE = CURRENT_FLAG;
	public static final int currentKey = CURRENT_FLAG;
	/** Flag value whose fields decrypt with the app key; others use the secondary one. */
	public static final int primaryKeyIndex = CURRENT_FLAG;

	private static CryptoKey appKey;
	private static CryptoUtil instance;
	private static int errorCount = 0;

	/** Makes the app key; one key for the life of the app, the same on every start. */
	public static synchronized void ensureKey() {
		if (appKey == null) {
			appKey = new CryptoKey(toSecretKey(CryptoUtil.class.getName()));
		}
	}

	/** The key of the image files. */
	public static CryptoKey createKey() {
		ensureKey();
		return appKey;
	}

	/** The key of a password-protected backup. */
	public static CryptoKey createKey(String password) {
		return new CryptoKey(toSecretKey(password));
	}

	/** A 128 bit AES key made from the text (first half of its SHA-256). */
	public static SecretKey toSecretKey(String password) {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
			return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String encrypt(String text) {
		if (text == null) {
			text = "";
		}
		try {
			byte[] b = createKey().getEncryptCipher().doFinal(text.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(b);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Empty or missing text stays empty; text that is not the app's cipher text throws. */
	public static String decrypt(String text) {
		if (text == null || text.length() == 0) {
			return "";
		}
		try {
			byte[] b = createKey().getDecryptCipher().doFinal(Base64.getDecoder().decode(text));
			return new String(b, StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** The older cipher: AES/ECB with its own key, ready to decrypt. */
	public static Cipher createCipher() {
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, toSecretKey(CryptoKey.class.getName()));
			return c;
		} catch (Exception e) {
			return null;
		}
	}

	public static String decryptLegacy(String text, Cipher cipher) {
		if (text == null || text.length() == 0) {
			return "";
		}
		try {
			return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Fields of the oldest rows were only Base64 encoded. */
	public static String decodeLegacy(String text) {
		if (text == null || text.length() == 0) {
			return "";
		}
		return new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
	}

	/** Fields whose flag is not primaryKeyIndex use the older cipher. */
	public static String decryptSecondary(String text) {
		return decryptLegacy(text, createCipher());
	}

	/** The stored (encrypted) form of an image file name. */
	public static String encryptFileName(String fileName) {
		return encrypt(fileName);
	}

	/** The stored form of the thumbnail of an image, named by the thumbnail size. */
	public static String encryptThumbName(String fileName) {
		return encrypt(ImageUtils.thumbSize + "_" + fileName);
	}

	/** Logs a failed decryption. */
	public static void reportError() {
		errorCount++;
		StorageUtil.logPlain("CU dec err " + errorCount);
	}

	public static synchronized CryptoUtil getInstance() {
		if (instance == null) {
			instance = new CryptoUtil();
		}
		return instance;
	}

	/** Reads an image written by writeBitmap; null when it cannot be decoded. */
	public Bitmap decodeBitmap(BitmapFactory.Options options, InputStream in) {
		try {
			InputStream plain = new CipherInputStream(in, createKey().getDecryptCipher());
			return BitmapFactory.decodeStream(plain, new Rect(), options);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Writes the image encrypted (PNG inside). A name without a folder goes into the image folder
	 * that StorageUtil gives for it.
	 */
	public void writeBitmap(String name, Bitmap bitmap) throws Exception {
		File file = name.startsWith("/") ? new File(name) : new File(StorageUtil.getDataPathFor(name), name);
		file.getParentFile().mkdirs();
		OutputStream out = new CipherOutputStream(new FileOutputStream(file), createKey().getEncryptCipher());
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
