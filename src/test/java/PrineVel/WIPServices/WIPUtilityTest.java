/*
 * Checks that writing a failed event twice for the same WIP key first records it and then removes
 * it again. The first call stores a state row with status 2, the message and the UUID, plus a key
 * row with connector, index, object, verb and sequence key. The second call deletes the state row.
 * No server is started; only the context, the databases and one business object spec are set up.
 */
package PrineVel.WIPServices;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import PrineVel.BusinessObject;
import PrineVel.CxContext;
import PrineVel.DeliveryItem;
import PrineVel.EngineGlobals;
import Server.ServerFixture;

public class WIPUtilityTest
{
	@Test
	public void failedEventIsWrittenThenDeletedBySecondCall() throws Exception
	{
		ServerFixture.newHome();
		CxContext.init();
		EngineGlobals.initDatabases();
		BusinessObject.defineSpec("Order", new String[] { "OrderId" }, new String[] { "OrderId" });
		BusinessObject bo = new BusinessObject("Order");
		bo.setVerb("Create");
		DeliveryItem it = new DeliveryItem("Conn", bo, PersistentWIP.newWIPKey("Conn", bo));
		it.getWIPKey().setEventSeqKey(9);
		it.setUUID("u1");
		new WIPTran().saveWipState(it);
		// The key's index is part of the expected CxFailedEventKeys row, so it is read back here
		// instead of being written into the expected text.
		int i = it.getWIPKey().getIndex();
		WIPUtility.writeFailedEventToTables(it.getWIPKey(), "cannot map", "Conn", "u1");
		String state = "SELECT STATUS, MESSAGE, UUID FROM CxBusObjState";
		assertEquals("[2, cannot map, u1]", ServerFixture.rows(state));
		assertEquals("[Conn, " + i + ", Order, Create, 9]", ServerFixture.rows("SELECT * FROM CxFailedEventKeys"));
		WIPUtility.writeFailedEventToTables(it.getWIPKey(), "cannot map", "Conn", "u1");
		assertEquals("", ServerFixture.rows(state));
	}
}
