package Collaboration;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import PrineVel.CxContext;
import PrineVel.EngineGlobals;
import PrineVel.PersistentServices.PersistentObject;
import PrineVel.PersistentServices.PersistentSession;
import Server.Engine;
import Server.ServerFixture;

public class HandedOnEventRecoveryTest
{
	// a new home with event 7 of OrderConnector in its WIP database: object text and owners
	static void event(String data, String... owners) throws Exception
	{
		ServerFixture.newHome("<cw:WAIT_INTERVAL>5", "<cw:WAIT_INTERVAL>1");
		CxContext.init();
		EngineGlobals.initDatabases();
		PersistentSession s = EngineGlobals.getPersistentSession(0);
		for (String owner : owners)
			PersistentObject.exec(s, "INSERT INTO CxBusObjState (OWNER_NAME, CONNECTOR_NAME, QUEUE_INDEX, STATUS, UUID) VALUES (?, 'OrderConnector', 7, 1, 'u7')",
					new Object[] { owner });
		PersistentObject.exec(s, "INSERT INTO CxWIPObjects (CONNECTOR_NAME, QUEUE_INDEX, BO_NAME, BO_VERB, BO_DATA) VALUES ('OrderConnector', 7, 'Order', 'Create', ?)",
				new Object[] { data });
		s.release();
	}

	// a stop between the hand-on to the collaboration and the removal of the connector's record
	@Test
	public void eventHandedOnBeforeTheStopIsProcessedOnce() throws Exception
	{
		event("StringMessage 1\nOrder\nCreate\nOrderId=7", "OrderSync", "OrderConnector");
		Engine engine = ServerFixture.start("ICS");
		assertTrue(ServerFixture.logContains("processed Order Create Order[OrderId=7]", 10000));
		Thread.sleep(1000);
		ServerFixture.stop(engine);
		String log = new String(Files.readAllBytes(new File(ServerFixture.home, "InterchangeSystem.log").toPath()));
		assertEquals(log.indexOf("Order[OrderId=7]"), log.lastIndexOf("Order[OrderId=7]"));
		assertEquals(0, PersistentObject.query(null, "SELECT * FROM CxBusObjState", new Object[0]).size());
	}

	// a failed event (status 2) stays for the operator: the next start does not hand it on
	@Test
	public void failedEventIsLeftAloneAtTheNextStart() throws Exception
	{
		event("garbage", "OrderSync");
		ServerFixture.stop(ServerFixture.start("ICS"));
		assertEquals("[OrderConnector, 2, u7]", ServerFixture.rows("SELECT OWNER_NAME, STATUS, UUID FROM CxBusObjState"));
		ServerFixture.stop(ServerFixture.start("ICS"));
		assertFalse(ServerFixture.logContains(" 9044 ", 0));
		assertEquals("[OrderConnector, 2]", ServerFixture.rows("SELECT OWNER_NAME, STATUS FROM CxBusObjState"));
	}
}
