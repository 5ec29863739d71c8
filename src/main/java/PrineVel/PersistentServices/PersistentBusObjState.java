package PrineVel.PersistentServices;

import java.util.HashMap;
import java.util.Hashtable;

import PrineVel.CxVector;
import PrineVel.Exceptions.PersistentBusObjStateException;
import PrineVel.WIPServices.WIPKey;

// A row of CxBusObjState: an event's state for one owner (a collaboration, or the connector itself).
// Status 1 working, 2 failed, 4 marked for deferred recovery, 6 and 16 not recovered.
public class PersistentBusObjState extends PersistentObject
{
	private static final String SELECT = "SELECT OWNER_NAME, CONNECTOR_NAME, QUEUE_INDEX, STATUS, MESSAGE, UUID, EVENT_SEQ_KEY FROM CxBusObjState";
	private static final String KEY = " WHERE OWNER_NAME = ? AND CONNECTOR_NAME = ? AND QUEUE_INDEX = ?";

	private String stateOwnerName;
	private String connectorName;
	private int queueIndex;
	private int status;
	private String message;
	private String uuid;
	private Integer eventSeqKey;

	public PersistentBusObjState() {
	}

	private PersistentBusObjState(Object[] row) {
		stateOwnerName = (String) row[0];
		connectorName = (String) row[1];
		queueIndex = ((Number) row[2]).intValue();
		status = row[3] == null ? 0 : ((Number) row[3]).intValue();
		message = (String) row[4];
		uuid = (String) row[5];
		eventSeqKey = row[6] == null ? null : Integer.valueOf(((Number) row[6]).intValue());
	}

	public String getStateOwnerName() {
		return stateOwnerName;
	}

	public void setStateOwnerName(String owner) {
		stateOwnerName = owner;
	}

	public String getConnectorName() {
		return connectorName;
	}

	public void setConnectorName(String name) {
		connectorName = name;
	}

	public int getQueueIndex() {
		return queueIndex;
	}

	public void setQueueIndex(int index) {
		queueIndex = index;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getUUID() {
		return uuid;
	}

	public void setUUID(String uuid) {
		this.uuid = uuid;
	}

	public int getEventSeqKey() {
		return eventSeqKey == null ? 0 : eventSeqKey.intValue();
	}

	public void setEventSeqKey(int key) {
		eventSeqKey = Integer.valueOf(key);
	}

	private Object[] key() {
		return new Object[] { stateOwnerName, connectorName, Integer.valueOf(queueIndex) };
	}

	private PersistentBusObjStateException fail(Exception e) {
		PersistentBusObjStateException x = new PersistentBusObjStateException("WIP state of " + connectorName + ":"
				+ queueIndex + " (" + stateOwnerName + "): " + e.getMessage());
		x.initCause(e);
		return x;
	}

	// the number of records with this UUID and status
	public int getEventByUUIDAndStatus(PersistentSession s) throws PersistentBusObjStateException {
		try {
			return count(s, "SELECT COUNT(*) FROM CxBusObjState WHERE UUID = ? AND STATUS = ?",
					new Object[] { uuid, Integer.valueOf(status) });
		} catch (Exception e) {
			throw fail(e);
		}
	}

	// deletes the records with this UUID and status
	public void deleteWithoutMessage(PersistentSession s) throws PersistentBusObjStateException {
		try {
			exec(s, "DELETE FROM CxBusObjState WHERE UUID = ? AND STATUS = ?", new Object[] { uuid, Integer.valueOf(status) });
		} catch (Exception e) {
			throw fail(e);
		}
	}

	/**
	 * Writes status, message (and UUID and sequence key where set) of the record of this owner,
	 * connector and queue index; creates it when there is none.
	 */
	public void update(PersistentSession s) throws PersistentBusObjStateException {
		try {
			Object[] k = key();
			if (exec(s, "UPDATE CxBusObjState SET STATUS = ?, MESSAGE = ?, UUID = COALESCE(?, UUID), EVENT_SEQ_KEY = COALESCE(?, EVENT_SEQ_KEY)" + KEY,
					new Object[] { Integer.valueOf(status), message, uuid, eventSeqKey, k[0], k[1], k[2] }) == 0)
				exec(s, "INSERT INTO CxBusObjState (OWNER_NAME, CONNECTOR_NAME, QUEUE_INDEX, STATUS, MESSAGE, UUID, EVENT_SEQ_KEY) VALUES (?, ?, ?, ?, ?, ?, ?)",
						new Object[] { k[0], k[1], k[2], Integer.valueOf(status), message, uuid, eventSeqKey });
		} catch (Exception e) {
			throw fail(e);
		}
	}

	// deletes the record of this owner, connector and index; with no owner, every owner's record
	public void delete(PersistentSession s) throws PersistentBusObjStateException {
		try {
			if (stateOwnerName == null)
				exec(s, "DELETE FROM CxBusObjState WHERE CONNECTOR_NAME = ? AND QUEUE_INDEX = ?",
						new Object[] { connectorName, Integer.valueOf(queueIndex) });
			else
				exec(s, "DELETE FROM CxBusObjState" + KEY, key());
		} catch (Exception e) {
			throw fail(e);
		}
	}

	// sets the status of every owner's record of this connector and index
	public void updateStatusByKey(PersistentSession s) throws PersistentBusObjStateException {
		try {
			exec(s, "UPDATE CxBusObjState SET STATUS = ? WHERE CONNECTOR_NAME = ? AND QUEUE_INDEX = ?",
					new Object[] { Integer.valueOf(status), connectorName, Integer.valueOf(queueIndex) });
		} catch (Exception e) {
			throw fail(e);
		}
	}

	public int howManyStateRecords(String connName, int index) throws PersistentBusObjStateException {
		try {
			return count(null, "SELECT COUNT(*) FROM CxBusObjState WHERE CONNECTOR_NAME = ? AND QUEUE_INDEX = ?",
					new Object[] { connName, Integer.valueOf(index) });
		} catch (Exception e) {
			throw fail(e);
		}
	}

	// sets the state reference count of each key in keyTable (connector name + index -> WIPKey)
	public void howManyStateRecords(HashMap connToIndexes, Hashtable keyTable) throws PersistentBusObjStateException {
		try {
			setKeys("SELECT QUEUE_INDEX, COUNT(*) FROM CxBusObjState WHERE CONNECTOR_NAME = ? GROUP BY QUEUE_INDEX",
					connToIndexes, keyTable);
		} catch (Exception e) {
			throw fail(e);
		}
	}

	protected void setFromRow(WIPKey key, Object[] row) {
		key.setStateRefCount(row == null ? 0 : ((Number) row[1]).intValue());
	}

	private static void addStates(CxVector out, CxVector rows) {
		for (int i = 0; i < rows.size(); i++)
			out.addElement(new PersistentBusObjState((Object[]) rows.elementAt(i)));
	}

	// adds the owner's records to out, by queue index
	public void loadRecoveryEventsByOwner(CxVector out, String ownerName) throws PersistentBusObjStateException {
		try {
			addStates(out, query(null, SELECT + " WHERE OWNER_NAME = ? ORDER BY QUEUE_INDEX", new Object[] { ownerName }));
		} catch (Exception e) {
			throw fail(e);
		}
	}

	// the owner's records of the given event ids (queue indexes)
	public CxVector loadEventSet(String ownerName, int[] eventIds) throws PersistentBusObjStateException {
		CxVector out = new CxVector();
		try {
			PersistentSession s = open();
			try {
				for (int i = 0; i < eventIds.length; i++)
					addStates(out, query(s, SELECT + " WHERE OWNER_NAME = ? AND QUEUE_INDEX = ?",
							new Object[] { ownerName, Integer.valueOf(eventIds[i]) }));
			} finally {
				s.release();
			}
		} catch (Exception e) {
			throw fail(e);
		}
		return out;
	}
}
