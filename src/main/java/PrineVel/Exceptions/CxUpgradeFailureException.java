package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

public class CxUpgradeFailureException extends InterchangeExceptions
{
	public CxUpgradeFailureException() {
		super();
	}

	public CxUpgradeFailureException(String msg) {
		super(msg);
	}

	public CxUpgradeFailureException(CxExceptionObject obj) {
		super(obj);
	}
}
