package PrineVel.Messaging;

import PrineVel.CxContext;
import PrineVel.EngineGlobals;
import PrineVel.Tracing.TraceObject;

/**
 * Settings shared by the message listeners.
 */
public class MsgDriver
{
	// trace component MESSAGING (read when the first listener is made, after the config is loaded)
	public static TraceObject myTrace = CxContext.trace.getMyTraceObject("MESSAGING");

	// the WIP storage mode: true = optimized (message contexts stored, messages kept on the queue)
	public static boolean getWIPStorageType() {
		return EngineGlobals.optimizedWIP;
	}
}
