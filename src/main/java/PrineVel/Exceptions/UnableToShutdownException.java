package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

public class UnableToShutdownException extends InterchangeExceptions
{
	public UnableToShutdownException() {
		super();
	}

	public UnableToShutdownException(String msg) {
		super(msg);
	}

	public UnableToShutdownException(CxExceptionObject obj) {
		super(obj);
	}
}
