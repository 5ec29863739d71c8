/*
 * A checked InterchangeExceptions subtype carrying only its message text.
 */
package PrineVel.Exceptions;

public class PersistentBusinessObjectException extends InterchangeExceptions
{
	public PersistentBusinessObjectException(String msg) {
		super(msg);
	}
}
