package PrineVel.WIPServices;

/**
 * The message context of an event points at a message that is no longer there.
 */
public class WIPDanglingMessageContextException extends WIPException
{
	public WIPDanglingMessageContextException(String msg) {
		super(msg);
	}
}
