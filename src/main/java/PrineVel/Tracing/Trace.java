/*
 * Writes trace lines for named components, either to a trace file opened for appending or else to
 * standard output. A component's level is read from the tracing section on first use and cached in
 * a TraceObject. write prints only when that level is above zero, prefixing the date and the
 * bracketed component.
 */
package PrineVel.Tracing;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;

import JalvoDor.AppEndConstants;
import PrineVel.CxConfig;
import PrineVel.CxLogging;

// Component tracing: a component's level is TRACING\<component> (other characters than letters, digits,
// '_', '-', '.' become '_'), default 0 = off; output to TRACING\TRACE_FILE, default STDOUT.
public class Trace
{
	private CxConfig config;
	private Hashtable objects = new Hashtable();
	private PrintWriter out;

	public Trace(CxConfig config) {
		this.config = config;
		String file = config == null ? null
				: config.getAttrValue(AppEndConstants.TRACESUBSYSTEM, AppEndConstants.TRACE_FILE, null);
		// A blank name or the default name (in any case) leaves out null, so print uses standard
		// output; a failure to open the file does the same.
		if (file != null && file.trim().length() > 0 && !file.trim().equalsIgnoreCase(AppEndConstants.DEFAULT_TRACE_FILE)) {
			try {
				out = new PrintWriter(new FileWriter(file.trim(), true));
			} catch (IOException e) {
				System.out.println("Cannot open trace file " + file + ": " + e);
			}
		}
	}

	/**
	 * Example: "my comp/1" gives "my_comp_1".
	 */
	public static String elementName(String component) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < component.length(); i++) {
			char c = component.charAt(i);
			sb.append(Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' ? c : '_');
		}
		return sb.toString();
	}

	/**
	 * Cached per raw component name, so later config changes are not seen; an empty name or a
	 * non-numeric value gives level 0.
	 */
	public synchronized TraceObject getMyTraceObject(String component) {
		TraceObject t = (TraceObject) objects.get(component);
		if (t == null) {
			int level = 0;
			if (config != null && component.length() > 0) {
				try {
					level = Integer.parseInt(config.getAttrValue(AppEndConstants.TRACESUBSYSTEM, elementName(component),
							AppEndConstants.DEFAULT_TRACING_LEVEL).trim());
				} catch (NumberFormatException e) {
				}
			}
			t = new TraceObject(level);
			objects.put(component, t);
		}
		return t;
	}

	public void write(String component, String prefix, String text) {
		if (getMyTraceObject(component).isEnabled())
			print(CxLogging.getDate().append(" Trace [").append(component).append("] ").append(prefix).append(text).toString());
	}

	// (sub-component, component, prefix, text)
	public void write(String sub, String component, String prefix, String text) {
		// Example: sub "X" and text "t" give "X: t".
		write(component, prefix, sub == null || sub.length() == 0 ? text : sub + ": " + text);
	}

	/**
	 * Synchronized so lines from concurrent threads do not interleave.
	 */
	private synchronized void print(String line) {
		if (out != null) {
			out.println(line);
			out.flush();
		} else
			System.out.println(line);
	}
}
