package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

public class PersistentFailedEventKeysException extends InterchangeExceptions
{
	public PersistentFailedEventKeysException() {
		super();
	}

	public PersistentFailedEventKeysException(String msg) {
		super(msg);
	}

	public PersistentFailedEventKeysException(CxExceptionObject obj) {
		super(obj);
	}
}
