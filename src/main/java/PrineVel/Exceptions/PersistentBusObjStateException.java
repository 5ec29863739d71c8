/*
 * InterchangeExceptions subclass that only passes its message text up.
 */
package PrineVel.Exceptions;

public class PersistentBusObjStateException extends InterchangeExceptions
{
	public PersistentBusObjStateException(String msg) {
		super(msg);
	}
}
