package Server;

import static org.junit.jupiter.api.Assertions.*;

import PrineVel.CxContext;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class GracefulStopTest
{
	@Test
	public void gracefulStopFinishesTheEventInHand() throws Exception
	{
		ServerFixture.newHome();
		Engine engine = ServerFixture.start("ICS");
		String[] r = ServerFixture.run("StopServer", "-sICS", "-vstopgraceful");
		assertEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("InterChange Server ICS is shutdown gracefully."), r[1]);
		assertTrue(engine.waitForShutdown());
		Thread stopper = new Thread(() -> InterchangeServerMain.stop(engine, true));
		// the log is held, so the collaboration stops in its event and the stop begins meanwhile
		synchronized (CxContext.log)
		{
			ServerFixture.dropMessage("ORDER.IN", "m1", "CxMsgHeader 2 m1\nStringMessage 1\nOrder\nCreate\nOrderId=7\n");
			waitBlockedIn("CollaborationManager.process");
			stopper.start();
			waitBlockedIn("InterchangeServerMain.stop");
		}
		stopper.join(60000);
		String log = new String(Files.readAllBytes(new File(ServerFixture.home, "InterchangeSystem.log").toPath()), "UTF-8");
		int done = log.indexOf("processed Order Create Order[OrderId=7]");
		assertTrue(log.contains("Server ICS is shutting down gracefully"), log);
		assertTrue(done > 0 && done < log.indexOf("Server ICS has stopped"), log);
	}

	private static void waitBlockedIn(String method) throws Exception
	{
		for (int i = 0; i < 300; i++, Thread.sleep(100))
			for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
				if (e.getKey().getState() == Thread.State.BLOCKED && Arrays.toString(e.getValue()).contains(method))
					return;
		fail("no thread waits in " + method);
	}
}
