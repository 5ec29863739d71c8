/*
 * Wraps a numbered message object; getMessage returns that object's text.
 */
package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

public class MsgDrvException extends InterchangeExceptions
{
	public MsgDrvException(CxExceptionObject obj) {
		super(obj);
	}
}
