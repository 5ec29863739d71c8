package PrineVel.Messaging;

import PrineVel.BusinessObject;
import PrineVel.CxContext;
import PrineVel.CxVector;
import PrineVel.EngineGlobals;
import PrineVel.Exceptions.MsgDrvException;
import PrineVel.Exceptions.UnableToShutdownException;
import PrineVel.Exceptions.UnableToStoreEventPersistentlyException;
import PrineVel.FFDC.FFDCGenerator;
import PrineVel.PersistentServices.PersistentBusObjState;
import PrineVel.PersistentServices.PersistentBusinessObject;
import PrineVel.PersistentServices.PersistentObject;
import PrineVel.PersistentServices.PersistentSession;
import PrineVel.WIPServices.MsgContext;
import PrineVel.WIPServices.PersistentWIP;
import PrineVel.WIPServices.WIPEventReader;
import PrineVel.WIPServices.WIPKey;
import PrineVel.WIPServices.WIPObject;
import PrineVel.WIPServices.WIPTran;

import com.ibm.mq.MQC;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;

import java.io.PrintWriter;

// What a connector's listeners share: name, callback, session and the WIP store of its events (a state
// record owned by the connector, removed once the event is handed on, and the object in CxWIPObjects).
public abstract class CommonListener implements Runnable
{
	protected String connectorName;
	protected ReceiverCallback callback;
	protected DataCommSession session;
	// id of the last message whose event was stored; positions the browse cursor
	protected byte[] lastMsgRead;
	private Thread thread;

	public CommonListener(String name, final ReceiverCallback callback, DataCommSession session) throws MsgDrvException {
		connectorName = name;
		// an event handed on is taken off the queue where optimized WIP left it (its key has a message context)
		this.callback = new ReceiverCallback() {
			public void receiverCallback(MsgObject m) throws MsgDrvException {
				callback.receiverCallback(m);
				WIPKey k = m instanceof BusObjMsgObject ? ((BusObjMsgObject) m).getWIPKey() : null;
				if (k != null && k.getMsgContext() != null)
					removeMessage(k.getMsgContext().getMessageId());
			}

			public String toString() {
				return String.valueOf(callback);
			}
		};
		this.session = session;
		if (session != null)
			session.setListener(this);
	}

	/** The event whose message has the id msgContext, or null when the message is gone. */
	public abstract BusObjMsgObject readThisEvent(byte[] msgContext, WIPKey key) throws MsgDrvException;

	protected abstract void stopListener() throws UnableToShutdownException;

	protected abstract void mqGet(MQMessage getMsg, MQGetMessageOptions gmo) throws MQException;

	// removes the message with this id (a destructive get); a message already gone is no error
	private void removeMessage(byte[] id) {
		MQMessage m = new MQMessage();
		m.messageId = id;
		try {
			mqGet(m, new MQGetMessageOptions());
		} catch (Exception e) {
			if (!(e instanceof MQException) || ((MQException) e).reasonCode != MQC.MQRC_NO_MSG_AVAILABLE)
				CxContext.log.logMsg(CxContext.msgs.generateMsg(9044, 8, connectorName, e.toString()));
		}
	}

	// runs the listener (run) in a thread of its own
	public void start() {
		thread = new Thread(this, connectorName + " listener");
		thread.start();
	}

	// asks the listener to end and waits up to ms for its thread
	public void stop(long ms) throws UnableToShutdownException, InterruptedException {
		stopListener();
		if (thread != null)
			thread.join(ms);
	}

	public void storeEventPersistently(WIPObject o, int seqKey) throws MsgDrvException,
			UnableToStoreEventPersistentlyException {
		store(null, new WIPObject[] { o }, new int[] { seqKey });
	}

	// priorO: the event's MsgContext (optimized WIP: the message context is stored, not the business object)
	public void storeEventPersistently(WIPObject priorO, WIPObject o, int seqKey) throws MsgDrvException,
			UnableToStoreEventPersistentlyException {
		store(new WIPObject[] { priorO }, new WIPObject[] { o }, new int[] { seqKey });
	}

	public void storeEventPersistently(WIPObject[] priorO, WIPObject[] o, int[] seqKey) throws MsgDrvException,
			UnableToStoreEventPersistentlyException {
		store(priorO, o, seqKey);
	}

	// stores the events (BusObjMsgObjects) in one WIP transaction, each under a new WIP key
	private void store(WIPObject[] prior, WIPObject[] o, int[] seqKeys) throws UnableToStoreEventPersistentlyException {
		WIPTran t = new WIPTran();
		try {
			t.beginWIPTran();
			for (int i = 0; i < o.length; i++) {
				BusObjMsgObject m = (BusObjMsgObject) o[i];
				WIPKey k = PersistentWIP.newWIPKey(connectorName, m.getBusinessObject());
				k.setEventSeqKey(seqKeys[i]);
				m.setWIPKey(k);
				t.enqueue(m);
				if (prior != null && prior[i] instanceof MsgContext) {
					((MsgContext) prior[i]).setWIPKey(k);
					k.setMsgContext((MsgContext) prior[i]);
					t.save(prior[i]);
				} else
					t.save(m);
			}
			t.commitWIPTran();
		} catch (Exception e) {
			try {
				t.rollbackWIPTran();
			} catch (Exception e2) {
			}
			throw new UnableToStoreEventPersistentlyException(CxContext.msgs.generateMsg(9092, 8, connectorName,
					e.getMessage()));
		}
	}

	// hands the events a previous run stored but did not hand on (status 1) to the callback (an event whose message is gone is deleted)
	public void deliverOutstandingEvents(boolean async) throws MsgDrvException {
		if (async) {
			new Thread(connectorName + " recovery") {
				public void run() {
					try {
						deliverOutstandingEvents(false);
					} catch (MsgDrvException e) {
						CxContext.log.logMsg(e.getExceptionObject());
					}
				}
			}.start();
			return;
		}
		CxVector states;
		try {
			findLastEventInQueue();
			states = new WIPTran().getWIPStates(connectorName);
		} catch (Exception e) {
			throw new MsgDrvException(CxContext.msgs.generateMsg(9044, 8, connectorName, e.getMessage()));
		}
		for (int i = 0; i < states.size(); i++) {
			PersistentBusObjState st = (PersistentBusObjState) states.get(i);
			if (st.getStatus() != 1)
				continue;
			try {
				byte[] ctx = new PersistentBusinessObject("CxWIPObjects").getThisMsgContext(connectorName, st.getQueueIndex());
				// handed on before the stop: a collaboration recovers it, only the connector's own record goes
				if (CxContext.getWIPKeyCoordinator().isBeingRecoveredByCollab(connectorName, st.getQueueIndex())) {
					WIPKey k = CxContext.getWIPKeyCoordinator().checkWIPKey(connectorName, st.getQueueIndex());
					new WIPTran().enqueuePureDBWork(WIPTran.REMOVE_INBOUND_RECORD, new MsgContext(ctx, k));
					if (ctx != null)
						removeMessage(ctx);
					continue;
				}
				WIPKey k = CxContext.getWIPKeyCoordinator().getWIPKey(connectorName, st.getQueueIndex(), session);
				k.setEventSeqKey(st.getEventSeqKey());
				BusObjMsgObject m;
				if (ctx != null)
					m = readThisEvent(ctx, k);
				else {
					BusinessObject bo = (BusinessObject) new PersistentWIP().readBusObj(k);
					m = bo == null ? null : new BusObjMsgObject(bo, "SubscriptionDelivery");
				}
				if (m == null) {
					if (ctx != null)
						CxContext.log.logMsg(CxContext.msgs.generateMsg(1724, 2, st.getStateOwnerName(), connectorName,
							Integer.toString(st.getQueueIndex())));
					PersistentSession s = EngineGlobals.getPersistentSession(EngineGlobals.WIP_DB);
					WIPEventReader.deleteEventFromTables(s, st, k);
					s.release();
					continue;
				}
				m.setWIPKey(k);
				callback.receiverCallback(m);
			} catch (Exception e) {
				CxContext.log.logMsg(CxContext.msgs.generateMsg(9044, 8, connectorName, e.getMessage()));
			}
		}
	}

	/** Sets lastMsgRead to the message context of this connector's newest stored event. */
	public void findLastEventInQueue() throws Exception {
		Object id = PersistentObject.value(null, "SELECT MSG_CONTEXT FROM CxWIPObjects WHERE CONNECTOR_NAME = ?"
				+ " AND MSG_CONTEXT IS NOT NULL ORDER BY QUEUE_INDEX DESC LIMIT 1", new Object[] { connectorName });
		if (id != null)
			lastMsgRead = (byte[]) id;
	}

	public void generateState(FFDCGenerator gen) {
		PrintWriter os = gen.getOutputStream();
		os.println("Connector: " + connectorName);
		os.println("Callback: " + callback);
		os.println("Last message read: " + (lastMsgRead == null ? "none" : new String(lastMsgRead).trim()));
	}
}
