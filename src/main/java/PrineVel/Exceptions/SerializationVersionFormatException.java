/*
 * Wraps a numbered message object, whose text becomes this exception's message.
 */
package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

public class SerializationVersionFormatException extends InterchangeExceptions
{
	public SerializationVersionFormatException(CxExceptionObject obj) {
		super(obj);
	}
}
