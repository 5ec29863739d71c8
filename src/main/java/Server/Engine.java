/*
 * Builds the server's runtime from the config document: the constructor reads sections under
 * cw:ServerConfig, registers business object specs, then creates one BusObjManager per connector
 * and one CollaborationManager per collaboration, keyed by their name attribute. Lookups by name
 * throw CxEngineObjectNotFound for unknown names. The shutdown methods change the flags under this
 * object's monitor and call notifyAll, waking waitForShutdown, which then reports whether the stop
 * was graceful.
 */
package Server;

import Collaboration.CollaborationManager;
import Connector.BusObjManager;
import PrineVel.BusinessObject;
import PrineVel.CxContext;
import PrineVel.EngineInterface;
import PrineVel.Exceptions.CxEngineObjectNotFound;
import PrineVel.Exceptions.InterchangeExceptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** The server's engine: the configured connectors and collaborations, and the shutdown state. */
public class Engine implements EngineInterface
{
	private boolean up = true;
	private boolean graceful = false;

	/**
	 * LinkedHashMap keeps file order, so getConnectors and getCollaborations iterate in the order
	 * the config lists them; a repeated name replaces the earlier entry.
	 */
	private final Map connectors = new LinkedHashMap();
	private final Map collaborations = new LinkedHashMap();

	/** Registers the business object definitions and creates the connectors and collaborations of the config. */
	public Engine()
	{
		List defs = children("BUSINESS_OBJECTS", "definition");
		for (int i = 0; i < defs.size(); i++)
		{
			Element e = (Element) defs.get(i);
			// Missing attributes or keys children give "" and so empty arrays.
			BusinessObject.defineSpec(e.getAttribute("name"), split(text(e, "attributes")), split(text(e, "keys")));
		}
		List cons = children("CONNECTORS", "connector");
		for (int i = 0; i < cons.size(); i++)
		{
			Element e = (Element) cons.get(i);
			Properties props = new Properties();
			// Each element child becomes a property under its local name, so
			// <cw:DeliveryQueue>Q1</cw:DeliveryQueue> gives DeliveryQueue=Q1.
			for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
				if (n.getNodeType() == Node.ELEMENT_NODE)
					props.setProperty(local(n), n.getTextContent().trim());
			connectors.put(e.getAttribute("name"), new BusObjManager(e.getAttribute("name"), props));
		}
		List cols = children("COLLABORATIONS", "collaboration");
		for (int i = 0; i < cols.size(); i++)
		{
			Element e = (Element) cols.get(i);
			// llbp is true only for the text "true" in any case; a missing element gives "" and so
			// false.
			collaborations.put(e.getAttribute("name"), new CollaborationManager(e.getAttribute("name"),
					split(text(e, "subscribes")), "true".equalsIgnoreCase(text(e, "llbp"))));
		}
	}

	// the elements cw:<child> of cw:ServerConfig\cw:<section>
	private static List children(String section, String child)
	{
		List l = new ArrayList();
		Element s = CxContext.config.getDocHandler().findNode("cw:ServerConfig\\cw:" + section, false);
		// A missing section makes s null, so the loop never runs and the list stays empty.
		for (Node n = s == null ? null : s.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE && local(n).equals(child))
				l.add(n);
		return l;
	}

	private static String local(Node n)
	{
		String name = n.getNodeName();
		// "cw:connector" gives "connector"; with no colon indexOf returns -1 and substring(0)
		// keeps the whole name.
		return name.substring(name.indexOf(':') + 1);
	}

	private static String text(Element e, String child)
	{
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE && local(n).equals(child))
				return n.getTextContent().trim();
		return "";
	}

	private static String[] split(String list)
	{
		// "a , b,c" gives {"a","b","c"}; the empty check returns no elements where String.split
		// would return {""}.
		return list.length() == 0 ? new String[0] : list.split("\\s*,\\s*");
	}

	public Object getInterchangeObject(String name) throws InterchangeExceptions
	{
		if ("TraceHandle".equals(name))
			return CxContext.trace;
		throw new InterchangeExceptions("No interchange object " + name);
	}

	public BusObjManager getConnector(String name) throws CxEngineObjectNotFound
	{
		BusObjManager c = (BusObjManager) connectors.get(name);
		if (c == null)
			throw new CxEngineObjectNotFound(name);
		return c;
	}

	public CollaborationManager getCollaboration(String name) throws CxEngineObjectNotFound
	{
		CollaborationManager c = (CollaborationManager) collaborations.get(name);
		if (c == null)
			throw new CxEngineObjectNotFound(name);
		return c;
	}

	public Collection getCollaborations()
	{
		return collaborations.values();
	}

	public Collection getConnectors()
	{
		return connectors.values();
	}

	public synchronized boolean IserverUp()
	{
		return up;
	}

	public synchronized void IshutdownImmediate()
	{
		up = false;
		notifyAll();
	}

	public synchronized void IshutdownGraceful()
	{
		graceful = true;
		up = false;
		notifyAll();
	}

	/** Blocks until a shutdown is asked for; true when it is a graceful one. */
	public synchronized boolean waitForShutdown() throws InterruptedException
	{
		// Looping rather than one wait guards against spurious wakeups returning before up is
		// cleared.
		while (up)
			wait();
		return graceful;
	}
}
