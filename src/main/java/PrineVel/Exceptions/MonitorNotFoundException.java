package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

public class MonitorNotFoundException extends InterchangeExceptions
{
	public MonitorNotFoundException() {
		super();
	}

	public MonitorNotFoundException(String msg) {
		super(msg);
	}

	public MonitorNotFoundException(CxExceptionObject obj) {
		super(obj);
	}
}
