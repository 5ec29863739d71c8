package Server.SecurityServices;

import java.util.Calendar;

/** The security context of one login session. */
public interface CwSessionContext {

	public boolean isActive();

	/** Marks the session as logged out. */
	public void deactivate();

	public boolean isInitialized();

	public int getSessionId();

	public String getUserName();

	public String[] getRoles();

	public Calendar getTimeLoggedIn();

	public void setEngineInterface(CwEngineInterceptor engine);

	public CwEngineInterceptor getEngineInterface();
}
