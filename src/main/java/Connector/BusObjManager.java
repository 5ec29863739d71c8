package Connector;

import java.util.Iterator;
import java.util.Properties;

import Collaboration.CollaborationManager;
import PrineVel.BusinessObject;
import PrineVel.CxContext;
import PrineVel.DeliveryItem;
import PrineVel.EngineGlobals;
import PrineVel.Exceptions.InterchangeExceptions;
import PrineVel.Exceptions.MsgDrvException;
import PrineVel.FFDC.FFDCGenerator;
import PrineVel.Messaging.BusObjMsgObject;
import PrineVel.Messaging.MsgObject;
import PrineVel.Messaging.ReceiverCallback;
import PrineVel.Messaging.OWIPMsgHandle;
import PrineVel.WIPServices.MsgContext;
import PrineVel.WIPServices.PersistentWIP;
import PrineVel.WIPServices.WIPDanglingMessageContextException;
import PrineVel.WIPServices.WIPException;
import PrineVel.WIPServices.WIPKey;
import PrineVel.WIPServices.WIPTran;

/**
 * A connector of the engine: its name and settings (the children of its config element).
 */
public class BusObjManager implements ReceiverCallback
{
	private String name;
	private Properties props;
	private OWIPMsgHandle sessionHdl;

	public BusObjManager(String name, Properties props) {
		this.name = name;
		this.props = props == null ? new Properties() : props;
	}

	public String getName() {
		return name;
	}

	public String getProperty(String key) {
		return props.getProperty(key);
	}

	/**
	 * Hands a business object message to every collaboration that subscribes to its business object,
	 * then removes the connector's own record of a stored event; other messages are logged.
	 */
	public void receiverCallback(MsgObject msg) throws MsgDrvException {
		BusinessObject bo = msg instanceof BusObjMsgObject ? ((BusObjMsgObject) msg).getBusinessObject() : null;
		if (bo == null) {
			CxContext.log.logMsg("Connector " + name + " received " + (msg instanceof BusObjMsgObject
					? "a business object message it cannot read" : "an untyped message") + " (magic id "
					+ msg.getMagicId() + "): " + msg.getMsg());
			return;
		}
		WIPKey key = ((BusObjMsgObject) msg).getWIPKey();
		try {
			for (Iterator i = EngineGlobals.getEngine().getCollaborations().iterator(); i.hasNext();) {
				CollaborationManager c = (CollaborationManager) i.next();
				if (c.subscribesTo(bo.getName()))
					c.receiveDelivery(new DeliveryItem(this, (BusinessObject) bo.clone(), key));
			}
			if (key != null)
				new WIPTran().enqueuePureDBWork(WIPTran.REMOVE_INBOUND_RECORD, (BusObjMsgObject) msg);
		} catch (InterchangeExceptions e) {
			throw new MsgDrvException(CxContext.msgs.generateMsg(9044, 8, name, e.getMessage()));
		}
	}

	// true (store the whole event, take it off the queue) without optimized WIP or when a
	// long-lived business process subscribes to the business object
	public boolean hasDelayedSubscribersForEvent(String busObjName) {
		if (!EngineGlobals.optimizedWIP)
			return true;
		for (Iterator i = EngineGlobals.getEngine().getCollaborations().iterator(); i.hasNext();) {
			CollaborationManager c = (CollaborationManager) i.next();
			if (c.isLLBP() && c.subscribesTo(busObjName))
				return true;
		}
		return false;
	}

	public void generateState(FFDCGenerator gen) {
		gen.getOutputStream().println("Connector " + name + ", properties " + props + ", session " + sessionHdl);
	}

	// the connector's events are read back through its transport session (see getSessionHdl)
	public boolean doesDeliveryTransportNeedSessionHdl() {
		return true;
	}

	// the transport session that reads events back by message context; null until one is set
	public OWIPMsgHandle getSessionHdl() {
		return sessionHdl;
	}

	public void setSessionHdl(OWIPMsgHandle h) {
		sessionHdl = h;
	}

	/**
	 * The business object of the key's event: read through the transport by its message context,
	 * else from the WIP database. Fails with WIPDanglingMessageContextException when it is gone.
	 */
	public Object getBusObj(WIPKey key) throws WIPException {
		MsgContext ctx = key.getMsgContext();
		OWIPMsgHandle h = key.getMsgHandle() != null ? key.getMsgHandle() : sessionHdl;
		Object bo;
		if (ctx != null && ctx.getMessageId() != null && h != null) {
			BusObjMsgObject m;
			try {
				m = h.readThisEvent(ctx.getMessageId(), key);
			} catch (Exception e) {
				throw new WIPException("Cannot read event " + key + " of connector " + name + ": " + e.getMessage());
			}
			bo = m == null ? null : m.getBusinessObject();
		} else
			bo = new PersistentWIP().readBusObj(key);
		if (bo == null)
			throw new WIPDanglingMessageContextException("The business object of event " + key + " of connector " + name
					+ " is no longer there");
		return bo;
	}
}
