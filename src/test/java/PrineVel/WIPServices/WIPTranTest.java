/*
 * Checks WIPTran against the WIP tables. Inside a transaction, enqueue, dequeue, save and delete
 * take effect only at commit and are dropped on rollback, while outside one they apply at once. A
 * second begin on an open transaction fails with 1706. A database trigger that fails every state
 * insert shows commit retrying a deadlock after growing waits, while a failure of unknown outcome
 * is not retried; both end in 1704.
 */
package PrineVel.WIPServices;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.SQLException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import PrineVel.BusinessObject;
import PrineVel.CxContext;
import PrineVel.DeliveryItem;
import PrineVel.EngineGlobals;
import PrineVel.PersistentServices.PersistentObject;
import PrineVel.PersistentServices.PersistentSession;
import Server.ServerFixture;

public class WIPTranTest
{
	@BeforeAll
	static void init() throws Exception
	{
		// A 1 s retry interval keeps the deadlock test's waits to 1 + 2 s.
		ServerFixture.newHome("<cw:DEADLOCK_RETRY_INTERVAL>2", "<cw:DEADLOCK_RETRY_INTERVAL>1");
		CxContext.init();
		EngineGlobals.initDatabases();
		BusinessObject.defineSpec("Order", new String[] { "OrderId" }, new String[] { "OrderId" });
	}

	static int rows() throws Exception
	{
		// Sum of rows in both WIP tables; one saved item adds one state row and one object row, so
		// 2.
		return PersistentObject.count(null, "SELECT (SELECT COUNT(*) FROM CxBusObjState) + (SELECT COUNT(*) FROM CxWIPObjects)", new Object[0]);
	}

	static DeliveryItem item() throws Exception
	{
		BusinessObject bo = new BusinessObject("Order");
		bo.setVerb("Create");
		bo.setAttrValue("OrderId", "7");
		// The key comes from PersistentWIP.newWIPKey for connector Conn, and the business object
		// is Order 7 with verb Create.
		return new DeliveryItem("Conn", bo, PersistentWIP.newWIPKey("Conn", bo));
	}

	@Test
	public void workIsWrittenAtCommitRolledBackOrAtOnceOutside() throws Exception
	{
		WIPQueue q = new WIPQueue("Col");
		DeliveryItem it = item();
		WIPKey k = it.getWIPKey();
		WIPTran t = new WIPTran();
		t.beginWIPTran();
		t.enqueue(q, it);
		t.save(it);
		assertEquals(1706, assertThrows(WIPException.class, t::beginWIPTran).getExceptionObject().getMsgNumber());
		assertTrue(t.getWIPQueues().containsKey("Col"));
		// Nothing is written or enqueued before commit, although the queue is already registered
		// with the transaction.
		assertEquals(0, rows());
		assertEquals(0, q.size());
		t.commitWIPTran();
		assertEquals(2, rows());
		assertEquals(1, q.size());
		assertEquals(1, t.getWIPStates("Col").size());
		assertEquals("7", t.getBusinessObject(k).getAttrValue("OrderId"));
		t.beginWIPTran();
		t.dequeue(q, it);
		t.delete(it);
		// Rollback drops both the dequeue and the delete, so both rows and the queued item remain.
		t.rollbackWIPTran();
		assertEquals(2, rows());
		assertEquals(1, q.size());
		// Outside a transaction each call applies at once.
		t.dequeue(q, it);
		t.delete(it);
		assertEquals(0, rows());
		assertEquals(0, q.size());
		assertNull(t.getBusObj(k));
		// saveWipState and save each write one row, so the count is 2.
		t.saveWipState(it);
		t.save(it);
		assertEquals(2, rows());
		PersistentSession s = EngineGlobals.getPersistentSession(0);
		s.beginWork();
		// Uses the caller's session, so the delete counts only after that session commits.
		t.deleteWIPObject(s, "Conn", k.getIndex());
		s.commit();
		s.release();
		assertEquals(0, rows());
	}

	// makes the database report a failure with the SQL state of state
	public static class Fail implements org.h2.api.Trigger
	{
		/**
		 * Static because the database creates the trigger from its class name and the test can't
		 * reach that instance; fire reads the state on each insert.
		 */
		static String state;
		static int calls;

		public void fire(Connection c, Object[] o, Object[] n) throws SQLException
		{
			calls++;
			// State 40001 is reported with error code 40001, any other state with 90067.
			throw new SQLException("injected", state, state.equals("40001") ? 40001 : 90067);
		}
	}

	@Test
	public void deadlockIsRetriedAfterGrowingWaitsCompletionUnknownIsNot() throws Exception
	{
		PersistentSession s = EngineGlobals.getPersistentSession(0);
		// Fires before every insert into CxBusObjState, so each commit attempt fails.
		PersistentObject.exec(s, "CREATE TRIGGER F BEFORE INSERT ON CxBusObjState FOR EACH ROW CALL \"" + Fail.class.getName() + "\"", new Object[0]);
		try
		{
			String[] states = { "40001", "08006" };
			for (int i = 0; i < 2; i++)
			{
				Fail.state = states[i];
				Fail.calls = 0;
				WIPTran t = new WIPTran();
				t.beginWIPTran();
				t.enqueue(new WIPQueue("Col"), item());
				long t0 = System.currentTimeMillis();
				assertEquals(1704, assertThrows(WIPException.class, t::commitWIPTran).getExceptionObject().getMsgNumber());
				long ms = System.currentTimeMillis() - t0;
				// count 3, interval 1 s: waits of 1 and 2 s between the attempts
				assertEquals(i == 0 ? 3 : 1, Fail.calls);
				assertTrue(i == 0 ? ms >= 3000 : ms < 1000, "" + ms);
			}
			// a failed event that cannot be written is reported to the caller
			assertThrows(WIPException.class, () -> WIPUtility.writeFailedEventToTables(new WIPKey("Conn", 9, null), "x", "Conn", null));
		}
		finally
		{
			// Dropped in finally so a failed assertion doesn't leave later inserts failing.
			PersistentObject.exec(s, "DROP TRIGGER F", new Object[0]);
			s.release();
		}
		// The failed commits leave no rows in either table.
		assertEquals(0, rows());
	}
}
