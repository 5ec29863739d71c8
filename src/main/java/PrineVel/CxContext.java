package PrineVel;

import java.util.Hashtable;
import java.util.Locale;

import PrineVel.Tracing.Trace;
import PrineVel.WIPServices.WIPHelper;
import Server.SecurityServices.CwAdminService;
import Server.SecurityServices.CwAuthService;

/**
 * The server's shared services. msgs, log (stdout) and trace (off) work before init; init loads
 * the config and replaces log and trace with configured ones.
 */
public class CxContext
{
	public static CxConfig config;
	public static CxMsgFormat msgs = new CxMsgFormat();
	public static CxLogging log = new CxLogging((String) null);
	public static Trace trace = new Trace(null);

	private static CwAuthService authService;
	private static CwAdminService adminService;
	private static WIPHelper wipKeyCoordinator;
	// this thread's running sections: name -> start time in ns
	private static ThreadLocal starts = new ThreadLocal();

	// loads ${user.home}/InterchangeSystem.cfg and sets config, log and trace
	public static synchronized void init() throws CxConfigException {
		config = new CxConfig();
		log = new CxLogging(config);
		trace = new Trace(config);
		EngineGlobals.readConfig();
	}

	public static CwAuthService getAuthService() {
		return authService;
	}

	public static void setAuthService(CwAuthService s) {
		authService = s;
	}

	public static CwAdminService getAdminService() {
		return adminService;
	}

	public static void setAdminService(CwAdminService s) {
		adminService = s;
	}

	// the WIP key coordinator (set by the server start)
	public static WIPHelper getWIPKeyCoordinator() {
		return wipKeyCoordinator;
	}

	public static void setWIPKeyCoordinator(WIPHelper h) {
		wipKeyCoordinator = h;
	}

	// the JVM's default locale
	public static Locale getGlobalLocale() {
		return Locale.getDefault();
	}

	// The flow a thread works on: wipKey is the WIP key of its event (null outside an event flow)
	public static class FlowContext
	{
		public PrineVel.WIPServices.WIPKey wipKey;
	}

	private static ThreadLocal flowContext = new ThreadLocal() {
		protected Object initialValue() {
			return new FlowContext();
		}
	};

	// this thread's flow context
	public static FlowContext getFlowContext() {
		return (FlowContext) flowContext.get();
	}

	/**
	 * Starts timing a section of this thread (ctx unused); on is whether to time it at all.
	 */
	public static void startTimeStamping(Object ctx, String name, boolean on, int level) {
		if (!on)
			return;
		Hashtable h = (Hashtable) starts.get();
		if (h == null)
			starts.set(h = new Hashtable());
		h.put(name, Long.valueOf(System.nanoTime()));
	}

	/**
	 * Ends the section and traces its time (component TIMESTAMPING) at level.
	 */
	public static void finishTimeStamping(Object ctx, String name, boolean on, int level) {
		Hashtable h = (Hashtable) starts.get();
		Long start = h == null ? null : (Long) h.remove(name);
		if (!on || start == null)
			return;
		if (trace.getMyTraceObject("TIMESTAMPING").isEnabled(level))
			trace.write("TIMESTAMPING", "", name + " took " + (System.nanoTime() - start.longValue()) / 1000 + " us");
	}
}
