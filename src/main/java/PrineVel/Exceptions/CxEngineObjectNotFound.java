/*
 * An InterchangeExceptions subtype carrying nothing beyond its message text.
 */
package PrineVel.Exceptions;

public class CxEngineObjectNotFound extends InterchangeExceptions
{
	public CxEngineObjectNotFound(String msg) {
		super(msg);
	}
}
