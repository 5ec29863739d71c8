package PrineVel.Messaging;

import PrineVel.Exceptions.MsgDrvException;
import PrineVel.WIPServices.WIPKey;

/**
 * Reads an event back from its transport by its stored message context (optimized WIP).
 */
public interface OWIPMsgHandle
{
	/** The event, or null when its message is no longer there (a dangling message context). */
	public BusObjMsgObject readThisEvent(byte[] msgContext, WIPKey key) throws MsgDrvException;
}
