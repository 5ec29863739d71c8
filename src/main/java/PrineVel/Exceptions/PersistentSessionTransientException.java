package PrineVel.Exceptions;

/**
 * A passing database failure (deadlock, lock timeout); the work may be tried again.
 */
public class PersistentSessionTransientException extends PersistentSessionException
{
	private boolean completionUnknown;

	public PersistentSessionTransientException(String msg, Throwable cause, boolean isDeadlock, boolean completionUnknown) {
		super(msg, cause);
		deadlock = isDeadlock;
		this.completionUnknown = completionUnknown;
	}

	public boolean isStatementCompletionUnknown() {
		return completionUnknown;
	}
}
