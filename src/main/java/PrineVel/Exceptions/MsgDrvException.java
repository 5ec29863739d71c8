package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

public class MsgDrvException extends InterchangeExceptions
{
	public MsgDrvException() {
		super();
	}

	public MsgDrvException(String msg) {
		super(msg);
	}

	public MsgDrvException(CxExceptionObject obj) {
		super(obj);
	}
}
