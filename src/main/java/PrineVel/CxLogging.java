package PrineVel;

import PrineVel.Exceptions.InterchangeExceptions;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import JalvoDor.AppEndConstants;

/**
 * The server log: one line per message, "date severity number text", to the log file and stdout.
 */
public class CxLogging
{
	/**
	 * Receives every logged message of error severity or worse (e.g. for mail notification).
	 */
	public interface ErrorListener
	{
		public void errorLogged(CxExceptionObject msg);
	}

	private static ErrorListener errorListener;
	private PrintWriter out;

	/**
	 * Writes to fileName (appending) and to stdout; null or "STDOUT" means stdout only.
	 */
	public CxLogging(String fileName) {
		if (fileName != null && !fileName.trim().equalsIgnoreCase(AppEndConstants.DEFAULT_LOG_FILE)) {
			try {
				out = new PrintWriter(new FileWriter(fileName.trim(), true));
			} catch (IOException e) {
				System.out.println(getDate() + " Error 0 Cannot open log file " + fileName + ": " + e);
			}
		}
	}

	/**
	 * Log file from the config: LOGGING\LOG_FILE; missing or empty = ${user.home}/InterchangeSystem.log.
	 */
	public CxLogging(CxConfig config) {
		this(logFileName(config));
	}

	private static String logFileName(CxConfig config) {
		String f = config == null ? null : config.getAttrValue(AppEndConstants.LOGSUBSYSTEM, AppEndConstants.LOG_FILE, "");
		if (f == null || f.trim().length() == 0)
			f = System.getProperty("user.home") + System.getProperty("file.separator") + "InterchangeSystem.log";
		return f;
	}

	public static void setErrorListener(ErrorListener l) {
		errorListener = l;
	}

	public static StringBuffer getDate() {
		return new StringBuffer(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date()));
	}

	public void logMsg(CxExceptionObject msg) {
		logMsg(msg, false);
	}

	/**
	 * noNotify true keeps the message from the error listener (used by the mail code itself).
	 */
	public void logMsg(CxExceptionObject msg, boolean noNotify) {
		if (msg == null)
			return;
		write(msg.getSeverity(), msg.getMsgNumber(), msg.getMsg());
		ErrorListener l = errorListener;
		if (!noNotify && l != null && msg.getSeverity() >= CxMsgFormat.ERROR) {
			try {
				l.errorLogged(msg);
			} catch (Throwable t) {
				write(CxMsgFormat.ERROR, 0, "Error notification failed: " + t);
			}
		}
	}

	public void logMsg(String text) {
		write(CxMsgFormat.INFORMATIONAL, 0, text);
	}

	public void logMsg(Throwable t) {
		if (t instanceof InterchangeExceptions && ((InterchangeExceptions) t).getExceptionObject() != null)
			logMsg(((InterchangeExceptions) t).getExceptionObject());
		else
			logMsg(new CxExceptionObject(0, CxMsgFormat.ERROR, String.valueOf(t)));
	}

	public void logMsg(int msgNumber, String subsystem, int severity, String text) {
		logMsg(new CxExceptionObject(msgNumber, severity, subsystem + ": " + text));
	}

	private synchronized void write(int severity, int number, String text) {
		String line = getDate().append(' ').append(CxMsgFormat.getSeverityName(severity)).append(' ')
				.append(number).append(' ').append(text).toString();
		System.out.println(line);
		if (out != null) {
			out.println(line);
			out.flush();
		}
	}
}
