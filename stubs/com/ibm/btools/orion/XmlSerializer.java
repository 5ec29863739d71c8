// Stand-in for the outside library's XML serializer: writes an entity and its children as XML text.
package com.ibm.btools.orion;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;

public class XmlSerializer {

	public void serialize(Entity e, Writer w) throws IOException {
		w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		write(e, w, "");
		w.flush();
	}

	private void write(Entity e, Writer w, String indent) throws IOException {
		w.write(indent + "<" + e.tag);
		for (Iterator i = e.attrs.entrySet().iterator(); i.hasNext();) {
			Map.Entry a = (Map.Entry) i.next();
			if (a.getValue() != null)
				w.write(" " + a.getKey() + "=\"" + escape((String) a.getValue()) + "\"");
		}
		if (e.children.isEmpty()) {
			w.write("/>\n");
			return;
		}
		w.write(">\n");
		for (int i = 0; i < e.children.size(); i++)
			write((Entity) e.children.get(i), w, indent + "\t");
		w.write(indent + "</" + e.tag + ">\n");
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
