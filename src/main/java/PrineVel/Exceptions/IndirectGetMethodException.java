package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

public class IndirectGetMethodException extends InterchangeExceptions
{
	public IndirectGetMethodException() {
		super();
	}

	public IndirectGetMethodException(String msg) {
		super(msg);
	}

	public IndirectGetMethodException(CxExceptionObject obj) {
		super(obj);
	}
}
