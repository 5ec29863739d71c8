/*
 * Carries one operation on one event's WIP object and applies it in two phases.
 * doPersistentWork(s) joins the caller's transaction and routes by category to PersistentWIP, the
 * event's state record or the stored business object; doPersistentWork() wraps this in a
 * transaction of its own. doWIPQueueWork then applies state work to the in-memory queue and the
 * key's reference count.
 */
package PrineVel.WIPServices;

import java.sql.SQLException;

import PrineVel.BusinessObject;
import PrineVel.CxContext;
import PrineVel.DeliveryItem;
import PrineVel.EngineGlobals;
import PrineVel.Exceptions.InterchangeExceptions;
import PrineVel.Exceptions.PersistentSessionException;
import PrineVel.Messaging.BusObjMsgObject;
import PrineVel.PersistentServices.PersistentBusObjState;
import PrineVel.PersistentServices.PersistentBusinessObject;
import PrineVel.PersistentServices.PersistentSession;

// One WIPTran operation of a category (STATE_WORK: the state record for the queue, or the connector without
// one; PERSISTENT_OBJECT_WORK: the object in CxWIPObjects; PURE_DB_WORK). Queue work runs after the commit.
public class WIPWorkItem
{
	/**
	 * Indexed by operation code, with index 0 unused.
	 */
	private static final String[] OPS = { "", "DEQUEUE", "ENQUEUE", "UPDATE", "SAVE", "DELETE_LLBP_CONTEXT",
			"REMOVE_INBOUND_RECORD", "SET_LLBP_RESPONSE_ARRIVAL", "SET_WORKFLOW_EXPIRATION_DATETIME",
			"UPDATE_STATUS_BY_KEYS", "WRITE_WORKFLOW_CONTEXT", "UPDATE_WORKFLOW_CONTEXT" };
	private static final String[] CATEGORIES = { "", "STATE_WORK", "PERSISTENT_OBJECT_WORK", "PURE_DB_WORK" };

	private int operation;
	private int category;
	private WIPQueue queue;
	private WIPObject wipObject;
	private Object optObj;

	public WIPWorkItem(int operation, WIPQueue queue, WIPObject wipObject, int operationCategory) {
		this(operation, queue, wipObject, operationCategory, null);
	}

	public WIPWorkItem(int operation, WIPQueue queue, WIPObject wipObject, int operationCategory, Object optObj) {
		this.operation = operation;
		this.queue = queue;
		this.wipObject = wipObject;
		this.category = operationCategory;
		this.optObj = optObj;
	}

	public int getOperationCategory() {
		return category;
	}

	// may be null
	public WIPQueue getWIPQueue() {
		return queue;
	}

	/**
	 * Example: name(OPS, 2) gives "ENQUEUE", while 0 or 12 give "0" or "12".
	 */
	private static String name(String[] names, int i) {
		return i > 0 && i < names.length ? names[i] : String.valueOf(i);
	}

	/**
	 * Example: "ENQUEUE STATE_WORK event Conn:42 queue Q". It is the prefix of every failure
	 * message here.
	 */
	public String getTrace() {
		return name(OPS, operation) + " " + name(CATEGORIES, category) + " event " + wipObject.getWIPKey()
				+ (queue == null ? "" : " queue " + queue.getName());
	}

	private int status() {
		if (wipObject instanceof DeliveryItem)
			return ((DeliveryItem) wipObject).getEventState();
		return wipObject instanceof BusObjMsgObject ? ((BusObjMsgObject) wipObject).getWIPObjectStatus() : 1;
	}

	/**
	 * The database work in the caller's transaction on s. A session failure behind a failure is
	 * kept in the WIPException (getPersistentSessionExceptionObject).
	 */
	public void doPersistentWork(PersistentSession s) throws WIPException {
		WIPKey key = wipObject.getWIPKey();
		// Checked before any database call, so a keyless object never touches the session.
		if (key == null)
			throw new WIPException(getTrace() + ": the object has no WIP key");
		try {
			if (category == WIPTran.PURE_DB_WORK)
				new PersistentWIP().doPureDBWork(s, operation, key, status(), optObj);
			else if (category == WIPTran.STATE_WORK)
				stateWork(s, key);
			else
				objectWork(s, key);
		} catch (Exception e) {
			// Rethrown as is, keeping any session failure it already carries.
			if (e instanceof WIPException)
				throw (WIPException) e;
			// Finds the first session exception or SQLException in the cause chain. toException
			// classifies an SQLException, so an H2 deadlock (40001) becomes a retryable transient
			// failure. If neither is found, c is null and the WIPException carries no session
			// failure.
			Throwable c = e;
			while (c != null && !(c instanceof PersistentSessionException) && !(c instanceof SQLException))
				c = c.getCause();
			throw new WIPException(CxContext.msgs.generateMsg(1704, 9, getTrace() + ": " + e.getMessage()), c instanceof SQLException
					? PersistentSession.toException(getTrace(), (SQLException) c) : (PersistentSessionException) c);
		}
	}

	private void stateWork(PersistentSession s, WIPKey key) throws InterchangeExceptions {
		PersistentBusObjState st = new PersistentBusObjState();
		st.setConnectorName(key.getConnectorName());
		st.setQueueIndex(key.getIndex());
		if (operation == WIPTran.DEQUEUE) {
			// without a queue every owner's record goes
			st.setStateOwnerName(queue == null ? null : queue.getName());
			st.delete(s);
			return;
		}
		st.setStateOwnerName(queue == null ? key.getConnectorName() : queue.getName());
		st.setStatus(status());
		if (wipObject instanceof DeliveryItem)
			st.setUUID(((DeliveryItem) wipObject).getUUID());
		else if (wipObject instanceof BusObjMsgObject) {
			st.setUUID(((BusObjMsgObject) wipObject).getUUID());
			st.setMessage(((BusObjMsgObject) wipObject).getWIPObjectMessage());
		}
		// A zero sequence key counts as unset and is not written.
		if (key.getEventSeqKey() != 0)
			st.setEventSeqKey(key.getEventSeqKey());
		st.update(s);
	}

	private void objectWork(PersistentSession s, WIPKey key) throws InterchangeExceptions {
		PersistentBusinessObject pbo = new PersistentBusinessObject("CxWIPObjects");
		if (operation == WIPTran.DEQUEUE) {
			pbo.deletePersistentObject(s, key.getConnectorName(), key.getIndex(), true);
			return;
		}
		BusinessObject bo = null;
		String data = null;
		byte[] ctx = null;
		// A MsgContext stores only its message id; bo stays null, so the name and verb come from
		// what the key already holds.
		if (wipObject instanceof DeliveryItem)
			bo = ((DeliveryItem) wipObject).getContent();
		else if (wipObject instanceof BusObjMsgObject) {
			data = String.valueOf(((BusObjMsgObject) wipObject).getPersistentWIPObject());
			bo = ((BusObjMsgObject) wipObject).getBusinessObject();
		} else if (wipObject instanceof MsgContext)
			ctx = ((MsgContext) wipObject).getMessageId();
		// Updates the shared key's name and verb as a side effect; the text is built only when the
		// object supplied none.
		if (bo != null) {
			key.setBusObjName(bo.getName());
			key.setBusObjVerb(bo.getVerb());
			if (data == null)
				data = PersistentWIP.toText(bo);
		}
		pbo.save(s, key, key.getBusObjName(), key.getBusObjVerb(), data, ctx);
	}

	// the database work in a transaction of its own (only pure database work when WIP is off)
	public void doPersistentWork() throws WIPException {
		// With WIP off, state and object work return without doing anything.
		if (category != WIPTran.PURE_DB_WORK && !EngineGlobals.getWIPEnabled())
			return;
		PersistentSession s = null;
		try {
			// If a step after beginWork throws before commit, release in finally rolls the open
			// transaction back.
			s = EngineGlobals.getPersistentSession(EngineGlobals.WIP_DB);
			s.beginWork();
			doPersistentWork(s);
			s.commit();
		} catch (PersistentSessionException e) {
			// Keeps e so callers can read it back, for example a commit deadlock as a transient
			// failure.
			throw new WIPException(getTrace() + ": " + e.getMessage(), e);
		} finally {
			if (s != null)
				s.release();
		}
	}

	// the queue change, after the database work was committed
	public void doWIPQueueWork() throws WIPException {
		if (category != WIPTran.STATE_WORK)
			return;
		// An ENQUEUE without a queue changes nothing in memory.
		if (operation == WIPTran.ENQUEUE && queue != null)
			queue.enqueue(wipObject);
		else if (operation == WIPTran.DEQUEUE) {
			WIPKey key = wipObject.getWIPKey();
			// Mirrors the state delete: with no queue all records go, so the count drops to 0;
			// with a queue it falls by one, never below 0.
			if (queue == null && key != null)
				key.setStateRefCount(0);
			else if (key != null)
				key.decStateRefCount();
			// Removing also lets the queue read events held back by its depth limit.
			if (queue != null)
				queue.remove(wipObject);
		}
	}
}
