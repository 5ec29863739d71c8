package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

public class CxObjectInvalidAttrException extends InterchangeExceptions
{
	public CxObjectInvalidAttrException() {
		super();
	}

	public CxObjectInvalidAttrException(String msg) {
		super(msg);
	}

	public CxObjectInvalidAttrException(CxExceptionObject obj) {
		super(obj);
	}
}
