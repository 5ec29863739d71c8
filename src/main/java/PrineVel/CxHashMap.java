/*
 * A HashMap subtype that adds no fields or methods of its own.
 */
package PrineVel;

import java.util.HashMap;

public class CxHashMap extends HashMap
{
}
