/*
 * Checks the periodic collaboration statistics. A running server with a 1 s interval writes rows
 * per collaboration to CxPersistentMonitorCollabs. getCollabPersistInfo builds one row from a
 * domain member's counters, and the member() stub lets each counter-reading failure be tried on
 * its own. Each kind of failure logs its own warning number and leaves the unread values null.
 */
package PrineVel.SystemManagement;

import static org.junit.jupiter.api.Assertions.*;

import Collaboration.CollaborationManager;
import PrineVel.*;
import PrineVel.Exceptions.*;
import PrineVel.PersistentServices.PersistentSession;
import Server.Engine;
import Server.ServerFixture;
import java.sql.ResultSet;
import org.junit.jupiter.api.Test;

public class CollabPersistTaskTest
{
	@Test
	public void eachIntervalAddsARowPerCollaboration() throws Exception
	{
		// A 1 s interval instead of 60 s, so rows appear within the polling window.
		ServerFixture.newHome("<cw:INTERVAL>60<", "<cw:INTERVAL>1<");
		Engine e = ServerFixture.start("ICS");
		ServerFixture.dropMessage("ORDER.IN", "m1", "CxMsgHeader 2 m1\nStringMessage 1\nOrder\nCreate\nOrderId=1\n");
		assertTrue(ServerFixture.logContains("processed Order Create", 10000));
		PersistentSession ps = EngineGlobals.getPersistentSession(EngineGlobals.REPOSITORY_DB);
		String rows = "";
		// Polls up to 50 × 100 ms = 5 s, rebuilding the row text each time, until the OrderSync
		// row with one event is followed by a mail collaboration row.
		for (int i = 0; i < 50 && !rows.contains("OrderSync 1.0 0 1 0 1 0;EmailCollaboration"); i++)
		{
			Thread.sleep(100);
			ResultSet rs = ps.getConnection().createStatement().executeQuery(
					"SELECT * FROM CxPersistentMonitorCollabs WHERE TotalEvent = 1 OR CollabName <> 'OrderSync' ORDER BY StatTime");
			// Columns 2 to 8 are the collaboration name, a version and five counters.
			for (rows = ""; rs.next();)
				rows += rs.getString(2) + " " + rs.getString(3) + " " + rs.getLong(4) + " " + rs.getLong(5) + " "
						+ rs.getLong(6) + " " + rs.getLong(7) + " " + rs.getLong(8) + ";";
		}
		// After one event OrderSync reads 0 failed calls, 1 call, 0 failed events, 1 event, 0
		// current; rows are ordered by StatTime, so the mail collaboration's row must come right
		// after it.
		assertTrue(rows.contains("OrderSync 1.0 0 1 0 1 0;EmailCollaboration 1.0 0 0 0 0 0;"), rows);
		ps.release();
		ServerFixture.stop(e);
	}

	// counters from names=values; reading a missing one throws ex
	static DomainMember member(final String values, final InterchangeExceptions ex)
	{
		// Overrides getValue so counters come from the string instead of a real collaboration.
		return new DomainMember(new CollaborationManager("C", null, false)) {
			Object getValue(String n) throws IndirectGetMethodException, MethodNotImplementedException,
					InvalidMonitorTypeException, MonitorNotFoundException
			{
				// Returns the text after "name=" up to the next comma; with
				// "failedCalls=2,totalCalls=10", failedCalls gives "2".
				int i = values.indexOf(n + "=");
				if (i >= 0)
					return values.substring(i + n.length() + 1).split(",")[0];
				// Rethrows ex under its own type so the checked throws clause holds;
				// rowSumsTheCallCounts passes null because every counter it needs is present.
				if (ex instanceof IndirectGetMethodException)
					throw (IndirectGetMethodException) ex;
				if (ex instanceof MethodNotImplementedException)
					throw (MethodNotImplementedException) ex;
				if (ex instanceof InvalidMonitorTypeException)
					throw (InvalidMonitorTypeException) ex;
				throw (MonitorNotFoundException) ex;
			}
		};
	}

	@Test
	public void rowSumsTheCallCounts() throws Exception
	{
		CxVector row = CollabPersistTask.getCollabPersistInfo(member("totalFailedSyncCallFromConnector=3,failedCalls=2,"
				+ "totalCalls=10,totalSyncCallFromConnector=4,failedEvents=1,totalEvents=9,currentEvents=6", null));
		// Traced: failed calls 3 + 2 = 5, total calls 10 + 4 = 14, then failedEvents 1,
		// totalEvents 9 and currentEvents 6.
		assertEquals("[5, 14, 1, 9, 6]", row.subList(3, 8).toString());
	}

	@Test
	public void unreadableCounterIsReportedByNumber() throws Exception
	{
		ServerFixture.newHome();
		CxContext.init();
		String ok = "totalFailedSyncCallFromConnector=0,failedCalls=1,totalCalls=2,totalSyncCallFromConnector=0,";
		CxVector row = CollabPersistTask.getCollabPersistInfo(member(ok + "failedEvents=0", new MonitorNotFoundException("x")));
		// totalEvents and currentEvents are missing, so both are null, while the sums are 0 + 1 =
		// 1 and 2 + 0 = 2 and failedEvents is 0.
		assertEquals("[C, 1.0, 1, 2, 0, null, null]", row.subList(1, 8).toString());
		assertTrue(ServerFixture.logContains("Warning 26017 Persistent monitoring: there is no monitor named totalEvents.", 1));
		// failedEvents is missing here, so reading it throws the given exception; each exception
		// type maps to its own warning number.
		CollabPersistTask.getCollabPersistInfo(member(ok, new IndirectGetMethodException()));
		assertTrue(ServerFixture.logContains("Warning 26012 Persistent monitoring: monitor failedEvents could not", 1));
		CollabPersistTask.getCollabPersistInfo(member(ok, new InvalidMonitorTypeException()));
		assertTrue(ServerFixture.logContains("Warning 26015 Persistent monitoring: monitor failedEvents has", 1));
		// With no counter present, the first read already fails with 26010.
		CollabPersistTask.getCollabPersistInfo(member("", new MethodNotImplementedException()));
		assertTrue(ServerFixture.logContains("Warning 26010 ", 1));
		// The plain DomainMember reports an unknown name with MonitorNotFoundException.
		assertThrows(MonitorNotFoundException.class, () -> new DomainMember(new CollaborationManager("C", null, false)).getValue("x"));
	}
}
