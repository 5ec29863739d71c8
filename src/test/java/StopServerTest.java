import static org.junit.jupiter.api.Assertions.*;

import Server.Engine;
import Server.InterchangeServerMain;
import Server.ServerFixture;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class StopServerTest
{
	@BeforeAll
	static void home() throws Exception
	{
		// RBAC on, so that the user and password count; a short MQ wait, so that the server stops soon
		ServerFixture.newHome("<cw:isturnedon>false", "<cw:isturnedon>true", "<cw:WAIT_INTERVAL>5", "<cw:WAIT_INTERVAL>1");
	}

	private static int count(String text, String part)
	{
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void mistakesGiveTheUsageOrAnErrorPerAttempt() throws Exception
	{
		for (String[] args : new String[][] { {}, { "-x" } })
		{
			String[] r = ServerFixture.run("StopServer", args);
			assertEquals("1", r[0], r[1]);
			assertTrue(r[1].contains("Usage: StopServer -sserverName"), r[1]);
		}
		String[] r = ServerFixture.run("StopServer", "-sNOSUCH");
		assertEquals("1", r[0], r[1]);
		assertEquals(3, count(r[1], "SessionNOSUCH.ior (No such file"), r[1]);
	}

	@Test
	public void withoutAPasswordTheStartUserOfTheConfigStopsTheServer() throws Exception
	{
		Engine engine = ServerFixture.start("ICS");
		String[] r = ServerFixture.run("StopServer", "-sICS", "-uadmin", "-pwrong");
		assertEquals(3, count(r[1], "The user name or password is not valid."), r[1]);
		assertTrue(engine.IserverUp());
		// -p missing: user and password both come from the config, the password decrypted
		r = ServerFixture.run("StopServer", "-sICS", "-unobody");
		assertTrue(r[1].contains("Shutting down the running server: ICS"), r[1]);
		assertFalse(engine.waitForShutdown());
		InterchangeServerMain.stop(engine, false);
		// the reference the stopped server left is stale
		r = ServerFixture.run("StopServer", "-sICS");
		assertEquals("1", r[0], r[1]);
		assertEquals(3, count(r[1], "TRANSIENT"), r[1]);
	}
}
