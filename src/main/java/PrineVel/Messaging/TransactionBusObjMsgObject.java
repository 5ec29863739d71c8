package PrineVel.Messaging;

/**
 * A business object message that is part of a transaction (transaction flag set).
 */
public class TransactionBusObjMsgObject extends BusObjMsgObject
{
	public TransactionBusObjMsgObject(Object msg, String magicId) {
		super(msg, magicId);
		setTranObj(true);
	}
}
