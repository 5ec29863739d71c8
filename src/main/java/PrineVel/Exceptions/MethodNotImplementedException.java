/*
 * An InterchangeExceptions subtype thrown bare, without message or wrapped object.
 */
package PrineVel.Exceptions;

public class MethodNotImplementedException extends InterchangeExceptions
{
}
