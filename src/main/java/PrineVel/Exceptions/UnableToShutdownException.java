/*
 * Wraps a numbered message object; getMessage yields that object's text.
 */
package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

public class UnableToShutdownException extends InterchangeExceptions
{
	public UnableToShutdownException(CxExceptionObject obj) {
		super(obj);
	}
}
