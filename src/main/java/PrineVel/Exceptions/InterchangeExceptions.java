package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

/**
 * Common checked base of the server's exceptions; may wrap a numbered message.
 */
public class InterchangeExceptions extends Exception
{
	protected CxExceptionObject exObj;

	public InterchangeExceptions() {
		super();
	}

	public InterchangeExceptions(String msg) {
		super(msg);
	}

	public InterchangeExceptions(CxExceptionObject obj) {
		super(obj == null ? null : obj.getMsg());
		exObj = obj;
	}

	public CxExceptionObject getExceptionObject() {
		return exObj;
	}
}
