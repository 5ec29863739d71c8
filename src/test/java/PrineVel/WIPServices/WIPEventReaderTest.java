/*
 * Recovers persisted WIP states of the OrderSync collaboration into a WIP queue whose flow-control
 * depth is 2. Deferred recovery enqueues nothing: it marks the status-1 events as status 4 with
 * failed keys and deletes the one whose business object is missing. Statuses 6 and 16 are left
 * alone. Normal recovery holds back the events beyond the depth and enqueues one each time an
 * event leaves the queue. A state row for an unknown connector makes recovery fail.
 */
package PrineVel.WIPServices;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import FlowControl.FCSQueDescriptor;
import PrineVel.CxContext;
import PrineVel.EngineGlobals;
import PrineVel.PersistentServices.PersistentObject;
import PrineVel.PersistentServices.PersistentSession;
import Server.Engine;
import Server.ServerFixture;

public class WIPEventReaderTest
{
	/**
	 * Adds a state row and, when stored is true, the matching business object row; false leaves a
	 * state with no business object.
	 */
	static void event(PersistentSession s, String conn, int i, int status, boolean stored) throws Exception
	{
		PersistentObject.exec(s, "INSERT INTO CxBusObjState (OWNER_NAME, CONNECTOR_NAME, QUEUE_INDEX, STATUS) VALUES ('OrderSync', ?, ?, ?)",
				new Object[] { conn, i, status });
		if (stored)
			PersistentObject.exec(s, "INSERT INTO CxWIPObjects (CONNECTOR_NAME, QUEUE_INDEX, BO_NAME, BO_DATA) VALUES (?, ?, 'Order', ?)",
					new Object[] { conn, i, "StringMessage 1\nOrder\nCreate\nOrderId=" + i });
	}

	static WIPQueue recover(boolean deferred) throws Exception
	{
		WIPQueue q = new WIPQueue("OrderSync");
		// Depth 2 caps the queue at two events; the rest are held back by the reader.
		q.setFCSDescriptor(new FCSQueDescriptor(2));
		WIPEventReader r = new WIPEventReader();
		r.setWIPQueue(q);
		// Queue and reader are linked both ways, which lets dequeuing pull in the held-back
		// events.
		q.setEventReader(r);
		r.recoverPersistedEvents(deferred, new WIPTran().getWIPStates("OrderSync"));
		return q;
	}

	@Test
	public void recoveryKeepsStatus6And16MarksDeferredHoldsBackBeyondDepth() throws Exception
	{
		ServerFixture.newHome();
		CxContext.init();
		EngineGlobals.initDatabases();
		EngineGlobals.setEngine(new Engine());
		CxContext.setWIPKeyCoordinator(new WIPHelper());
		PersistentSession s = EngineGlobals.getPersistentSession(0);
		for (int i = 1; i <= 3; i++)
			event(s, "OrderConnector", i, 1, true);
		event(s, "OrderConnector", 4, 6, true);
		event(s, "OrderConnector", 5, 6, false);
		event(s, "OrderConnector", 6, 16, true);
		String states = "SELECT QUEUE_INDEX, STATUS, MESSAGE FROM CxBusObjState";
		// Suffix of the rows deferred recovery marks: status 4 and its message.
		String marked = ", 4, Event marked for Deferred Recovery]";
		// deferred: 1-3 marked 4 with their failed keys; 5, whose business object is gone, is deleted
		assertEquals(0, recover(true).size());
		// Events 4 and 6 keep their status and a null message, and event 5 has no row left.
		assertEquals("[1" + marked + "[2" + marked + "[3" + marked + "[4, 6, null][6, 16, null]", ServerFixture.rows(states));
		assertEquals("[1][2][3]", ServerFixture.rows("SELECT QUEUE_INDEX FROM CxFailedEventKeys"));
		assertTrue(ServerFixture.logContains("1724 Event of queue OrderSync (connector OrderConnector, queue index 5)", 0));
		// at most 2 in the queue; the held back one follows when an event leaves the queue
		WIPQueue q = recover(false);
		assertEquals(2, q.size());
		// Removing one event pulls in the held-back one, so the size stays 2; after a second
		// removal event 3 is at the front.
		new WIPTran().dequeue(q, q.first(0));
		assertEquals(2, q.size());
		new WIPTran().dequeue(q, q.first(0));
		assertEquals(3, q.first(0).getWIPKey().getIndex());
		// a held-back key read on its own is enqueued, and no key is returned as not read
		WIPEventReader r = new WIPEventReader();
		WIPQueue q2 = new WIPQueue("OrderSync");
		r.setWIPQueue(q2);
		PrineVel.CxVector keys = new PrineVel.CxVector();
		keys.add(new WIPKey("OrderConnector", 3, null));
		// The returned vector holds the keys not read, so an empty result means key 3 was read and
		// enqueued.
		assertEquals(0, r.readPersistedEvents(keys).size());
		assertEquals(3, q2.first(0).getWIPKey().getIndex());
		// A state for connector "Nope" makes the next recovery fail with message 1705.
		event(s, "Nope", 7, 1, true);
		s.release();
		assertEquals(1705, assertThrows(WIPException.class, () -> recover(false)).getExceptionObject().getMsgNumber());
	}
}
