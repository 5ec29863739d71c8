/*
 * Checked InterchangeExceptions subclass that only passes its message text up.
 */
package PrineVel.Exceptions;

public class BusObjSpecNameNotFoundException extends InterchangeExceptions
{
	public BusObjSpecNameNotFoundException(String msg) {
		super(msg);
	}
}
