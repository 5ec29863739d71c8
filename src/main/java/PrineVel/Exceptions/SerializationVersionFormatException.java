package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

public class SerializationVersionFormatException extends InterchangeExceptions
{
	public SerializationVersionFormatException() {
		super();
	}

	public SerializationVersionFormatException(String msg) {
		super(msg);
	}

	public SerializationVersionFormatException(CxExceptionObject obj) {
		super(obj);
	}
}
