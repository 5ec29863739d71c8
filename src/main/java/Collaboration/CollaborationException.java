package Collaboration;

// Raised by the collaboration API (e.g. a BusObj without content).
public class CollaborationException extends Exception
{
	public CollaborationException(String msg)
	{
		super(msg);
	}
}
