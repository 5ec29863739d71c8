package PrineVel.Messaging;

import PrineVel.Exceptions.MsgDrvException;
import PrineVel.WIPServices.WIPKey;

/**
 * A connector's session with its transport; it reads events back through the connector's listener.
 */
public class DataCommSession implements OWIPMsgHandle
{
	protected CommonListener listener;

	public void setListener(CommonListener l) {
		listener = l;
	}

	public CommonListener getListener() {
		return listener;
	}

	public BusObjMsgObject readThisEvent(byte[] msgContext, WIPKey key) throws MsgDrvException {
		return listener == null ? null : listener.readThisEvent(msgContext, key);
	}
}
