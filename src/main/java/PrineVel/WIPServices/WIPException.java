package PrineVel.WIPServices;

import PrineVel.CxExceptionObject;
import PrineVel.Exceptions.InterchangeExceptions;
import PrineVel.Exceptions.PersistentSessionException;

/**
 * A failure of the WIP services; may wrap the session failure behind it (it drives WIPTran's retries).
 */
public class WIPException extends InterchangeExceptions
{
	private PersistentSessionException sessionEx;

	public WIPException(String msg) {
		super(msg);
	}

	public WIPException(CxExceptionObject obj) {
		super(obj);
	}

	public WIPException(String msg, PersistentSessionException sessionEx) {
		super(msg);
		this.sessionEx = sessionEx;
	}

	public WIPException(CxExceptionObject obj, PersistentSessionException sessionEx) {
		super(obj);
		this.sessionEx = sessionEx;
	}

	// the wrapped session failure, or null
	public PersistentSessionException getPersistentSessionExceptionObject() {
		return sessionEx;
	}
}
