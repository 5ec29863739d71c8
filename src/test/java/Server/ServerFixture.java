package Server;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: a temporary home with the sample config (edited by text replacements), the server
 * started in this JVM on it, and the README's programs run as processes on the same home.
 */
public class ServerFixture
{
	public static File home;

	/** Makes a new home from config/InterchangeSystem.cfg; pairs of (old text, new text) edit it. */
	public static File newHome(String... replacements) throws Exception
	{
		home = Files.createTempDirectory("icshome").toFile();
		String cfg = new String(Files.readAllBytes(Paths.get("config", "InterchangeSystem.cfg")), "UTF-8");
		for (int i = 0; i + 1 < replacements.length; i += 2)
		{
			if (!cfg.contains(replacements[i]))
				throw new IllegalArgumentException("not in the sample config: " + replacements[i]);
			cfg = cfg.replace(replacements[i], replacements[i + 1]);
		}
		Files.write(new File(home, "InterchangeSystem.cfg").toPath(), cfg.getBytes("UTF-8"));
		System.setProperty("user.home", home.getPath());
		System.setProperty("mq.root", new File(home, "mq").getPath());
		return home;
	}

	public static Engine start(String name) throws Exception
	{
		return InterchangeServerMain.start(name);
	}

	public static void stop(Engine engine)
	{
		engine.IshutdownImmediate();
		InterchangeServerMain.stop(engine, false);
	}

	/** Writes a message file into a queue folder of the MQ stand-in, as a user would. */
	public static File dropMessage(String queue, String fileName, String text) throws Exception
	{
		File dir = new File(home, "mq/QM1/" + queue);
		dir.mkdirs();
		File tmp = new File(dir, fileName + ".tmp");
		Files.write(tmp.toPath(), text.getBytes("UTF-8"));
		File f = new File(dir, fileName);
		tmp.renameTo(f);
		return f;
	}

	/** The rows of a query on the WIP database, each as [col, col, ...]. */
	public static String rows(String sql) throws Exception
	{
		String s = "";
		for (Object r : PrineVel.PersistentServices.PersistentObject.query(null, sql, new Object[0]))
			s += java.util.Arrays.toString((Object[]) r);
		return s;
	}

	/** Waits up to ms for text to appear in the server's log. */
	public static boolean logContains(String text, long ms) throws Exception
	{
		long end = System.currentTimeMillis() + ms;
		Path log = new File(home, "InterchangeSystem.log").toPath();
		do
		{
			if (Files.exists(log) && new String(Files.readAllBytes(log), "UTF-8").contains(text))
				return true;
			Thread.sleep(100);
		}
		while (System.currentTimeMillis() < end);
		return false;
	}

	private static org.omg.CORBA.ORB clientOrb;

	/** The server's published engine session, reached from a client ORB of its own (calls go over IIOP as from another program). */
	public static IdlStubs.IEngineSession session(String name) throws Exception
	{
		if (clientOrb == null)
		{
			java.util.Properties p = new java.util.Properties();
			p.setProperty("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
			p.setProperty("org.omg.CORBA.ORBSingletonClass", "org.jacorb.orb.ORBSingleton");
			clientOrb = org.omg.CORBA.ORB.init(new String[0], p);
		}
		String ior = new String(Files.readAllBytes(new File(home, "Session" + name + ".ior").toPath()), "UTF-8");
		return IdlStubs.IEngineSessionHelper.narrow(clientOrb.string_to_object(ior.trim()));
	}

	/** Runs a main class of this project in a new JVM on the fixture's home; returns exit code and output. */
	public static String[] run(String mainClass, String... args) throws Exception
	{
		List cmd = new ArrayList();
		cmd.add(System.getProperty("java.home") + "/bin/java");
		cmd.add("-Duser.home=" + home.getPath());
		cmd.add("-Dmq.root=" + new File(home, "mq").getPath());
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add(mainClass);
		for (int i = 0; i < args.length; i++)
			cmd.add(args[i]);
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		InputStream in = p.getInputStream();
		String out = new String(in.readAllBytes(), "UTF-8");
		p.waitFor(120, TimeUnit.SECONDS);
		return new String[] { String.valueOf(p.exitValue()), out };
	}
}
