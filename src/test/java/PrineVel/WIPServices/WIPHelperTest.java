/*
 * Checks the WIPHelper key table and the WIP settings kept in the server config. A key is loaded
 * from CxWIPObjects and CxBusObjState on first request, with its reference count taken from the
 * state rows. After that the same object is served from memory even once the rows are gone. Bulk
 * set and remove work on parallel connector and index arrays, and the settings test covers the
 * enable switch and password encryption in the config file.
 */
package PrineVel.WIPServices;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import PrineVel.CxConfig;
import PrineVel.CxContext;
import PrineVel.CxVersion;
import PrineVel.EngineGlobals;
import PrineVel.PersistentServices.PersistentObject;
import PrineVel.PersistentServices.PersistentSession;
import Server.ServerFixture;

public class WIPHelperTest
{
	@BeforeAll
	static void init() throws Exception
	{
		// Puts a password into the event management config so encryptAttribute has a value to
		// encrypt.
		ServerFixture.newHome("<cw:PASSWORD></cw:PASSWORD>\n\t\t<cw:DEAD", "<cw:PASSWORD>secret</cw:PASSWORD>\n\t\t<cw:DEAD");
		CxContext.init();
		EngineGlobals.initDatabases();
	}

	static void sql(String sql) throws Exception
	{
		PersistentSession s = EngineGlobals.getPersistentSession(0);
		PersistentObject.exec(s, sql, new Object[0]);
		s.release();
	}

	static String text(WIPKey k)
	{
		// The reference count matches the number of state rows for the key, e.g. two owners on C/5
		// give 2.
		return k.getBusObjName() + " " + k.getBusObjVerb() + " " + k.getStateRefCount();
	}

	@Test
	public void keysAreLoadedOnceAndKeptInTheKeyTable() throws Exception
	{
		sql("INSERT INTO CxWIPObjects (CONNECTOR_NAME, QUEUE_INDEX, BO_NAME, BO_VERB) VALUES ('C', 5, 'Order', 'Create'), ('C', 6, 'Order', 'Update'), ('D', 5, 'Cust', 'Delete')");
		sql("INSERT INTO CxBusObjState (OWNER_NAME, CONNECTOR_NAME, QUEUE_INDEX, STATUS) VALUES ('A', 'C', 5, 1), ('B', 'C', 5, 1), ('A', 'D', 5, 1)");
		WIPHelper h = new WIPHelper();
		assertFalse(h.isBeingRecoveredByCollab("C", 5));
		WIPKey k = h.getWIPKey("C", 5, null);
		assertEquals("Order Create 2", text(k));
		sql("DELETE FROM CxBusObjState WHERE CONNECTOR_NAME = 'C'");
		// The cached key object comes back even after its state rows are deleted, still with count
		// 2.
		assertSame(k, h.getWIPKey("C", 5));
		assertEquals("Order Create 2", text(k));
		assertSame(k, h.checkWIPKey("C", 5));
		// Once the key is in the table, isBeingRecoveredByCollab reports true for it, where before
		// loading it reported false.
		assertTrue(h.isBeingRecoveredByCollab("C", 5));
		// Loads only the keys not yet held: C/5 stays the same object, C/6 has no state row so its
		// count is 0, and D/5 has one.
		h.setWIPKeys(new String[] { "C", "D", "C" }, new int[] { 6, 5, 5 });
		assertSame(k, h.checkWIPKey("C", 5));
		assertEquals("Order Update 0", text(h.checkWIPKey("C", 6)));
		assertEquals("Cust Delete 1", text(h.checkWIPKey("D", 5)));
		h.removeWipKey(k);
		assertNull(h.checkWIPKey("C", 5));
		WIPKey e = new WIPKey("E", 1, null);
		h.storeWIPKey("E", 1, e);
		// Removes the listed keys; X/1 is not held and is ignored, and E/1, not listed, stays.
		h.removeWipKeys(new String[] { "C", "D", "X" }, new int[] { 6, 5, 1 });
		assertNull(h.checkWIPKey("C", 6));
		assertNull(h.checkWIPKey("D", 5));
		assertSame(e, h.checkWIPKey("E", 1));
	}

	@Test
	public void settingsAreReadAndWrittenInTheConfig() throws Exception
	{
		assertTrue(WIPHelper.isWIPEnabled());
		// Only the exact upper-case "DISABLE" turns WIP off; the lower-case value still counts as
		// enabled.
		CxContext.config.setNodeValue(CxConfig.path("EVENT_MANAGEMENT", "STATE"), "disable", false);
		assertTrue(WIPHelper.isWIPEnabled());
		CxContext.config.setNodeValue(CxConfig.path("EVENT_MANAGEMENT", "STATE"), "DISABLE", false);
		assertFalse(WIPHelper.isWIPEnabled());
		WIPHelper h = new WIPHelper();
		h.upgradeConfig(new CxVersion(), new CxVersion());
		h.encryptAttribute();
		String cfg = new String(Files.readAllBytes(new File(ServerFixture.home, "InterchangeSystem.cfg").toPath()), "UTF-8");
		// After encryptAttribute the file has the encrypted flag and no plain password, while
		// reading the config still gives the plain value.
		assertTrue(cfg.contains("<cw:PASSWORD isencrypted=\"true\">"), cfg);
		assertFalse(cfg.contains(">secret<"));
		assertEquals("secret", CxContext.config.getAttrValue("EVENT_MANAGEMENT", "PASSWORD"));
	}
}
