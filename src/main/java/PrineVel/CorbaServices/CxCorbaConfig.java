package PrineVel.CorbaServices;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.Properties;

import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.Servant;

/** The process's JacORB ORB and root POA; objects are bound by name through <user.home>/<name>.ior files. */
public class CxCorbaConfig
{
	private static ORB orb;
	private static POA rootPOA;

	/** Initialises the ORB once; later calls keep the first one. */
	public static synchronized void setOrb(String[] args, Properties props)
	{
		if (orb != null)
			return;
		Properties p = new Properties();
		if (props != null)
			p.putAll(props);
		p.setProperty("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
		p.setProperty("org.omg.CORBA.ORBSingletonClass", "org.jacorb.orb.ORBSingleton");
		p.setProperty("OAIAddr", "127.0.0.1");
		p.setProperty("jacorb.dns.enable", "off");
		orb = ORB.init(args, p);
	}

	public static synchronized ORB getOrb()
	{
		if (orb == null)
			setOrb(null, null);
		return orb;
	}

	/** The root POA, its manager activated on first use. */
	public static synchronized POA getRootPOA() throws Exception
	{
		if (rootPOA == null)
		{
			rootPOA = POAHelper.narrow(getOrb().resolve_initial_references("RootPOA"));
			rootPOA.the_POAManager().activate();
		}
		return rootPOA;
	}

	/** Activates the servant and writes its reference to <user.home>/<name>.ior. */
	public static void publish(String name, Servant servant) throws Exception
	{
		String ior = getOrb().object_to_string(getRootPOA().servant_to_reference(servant));
		FileWriter w = new FileWriter(iorFile(name));
		try { w.write(ior); } finally { w.close(); }
	}

	/** Reads <user.home>/<name>.ior and narrows the reference with helperClass.narrow. */
	public static Object cxBind(String name, Class helperClass) throws Exception
	{
		String ior;
		BufferedReader r = new BufferedReader(new FileReader(iorFile(name)));
		try { ior = r.readLine(); } finally { r.close(); }
		org.omg.CORBA.Object obj = getOrb().string_to_object(ior.trim());
		try
		{
			return helperClass.getMethod("narrow", org.omg.CORBA.Object.class).invoke(null, obj);
		}
		catch (InvocationTargetException e)
		{
			// pass CORBA system exceptions (e.g. TRANSIENT when the server is down) on as they are
			if (e.getCause() instanceof RuntimeException)
				throw (RuntimeException)e.getCause();
			throw e;
		}
	}

	/** Shuts the ORB down without waiting (callable from inside a request). */
	public static synchronized void shutdown()
	{
		if (orb != null)
			orb.shutdown(false);
		orb = null;
		rootPOA = null;
	}

	private static File iorFile(String name)
	{
		return new File(System.getProperty("user.home"), name + ".ior");
	}
}
