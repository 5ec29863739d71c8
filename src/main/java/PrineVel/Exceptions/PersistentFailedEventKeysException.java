/*
 * InterchangeExceptions subtype whose only content is the given message text.
 */
package PrineVel.Exceptions;

public class PersistentFailedEventKeysException extends InterchangeExceptions
{
	public PersistentFailedEventKeysException(String msg) {
		super(msg);
	}
}
