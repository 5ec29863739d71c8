package PrineVel;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.sql.Statement;

import PrineVel.Exceptions.PersistentSessionException;
import PrineVel.PersistentServices.PersistentSession;

/**
 * Engine-wide settings and the database sessions.
 */
public class EngineGlobals
{
	public static final int WIP_DB = 0;
	public static final int REPOSITORY_DB = 4;
	// EVENT_MANAGEMENT\OPTIMIZED = "true" turns on optimized WIP
	public static boolean optimizedWIP = false;

	private static EngineInterface engine;
	// one open session per database keeps the embedded database open between sessions
	private static PersistentSession[] keepers = new PersistentSession[5];

	public static EngineInterface getEngine() {
		return engine;
	}

	public static void setEngine(EngineInterface e) {
		engine = e;
	}

	private static String get(String subsystem, String attr, String def) {
		return CxContext.config == null ? def : CxContext.config.getAttrValue(subsystem, attr, def);
	}

	// reads the settings kept in fields (called by CxContext.init)
	public static void readConfig() {
		optimizedWIP = "true".equalsIgnoreCase(get("EVENT_MANAGEMENT", "OPTIMIZED", "false").trim());
	}

	// EVENT_MANAGEMENT\STATE: only DISABLE turns WIP off
	public static boolean getWIPEnabled() {
		return !"DISABLE".equals(get("EVENT_MANAGEMENT", "STATE", "ENABLE").trim());
	}

	// EVENT_MANAGEMENT\WIP_TYPE: QUEUE = listener with lock-requestor threads, else SIMPLE
	public static boolean getWIPType() {
		return "QUEUE".equalsIgnoreCase(get("EVENT_MANAGEMENT", "WIP_TYPE", "SIMPLE").trim());
	}

	// MESSAGING\LISTENER_TIME: pause in ms before each delivery, 0 = none
	public static long getListenerTime() {
		try {
			return Long.parseLong(get("MESSAGING", "LISTENER_TIME", "0").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String subsystem(int type) throws PersistentSessionException {
		if (type == WIP_DB)
			return "EVENT_MANAGEMENT";
		if (type == REPOSITORY_DB)
			return "REPOSITORY";
		throw new PersistentSessionException("Unknown database type " + type);
	}

	/**
	 * A new session on database type (0 WIP, 4 repository): URL from <subsystem>\DATA_SOURCE_NAME,
	 * user and password from USER_NAME and PASSWORD (H2 defaults "sa" and "").
	 */
	public static PersistentSession getPersistentSession(int type) throws PersistentSessionException {
		String sub = subsystem(type);
		if (CxContext.config == null)
			throw new PersistentSessionException("No configuration loaded");
		String url;
		try {
			url = CxContext.config.getAttrValue(sub, "DATA_SOURCE_NAME");
		} catch (CxConfigException e) {
			throw new PersistentSessionException(e.getMessage());
		}
		return new PersistentSession(url.trim(), get(sub, "USER_NAME", "sa"), get(sub, "PASSWORD", ""));
	}

	/**
	 * Opens both databases and runs their table scripts (/sql/wip.sql, /sql/repository.sql).
	 */
	public static synchronized void initDatabases() throws PersistentSessionException {
		initDatabase(WIP_DB, "/sql/wip.sql");
		initDatabase(REPOSITORY_DB, "/sql/repository.sql");
	}

	private static void initDatabase(int type, String script) throws PersistentSessionException {
		if (keepers[type] == null)
			keepers[type] = getPersistentSession(type);
		InputStream in = EngineGlobals.class.getResourceAsStream(script);
		if (in == null)
			return;
		StringBuffer sql = new StringBuffer();
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = r.readLine()) != null)
				if (!line.trim().startsWith("--"))
					sql.append(line).append('\n');
			r.close();
		} catch (java.io.IOException e) {
			throw new PersistentSessionException("Cannot read " + script + ": " + e.getMessage());
		}
		String[] stmts = sql.toString().split(";");
		try {
			Statement st = keepers[type].getConnection().createStatement();
			for (int i = 0; i < stmts.length; i++)
				if (stmts[i].trim().length() > 0)
					st.execute(stmts[i]);
			st.close();
		} catch (SQLException e) {
			throw PersistentSession.toException("Cannot run " + script, e);
		}
	}

	public static synchronized void closeDatabases() {
		for (int i = 0; i < keepers.length; i++) {
			if (keepers[i] != null)
				keepers[i].release();
			keepers[i] = null;
		}
	}
}
