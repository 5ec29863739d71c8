/*
 * Records security audit entries: a date, an identity, and either a text or an exception object's
 * message.
 */
package Server.SecurityServices.AuditTrail;

import PrineVel.CxExceptionObject;

/** The security audit trail. */
public interface CwSecurityAudit {

	public void log(StringBuffer date, String identity, String message);

	public void log(StringBuffer date, String identity, CxExceptionObject message);
}
