/*
 * Checks that a graceful stop still finishes the events the listeners have already taken. The
 * config switches to QUEUE WIP with a one-minute listener hold and three concurrent listeners, so
 * all three messages are off the queue but still pending when StopServer runs. The log must then
 * show each one processed between the graceful-shutdown notice and the stopped notice. No WIP
 * state may be left.
 */
package Server;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

public class GracefulStopTest
{
	// QUEUE mode: each lock requestor stores an event and waits a minute before it hands it on
	@Test
	public void gracefulStopProcessesTheEventsTakenBeforeItEnds() throws Exception
	{
		ServerFixture.newHome("<cw:WIP_TYPE>SIMPLE", "<cw:WIP_TYPE>QUEUE", "<cw:LISTENER_TIME>0", "<cw:LISTENER_TIME>60000",
				"<cw:ListenerConcurrency>1", "<cw:ListenerConcurrency>3");
		Engine engine = ServerFixture.start("ICS");
		for (int i = 0; i < 3; i++)
			ServerFixture.dropMessage("ORDER.IN", "m" + i, "CxMsgHeader 2 SubscriptionDelivery\nStringMessage 1\nOrder\nCreate\nOrderId=" + i + "\n");
		// Polls up to 100 times at 100 ms, about ten seconds, until the queue folder is empty,
		// which means the listeners have taken every message.
		for (int i = 0; i < 100 && new File(ServerFixture.home, "mq/QM1/ORDER.IN").list().length > 0; i++)
			Thread.sleep(100);
		String[] r = ServerFixture.run("StopServer", "-sICS", "-vstopgraceful");
		assertTrue(r[1].contains("InterChange Server ICS is shutdown gracefully."), r[1]);
		// After this graceful stop waitForShutdown gives true, where the immediate stops in the
		// other tests give false.
		assertTrue(engine.waitForShutdown());
		InterchangeServerMain.stop(engine, true);
		String log = new String(Files.readAllBytes(new File(ServerFixture.home, "InterchangeSystem.log").toPath()), "UTF-8");
		for (int i = 0; i < 3; i++)
		{
			int done = log.indexOf("processed Order Create Order[OrderId=" + i + "]");
			assertTrue(done > log.indexOf("shutting down gracefully") && done < log.indexOf("Server ICS has stopped"), log);
		}
		assertEquals("[0]", ServerFixture.rows("SELECT COUNT(*) FROM CxBusObjState"));
	}
}
