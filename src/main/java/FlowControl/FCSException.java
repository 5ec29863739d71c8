/*
 * An interchange exception for flow-control errors, built from a numbered message object.
 */
package FlowControl;

import PrineVel.CxExceptionObject;
import PrineVel.Exceptions.InterchangeExceptions;

public class FCSException extends InterchangeExceptions
{
	public FCSException(CxExceptionObject obj) {
		super(obj);
	}
}
