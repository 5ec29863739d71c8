// Stand-in for the outside entity library: an entity is an XML element with attributes and child entities.
package com.ibm.btools.orion;

import java.util.LinkedHashMap;
import java.util.StringTokenizer;
import java.util.Vector;

public class Entity {
	String tag;
	LinkedHashMap attrs = new LinkedHashMap();
	Vector children = new Vector();

	public Entity(String tag) {
		this.tag = tag;
	}

	public void setName(String name) {
		set("name", name);
	}

	public void set(String attr, String value) {
		attrs.put(attr, value);
	}

	public String get(String attr) {
		return (String) attrs.get(attr);
	}

	/** Adds a new child entity with this tag and returns it. */
	public Entity addChild(String childTag) {
		Entity e = new Entity(childTag);
		children.add(e);
		return e;
	}

	/** The child entities with this tag. */
	public Vector getChildren(String childTag) {
		Vector v = new Vector();
		for (int i = 0; i < children.size(); i++)
			if (((Entity) children.get(i)).tag.equals(childTag))
				v.add(children.get(i));
		return v;
	}

	/** Throws when a child's tag is not in tags, or it lacks one of the attributes (space separated) of its tag in attrNames. */
	protected void validate(String[] tags, String[] attrNames) {
		for (int i = 0; i < children.size(); i++) {
			Entity c = (Entity) children.get(i);
			int t = 0;
			while (t < tags.length && !tags[t].equals(c.tag))
				t++;
			if (t == tags.length)
				throw new IllegalArgumentException("unexpected element " + c.tag);
			StringTokenizer st = new StringTokenizer(attrNames[t]);
			while (st.hasMoreTokens()) {
				String a = st.nextToken(), v = c.get(a);
				if (v == null || v.trim().length() == 0)
					throw new IllegalArgumentException(c.tag + " without " + a);
			}
		}
	}
}
