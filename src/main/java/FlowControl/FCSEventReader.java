package FlowControl;

import PrineVel.CxVector;

/**
 * Reads persisted events that flow control held back, and enqueues them.
 */
public interface FCSEventReader
{
	// enqueues the events of the given FCSEventKeys; returns the keys of those not read (empty on success)
	public CxVector readPersistedEvents(CxVector keyVect) throws FCSException;
}
