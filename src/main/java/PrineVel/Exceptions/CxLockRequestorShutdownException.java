/*
 * An InterchangeExceptions subtype built from a fixed stop text, a given text, or a wrapped
 * numbered message.
 */
package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

public class CxLockRequestorShutdownException extends InterchangeExceptions
{
	public CxLockRequestorShutdownException() {
		super("The lock requestor was asked to stop.");
	}

	public CxLockRequestorShutdownException(String msg) {
		super(msg);
	}

	public CxLockRequestorShutdownException(CxExceptionObject obj) {
		super(obj);
	}
}
