/*
 * Starts one server, shared by both tests, against a WIP database seeded with seven events of
 * collaboration OrderSync. It then checks that the events left in progress are recovered at start,
 * and that a new delivery is stored, queued, processed and its rows removed.
 */
package Collaboration;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import PrineVel.CxContext;
import PrineVel.EngineGlobals;
import PrineVel.PersistentServices.PersistentObject;
import PrineVel.PersistentServices.PersistentSession;
import Server.Engine;
import Server.ServerFixture;

public class CollaborationManagerTest
{
	static Engine engine;

	// events a stopped server left: 101-105 working, 106 status 6, 107 status 16; queue depth 2
	@BeforeAll
	static void start() throws Exception
	{
		// The arguments pair a config text with its replacement. The first pair turns the
		// commented optional queue depth into a setting of 2, reopening the comment with <!-- so
		// the rest stays commented out. The second pair shortens the wait interval from 5 to 1.
		ServerFixture.newHome("<!-- optional: <cw:MAX_QUEUE_DEPTH>n", "<cw:MAX_QUEUE_DEPTH>2</cw:MAX_QUEUE_DEPTH><!--",
				"<cw:WAIT_INTERVAL>5", "<cw:WAIT_INTERVAL>1");
		CxContext.init();
		EngineGlobals.initDatabases();
		PersistentSession s = EngineGlobals.getPersistentSession(0);
		for (int i = 101; i <= 107; i++)
		{
			// Events 101 to 105 get status 1; 106 gets 6 and 107 gets 16. The test expects only
			// the five status-1 events to be recovered, leaving the other two rows in place.
			PersistentObject.exec(s, "INSERT INTO CxBusObjState (OWNER_NAME, CONNECTOR_NAME, QUEUE_INDEX, STATUS) VALUES ('OrderSync', 'OrderConnector', ?, ?)",
					new Object[] { i, i == 106 ? 6 : i == 107 ? 16 : 1 });
			PersistentObject.exec(s, "INSERT INTO CxWIPObjects (CONNECTOR_NAME, QUEUE_INDEX, BO_NAME, BO_VERB, BO_DATA) VALUES ('OrderConnector', ?, 'Order', 'Create', ?)",
					new Object[] { i, "StringMessage 1\nOrder\nCreate\nOrderId=" + i });
		}
		s.release();
		engine = ServerFixture.start("ICS");
	}

	@AfterAll
	static void stop()
	{
		ServerFixture.stop(engine);
	}

	// waits up to 10 s for the rows of a query to be as expected
	static void waitFor(String expected, String sql) throws Exception
	{
		String rows = null;
		// Polls every 100 ms until the rows match or 10 s pass.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(100))
		{
			rows = ServerFixture.rows(sql);
			if (rows.equals(expected))
				return;
		}
		// Reached only on timeout, so the failure shows the last rows read, with the SQL as its
		// message.
		assertEquals(expected, rows, sql);
	}

	static void send(int id) throws Exception
	{
		ServerFixture.dropMessage("ORDER.IN", id + ".msg", "CxMsgHeader 2 SubscriptionDelivery\nStringMessage 1\nOrder\nCreate\nOrderId=" + id + "\n");
	}

	@Test
	public void eventsLeftInTheWIPDatabaseAreRecoveredAtStart() throws Exception
	{
		// Five events means 101 to 105; events 106 and 107, with their other statuses, are not
		// counted.
		assertTrue(ServerFixture.logContains("1714 Recovering 5 WIP events of collaboration OrderSync", 1000));
		assertTrue(ServerFixture.logContains("processed Order Create Order[OrderId=105]", 10000));
		waitFor("[106, 6][107, 16]", "SELECT QUEUE_INDEX, STATUS FROM CxBusObjState WHERE QUEUE_INDEX > 100");
		waitFor("[106][107]", "SELECT QUEUE_INDEX FROM CxWIPObjects WHERE QUEUE_INDEX > 100");
	}

	@Test
	public void deliveryIsPersistedEnqueuedProcessedAndRemoved() throws Exception
	{
		// Waiting for the last recovered event keeps recovery traffic out of what this test
		// measures.
		assertTrue(ServerFixture.logContains("Order[OrderId=105]", 10000));
		CollaborationManager c = engine.getCollaboration("OrderSync");
		// With the collaboration stopped, the delivery can be stored and queued but not processed,
		// so the state and WIP rows stay visible.
		c.stop(false);
		send(1);
		waitFor("[OrderSync, 1]", "SELECT OWNER_NAME, STATUS FROM CxBusObjState WHERE QUEUE_INDEX < 100");
		waitFor("[Order, Create]", "SELECT BO_NAME, BO_VERB FROM CxWIPObjects WHERE QUEUE_INDEX < 100");
		assertEquals(1, c.getCurrentEvents());
		c.start();
		assertTrue(ServerFixture.logContains("processed Order Create Order[OrderId=1]", 5000));
		// the collaboration and the connector remove their records at the same time: no row is left
		for (int i = 2; i <= 30; i++)
			send(i);
		assertTrue(ServerFixture.logContains("Order[OrderId=30]", 10000));
		// Only indexes below 100 are counted, so the seeded rows 106 and 107 do not affect the
		// zero.
		waitFor("[0]", "SELECT COUNT(*) FROM CxBusObjState WHERE QUEUE_INDEX < 100");
		waitFor("[0]", "SELECT COUNT(*) FROM CxWIPObjects WHERE QUEUE_INDEX < 100");
	}
}
