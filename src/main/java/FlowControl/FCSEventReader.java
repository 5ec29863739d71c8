package FlowControl;

import PrineVel.CxVector;

/**
 * Reads persisted events that flow control held back, and enqueues them.
 */
public interface FCSEventReader
{
	// the events (delivery items) read for the given FCSEventKeys
	public CxVector readPersistedEvents(CxVector keyVect) throws FCSException;

	public void enquePersistedEvent(Object o);
}
