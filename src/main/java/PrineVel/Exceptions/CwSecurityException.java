package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

/**
 * A security service failure; getMessage() is the text of the wrapped message.
 */
public class CwSecurityException extends Exception
{
	private CxExceptionObject exObj;

	public CwSecurityException(CxExceptionObject obj) {
		super(obj == null ? null : obj.getMsg());
		exObj = obj;
	}

	public CxExceptionObject getExceptionObject() {
		return exObj;
	}
}
