/*
 * Starts a server with RBAC switched on, then runs StopServer as a separate process. A user
 * without the administrator role is denied and the server stays up. Changing the start user's
 * password rewrites the config without the new password in clear and writes a line to the security
 * audit log. A member of the administrator role then stops the server.
 */
package Server.SecurityServices;

import static org.junit.jupiter.api.Assertions.*;

import PrineVel.CxConfig;
import PrineVel.CxContext;
import Server.Engine;
import Server.InterchangeServerMain;
import Server.ServerFixture;
import java.io.File;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;

/** With RBAC on, the per-session engine lets only a user whose roles grant it stop the server; the start user's new password goes to the config. */
public class RbacStopServerTest
{
	static String read(String name) throws Exception
	{
		return new String(Files.readAllBytes(new File(ServerFixture.home, name).toPath()), "UTF-8");
	}

	@Test
	public void onlyAnAdministratorStopsTheServer() throws Exception
	{
		ServerFixture.newHome("<cw:isturnedon>false", "<cw:isturnedon>true");
		Engine engine = ServerFixture.start("ICS");
		CwAdminService ad = CxContext.getAdminService();
		ad.createUser("op", null, null, null, "oppw");
		ad.createUser("boss", null, null, null, "bosspw");
		ad.addMemberToRole("administrator", "boss");
		String[] r = ServerFixture.run("StopServer", "-sICS", "-uop", "-poppw");
		assertTrue(r[1].contains("Access denied: user op"), r[1]);
		assertTrue(engine.IserverUp());

		String before = read("InterchangeSystem.cfg");
		ad.changePassword("admin", "admin2");
		String after = read("InterchangeSystem.cfg");
		// The config must change yet not contain admin2. Reading it back through CxConfig still
		// yields admin2, so the password is stored in a form the config reader turns back.
		assertTrue(!after.equals(before) && !after.contains("admin2"));
		assertEquals("admin2", new CxConfig(ServerFixture.home + "/InterchangeSystem.cfg").getSecurityConfig().getServerStartPassword());
		assertTrue(read("InterchangeSystemSecurity.log").contains("The server start password of user admin was updated"));

		r = ServerFixture.run("StopServer", "-sICS", "-uboss", "-pbosspw");
		assertTrue(r[1].contains("Shutting down the running server: ICS"), r[1]);
		// This immediate stop makes waitForShutdown give false, as in StartStopTest.
		assertFalse(engine.waitForShutdown());
		InterchangeServerMain.stop(engine, false);
	}
}
