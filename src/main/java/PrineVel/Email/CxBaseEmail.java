package PrineVel.Email;

import PrineVel.CxContext;
import PrineVel.CxExceptionObject;
import PrineVel.CxLogging;
import PrineVel.CxMsgFormat;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Mail notification basics: the subject, the recipient list (LOGGING\MAIL_RECIPIENTS, separated by
 * commas) and the email flag.
 */
public class CxBaseEmail
{
	private boolean emailFlag = false;
	// set while this thread mails a logged error
	private static ThreadLocal mailing = new ThreadLocal();

	// The email flag: this sender mails to the configured recipients (the list is built only then)
	void setEmailFlag(boolean on)
	{
		emailFlag = on;
	}

	String createDefaultEmailSubject()
	{
		return "Server notification";
	}

	// e.g. "Error 1234" for an error message numbered 1234; null without an exception object
	String createEmailSubject(CxExceptionObject ceo)
	{
		if (ceo == null)
			return null;
		return CxMsgFormat.getSeverityName(ceo.getSeverity()) + " " + ceo.getMsgNumber();
	}

	// Adds the configured recipients to list; true when there is at least one
	boolean createEmailRecipientList(String subject, Vector list)
	{
		String rcp = getRecipients();
		if (!emailFlag || subject == null || rcp == null)
			return false;
		StringTokenizer st = new StringTokenizer(rcp, ",");
		while (st.hasMoreTokens())
		{
			String r = st.nextToken().trim();
			if (r.length() > 0)
				list.addElement(r);
		}
		return list.size() > 0;
	}

	public static String getRecipients()
	{
		if (CxContext.config == null)
			return null;
		String rcp = CxContext.config.getAttrValue("LOGGING", "MAIL_RECIPIENTS", "").trim();
		return rcp.length() == 0 ? null : rcp;
	}

	/**
	 * Mails every error logged from now on to the configured recipients (if any), except errors
	 * logged while this thread already sends mail.
	 */
	public static void startErrorMail()
	{
		CxLogging.setErrorListener(new CxLogging.ErrorListener() {
			public void errorLogged(CxExceptionObject msg)
			{
				if (mailing.get() != null || getRecipients() == null)
					return;
				mailing.set(Boolean.TRUE);
				try
				{
					new CxAgentMail().sendEmailNotification(msg, msg.getMsg());
				}
				finally
				{
					mailing.set(null);
				}
			}
		});
	}
}
