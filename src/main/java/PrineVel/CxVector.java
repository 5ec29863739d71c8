/*
 * A Vector whose two constructors only call Vector's own.
 */
package PrineVel;

import java.util.Vector;

public class CxVector extends Vector
{
	public CxVector() {
		super();
	}

	public CxVector(int initialCapacity) {
		super(initialCapacity);
	}
}
