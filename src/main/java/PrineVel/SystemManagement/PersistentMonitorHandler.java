package PrineVel.SystemManagement;

import Collaboration.CollaborationManager;
import PrineVel.CxContext;
import PrineVel.CxMsgFormat;
import PrineVel.EngineGlobals;

import java.util.Iterator;
import java.util.Timer;

/**
 * Persistent monitoring: PERSISTENT_MONITORING\ENABLED = true stores each collaboration's statistics
 * every PERSISTENT_MONITORING\INTERVAL seconds (default 60); monitoring failures are logged here.
 */
public class PersistentMonitorHandler
{
	private static Timer timer;

	// Schedules one CollabPersistTask per collaboration of the engine
	public static synchronized void start()
	{
		if (CxContext.config == null || EngineGlobals.getEngine() == null || timer != null
				|| !"true".equalsIgnoreCase(CxContext.config.getAttrValue("PERSISTENT_MONITORING", "ENABLED", "false").trim()))
			return;
		long ms = 60000;
		try
		{
			ms = Long.parseLong(CxContext.config.getAttrValue("PERSISTENT_MONITORING", "INTERVAL", "60").trim()) * 1000;
		}
		catch (NumberFormatException e)
		{
		}
		timer = new Timer("PersistentMonitor", true);
		Iterator it = EngineGlobals.getEngine().getCollaborations().iterator();
		while (it.hasNext())
		{
			CollabPersistTask t = new CollabPersistTask();
			t.domainMember = new DomainMember((CollaborationManager) it.next());
			timer.schedule(t, ms, ms);
		}
	}

	public static synchronized void stop()
	{
		if (timer != null)
			timer.cancel();
		timer = null;
	}

	// Logs monitoring failure msgCode, naming the attribute (if known) and the exception (if any)
	static void handleException(int msgCode, String attrName, Exception e)
	{
		CxContext.log.logMsg(attrName == null ? CxContext.msgs.generateMsg(msgCode, CxMsgFormat.WARNING)
				: CxContext.msgs.generateMsg(msgCode, CxMsgFormat.WARNING, attrName));
		if (e != null)
			CxContext.log.logMsg(e);
	}
}
