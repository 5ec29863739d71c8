/*
 * Decrypts logins sent encrypted: the client encrypts the password with an AES key, and encrypts
 * that key with the server's RSA public key. The server recovers the AES key with its private key,
 * then the password. The key pair exists only in memory, so each server start has a new pair and
 * clients must fetch the current public key.
 */
package Server.SecurityServices.LoginClient;

import PrineVel.CxContext;
import PrineVel.Exceptions.CwSecurityException;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/** Encrypted logins: the password AES-encrypted with a client key, that key RSA-encrypted with the server's public key. */
public class EncyptionUtil {
	private static KeyPair keyPair;

	/**
	 * Synchronized so concurrent first calls cannot create two different pairs, one of which would
	 * fail to decrypt keys made with the other.
	 */
	private static synchronized KeyPair keys() throws Exception {
		if (keyPair == null) {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(2048);
			keyPair = g.generateKeyPair();
		}
		return keyPair;
	}

	public static PublicKey getPublicKey() throws CwSecurityException {
		try {
			return keys().getPublic();
		} catch (Exception e) {
			throw failure(e);
		}
	}

	/** The client's AES key, decrypted with the private key. */
	public static SecretKey decryptSecretKey(byte[] encryptedKey) throws CwSecurityException {
		try {
			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			c.init(Cipher.DECRYPT_MODE, keys().getPrivate());
			// The decrypted bytes are used as the raw AES key; their count sets the key size (16,
			// 24 or 32 bytes). A wrong length fails only later, in decryptPwd.
			return new SecretKeySpec(c.doFinal(encryptedKey), "AES");
		} catch (Exception e) {
			throw failure(e);
		}
	}

	public static String decryptPwd(byte[] encryptedPassword, SecretKey key) throws CwSecurityException {
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, key);
			// A wrong key or broken padding makes doFinal throw, which is reported through failure
			// rather than as garbled text.
			return new String(c.doFinal(encryptedPassword), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw failure(e);
		}
	}

	private static CwSecurityException failure(Exception e) {
		// Every failure becomes message 81201, with the original exception's text as its
		// parameter.
		return new CwSecurityException(CxContext.msgs.generateMsg(81201, 6, e.toString()));
	}
}
