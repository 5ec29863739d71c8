package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

public class CxMQListenerShutdownException extends InterchangeExceptions
{
	// a stop the server asked for: logged as information
	public CxMQListenerShutdownException() {
		super(new CxExceptionObject(0, PrineVel.CxMsgFormat.INFORMATIONAL, "The MQ listener was asked to stop."));
	}

	public CxMQListenerShutdownException(CxExceptionObject obj) {
		super(obj);
	}
}
