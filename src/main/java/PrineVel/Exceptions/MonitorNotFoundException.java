/*
 * A checked InterchangeExceptions subtype that just forwards its message text.
 */
package PrineVel.Exceptions;

public class MonitorNotFoundException extends InterchangeExceptions
{
	public MonitorNotFoundException(String msg) {
		super(msg);
	}
}
