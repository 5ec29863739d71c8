package PrineVel.PersistentServices;

import java.util.HashMap;
import java.util.Hashtable;

import PrineVel.CxVector;
import PrineVel.Exceptions.PersistentBusinessObjectException;
import PrineVel.WIPServices.WIPKey;

/**
 * The persisted business objects of the WIP database (table CxWIPObjects): per connector name and
 * queue index the business object's name, verb, text and message context.
 */
public class PersistentBusinessObject extends PersistentObject
{
	private static final String KEY = " WHERE CONNECTOR_NAME = ? AND QUEUE_INDEX = ?";

	private String table;
	private String lastVerb;

	public PersistentBusinessObject(String tableName) {
		table = tableName;
	}

	private PersistentBusinessObjectException fail(String connName, int index, Exception e) {
		PersistentBusinessObjectException x = new PersistentBusinessObjectException(table + " " + connName + ":" + index
				+ ": " + e.getMessage());
		x.initCause(e);
		return x;
	}

	private Object[] row(String connName, int index, String cols) throws PersistentBusinessObjectException {
		try {
			CxVector rows = query(null, "SELECT " + cols + " FROM " + table + KEY,
					new Object[] { connName, Integer.valueOf(index) });
			return rows.isEmpty() ? null : (Object[]) rows.elementAt(0);
		} catch (Exception e) {
			throw fail(connName, index, e);
		}
	}

	// the business object name (null when none is stored); getThisBusObjVerb then gives its verb
	public String getThisBusObjName(String connName, int index) throws PersistentBusinessObjectException {
		Object[] r = row(connName, index, "BO_NAME, BO_VERB");
		lastVerb = r == null ? null : (String) r[1];
		return r == null ? null : (String) r[0];
	}

	public String getThisBusObjVerb() {
		return lastVerb;
	}

	// the business object text, or null
	public String getThisBusObjData(String connName, int index) throws PersistentBusinessObjectException {
		Object[] r = row(connName, index, "BO_DATA");
		return r == null ? null : (String) r[0];
	}

	// the stored message context; fails when the event has no record
	public byte[] getThisMsgContext(String connName, int index) throws PersistentBusinessObjectException {
		Object[] r = row(connName, index, "MSG_CONTEXT");
		if (r == null)
			throw fail(connName, index, new Exception("no record"));
		return (byte[]) r[0];
	}

	// sets business object name and verb of each key in keyTable (connector name + index -> WIPKey)
	public void setBusObjAttributes(HashMap connToIndexes, Hashtable keyTable) throws PersistentBusinessObjectException {
		try {
			setKeys("SELECT QUEUE_INDEX, BO_NAME, BO_VERB FROM " + table + " WHERE CONNECTOR_NAME = ?", connToIndexes, keyTable);
		} catch (Exception e) {
			throw fail("*", 0, e);
		}
	}

	protected void setFromRow(WIPKey key, Object[] row) {
		if (row != null) {
			key.setBusObjName((String) row[1]);
			key.setBusObjVerb((String) row[2]);
		}
	}

	/**
	 * Stores the record of the key; null values leave what is stored.
	 */
	public void save(PersistentSession s, WIPKey key, String boName, String verb, String data, byte[] msgContext)
			throws PersistentBusinessObjectException {
		Object conn = key.getConnectorName(), index = Integer.valueOf(key.getIndex());
		try {
			if (exec(s, "UPDATE " + table + " SET BO_NAME = COALESCE(?, BO_NAME), BO_VERB = COALESCE(?, BO_VERB), BO_DATA = COALESCE(?, BO_DATA), MSG_CONTEXT = COALESCE(?, MSG_CONTEXT)" + KEY,
					new Object[] { boName, verb, data, msgContext, conn, index }) == 0)
				exec(s, "INSERT INTO " + table + " (CONNECTOR_NAME, QUEUE_INDEX, BO_NAME, BO_VERB, BO_DATA, MSG_CONTEXT) VALUES (?, ?, ?, ?, ?, ?)",
						new Object[] { conn, index, boName, verb, data, msgContext });
		} catch (Exception e) {
			throw fail(key.getConnectorName(), key.getIndex(), e);
		}
	}

	// deletes the record; with onlyIfUnreferenced, only when no state record refers to it (the row is
	// locked first, so two transactions that each remove a state record do not both leave it)
	public void deletePersistentObject(PersistentSession s, String connName, int index, boolean onlyIfUnreferenced)
			throws PersistentBusinessObjectException {
		try {
			Object[] k = new Object[] { connName, Integer.valueOf(index) };
			if (onlyIfUnreferenced)
				query(s, "SELECT QUEUE_INDEX FROM " + table + KEY + " FOR UPDATE", k);
			if (!onlyIfUnreferenced || count(s, "SELECT COUNT(*) FROM CxBusObjState" + KEY, k) == 0)
				exec(s, "DELETE FROM " + table + KEY, k);
		} catch (Exception e) {
			throw fail(connName, index, e);
		}
	}
}
