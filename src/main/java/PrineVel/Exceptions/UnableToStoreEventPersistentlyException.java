package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

/**
 * An event could not be written to the WIP store; errorMessage holds the cause's text.
 */
public class UnableToStoreEventPersistentlyException extends InterchangeExceptions
{
	public String errorMessage;

	public UnableToStoreEventPersistentlyException(CxExceptionObject obj) {
		super(obj);
		errorMessage = getMessage();
	}
}
