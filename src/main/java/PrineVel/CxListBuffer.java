package PrineVel;

import java.util.Vector;

/**
 * The fields of a message as a list; toString gives them as StringMessage text (the persistent form).
 */
public class CxListBuffer extends Vector
{
	public String toString() {
		return new StringMessage(this).toString();
	}
}
