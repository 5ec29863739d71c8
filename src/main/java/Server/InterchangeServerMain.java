package Server;

import PrineVel.CorbaServices.CxCorbaConfig;
import PrineVel.CxContext;
import PrineVel.EngineGlobals;
import Server.SecurityServices.CwAdminServiceDBProvider;
import Server.SecurityServices.CwAuthServiceProvider;
import Server.SecurityServices.IdlEngineSession;

/**
 * Starts the server: InterchangeServerMain -s<name>. It reads ${user.home}/InterchangeSystem.cfg,
 * creates the server's services and engine, publishes the engine session as "Session"+name and
 * runs until the engine is shut down (StopServer).
 */
public class InterchangeServerMain
{
	private static String serverName;

	public static String getServerName()
	{
		return serverName;
	}

	public static void main(String[] args) throws Exception
	{
		for (int i = 0; i < args.length; i++)
			if (args[i].startsWith("-s"))
				serverName = args[i].substring(2);
		if (serverName == null || serverName.length() == 0)
		{
			System.out.println("Usage: InterchangeServerMain -sserverName");
			System.exit(1);
		}
		Engine engine = start(serverName);
		boolean graceful = engine.waitForShutdown();
		stop(engine, graceful);
		System.exit(0);
	}

	/** Creates and joins the server's parts; the server runs when it returns. */
	public static Engine start(String name) throws Exception
	{
		serverName = name;
		CxContext.init();
		EngineGlobals.initDatabases();
		Engine engine = new Engine(name);
		EngineGlobals.setEngine(engine);
		CxContext.setAuthService(new CwAuthServiceProvider());
		CxContext.setAdminService(new CwAdminServiceDBProvider());
		// WIP:
		// MESSAGING:
		// MISC:
		CxCorbaConfig.setOrb(new String[0], null);
		CxCorbaConfig.publish("Session" + name, new IdlEngineSession(CxContext.getAuthService()));
		CxContext.log.logMsg("Server " + name + " is ready");
		return engine;
	}

	/** Ends the server's parts; a graceful stop lets the work in hand finish first. */
	public static void stop(Engine engine, boolean graceful)
	{
		CxContext.log.logMsg("Server " + serverName + " is shutting down"
				+ (graceful ? " gracefully" : ""));
		// MESSAGING:
		// WIP:
		CxCorbaConfig.shutdown();
		EngineGlobals.closeDatabases();
		CxContext.log.logMsg("Server " + serverName + " has stopped");
	}
}
