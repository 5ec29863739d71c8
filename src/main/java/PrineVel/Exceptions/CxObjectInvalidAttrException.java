/*
 * InterchangeExceptions subtype whose only content is the given message text.
 */
package PrineVel.Exceptions;

public class CxObjectInvalidAttrException extends InterchangeExceptions
{
	public CxObjectInvalidAttrException(String msg) {
		super(msg);
	}
}
