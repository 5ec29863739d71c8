package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

public class RepositoryException extends InterchangeExceptions
{
	public RepositoryException() {
		super();
	}

	public RepositoryException(String msg) {
		super(msg);
	}

	public RepositoryException(CxExceptionObject obj) {
		super(obj);
	}
}
