/*
 * Starts a server in this JVM and stops it with StopServer run as a separate process. It checks
 * the tool's exit code and output, then the log lines of the shutdown, including the stop of the
 * MQ listener.
 */
package Server;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class StartStopTest
{
	@Test
	public void startThenStopServerStopsIt() throws Exception
	{
		ServerFixture.newHome();
		Engine engine = ServerFixture.start("ICS");
		assertTrue(ServerFixture.logContains("Server ICS is ready", 1000));
		String[] r = ServerFixture.run("StopServer", "-sICS");
		assertEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("Connected to Interchange Server \"ICS\""), r[1]);
		assertTrue(r[1].contains("Shutting down the running server: ICS"), r[1]);
		assertFalse(engine.waitForShutdown());
		InterchangeServerMain.stop(engine, false);
		assertTrue(ServerFixture.logContains("Server ICS is shutting down\n", 1000));
		// With 0 ms, logContains reads the log exactly once without waiting, because its loop
		// tests the deadline only after the first check.
		assertTrue(ServerFixture.logContains("9093 MQ listener of connector OrderConnector stopped.", 0));
		assertTrue(ServerFixture.logContains("Server ICS has stopped", 1000));
	}
}
