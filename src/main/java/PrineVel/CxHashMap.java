package PrineVel;

import java.util.HashMap;

public class CxHashMap extends HashMap
{
	public CxHashMap() {
		super();
	}

	public CxHashMap(int initialCapacity) {
		super(initialCapacity);
	}
}
