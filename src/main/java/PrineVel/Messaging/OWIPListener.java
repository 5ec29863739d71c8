package PrineVel.Messaging;

import PrineVel.Messaging.MQSeries.LockRequestor;

/**
 * A listener whose lock requestor threads each run listenOptimizedWIP.
 */
public interface OWIPListener
{
	public void listenOptimizedWIP(LockRequestor lr);
}
