/*
 * Keeps one object's values in an array parallel to its definition's attribute list, found by a
 * linear, case-sensitive name search. Definitions sit in a static table shared by every instance,
 * so defineSpec must run for a name before an object of that name is built, directly or from
 * message text. Objects can be written back as StringMessage fields, deep-cloned through nested
 * business objects and compared by string form.
 */
package PrineVel;

import PrineVel.Exceptions.BusObjSpecNameNotFoundException;
import PrineVel.Exceptions.CxObjectInvalidAttrException;
import PrineVel.Exceptions.SerializationVersionFormatException;

import java.util.Hashtable;

// A business object of a definition registered with defineSpec. As message fields: name, verb, then
// "attribute=value" for each attribute that has a value.
public class BusinessObject implements Cloneable
{
	/**
	 * Maps a definition name to {attributes, keys}; objects hold these same arrays, so redefining
	 * a name affects only objects built afterwards.
	 */
	private static Hashtable specs = new Hashtable();
	/**
	 * Guarded by the lock on specs in the constructor, so concurrent constructions never get the
	 * same count.
	 */
	private static int eventCount = 0;

	private String name;
	private String[] attrs;
	private String[] keys;
	private String verb;
	private Object[] values;
	private String objectEventId;

	public static void defineSpec(String name, String[] attributes, String[] keys) {
		specs.put(name, new String[][] { attributes, keys });
	}

	public BusinessObject(String typeName) throws BusObjSpecNameNotFoundException {
		String[][] spec = (String[][]) specs.get(typeName == null ? "" : typeName);
		if (spec == null)
			throw new BusObjSpecNameNotFoundException("No business object definition named " + typeName);
		name = typeName;
		attrs = spec[0];
		keys = spec[1];
		// Every slot starts null, which toStringMessage treats as having no value.
		values = new Object[attrs.length];
		synchronized (specs) {
			// For example, the third object built in the JVM, of any definition, gets
			// Order_<millis>_3 when its name is Order.
			objectEventId = name + "_" + System.currentTimeMillis() + "_" + (++eventCount);
		}
	}

	public BusinessObject(StringMessage in) throws BusObjSpecNameNotFoundException, CxObjectInvalidAttrException {
		this(trim(in.nextToken()));
		verb = trim(in.nextToken());
		String f;
		while ((f = in.nextToken()) != null) {
			// Attribute names are trimmed but values are not, so "Qty= 5" sets Qty to " 5". A
			// field without '=' sets its whole trimmed text to null, blank fields are skipped, and
			// an unknown name throws.
			int eq = f.indexOf('=');
			if (f.trim().length() > 0)
				setAttrValue(f.substring(0, eq < 0 ? f.length() : eq).trim(), eq < 0 ? null : f.substring(eq + 1));
		}
	}

	private static String trim(String s) {
		return s == null ? null : s.trim();
	}

	/** The definition name of a business object in message text (StringMessage or delimited form). */
	public static String getSpecNameFromBusObjString(Object msg) {
		String text = String.valueOf(msg);
		try {
			// Tries the StringMessage form first; its version-format exception means the text is
			// in the delimited form instead.
			return trim(new StringMessage(text, true).nextToken());
		} catch (SerializationVersionFormatException e) {
			return trim(new DelimBasedStringMessage(text, true).nextToken());
		}
	}

	private int index(String attr) throws CxObjectInvalidAttrException {
		for (int i = 0; i < attrs.length; i++)
			if (attrs[i].equals(attr))
				return i;
		throw new CxObjectInvalidAttrException("Business object " + name + " has no attribute " + attr);
	}

	public void setAttrValue(String attr, Object value) throws CxObjectInvalidAttrException {
		values[index(attr)] = value;
	}

	public Object getAttrValue(String attr) throws CxObjectInvalidAttrException {
		return values[index(attr)];
	}

	public String getName() {
		return name;
	}

	public String getBaseType() {
		return name;
	}

	public String getVerb() {
		return verb;
	}

	public void setVerb(String verb) {
		this.verb = verb;
	}

	public String getObjectEventId() {
		return objectEventId;
	}

	/** The name and key values, e.g. "Order[OrderId=1001]"; equal keys give equal strings. */
	public String getKeyStr() {
		StringBuffer sb = new StringBuffer(name).append('[');
		for (int i = 0; i < keys.length; i++) {
			// A key that is unset, or not among the attributes, prints as null, e.g.
			// Order[OrderId=1001,Line=null].
			Object v = null;
			try {
				v = getAttrValue(keys[i]);
			} catch (CxObjectInvalidAttrException e) {
			}
			sb.append(i == 0 ? "" : ",").append(keys[i]).append('=').append(v);
		}
		return sb.append(']').toString();
	}

	public StringMessage toStringMessage() {
		StringMessage m = new StringMessage();
		m.appendField(name);
		m.appendField(verb);
		for (int i = 0; i < attrs.length; i++)
			if (values[i] != null)
				m.appendField(attrs[i] + "=" + values[i]);
		return m;
	}

	public Object clone() {
		try {
			// The shallow copy shares the name, definition arrays, verb and event id. The values
			// array is copied and nested business objects are cloned, so setting values on the
			// clone leaves the original unchanged.
			BusinessObject bo = (BusinessObject) super.clone();
			bo.values = values.clone();
			for (int i = 0; i < values.length; i++)
				if (values[i] instanceof BusinessObject)
					bo.values[i] = ((BusinessObject) values[i]).clone();
			return bo;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	public Object cloneForLockObject() {
		return clone();
	}

	/**
	 * Compares with bo: the definition name if compareName, the verb if compareVerb, the key attributes
	 * only if keysOnly (else all); with nullMatches a null value on either side matches any value.
	 */
	public boolean equals(BusinessObject bo, boolean compareVerb, boolean keysOnly, boolean compareName,
			boolean nullMatches) {
		// Verbs compare by string form, so two null verbs match; an attribute that bo lacks makes
		// the result false.
		if (bo == null || (compareName && !name.equals(bo.name)) || (compareVerb && !String.valueOf(verb).equals(String.valueOf(bo.verb))))
			return false;
		String[] list = keysOnly ? keys : attrs;
		try {
			for (int i = 0; i < list.length; i++) {
				Object a = getAttrValue(list[i]), b = bo.getAttrValue(list[i]);
				// Values compare by string form, e.g. Integer 5 equals "5".
				if (!(nullMatches && (a == null || b == null)) && !String.valueOf(a).equals(String.valueOf(b)))
					return false;
			}
		} catch (CxObjectInvalidAttrException e) {
			return false;
		}
		return true;
	}

	public String toString() {
		return toStringMessage().toString();
	}
}
