package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

public class CxEngineObjectNotFound extends InterchangeExceptions
{
	public CxEngineObjectNotFound() {
		super();
	}

	public CxEngineObjectNotFound(String msg) {
		super(msg);
	}

	public CxEngineObjectNotFound(CxExceptionObject obj) {
		super(obj);
	}
}
