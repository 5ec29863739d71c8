/*
 * Writes one MESSAGING trace line per received message, with its class, magic id and content.
 */
package PrineVel.Messaging;

import PrineVel.CxContext;
import PrineVel.Exceptions.MsgDrvException;

/**
 * Traces received messages (trace component MESSAGING).
 */
public class MsgUtil
{
	public void traceListen(MsgObject m) throws MsgDrvException {
		String s = "Received " + m.getClass().getName() + " magic id " + m.getMagicId();
		// Business object messages, transaction ones included, also show their name and verb.
		if (m instanceof BusObjMsgObject)
			s += ", business object " + ((BusObjMsgObject) m).getBOName() + " verb " + ((BusObjMsgObject) m).getBOVerb();
		CxContext.trace.write("MESSAGING", "   ", s + ": " + m.getMsg());
	}
}
