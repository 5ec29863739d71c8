package Server.metadata;

import Server.SecurityServices.IdlSecurityAdminService;

/** The calling client's session. */
public class SOAPSession {

	/** The user of the security administration call running on this thread, or null. */
	public static String getUserNameFromThreadLocal() {
		return IdlSecurityAdminService.getUserNameFromThreadLocal();
	}
}
