package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

public class InvalidMonitorTypeException extends InterchangeExceptions
{
	public InvalidMonitorTypeException() {
		super();
	}

	public InvalidMonitorTypeException(String msg) {
		super(msg);
	}

	public InvalidMonitorTypeException(CxExceptionObject obj) {
		super(obj);
	}
}
