package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

public class PersistentBusinessObjectException extends InterchangeExceptions
{
	public PersistentBusinessObjectException() {
		super();
	}

	public PersistentBusinessObjectException(String msg) {
		super(msg);
	}

	public PersistentBusinessObjectException(CxExceptionObject obj) {
		super(obj);
	}
}
