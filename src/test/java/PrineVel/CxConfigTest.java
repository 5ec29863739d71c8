/*
 * Copies the shipped config to a temporary file so that writes do not touch the original, then
 * checks node-path lookups, attribute reads and the round trip of an encrypted value.
 */
package PrineVel;

import static org.junit.jupiter.api.Assertions.*;

import PrineVel.XMLServices.CxConfigXMLDocHandler;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

public class CxConfigTest
{
	@Test
	public void nodePathsAndEncryptedValues() throws Exception
	{
		File f = File.createTempFile("InterchangeSystem", ".cfg");
		// createTempFile has already created the file; without this delete, Files.copy would fail
		// because the target exists.
		f.delete();
		Files.copy(Paths.get("config", "InterchangeSystem.cfg"), f.toPath());
		CxConfig c = new CxConfig(f.getPath());
		// the paths as StopServer builds them
		CxConfigXMLDocHandler d = c.getDocHandler();
		String rbac = "cw:ServerConfig\\cw:security\\cw:RBAC\\cw:";
		assertEquals("false", d.getValueOfNode(rbac + "isturnedon"));
		assertEquals("true", d.getAttrValueForNode(rbac + "startPassword", "isencrypted"));
		// A missing attribute reads as "", not null.
		assertEquals("", d.getAttrValueForNode(rbac + "startUser", "isencrypted"));
		// getNodeValue returns admin even though the node's isencrypted attribute is true.
		assertEquals("admin", c.getNodeValue(rbac + "startPassword"));
		// getAttrValue(subsystem, attribute) is cw:ServerConfig\cw:<subsystem>\cw:<attribute>
		assertEquals("DB", c.getAttrValue("security", "provider"));
		// startUser sits under cw:RBAC, not directly under cw:security, so the two-part lookup
		// does not find it and throws.
		assertThrows(CxConfigException.class, () -> c.getAttrValue("security", "startUser"));
		// A path without the cw: prefixes matches no node.
		assertThrows(CxConfigException.class, () -> d.getValueOfNode("ServerConfig\\security\\provider"));
		c.setEncryptedAttrValue("REPOSITORY", "PASSWORD", "s3cret");
		CxConfig saved = new CxConfig(f.getPath());
		// The reloaded file holds the value only in encrypted form, and getAttrValue turns it back
		// into the clear text.
		assertFalse(saved.getDocHandler().getValueOfNode(CxConfig.path("REPOSITORY", "PASSWORD")).contains("s3cret"));
		assertEquals("s3cret", saved.getAttrValue("REPOSITORY", "PASSWORD"));
		f.delete();
	}
}
