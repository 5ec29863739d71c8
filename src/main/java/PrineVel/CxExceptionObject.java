package PrineVel;

/**
 * A numbered message built by CxMsgFormat: number, severity and formatted text.
 */
public class CxExceptionObject
{
	private int msgNumber;
	private int severity;
	private String msg;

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

	// the cause's stack trace is not kept: the log writes message lines only
	public void setExceptionStackString(Throwable t) {
	}

	public String toString() {
		return msg;
	}
}
