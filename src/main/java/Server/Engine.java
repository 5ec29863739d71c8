package Server;

import PrineVel.CxContext;
import PrineVel.EngineInterface;
import PrineVel.Exceptions.InterchangeExceptions;

/**
 * The server's engine: holds the connectors and collaborations that the config names and the
 * shutdown state that the IEngine operations act on.
 */
public class Engine implements EngineInterface
{
	private final String serverName;
	private boolean up = true;
	private boolean graceful = false;

	public Engine(String serverName)
	{
		this.serverName = serverName;
	}

	public String getServerName()
	{
		return serverName;
	}

	public Object getInterchangeObject(String name) throws InterchangeExceptions
	{
		if ("TraceHandle".equals(name))
			return CxContext.trace;
		throw new InterchangeExceptions("No interchange object " + name);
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
		while (up)
			wait();
		return graceful;
	}
}
