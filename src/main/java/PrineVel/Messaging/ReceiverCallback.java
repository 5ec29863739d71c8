package PrineVel.Messaging;

import PrineVel.Exceptions.MsgDrvException;

/**
 * Receives what a listener takes off its queue: a BusObjMsgObject, TransactionBusObjMsgObject or
 * UntypedMsgObject.
 */
public interface ReceiverCallback
{
	public void receiverCallback(MsgObject msg) throws MsgDrvException;
}
