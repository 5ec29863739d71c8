package PrineVel;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * A numbered message built by CxMsgFormat: number, severity and formatted text.
 */
public class CxExceptionObject
{
	private int msgNumber;
	private int severity;
	private String msg;
	private String stackString;

	public CxExceptionObject(int msgNumber, int severity, String msg) {
		this.msgNumber = msgNumber;
		this.severity = severity;
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}

	public int getMsgNumber() {
		return msgNumber;
	}

	public int getSeverity() {
		return severity;
	}

	// Keeps the stack trace of the exception that caused this message
	public void setExceptionStackString(Throwable t) {
		if (t == null) {
			stackString = null;
			return;
		}
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		stackString = sw.toString();
	}

	public String getExceptionStackString() {
		return stackString;
	}

	public String toString() {
		return msg;
	}
}
