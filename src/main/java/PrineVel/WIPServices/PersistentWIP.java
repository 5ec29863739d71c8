package PrineVel.WIPServices;

import java.sql.Timestamp;
import java.util.Date;

import PrineVel.BusinessObject;
import PrineVel.CxContext;
import PrineVel.Messaging.BusObjMsgObject;
import PrineVel.PersistentServices.PersistentBusObjState;
import PrineVel.PersistentServices.PersistentBusinessObject;
import PrineVel.PersistentServices.PersistentObject;
import PrineVel.PersistentServices.PersistentSession;

/**
 * Access to the WIP database for the WIP services: business objects of events, new keys, and the
 * pure database work of WIPTran (table CxWIPContext holds a process's context per event).
 */
public class PersistentWIP extends PersistentObject
{
	private static final String KEY = " WHERE CONNECTOR_NAME = ? AND QUEUE_INDEX = ?";

	// the business object stored for the key, or null when none is stored
	public Object readBusObj(WIPKey key) throws WIPException {
		try {
			String data = new PersistentBusinessObject("CxWIPObjects").getThisBusObjData(key.getConnectorName(), key.getIndex());
			return data == null ? null : new BusObjMsgObject(data, null).convertMsgObjtoBO();
		} catch (Exception e) {
			throw new WIPException("Cannot read the business object of event " + key + ": " + e.getMessage());
		}
	}

	// the business object's text as it is stored
	public static String toText(BusinessObject bo) {
		return String.valueOf(new BusObjMsgObject(bo, null).getPersistentWIPObject());
	}

	/**
	 * A new key for an event of the connector: the next queue index of the WIP database, the
	 * business object's name, verb and sequence key; registered with the WIP key coordinator.
	 */
	public static WIPKey newWIPKey(String connectorName, BusinessObject bo) throws WIPException {
		int index;
		try {
			index = count(null, "SELECT NEXT VALUE FOR CxWIPQueueIndex", new Object[0]);
		} catch (Exception e) {
			throw new WIPException("Cannot get a WIP queue index: " + e.getMessage());
		}
		WIPKey key = new WIPKey(connectorName, index, null);
		if (bo != null) {
			key.setBusObjName(bo.getName());
			key.setBusObjVerb(bo.getVerb());
			key.setEventSeqKey(bo.getKeyStr().hashCode());
		}
		if (CxContext.getWIPKeyCoordinator() != null)
			CxContext.getWIPKeyCoordinator().storeWIPKey(connectorName, index, key);
		return key;
	}

	private static Timestamp time(Object o) {
		if (o instanceof Date)
			return new Timestamp(((Date) o).getTime());
		return new Timestamp(o instanceof Number ? ((Number) o).longValue() : System.currentTimeMillis());
	}

	/**
	 * The pure database work of WIPTran's operation codes 5-11 for the key's event; opt is the
	 * operation's object (context text, time, or status).
	 */
	public void doPureDBWork(PersistentSession s, int operation, WIPKey key, int status, Object opt) throws Exception {
		Object conn = key.getConnectorName(), index = Integer.valueOf(key.getIndex());
		String text = opt == null ? null : String.valueOf(opt);
		PersistentBusObjState st = new PersistentBusObjState();
		st.setConnectorName(key.getConnectorName());
		st.setQueueIndex(key.getIndex());
		switch (operation) {
		case WIPTran.WRITE_WORKFLOW_CONTEXT:
			exec(s, "MERGE INTO CxWIPContext (CONNECTOR_NAME, QUEUE_INDEX, CONTEXT_DATA) KEY (CONNECTOR_NAME, QUEUE_INDEX) VALUES (?, ?, ?)",
					new Object[] { conn, index, text });
			break;
		case WIPTran.UPDATE_WORKFLOW_CONTEXT:
			exec(s, "UPDATE CxWIPContext SET CONTEXT_DATA = ?" + KEY, new Object[] { text, conn, index });
			break;
		case WIPTran.SET_WORKFLOW_EXPIRATION_DATETIME:
			exec(s, "UPDATE CxWIPContext SET EXPIRATION = ?" + KEY, new Object[] { time(opt), conn, index });
			break;
		case WIPTran.SET_LLBP_RESPONSE_ARRIVAL:
			exec(s, "UPDATE CxWIPContext SET RESPONSE_ARRIVED = ?" + KEY, new Object[] { time(opt), conn, index });
			break;
		case WIPTran.DELETE_LLBP_CONTEXT:
			exec(s, "DELETE FROM CxWIPContext" + KEY, new Object[] { conn, index });
			break;
		case WIPTran.REMOVE_INBOUND_RECORD:
			// the connector's own state record, then the object if no state refers to it any more
			st.setStateOwnerName(key.getConnectorName());
			st.delete(s);
			new PersistentBusinessObject("CxWIPObjects").deletePersistentObject(s, key.getConnectorName(), key.getIndex(), true);
			break;
		case WIPTran.UPDATE_STATUS_BY_KEYS:
			st.setStatus(opt instanceof Number ? ((Number) opt).intValue() : status);
			st.updateStatusByKey(s);
			break;
		}
	}
}
