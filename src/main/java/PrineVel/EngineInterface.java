package PrineVel;

import Collaboration.CollaborationManager;
import Connector.BusObjManager;
import PrineVel.Exceptions.CxEngineObjectNotFound;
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

	public BusObjManager getConnector(String name) throws CxEngineObjectNotFound;

	public CollaborationManager getCollaboration(String name) throws CxEngineObjectNotFound;

	// the CollaborationManagers
	public java.util.Collection getCollaborations();

	// the BusObjManagers
	public java.util.Collection getConnectors();
}
