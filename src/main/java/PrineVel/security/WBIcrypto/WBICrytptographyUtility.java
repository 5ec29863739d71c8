/*
 * Encrypts and decrypts strings with a single-DES key: generateSecretKey makes the key,
 * encryptString turns UTF-8 text into cipher bytes, and decryptString reverses it with the same
 * key. Each call builds its own Cipher, so no cipher state is shared between calls or threads.
 */
package PrineVel.security.WBIcrypto;

import java.nio.charset.StandardCharsets;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

import PrineVel.CxExceptionObject;
import PrineVel.CxMsgFormat;
import PrineVel.Exceptions.CwSecurityException;

/** DES encryption of user data for the user registry export and import. */
public class WBICrytptographyUtility
{
	/**
	 * ECB with PKCS5 padding pads to whole 8-byte blocks, so 5 UTF-8 bytes encrypt to 8 and
	 * exactly 8 bytes encrypt to 16.
	 */
	private static final String CIPHER = "DES/ECB/PKCS5Padding";

	public static Key generateSecretKey() {
		try {
			return KeyGenerator.getInstance("DES").generateKey();
		} catch (Exception e) {
			throw new IllegalStateException("DES is not available: " + e);
		}
	}

	// null stays null
	public static byte[] encryptString(String plain, Key key) throws CwSecurityException {
		if (plain == null)
			return null;
		try {
			Cipher c = Cipher.getInstance(CIPHER);
			c.init(Cipher.ENCRYPT_MODE, key);
			return c.doFinal(plain.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new CwSecurityException(new CxExceptionObject(0, CxMsgFormat.ERROR, "Encryption failed: " + e));
		}
	}

	public static String decryptString(byte[] encrypted, Key key) throws CwSecurityException {
		if (encrypted == null)
			return null;
		try {
			Cipher c = Cipher.getInstance(CIPHER);
			c.init(Cipher.DECRYPT_MODE, key);
			return new String(c.doFinal(encrypted), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new CwSecurityException(new CxExceptionObject(0, CxMsgFormat.ERROR, "Decryption failed: " + e));
		}
	}
}
