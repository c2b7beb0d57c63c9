package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * One AES key (AES/CBC/PKCS5Padding with a fixed IV, so the same key always gives the same
 * bytes). Every cipher handed out is new and ready, so streams never share cipher state.
 */
public class CryptoKey {

	private static final byte[] IV = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 };

	private final SecretKey key;

	public CryptoKey(SecretKey key) {
		this.key = key;
	}

	private Cipher cipher(int mode) throws Exception {
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mode, key, new IvParameterSpec(IV));
		return c;
	}

	public Cipher getEncryptCipher() throws Exception {
		return cipher(Cipher.ENCRYPT_MODE);
	}

	public Cipher getDecryptCipher() throws Exception {
		return cipher(Cipher.DECRYPT_MODE);
	}

	/** Writes the encrypted content of inFile to outFile. */
	public void encryptFile(File inFile, File outFile) throws Exception {
		InputStream in = new FileInputStream(inFile);
		OutputStream out;
		try {
			out = new CipherOutputStream(new FileOutputStream(outFile), getEncryptCipher());
		} catch (Exception e) {
			in.close();
			throw e;
		}
		try {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) >= 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
			in.close();
		}
	}
}
