package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

public class PersistentBusObjStateException extends InterchangeExceptions
{
	public PersistentBusObjStateException() {
		super();
	}

	public PersistentBusObjStateException(String msg) {
		super(msg);
	}

	public PersistentBusObjStateException(CxExceptionObject obj) {
		super(obj);
	}
}
