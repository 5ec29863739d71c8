package Server;

import Collaboration.CollaborationManager;
import Connector.BusObjManager;
import PrineVel.CorbaServices.CxCorbaConfig;
import PrineVel.CxContext;
import PrineVel.EngineGlobals;
import PrineVel.Exceptions.MsgDrvException;
import PrineVel.Messaging.DataCommSession;
import PrineVel.Messaging.MQSeries.CxMQListener;
import PrineVel.Messaging.MQSeries.CxMQSession;
import PrineVel.WIPServices.WIPException;
import PrineVel.WIPServices.WIPHelper;
import Server.SecurityServices.CwAdminServiceDBProvider;
import Server.SecurityServices.CwAuthServiceProvider;
import Server.SecurityServices.IdlEngineSession;

import java.util.Iterator;

/** Starts the server (InterchangeServerMain -s<name>) and runs it until the engine is shut down. */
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
		Engine engine = new Engine();
		EngineGlobals.setEngine(engine);
		CxContext.setAuthService(new CwAuthServiceProvider());
		CxContext.setAdminService(new CwAdminServiceDBProvider());
		// one MQ listener per connector, made before the collaborations recover (optimized WIP reads
		// events back through its session)
		for (Iterator it = EngineGlobals.getEngine().getConnectors().iterator(); it.hasNext();)
		{
			BusObjManager bom = (BusObjManager) it.next();
			bom.setSessionHdl(new CxMQSession());
			listen(bom);
		}
		// the WIP key coordinator; each collaboration recovers its persisted events
		CxContext.setWIPKeyCoordinator(new WIPHelper());
		for (Iterator it = EngineGlobals.getEngine().getCollaborations().iterator(); it.hasNext();)
		{
			CollaborationManager c = (CollaborationManager) it.next();
			try
			{
				c.recoverEvents();
			}
			catch (WIPException e)
			{
				CxContext.log.logMsg("Collaboration " + c.getName() + " could not recover its events: " + e.getMessage());
			}
		}
		// each listener hands on the events its connector stored but did not deliver
		for (Iterator it = EngineGlobals.getEngine().getConnectors().iterator(); it.hasNext();)
		{
			DataCommSession session = (DataCommSession) ((BusObjManager) it.next()).getSessionHdl();
			if (session != null && session.getListener() != null)
				((CxMQListener) session.getListener()).recoverEvents();
		}
		// the collaborations, then the listeners run
		for (Iterator it = EngineGlobals.getEngine().getCollaborations().iterator(); it.hasNext();)
			((CollaborationManager) it.next()).start();
		for (Iterator it = EngineGlobals.getEngine().getConnectors().iterator(); it.hasNext();)
		{
			DataCommSession session = (DataCommSession) ((BusObjManager) it.next()).getSessionHdl();
			if (session != null && session.getListener() != null)
				session.getListener().start();
		}
		// errors mailed to LOGGING\MAIL_RECIPIENTS; collaboration monitoring if configured
		PrineVel.Email.CxBaseEmail.startErrorMail();
		PrineVel.SystemManagement.PersistentMonitorHandler.start();
		CxCorbaConfig.setOrb(new String[0], null);
		CxCorbaConfig.publish("Session" + name, new IdlEngineSession(CxContext.getAuthService()));
		CxContext.log.logMsg("Server " + name + " is ready");
		return engine;
	}

	// the connector's MQ listener on its DeliveryQueue with the connector as its callback; null when it can't connect
	private static CxMQListener listen(BusObjManager bom)
	{
		try
		{
			return new CxMQListener(bom.getName(), bom.getProperty("DeliveryQueue"), bom, (DataCommSession) bom.getSessionHdl());
		}
		catch (MsgDrvException e)
		{
			CxContext.log.logMsg(e.getExceptionObject());
			return null;
		}
	}

	/** Ends the server's parts; a graceful stop first hands on the events taken and processes them. */
	public static void stop(Engine engine, boolean graceful)
	{
		CxContext.log.logMsg("Server " + serverName + " is shutting down"
				+ (graceful ? " gracefully" : ""));
		// each listener ends (within its wait interval) and disconnects from its queue manager
		for (Iterator it = EngineGlobals.getEngine().getConnectors().iterator(); it.hasNext();)
		{
			DataCommSession session = (DataCommSession) ((BusObjManager) it.next()).getSessionHdl();
			try
			{
				if (session != null && session.getListener() != null)
					session.getListener().stop(60000);
			}
			catch (Exception e)
			{
				CxContext.log.logMsg(e);
			}
		}
		if (graceful)
		{
			// no collaboration recovers an event: each waiting one is handed on, on a new connection
			CxContext.setWIPKeyCoordinator(new WIPHelper());
			for (Iterator it = EngineGlobals.getEngine().getConnectors().iterator(); it.hasNext();)
			{
				CxMQListener listener = listen((BusObjManager) it.next());
				if (listener != null)
					listener.recoverEvents();
			}
		}
		// the collaborations finish the event in hand (graceful: their queues) and stop
		for (Iterator it = EngineGlobals.getEngine().getCollaborations().iterator(); it.hasNext();)
			((CollaborationManager) it.next()).stop(graceful);
		// monitoring ends
		PrineVel.SystemManagement.PersistentMonitorHandler.stop();
		CxCorbaConfig.shutdown();
		EngineGlobals.closeDatabases();
		CxContext.log.logMsg("Server " + serverName + " has stopped");
	}
}
