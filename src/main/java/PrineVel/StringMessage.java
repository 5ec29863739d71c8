package PrineVel;

import PrineVel.Exceptions.SerializationVersionFormatException;

/**
 * Message fields as text: the version marker line "StringMessage 1", then one field a line. In a field
 * "\\" stands for a backslash, "\n" for a line break and "\r" for a carriage return.
 */
public class StringMessage
{
	public static final String MARKER = "StringMessage 1";

	protected CxListBuffer fields = new CxListBuffer();
	private int pos = 0;

	public StringMessage() {
	}

	public StringMessage(String text) throws SerializationVersionFormatException {
		this(text, false);
	}

	// trim: fields are trimmed and blank lines skipped, for a text written by hand
	public StringMessage(String text, boolean trim) throws SerializationVersionFormatException {
		String[] lines = (text == null ? "" : text).split("\n", -1);
		int i = 0;
		while (trim && i < lines.length - 1 && lines[i].trim().length() == 0)
			i++;
		if (!strip(lines[i], trim).equals(MARKER))
			throw new SerializationVersionFormatException(CxContext.msgs.generateMsg(202, 6));
		// a final line break ends the last field
		int end = lines.length - (lines[lines.length - 1].length() == 0 ? 1 : 0);
		for (i++; i < end; i++) {
			String f = strip(lines[i], trim);
			if (!trim || f.length() > 0)
				fields.add(unescape(f));
		}
	}

	public StringMessage(CxListBuffer list) {
		fields.addAll(list);
	}

	private static String strip(String line, boolean trim) {
		if (trim)
			return line.trim();
		return line.endsWith("\r") ? line.substring(0, line.length() - 1) : line;
	}

	private static String unescape(String f) {
		if (f.indexOf('\\') < 0)
			return f;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < f.length(); i++) {
			char c = f.charAt(i);
			if (c == '\\' && i + 1 < f.length()) {
				c = f.charAt(++i);
				c = c == 'n' ? '\n' : c == 'r' ? '\r' : c;
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/** The next field, or null after the last. */
	public String nextToken() {
		return pos < fields.size() ? (String) fields.get(pos++) : null;
	}

	/** The fields not read yet. */
	public CxListBuffer toList() {
		CxListBuffer l = new CxListBuffer();
		l.addAll(fields.subList(pos, fields.size()));
		return l;
	}

	public void appendField(String f) {
		fields.add(String.valueOf(f));
	}

	public void appendField(CxListBuffer l) {
		fields.add(l.toString());
	}

	public String toString() {
		StringBuffer sb = new StringBuffer(MARKER);
		for (int i = 0; i < fields.size(); i++) {
			String f = (String) fields.get(i);
			sb.append('\n');
			for (int j = 0; j < f.length(); j++) {
				char c = f.charAt(j);
				sb.append(c == '\\' ? "\\\\" : c == '\n' ? "\\n" : c == '\r' ? "\\r" : String.valueOf(c));
			}
		}
		return sb.toString();
	}
}
