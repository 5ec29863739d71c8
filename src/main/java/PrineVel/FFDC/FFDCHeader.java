/*
 * Writes a plain-text report header to a PrintWriter: the id, a fixed server version line, the
 * default locale, the current date and the problem text.
 */
package PrineVel.FFDC;

import java.io.PrintWriter;
import java.util.Date;
import java.util.Locale;

public class FFDCHeader {

	public final static String COPYRIGHT = "(C) Copyright IBM Corporation 1997, 2003.";

	public void generateFFDCHeader(PrintWriter pw, String id, String prob) {
		try {
			//produce header line
			StringBuffer headerLine = new StringBuffer();
			headerLine.append(id);
			// The appended newline plus println leaves a blank line between the id and the rest of
			// the header.
			headerLine.append("\n");
			
			//dump FFDC Header
			pw.println(headerLine.toString());

			pw.println("Interhange Server Version: 4.3.0.4");
				
			Locale systemLocale = Locale.getDefault();
			pw.println("Locale: " + systemLocale);
	
			Date current = new Date();
			pw.println("Date: " + current);

			pw.println("Problem Report:" + prob);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
