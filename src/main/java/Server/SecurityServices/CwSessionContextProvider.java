package Server.SecurityServices;

import java.util.Calendar;

/** Session context made at login; active until it is logged out. */
public class CwSessionContextProvider implements CwSessionContext {
	private String userName;
	private String[] roles;
	private Calendar loginTime;
	private int sessionId;
	private boolean active = true;
	private CwEngineInterceptor engine;

	/** A session with security on: the user's roles and its session id. */
	public CwSessionContextProvider(String userName, String[] roles, Calendar loginTime, int sessionId) {
		this.userName = userName;
		this.roles = roles;
		this.loginTime = loginTime;
		this.sessionId = sessionId;
	}

	/** A session with security off: no roles, session id 0. */
	public CwSessionContextProvider(String userName, Calendar loginTime) {
		this(userName, new String[0], loginTime, 0);
	}

	public boolean isActive() {
		return active;
	}

	public void deactivate() {
		active = false;
	}

	public boolean isInitialized() {
		return userName != null && roles != null;
	}

	public int getSessionId() {
		return sessionId;
	}

	public String getUserName() {
		return userName;
	}

	public String[] getRoles() {
		return roles;
	}

	public Calendar getTimeLoggedIn() {
		return loginTime;
	}

	public void setEngineInterface(CwEngineInterceptor engine) {
		this.engine = engine;
	}

	public CwEngineInterceptor getEngineInterface() {
		return engine;
	}
}
