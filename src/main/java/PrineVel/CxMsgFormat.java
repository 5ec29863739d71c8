/*
 * Loads the numbered message catalogue from a classpath resource into a table once, at
 * construction, and builds exception objects from it. Each generateMsg overload packs its
 * parameters into a Vector and ends in the Vector form. That form fills the {n} placeholders of
 * the catalogue text or, for an unknown number, lists the parameters after the number.
 */
package PrineVel;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import JalvoDor.AppEndConstants;

/**
 * The message catalogue: lines "NUMBER text" with {0}, {1}... for the parameters.
 */
public class CxMsgFormat
{
	// severities seen in the code: 1-3 information, 4-5 warning, 6-7 error, 8 and above fatal
	public static final int INFORMATIONAL = 2;
	public static final int WARNING = 4;
	public static final int ERROR = 6;

	private Hashtable msgs = new Hashtable();

	public CxMsgFormat() {
		// A leading '/' makes getResourceAsStream search from the classpath root instead of this
		// package, and the first character of FILE_SEPERATOR becomes '/' as resource paths need.
		String resource = "/" + AppEndConstants.DEFAULT_MSG_FILE_NAME.replace(AppEndConstants.FILE_SEPERATOR.charAt(0), '/');
		try {
			InputStream in = CxMsgFormat.class.getResourceAsStream(resource);
			// With no resource the table stays empty, so every message takes the "Message N"
			// fallback form in generateMsg.
			if (in == null)
				return;
			BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = r.readLine()) != null) {
				line = line.trim();
				int sp = line.indexOf(' ');
				// Skips blank lines, '#' comment lines and lines with no space, since a number
				// without text has nothing to store.
				if (line.length() == 0 || line.startsWith("#") || sp < 0)
					continue;
				try {
					// For example "1724 Event {0} is gone" stores key 1724. A non-integer key is
					// dropped, and a repeated number keeps the later line because put replaces.
					msgs.put(Integer.valueOf(line.substring(0, sp)), line.substring(sp + 1).trim());
				} catch (NumberFormatException e) {
				}
			}
			r.close();
		} catch (Exception e) {
			// Entries read before the failure stay in the table.
			System.out.println("Cannot read message file " + resource + ": " + e);
		}
	}

	/**
	 * Ranges are 3 and below Info, 4-5 Warning, 6-7 Error, and 8 and up Fatal. INFORMATIONAL (2)
	 * gives "Info" and ERROR (6) gives "Error".
	 */
	public static String getSeverityName(int severity) {
		if (severity <= 3)
			return "Info";
		if (severity <= 5)
			return "Warning";
		if (severity <= 7)
			return "Error";
		return "Fatal";
	}

	public String getMsgText(int msgNumber) {
		// Null when the catalogue has no such number, which triggers the fallback in generateMsg.
		return (String) msgs.get(Integer.valueOf(msgNumber));
	}

	public CxExceptionObject generateMsg(int msgNumber, int severity) {
		return generateMsg(msgNumber, severity, new Vector());
	}

	public CxExceptionObject generateMsg(int msgNumber, int severity, String p0) {
		Vector v = new Vector(1);
		v.addElement(p0);
		return generateMsg(msgNumber, severity, v);
	}

	public CxExceptionObject generateMsg(int msgNumber, int severity, String p0, String p1) {
		Vector v = new Vector(2);
		v.addElement(p0);
		v.addElement(p1);
		return generateMsg(msgNumber, severity, v);
	}

	public CxExceptionObject generateMsg(int msgNumber, int severity, String p0, String p1, String p2) {
		Vector v = new Vector(3);
		v.addElement(p0);
		v.addElement(p1);
		v.addElement(p2);
		return generateMsg(msgNumber, severity, v);
	}

	// the trailing text follows the vector's elements as the last parameter
	public CxExceptionObject generateMsg(int msgNumber, int severity, Vector params, String text) {
		// With null params the text alone becomes parameter {0}.
		Vector v = new Vector();
		if (params != null)
			v.addAll(params);
		v.addElement(text);
		return generateMsg(msgNumber, severity, v);
	}

	public CxExceptionObject generateMsg(int msgNumber, int severity, Vector params) {
		if (params == null)
			params = new Vector();
		String text = getMsgText(msgNumber);
		StringBuffer sb = new StringBuffer();
		// The fallback for number 9044 with params "A" and "x" is "Message 9044: A, x".
		if (text == null) {
			sb.append("Message ").append(msgNumber);
			for (int i = 0; i < params.size(); i++)
				sb.append(i == 0 ? ": " : ", ").append(params.elementAt(i));
		} else {
			int i = 0;
			while (i < text.length()) {
				char c = text.charAt(i);
				int close = c == '{' ? text.indexOf('}', i) : -1;
				// At least one character must sit between the braces, so "{}" is copied literally.
				if (close > i + 1) {
					try {
						// A non-numeric body such as "{a}" falls to the append below, which copies
						// the '{' and resumes scanning at the next character.
						int n = Integer.parseInt(text.substring(i + 1, close));
						// An index past the list drops the placeholder. "Event {0} of {1}" with
						// params ["A"] gives "Event A of ".
						if (n < params.size())
							sb.append(params.elementAt(n));
						i = close + 1;
						continue;
					} catch (NumberFormatException e) {
					}
				}
				sb.append(c);
				i++;
			}
		}
		return new CxExceptionObject(msgNumber, severity, sb.toString());
	}
}
