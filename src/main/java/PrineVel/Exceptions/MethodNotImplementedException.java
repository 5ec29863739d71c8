package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

public class MethodNotImplementedException extends InterchangeExceptions
{
	public MethodNotImplementedException() {
		super();
	}

	public MethodNotImplementedException(String msg) {
		super(msg);
	}

	public MethodNotImplementedException(CxExceptionObject obj) {
		super(obj);
	}
}
