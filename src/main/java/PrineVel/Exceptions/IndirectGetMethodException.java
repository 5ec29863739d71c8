/*
 * An InterchangeExceptions subtype with no message text or wrapped object.
 */
package PrineVel.Exceptions;

public class IndirectGetMethodException extends InterchangeExceptions
{
}
