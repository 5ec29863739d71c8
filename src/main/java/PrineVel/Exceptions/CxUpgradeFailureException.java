/*
 * A checked InterchangeExceptions subtype holding only its message text.
 */
package PrineVel.Exceptions;

public class CxUpgradeFailureException extends InterchangeExceptions
{
	public CxUpgradeFailureException(String msg) {
		super(msg);
	}
}
