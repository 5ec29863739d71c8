/*
 * Encrypt draws 16 random bytes as the IV, puts them before the ciphertext and Base64-encodes the
 * whole. Decrypt splits that text back into IV and ciphertext under the same key string.
 */
package PrineVel;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Encrypts config values: AES-128/CBC, key from SHA-256 of the key string, random IV in front, Base64 text. */
public class CxEncryptJavaInterface
{
	public String encrypt(String plain, String key) throws GeneralSecurityException {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher c = cipher(Cipher.ENCRYPT_MODE, key, iv);
		byte[] enc = c.doFinal(plain.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		byte[] all = new byte[16 + enc.length];
		System.arraycopy(iv, 0, all, 0, 16);
		System.arraycopy(enc, 0, all, 16, enc.length);
		return Base64.getEncoder().encodeToString(all);
	}

	public String decrypt(String encrypted, String key) throws GeneralSecurityException {
		byte[] all;
		try {
			all = Base64.getDecoder().decode(encrypted.trim());
		} catch (IllegalArgumentException e) {
			throw new GeneralSecurityException("Not an encrypted value: " + e.getMessage());
		}
		// At least 32 bytes: the 16-byte IV plus one cipher block, since PKCS5 padding always
		// yields at least one block, e.g. an empty value encrypts to 16 bytes.
		if (all.length < 32)
			throw new GeneralSecurityException("Not an encrypted value");
		Cipher c = cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOfRange(all, 0, 16));
		return new String(c.doFinal(all, 16, all.length - 16), java.nio.charset.StandardCharsets.UTF_8);
	}

	private static Cipher cipher(int mode, String key, byte[] iv) throws GeneralSecurityException {
		// Only the first 16 of the 32 digest bytes form the AES-128 key; a wrong key usually fails
		// the padding check in doFinal.
		byte[] k = MessageDigest.getInstance("SHA-256").digest((key == null ? "" : key).getBytes(java.nio.charset.StandardCharsets.UTF_8));
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mode, new SecretKeySpec(k, 0, 16, "AES"), new IvParameterSpec(iv));
		return c;
	}
}
