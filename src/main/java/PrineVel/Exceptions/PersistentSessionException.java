package PrineVel.Exceptions;

/**
 * A database session failure; isThisADeadlockException() marks one that may be retried.
 */
public class PersistentSessionException extends InterchangeExceptions
{
	protected boolean deadlock = false;

	public PersistentSessionException(String msg) {
		super(msg);
	}

	public PersistentSessionException(String msg, Throwable cause) {
		super(msg);
		initCause(cause);
	}

	public boolean isThisADeadlockException() {
		return deadlock;
	}
}
