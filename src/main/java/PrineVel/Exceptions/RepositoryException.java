/*
 * An InterchangeExceptions subtype holding nothing but its message text.
 */
package PrineVel.Exceptions;

public class RepositoryException extends InterchangeExceptions
{
	public RepositoryException(String msg) {
		super(msg);
	}
}
