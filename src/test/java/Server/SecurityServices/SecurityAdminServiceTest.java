/*
 * Exercises the security administration of one server started with RBAC on and shared by all
 * tests. It covers users, roles, memberships, access rules, sessions, registry export and import,
 * audit logging and XML exchange. Most calls go through the admin's ISecurityAdminService reached
 * over IIOP; others use the in-process admin or auth service. Users, roles and config switches
 * persist from test to test, so several tests restore a changed setting in a finally block.
 * Refused calls are checked by their message number through err.
 */
package Server.SecurityServices;

import static org.junit.jupiter.api.Assertions.*;

import IdlStubs.*;
import PrineVel.CxContext;
import PrineVel.Exceptions.CwSecurityException;
import Server.Engine;
import Server.RepositoryServices.ReposACL;
import Server.ServerFixture;
import com.ibm.btools.entity.RoleMemberShip.RolesForMembership;
import com.ibm.btools.entity.Security.Security;
import com.ibm.btools.orion.Entity;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.OBJECT_NOT_EXIST;

/** The security administration of a server started with RBAC on, reached as a client does: session login, then IgetSecurityAdminService. */
public class SecurityAdminServiceTest
{
	/**
	 * Set once in start and read by every test: the server, a client session over IIOP, the
	 * security admin service of admin's login, and the in-process admin service cast to its
	 * provider class for the calls made on it here.
	 */
	static Engine engine;
	static IEngineSession session;
	static ISecurityAdminService sa;
	static CwAdminServiceBaseProvider ad;

	@BeforeAll
	static void start() throws Exception
	{
		ServerFixture.newHome("<cw:isturnedon>false", "<cw:isturnedon>true");
		engine = ServerFixture.start("ICS");
		session = ServerFixture.session("ICS");
		// Every call on sa runs as admin, since the service comes from admin's login.
		sa = session.login("admin", "admin").IgetSecurityAdminService();
		ad = (CwAdminServiceBaseProvider) CxContext.getAdminService();
	}

	@AfterAll
	static void stop()
	{
		ServerFixture.stop(engine);
	}

	/** The message number the call is refused with. */
	static int err(Executable x)
	{
		// Requires the call to throw, then reads the message number from the exception:
		// IerrorNumber for the two IDL types, or the number in the exception object for a local
		// CwSecurityException.
		Throwable t = assertThrows(Exception.class, x);
		if (t instanceof ICwSecurityException)
			return ((ICwSecurityException) t).IerrorNumber;
		if (t instanceof ICxServerError)
			return ((ICxServerError) t).IerrorNumber;
		return ((CwSecurityException) t).getExceptionObject().getMsgNumber();
	}

	static String file(String name) throws Exception
	{
		File f = new File(ServerFixture.home, name);
		// A missing file reads as empty, so audit works before anything has been logged.
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
	}

	static String audit() throws Exception
	{
		return file("InterchangeSystemSecurity.log");
	}

	static boolean has(String[] a, String s)
	{
		return Arrays.asList(a).contains(s);
	}

	@Test
	public void usersAreCreatedChangedCheckedAndDeleted() throws Exception
	{
		// User names ignore case: Bob is created, updated as bob and fetched as BOB, and
		// getAllUserNames lists it as bob.
		sa.CreateUser("Bob", "cn=bob", "Bob", "B", "pw1");
		sa.UpdateUser(new User("bob", "cn=bob2", "Rob", "B"));
		User u = sa.getUser("BOB");
		assertEquals("cn=bob2 Rob", u.DistinguishedName + " " + u.CommonName);
		assertTrue(has(sa.getAllUserNames(), "bob"));
		assertEquals(sa.getAllUserNames().length, sa.getAllUsers().length);
		sa.setPassword("bob", "pw2");
		assertTrue(sa.CheckPassword("bob", "pw2"));
		assertFalse(sa.CheckPassword("bob", "pw1"));
		// A batch reports a result for each entry: the entry with an empty name fails without
		// stopping carl.
		ResultState[] r = sa.CreateUsers(new UserWithPassword[] { new UserWithPassword("carl", "", "", "", "pw"), new UserWithPassword("", "", "", "", "pw") });
		assertTrue(r[0].success && !r[1].success);
		// A blank name, a password with a leading space and an existing name are each refused with
		// their own number.
		assertEquals(81044, err(() -> sa.CreateUser(" ", "", "", "", "pw")));
		assertEquals(81045, err(() -> sa.CreateUser("dan", "", "", "", " pw")));
		assertEquals(81021, err(() -> sa.CreateUser("bob", "", "", "", "pw")));
		// guest cannot be deleted. bob can be deleted once, and every later call on bob gets the
		// same not-found number.
		assertEquals(81161, err(() -> sa.DeleteUser("guest")));
		sa.DeleteUser("bob");
		assertEquals(81040, err(() -> sa.DeleteUser("bob")));
		assertEquals(81040, err(() -> sa.setPassword("bob", "pw")));
		assertEquals(81040, err(() -> sa.getUser("bob")));
	}

	@Test
	public void nameDescriptionAndPasswordRules() throws Exception
	{
		// x has 1999 characters, and its prefixes probe the limits. A 79-character name and common
		// name and a 20-character password pass; an 80-character common name and a 21-character
		// password are refused.
		String x = "x".repeat(1999);
		ad.createUser(x.substring(0, 79), "", x.substring(0, 79), "", x.substring(0, 20));
		assertEquals(81044, err(() -> ad.createUser(null, null, null, null, "pw")));
		assertEquals(81054, err(() -> ad.createUser("u1", " ", null, null, "pw")));
		assertEquals(81055, err(() -> ad.createUser("u1", null, x.substring(0, 80), null, "pw")));
		assertEquals(81056, err(() -> ad.createUser("u1", null, null, "  ", "pw")));
		assertEquals(81045, err(() -> ad.createUser("u1", null, null, null, x.substring(0, 21))));
		// Role names are trimmed, so the padded 29-character name is listed bare. A 30-character
		// name is refused. A description must be non-null and at most 1999 characters.
		ad.createRole(" " + x.substring(0, 29) + " ", x);
		assertTrue(has(ad.getAllRoleNames(), x.substring(0, 29)));
		assertEquals(81057, err(() -> ad.createRole(x.substring(0, 30), "")));
		assertEquals(81061, err(() -> ad.createRole("r1", null)));
		assertEquals(81061, err(() -> ad.createRole("r1", x + "x")));
	}

	@Test
	public void rolesAndMemberships() throws Exception
	{
		sa.CreateUser("rita", "", "", "", "pw");
		sa.CreateRole("Ops", "runs");
		// Role names ignore case too: Ops is updated as ops and read as OPS.
		sa.UpdateRoleDescription("ops", "runs it");
		assertEquals("runs it", sa.getRoleDescription("OPS"));
		assertTrue(has(sa.getAllRoleNames(), "ops"));
		assertEquals(sa.getAllRoleNames().length, sa.getAllRoles().length);
		sa.AddMemberToRole("ops", "rita");
		// Adding an existing membership again is refused.
		assertEquals(81042, err(() -> sa.AddMemberToRole("ops", "rita")));
		assertArrayEquals(new String[] { "rita" }, sa.getMembers("ops"));
		assertArrayEquals(new String[] { "ops" }, sa.getRoles("rita"));
		assertTrue(Arrays.stream(sa.getMembership()).anyMatch(m -> m.roleName.equals("ops") && m.userName.equals("rita")));
		sa.RemoveMemberFromRole("ops", "rita");
		assertEquals(0, sa.getMembers("ops").length);
		sa.AddMemberToRole("ops", "rita");
		sa.GrantAccess(1, "ICS", 3, "ops");
		// Deleting a role that still has a member and a grant removes both: rita has no roles
		// left, and the role loses its access.
		sa.DeleteRole("ops");
		assertEquals(0, sa.getRoles("rita").length);
		assertFalse(has(sa.getRolesWithAccess(1, "ICS", 3), "ops"));
		// The administrator role cannot be deleted, and a deleted role is unknown to later calls.
		assertEquals(81059, err(() -> sa.DeleteRole("administrator")));
		assertEquals(81041, err(() -> sa.DeleteRole("ops")));
		assertEquals(81053, err(() -> sa.getMembers("ops")));
	}

	@Test
	public void accessRulesOfTheServerAreKeptUnderOneName() throws Exception
	{
		// There is one securable component, type 1 named Server, and its operations come with ids
		// 1, 2, 3, 10 and 12.
		SecureComponent[] c = sa.getSecurableComponents();
		assertEquals("1 1 Server", c.length + " " + c[0].componentType + " " + c[0].componentName);
		String ops = "";
		for (Operation o : sa.getSecurableOperations(1))
			ops += o.operationId + o.operationName + " ";
		assertEquals("1ShutdownImmediate 2ShutdownGraceful 3Status 10RepositorySession 12SecurityAdministration ", ops);
		sa.CreateRole("watch", "");
		sa.GrantAccess(1, "ICS", 3, "watch");
		// A grant on ICS also holds for the name other. getSecuredObjectNames shows that server
		// rules are all kept under the single object name InterchangeServer.
		assertTrue(sa.QueryAccess(1, "other", 3, "watch"));
		assertFalse(sa.QueryAccess(1, "ICS", 1, "watch"));
		String[] w = sa.getRolesWithAccess(1, "", 3);
		Arrays.sort(w);
		assertArrayEquals(new String[] { "administrator", "watch" }, w);
		// Granting the same rule again, even under an empty server name, is refused.
		assertEquals(81065, err(() -> sa.GrantAccess(1, "", 3, "watch")));
		assertArrayEquals(new String[] { "InterchangeServer" }, sa.getSecuredObjectNames(1));
		assertTrue(Arrays.stream(sa.getSecuredComponents()).anyMatch(s -> s.componentName.equals("InterchangeServer") && s.operationId == 3 && s.roleName.equals("watch")));
		sa.RevokeAccess(1, "ICS", 3, "watch");
		assertFalse(sa.QueryAccess(1, "ICS", 3, "watch"));
	}

	@Test
	public void administratorRoleShortcuts() throws Exception
	{
		CwAuthService au = CxContext.getAuthService();
		ad.createUser("ivy", null, null, null, "pw");
		ad.createRole("repo", "");
		ad.GrantAccess(1, "ICS", 10, "repo");
		// Removes the administrator's RepositorySession rule from the repository to show that the
		// administrator is granted it anyway, while ivy, who is not in repo, is refused. The
		// finally block writes the rule back for later tests.
		new ReposACL("InterchangeServer", 1, 10, "administrator").delete();
		try
		{
			assertTrue(ad.QueryAccess(1, "ICS", 10, "administrator"));
			au.checkAccess(au.login("admin", "admin", false), 1, "ICS", 10);
			assertEquals(81072, err(() -> au.checkAccess(au.login("ivy", "pw", false), 1, "ICS", 10)));
		}
		finally
		{
			new ReposACL("InterchangeServer", 1, 10, "administrator").write();
		}
		// Revoking from the administrator role is refused, whatever the case of its name.
		assertEquals(81162, err(() -> ad.RevokeAccess(1, "", 1, "ADMINISTRATOR")));
	}

	@Test
	public void securitySwitchAndPerSessionChecks() throws Exception
	{
		// With security off, the config records false, listing logged-in users is refused and a
		// wrong password is accepted.
		sa.setSecurity(false);
		assertTrue(file("InterchangeSystem.cfg").contains("<cw:isturnedon>false<"));
		assertEquals(81148, err(sa::getAllLoggedInUsers));
		session.login("admin", "wrong");
		sa.setSecurity(true);
		assertTrue(file("InterchangeSystem.cfg").contains("<cw:isturnedon>true<"));
		// With security back on, a wrong password fails. nora, who has no roles, gets an engine
		// whose calls are refused in three ways: CORBA NO_PERMISSION, a server exception and a
		// security message number.
		assertEquals(81071, err(() -> session.login("admin", "wrong")));
		sa.CreateUser("nora", "", "", "", "pw");
		IEngine e = session.login("nora", "pw");
		assertThrows(NO_PERMISSION.class, e::IserverUp);
		assertThrows(ICwServerException.class, e::IshutdownImmediate);
		assertEquals(81072, err(e::IgetSecurityAdminService));
		// The shared server is still up after nora's refused shutdown.
		assertTrue(engine.IserverUp());
		// The value yes also makes a newly made auth service report security on; the following
		// line puts true back.
		CxContext.config.setNodeValue(PrineVel.CxConfig.path("security", "RBAC\\cw:isturnedon"), "yes", false);
		assertTrue(new CwAuthServiceProvider().getSecurity());
		CxContext.config.setNodeValue(PrineVel.CxConfig.path("security", "RBAC\\cw:isturnedon"), "true", false);
	}

	@Test
	public void sessionsAreListedLoggedOutAndTheirIdsReused() throws Exception
	{
		sa.CreateUser("sam", "", "", "", "pw");
		sa.AddMemberToRole("administrator", "sam");
		IEngine e1 = session.login("sam", "pw"), e2 = session.login("sam", "pw");
		// Logins by sam and SAM count as one user, with sessions numbered 1, 2 and 3.
		session.login("SAM", "pw");
		assertTrue(sa.hasLoggedIn("Sam"));
		assertEquals("1 2 3 ", ids("sam"));
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), sa.getLoggedInTime("sam", 2).year);
		// Logging out session 2 ends only its engine. The next login reuses the freed id 2, which
		// is listed after 3.
		sa.logoutSession("sam", 2);
		assertThrows(OBJECT_NOT_EXIST.class, e2::IserverUp);
		assertTrue(e1.IserverUp());
		session.login("sam", "pw");
		assertEquals("1 3 2 ", ids("sam"));
		// Ends every session of sam, so none is listed and hasLoggedIn turns false.
		sa.logoutAllSessions("sam");
		assertThrows(OBJECT_NOT_EXIST.class, e1::IserverUp);
		assertEquals("", ids("sam"));
		assertFalse(sa.hasLoggedIn("sam"));
	}

	/**
	 * Collects one user's session ids in the order getAllLoggedInUsers returns them, each followed
	 * by a space; the result is empty when the user has no session.
	 */
	static String ids(String user) throws Exception
	{
		String s = "";
		for (UserRunTimeInfo u : sa.getAllLoggedInUsers())
			if (u.UserName.equals(user))
				s += u.sessionId + " ";
		return s;
	}

	@Test
	public void aUserHoldsAtMostTenSessionsButGuestAny() throws Exception
	{
		sa.CreateUser("cap", "", "", "", "pw");
		// Ten sessions are allowed; the eleventh login fails and is logged. guest logs in eleven
		// times without refusal.
		for (int i = 0; i < 10; i++)
			session.login("cap", "pw");
		assertThrows(ICxServerError.class, () -> session.login("cap", "pw"));
		assertTrue(ServerFixture.logContains("User cap has too many sessions open.", 1000));
		for (int i = 0; i < 11; i++)
			session.login("guest", "guest");
	}

	@Test
	public void userRegistryIsExportedAndImported() throws Exception
	{
		String dir = ServerFixture.home.getPath();
		sa.CreateUser("exportee", "", "", "", "pw");
		sa.exportUserRegistry(dir, "users.exp");
		// The export must not show the user name as plain text, yet importing it restores the user
		// with a working password.
		assertFalse(file("users.exp").contains("exportee"));
		sa.DeleteUser("exportee");
		sa.CreateUser("newcomer", "", "", "", "pw");
		// Importing with true keeps users created after the export, such as newcomer. Importing
		// with false drops newcomer and leaves only the exported users.
		sa.importUserRegistry(dir, "users.exp", true);
		assertTrue(has(sa.getAllUserNames(), "exportee") && has(sa.getAllUserNames(), "newcomer"));
		assertTrue(sa.CheckPassword("exportee", "pw"));
		sa.importUserRegistry(dir, "users.exp", false);
		assertTrue(has(sa.getAllUserNames(), "exportee") && !has(sa.getAllUserNames(), "newcomer"));
		Files.write(new File(dir, "empty.exp").toPath(), new byte[0]);
		// An empty file is refused and leaves the users as they were.
		assertEquals(81144, err(() -> sa.importUserRegistry(dir, "empty.exp", false)));
		assertTrue(has(sa.getAllUserNames(), "exportee"));
		// With the provider set to LDAP, both export and import are refused; the finally block
		// restores DB.
		CxContext.config.setNodeValue(PrineVel.CxConfig.path("security", "provider"), "LDAP", false);
		try
		{
			assertEquals(81146, err(() -> sa.exportUserRegistry(dir, "x")));
			assertEquals(81146, err(() -> sa.importUserRegistry(dir, "users.exp", true)));
		}
		finally
		{
			CxContext.config.setNodeValue(PrineVel.CxConfig.path("security", "provider"), "DB", false);
		}
	}

	@Test
	public void auditTrailNamesTheCallingUserUnlessTurnedOff() throws Exception
	{
		sa.CreateUser("aud", "", "", "", "pw");
		// aud is made an administrator so that its own service may create a role, and the audit
		// line names aud as the caller.
		sa.AddMemberToRole("administrator", "aud");
		ISecurityAdminService as = session.login("aud", "pw").IgetSecurityAdminService();
		as.CreateRole("audited", "");
		assertTrue(audit().contains(" aud User aud created role audited."));
		CxContext.config.setNodeValue(PrineVel.CxConfig.path("security", "IS_LOGGING_TURNED_ON"), "false", false);
		try
		{
			// With audit logging off, deleting the role leaves the audit log at the same length.
			int n = audit().length();
			as.DeleteRole("audited");
			assertEquals(n, audit().length());
		}
		finally
		{
			CxContext.config.setNodeValue(PrineVel.CxConfig.path("security", "IS_LOGGING_TURNED_ON"), "true", false);
		}
	}

	@Test
	public void securityAndMembershipAsXml() throws Exception
	{
		// Builds a Security entity with one role and one rule granting operation 2,
		// ShutdownGraceful, on the server to it.
		Security sec = new Security();
		Entity r = sec.addChild("role"), a = sec.addChild("acl");
		r.set("name", "xml");
		r.set("description", "one");
		a.set("name", "InterchangeServer");
		a.set("type", "1");
		a.set("operation", "2");
		a.set("role", "xml");
		ad.readSecurityXML(sec, false);
		// Reading again with false keeps the stored description one; reading with true replaces it
		// with two.
		r.set("description", "two");
		ad.readSecurityXML(sec, false);
		assertEquals("one", ad.getRoleDescription("xml"));
		ad.readSecurityXML(sec, true);
		assertEquals("two", ad.getRoleDescription("xml"));
		assertTrue(ad.QueryAccess(1, "ICS", 2, "xml"));
		// rolf becomes a member of xml even though no user of that name was created.
		RolesForMembership m = new RolesForMembership();
		Entity e = m.addChild("member");
		e.set("role", "xml");
		e.set("user", "rolf");
		ad.readRoleMembershipXML(m, false);
		assertArrayEquals(new String[] { "rolf" }, ad.getMembers("xml"));
		assertTrue(ad.generateSecurityXML().contains("<acl name=\"InterchangeServer\" type=\"1\" operation=\"2\" role=\"xml\"/>"));
		assertTrue(ad.generateRoleMembershipXML().contains("<member role=\"xml\" user=\"rolf\"/>"));
		// An acl with only a name and a member with only a role fail the stubs' validation, so
		// both reads are refused with the same number.
		sec.addChild("acl").set("name", "x");
		m.addChild("member").set("role", "xml");
		assertEquals(81016, err(() -> ad.readSecurityXML(sec, true)));
		assertEquals(81016, err(() -> ad.readRoleMembershipXML(m, true)));
	}

	@Test
	public void authServiceChecksWithAuditAndEventFields() throws Exception
	{
		CwAuthService au = CxContext.getAuthService();
		ad.createUser("evan", null, null, null, "pw");
		CwSessionContext adm = au.login("admin", "admin", false), evan = au.login("evan", "pw", false);
		// The trailing text stop appears in parentheses in the granted audit line.
		au.checkAccess(adm, 1, "ICS", 1, true, "stop");
		assertTrue(audit().contains("admin User admin was granted ShutdownImmediate on ICS (stop)."));
		// evan is refused whichever boolean is passed.
		assertEquals(81072, err(() -> au.checkAccess(evan, 1, "ICS", 1, true, "stop")));
		assertEquals(81072, err(() -> au.checkAccess(evan, 1, "ICS", 1, false, "stop")));
		// The long form writes its fields into the audit line in the order given; evan is refused
		// with a different number from the short form's.
		au.checkAccess(adm, 1, "ICS", 2, "ok", "7", 2, "/p", "3", "Order", "Create");
		assertTrue(audit().contains("admin Access granted: user admin, operation ShutdownGraceful, resource ICS (Server), status ok, 7, impact 2, /p, session 3, Order Create."));
		assertEquals(81173, err(() -> au.checkAccess(evan, 1, "ICS", 2, "ok", "7", 2, "/p", "3", "Order", "Create")));
		// IsCallerInRole trims the role name. A context built from nulls is refused.
		assertTrue(au.IsCallerInRole(adm, " administrator "));
		assertFalse(au.IsCallerInRole(evan, "administrator"));
		assertEquals(81069, err(() -> au.IsCallerInRole(new CwSessionContextProvider(null, null), "x")));
		// With security off every check passes, even for evan; the finally block turns security on
		// again.
		au.setSecurity(false);
		try
		{
			au.checkAccess(evan, 1, "ICS", 1, true, "stop");
			au.checkAccess(evan, 1, "ICS", 2, "ok", "7", 2, "/p", "3", "Order", "Create");
			assertTrue(au.IsCallerInRole(evan, "administrator"));
		}
		finally
		{
			au.setSecurity(true);
		}
	}
}
