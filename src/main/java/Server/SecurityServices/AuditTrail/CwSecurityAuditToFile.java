/*
 * Writes security audit entries to a text file, one line per call, appending so earlier entries in
 * the file are kept.
 */
package Server.SecurityServices.AuditTrail;

import PrineVel.CxContext;
import PrineVel.CxExceptionObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** Appends "date identity message" lines to the audit file cw:security\cw:AUDIT_LOG_FILE (relative to ${user.home}). */
public class CwSecurityAuditToFile implements CwSecurityAudit {
	private File file;

	public CwSecurityAuditToFile() {
		// The name is trimmed so stray spaces in the config value do not end up in the path; a
		// relative name such as "audit.log" resolves to ${user.home}/audit.log.
		String name = CxContext.config.getAttrValue("security", "AUDIT_LOG_FILE", "InterchangeSystemSecurity.log").trim();
		file = new File(name);
		if (!file.isAbsolute())
			file = new File(System.getProperty("user.home"), name);
	}

	/**
	 * Synchronized so lines from concurrent callers cannot interleave; the file is reopened in
	 * append mode on every call, and an IOException is only logged, so callers never see a failed
	 * write.
	 */
	public synchronized void log(StringBuffer date, String identity, String message) {
		try {
			FileWriter w = new FileWriter(file, true);
			w.write(date + " " + identity + " " + message + System.getProperty("line.separator"));
			w.close();
		} catch (IOException e) {
			CxContext.log.logMsg(e);
		}
	}

	public void log(StringBuffer date, String identity, CxExceptionObject message) {
		log(date, identity, message.getMsg());
	}
}
