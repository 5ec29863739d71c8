package Server.SecurityServices.LoginClient;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/** One-way password hash: SHA-1 of the UTF-8 text, as 40 lower-case hex digits. */
public class MessageDigestUsingSH1 {

	public static String getOneWayHashUsingSH1(String clearText) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(clearText.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e.toString());
		}
	}
}
