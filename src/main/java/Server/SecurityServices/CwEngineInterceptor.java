/*
 * Acts as the IEngine servant for one login session. Each remote call first asks the auth service
 * whether the session may perform the matching CwConstants server operation on this server, and
 * only then delegates to the global engine or hands out another servant. A denial is turned into
 * whatever CORBA exception the method may throw. The repository-session reference is static and
 * shared by all sessions, while the admin servant belongs to one interceptor and is made on first
 * use. logout marks the context inactive, removes the stored session, and deactivates this servant
 * and its admin servant.
 */
package Server.SecurityServices;

import PrineVel.CorbaServices.CxCorbaConfig;
import PrineVel.CxContext;
import PrineVel.EngineGlobals;
import PrineVel.Exceptions.CwSecurityException;

import IdlStubs.ICwSecurityException;
import IdlStubs.ICwServerException;
import IdlStubs.ICwServerNullException;
import IdlStubs.IEnginePOA;
import IdlStubs.IReposSession;
import IdlStubs.IReposSessionHelper;
import IdlStubs.IReposSessionPOA;
import IdlStubs.ISecurityAdminService;
import IdlStubs.ISecurityAdminServiceHelper;

import Server.InterchangeServerMain;

import org.omg.CORBA.NO_PERMISSION;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

/** The IEngine servant of one login session; each call is checked against the session's access to the server. */
public class CwEngineInterceptor extends IEnginePOA {
	/**
	 * Shared by every interceptor and created once, under the class lock, by the first permitted
	 * caller.
	 */
	private static IReposSession reposSession;
	private CwSessionContext context;
	private String adapterName;
	/**
	 * Made on the first permitted IgetSecurityAdminService call, then reused; logout deactivates
	 * it together with this servant.
	 */
	private IdlSecurityAdminService adminService;

	public CwEngineInterceptor(CwSessionContext context) {
		this.context = context;
	}

	public void setAdapterName(String adapterName) {
		this.adapterName = adapterName;
	}

	private void checkAccess(int operation) throws CwSecurityException {
		// Every check uses component type SERVER and this server's name, so only the operation id
		// differs between methods; a denial arrives as CwSecurityException.
		CxContext.getAuthService().checkAccess(context, CwConstants.SERVER, InterchangeServerMain.getServerName(), operation);
	}

	public boolean IserverUp() {
		try {
			checkAccess(CwConstants.SERVER_STATUS);
		} catch (CwSecurityException e) {
			// IserverUp declares no checked exception, so a denial is raised as the unchecked
			// CORBA NO_PERMISSION carrying the denial message.
			throw new NO_PERMISSION(e.getMessage());
		}
		return EngineGlobals.getEngine().IserverUp();
	}

	public void IshutdownImmediate() throws ICwServerException {
		try {
			checkAccess(CwConstants.SHUTDOWN_IMMEDIATE);
		} catch (CwSecurityException e) {
			throw new ICwServerException(e.getMessage());
		}
		EngineGlobals.getEngine().IshutdownImmediate();
	}

	public void IshutdownGraceful() throws ICwServerException {
		try {
			checkAccess(CwConstants.SHUTDOWN_GRACEFUL);
		} catch (CwSecurityException e) {
			throw new ICwServerException(e.getMessage());
		}
		EngineGlobals.getEngine().IshutdownGraceful();
	}

	/** The server's repository session; the IDL gives it no operations, so one servant serves all. */
	public IReposSession IgetRepositorySession(String userName, String password) throws ICwServerNullException {
		try {
			checkAccess(CwConstants.REPOSITORY_SESSION);
			// The class lock keeps two sessions calling at once from each creating a servant;
			// later calls return the cached reference.
			synchronized (CwEngineInterceptor.class) {
				if (reposSession == null)
					reposSession = IReposSessionHelper.narrow(CxCorbaConfig.getRootPOA().servant_to_reference(new IReposSessionPOA() {
					}));
			}
			return reposSession;
		} catch (Exception e) {
			// Every failure, an access denial included, reaches the client as
			// ICwServerNullException with no message.
			throw new ICwServerNullException();
		}
	}

	/** A security administration service acting for this session's user. */
	public ISecurityAdminService IgetSecurityAdminService() throws ICwSecurityException {
		try {
			checkAccess(CwConstants.SECURITY_ADMINISTRATION);
			if (adminService == null)
				adminService = new IdlSecurityAdminService(CxContext.getAdminService(), context.getUserName());
			return ISecurityAdminServiceHelper.narrow(CxCorbaConfig.getRootPOA().servant_to_reference(adminService));
		} catch (CwSecurityException e) {
			// The denial's message number is passed on to the client.
			throw new ICwSecurityException(e.getMessage(), e.getExceptionObject().getMsgNumber(), 3);
		} catch (Exception e) {
			// Any other failure has no message number, so it is sent with 0 and the exception's
			// text.
			throw new ICwSecurityException(e.toString(), 0, 3);
		}
	}

	/** Ends the session: marks it inactive, drops it from the logged-in sessions and deactivates its servants. */
	public void logout() {
		// Marked inactive first, so the context reads as logged out even if removing the stored
		// session fails below.
		context.deactivate();
		// only sessions made with security on (ids from 1) are stored
		if (context.getSessionId() > 0) {
			try {
				CxContext.getAdminService().deleteUserContext(context.getUserName(), context.getSessionId());
			} catch (CwSecurityException e) {
				CxContext.log.logMsg(e.getExceptionObject());
			}
		}
		deactivate(this);
		if (adminService != null)
			deactivate(adminService);
	}

	private static void deactivate(Servant s) {
		try {
			POA poa = CxCorbaConfig.getRootPOA();
			// servant_to_id throws for a servant that is not active; that exception is ignored, so
			// logout still finishes.
			poa.deactivate_object(poa.servant_to_id(s));
		} catch (Exception e) {
			// not active
		}
	}
}
