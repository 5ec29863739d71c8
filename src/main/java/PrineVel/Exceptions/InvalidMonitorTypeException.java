/*
 * Has only the default constructor, so no message or wrapped object.
 */
package PrineVel.Exceptions;

public class InvalidMonitorTypeException extends InterchangeExceptions
{
}
