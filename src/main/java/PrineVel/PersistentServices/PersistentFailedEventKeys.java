package PrineVel.PersistentServices;

import java.util.HashMap;
import java.util.Hashtable;

import PrineVel.Exceptions.PersistentFailedEventKeysException;
import PrineVel.WIPServices.WIPKey;

/**
 * The keys of failed events (table CxFailedEventKeys): per connector name and queue index the
 * business object name, verb and sequence key of the event.
 */
public class PersistentFailedEventKeys extends PersistentObject
{
	private static final String KEY = " WHERE CONNECTOR_NAME = ? AND QUEUE_INDEX = ?";

	private String logPrefix;

	public PersistentFailedEventKeys() {
		this("");
	}

	// logPrefix starts the text of its failures
	public PersistentFailedEventKeys(String logPrefix) {
		this.logPrefix = logPrefix;
	}

	private PersistentFailedEventKeysException fail(String connName, int index, Exception e) {
		PersistentFailedEventKeysException x = new PersistentFailedEventKeysException(logPrefix + connName + ":" + index
				+ ": " + e.getMessage());
		x.initCause(e);
		return x;
	}

	// records the failed event keys of the key's event
	public void write(PersistentSession s, WIPKey key) throws PersistentFailedEventKeysException {
		try {
			exec(s, "MERGE INTO CxFailedEventKeys (CONNECTOR_NAME, QUEUE_INDEX, BO_NAME, BO_VERB, EVENT_SEQ_KEY) KEY (CONNECTOR_NAME, QUEUE_INDEX) VALUES (?, ?, ?, ?, ?)",
					new Object[] { key.getConnectorName(), Integer.valueOf(key.getIndex()), key.getBusObjName(),
							key.getBusObjVerb(), Integer.valueOf(key.getEventSeqKey()) });
			key.setFailedKeyReferenced(1);
		} catch (Exception e) {
			throw fail(key.getConnectorName(), key.getIndex(), e);
		}
	}

	public int getNumKeys(String connName, int index) throws PersistentFailedEventKeysException {
		try {
			return count(null, "SELECT COUNT(*) FROM CxFailedEventKeys" + KEY, new Object[] { connName, Integer.valueOf(index) });
		} catch (Exception e) {
			throw fail(connName, index, e);
		}
	}

	// sets the failed key count of each key in keyTable (connector name + index -> WIPKey)
	public void setNumKeys(HashMap connToIndexes, Hashtable keyTable) throws PersistentFailedEventKeysException {
		try {
			setKeys("SELECT QUEUE_INDEX, COUNT(*) FROM CxFailedEventKeys WHERE CONNECTOR_NAME = ? GROUP BY QUEUE_INDEX",
					connToIndexes, keyTable);
		} catch (Exception e) {
			throw fail("*", 0, e);
		}
	}

	protected void setFromRow(WIPKey key, Object[] row) {
		key.setFailedKeyReferenced(row == null ? 0 : ((Number) row[1]).intValue());
	}

	public void delete(PersistentSession s, WIPKey key) throws PersistentFailedEventKeysException {
		try {
			exec(s, "DELETE FROM CxFailedEventKeys" + KEY, new Object[] { key.getConnectorName(), Integer.valueOf(key.getIndex()) });
			key.setFailedKeyReferenced(0);
		} catch (Exception e) {
			throw fail(key.getConnectorName(), key.getIndex(), e);
		}
	}
}
