package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

public class CxMQListenerShutdownException extends InterchangeExceptions
{
	public CxMQListenerShutdownException() {
		super();
	}

	public CxMQListenerShutdownException(String msg) {
		super(msg);
	}

	public CxMQListenerShutdownException(CxExceptionObject obj) {
		super(obj);
	}
}
