package PrineVel;

import PrineVel.Exceptions.InterchangeExceptions;

/**
 * What the rest of the server asks of the engine.
 */
public interface EngineInterface
{
	// a named engine object, e.g. "TraceHandle" (the Trace)
	public Object getInterchangeObject(String name) throws InterchangeExceptions;

	public void IshutdownImmediate();

	public void IshutdownGraceful();

	public boolean IserverUp();
}
