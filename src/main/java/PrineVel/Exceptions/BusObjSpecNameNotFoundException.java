package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

public class BusObjSpecNameNotFoundException extends InterchangeExceptions
{
	public BusObjSpecNameNotFoundException() {
		super();
	}

	public BusObjSpecNameNotFoundException(String msg) {
		super(msg);
	}

	public BusObjSpecNameNotFoundException(CxExceptionObject obj) {
		super(obj);
	}
}
