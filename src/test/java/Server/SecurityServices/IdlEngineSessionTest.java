/*
 * Logs in to a running server through its published engine session in four ways: plain, secure,
 * adapter and encrypted. Each engine returned must report the server up. Logging out one engine
 * ends only that engine, and an encrypted login whose key was not wrapped with the server's public
 * key is refused.
 */
package Server.SecurityServices;

import static org.junit.jupiter.api.Assertions.*;

import IdlStubs.ICxServerError;
import IdlStubs.IEngine;
import IdlStubs.IEngineSession;
import IdlStubs.IEngineSessionHelper;
import PrineVel.CorbaServices.CxCorbaConfig;
import Server.Engine;
import Server.ServerFixture;

import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.junit.jupiter.api.Test;
import org.omg.CORBA.OBJECT_NOT_EXIST;

public class IdlEngineSessionTest
{
	/**
	 * Encrypts the data in one call with a fresh Cipher of the given transformation; it is used
	 * both for the AES-encrypted password and for the RSA-wrapped AES key.
	 */
	private static byte[] crypt(String transformation, Key key, byte[] data) throws Exception
	{
		Cipher c = Cipher.getInstance(transformation);
		c.init(Cipher.ENCRYPT_MODE, key);
		return c.doFinal(data);
	}

	@Test
	public void eachLoginGivesAnEngineThatIsUp() throws Exception
	{
		ServerFixture.newHome();
		Engine server = ServerFixture.start("ICS");
		IEngineSession s = (IEngineSession) CxCorbaConfig.cxBind("SessionICS", IEngineSessionHelper.class);
		s.testAlive();
		assertEquals("NoSecurity", s.getUserRegistry());
		// the client's password under its own AES key, and that key under the server's public key
		Key pub = KeyFactory.getInstance(s.getPublicKeyAlgorithm()).generatePublic(new X509EncodedKeySpec(s.getPublicKey()));
		SecretKey aes = KeyGenerator.getInstance("AES").generateKey();
		byte[] pwd = crypt("AES/ECB/PKCS5Padding", aes, "admin".getBytes("UTF-8"));
		byte[] key = crypt("RSA/ECB/PKCS1Padding", pub, aes.getEncoded());
		IEngine[] e = { s.login("admin", "admin"), s.securelogin("admin", "admin"),
				s.adapterLogin("OrderConnector", "admin", "admin"), s.encryptedLogin("admin", pwd, key) };
		for (int i = 0; i < e.length; i++)
			assertTrue(e[i].IserverUp());
		s.logout(e[0]);
		// After logout the first engine's CORBA object no longer exists, while the engine from the
		// second login stays alive.
		assertThrows(OBJECT_NOT_EXIST.class, () -> e[0].IserverUp());
		assertTrue(e[1].IserverUp());
		// a key the server's public key did not encrypt
		ICxServerError bad = assertThrows(ICxServerError.class, () -> s.encryptedLogin("admin", pwd, pwd));
		assertTrue(bad.IerrorMessage.contains("could not be decrypted"), bad.IerrorMessage);
		ServerFixture.stop(server);
	}
}
