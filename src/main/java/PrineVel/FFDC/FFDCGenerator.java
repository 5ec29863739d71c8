/*
 * Creates a uniquely named dump file, writes the header and one section per listed object, closes
 * it and logs its path. The writer is kept in a field so that each object's generateState can
 * print into the same file through getOutputStream. It stays null until the first dump.
 */
package PrineVel.FFDC;

import PrineVel.CxContext;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Writes a failure dump to ${user.home}/ffdc/<yyyyMMdd_HHmmss_SSS>.txt: FFDCHeader's header with the
 * problem text, then the state of each object given (its generateState(FFDCGenerator), else toString).
 */
public class FFDCGenerator
{
	private String problem;
	private PrintWriter out;

	public FFDCGenerator(String problem) {
		this.problem = problem;
	}

	public PrintWriter getOutputStream() {
		return out;
	}

	public File generateFFDCFile(List objects) throws Exception {
		File dir = new File(System.getProperty("user.home"), "ffdc");
		dir.mkdirs();
		String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
		File f = new File(dir, name + ".txt");
		// When the timestamp name is taken, for example by two dumps in one millisecond, the loop
		// tries name_1, name_2 and so on until createNewFile succeeds.
		for (int i = 1; !f.createNewFile(); i++)
			f = new File(dir, name + "_" + i + ".txt");
		out = new PrintWriter(new FileWriter(f));
		try {
			new FFDCHeader().generateFFDCHeader(out, "FFDC " + f.getName(), problem);
			for (int i = 0; i < objects.size(); i++) {
				Object o = objects.get(i);
				out.println();
				out.println("Object " + i + ": " + (o == null ? "null" : o.getClass().getName()));
				if (o == null)
					continue;
				try {
					// Looks up a public generateState taking exactly one FFDCGenerator. Other
					// reflection failures propagate after the finally block closes the file, and
					// the log line is then skipped.
					o.getClass().getMethod("generateState", new Class[] { FFDCGenerator.class }).invoke(o, new Object[] { this });
				} catch (NoSuchMethodException e) {
					out.println(o);
				}
			}
		} finally {
			out.close();
		}
		CxContext.log.logMsg("FFDC: wrote " + f.getPath());
		return f;
	}
}
