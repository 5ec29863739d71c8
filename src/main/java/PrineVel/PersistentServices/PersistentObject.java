package PrineVel.PersistentServices;

import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import PrineVel.CxVector;
import PrineVel.EngineGlobals;
import PrineVel.Exceptions.PersistentSessionException;
import PrineVel.WIPServices.WIPKey;

/**
 * SQL helpers of the WIP database tables (parameters always bound).
 */
public class PersistentObject
{
	public static PersistentSession open() throws PersistentSessionException {
		return EngineGlobals.getPersistentSession(EngineGlobals.WIP_DB);
	}

	// runs an update on the session; the number of rows changed
	public static int exec(PersistentSession s, String sql, Object[] args) throws SQLException {
		PreparedStatement ps = s.getConnection().prepareStatement(sql);
		try {
			for (int i = 0; i < args.length; i++)
				ps.setObject(i + 1, args[i]);
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	// the rows (Object[]) of a query on s, or on a session of its own when s is null
	public static CxVector query(PersistentSession s, String sql, Object[] args)
			throws SQLException, PersistentSessionException {
		PersistentSession own = s == null ? open() : null;
		try {
			PreparedStatement ps = (s == null ? own : s).getConnection().prepareStatement(sql);
			try {
				for (int i = 0; i < args.length; i++)
					ps.setObject(i + 1, args[i]);
				ResultSet rs = ps.executeQuery();
				int n = rs.getMetaData().getColumnCount();
				CxVector rows = new CxVector();
				while (rs.next()) {
					Object[] row = new Object[n];
					for (int i = 0; i < n; i++) {
						row[i] = rs.getObject(i + 1);
						if (row[i] instanceof Clob)
							row[i] = rs.getString(i + 1);
					}
					rows.addElement(row);
				}
				return rows;
			} finally {
				ps.close();
			}
		} finally {
			if (own != null)
				own.release();
		}
	}

	// the first column of the first row (null when there is none)
	public static Object value(PersistentSession s, String sql, Object[] args)
			throws SQLException, PersistentSessionException {
		CxVector rows = query(s, sql, args);
		return rows.isEmpty() ? null : ((Object[]) rows.elementAt(0))[0];
	}

	public static int count(PersistentSession s, String sql, Object[] args)
			throws SQLException, PersistentSessionException {
		return ((Number) value(s, sql, args)).intValue();
	}

	// for each connector of connToIndexes (name -> CxVector of indexes): runs sql (QUEUE_INDEX first, the name as
	// parameter) and calls setFromRow for each index's key in keyTable (name + index) with its row, or null
	protected void setKeys(String sql, HashMap connToIndexes, Hashtable keyTable)
			throws SQLException, PersistentSessionException {
		PersistentSession s = open();
		try {
			for (Iterator it = connToIndexes.keySet().iterator(); it.hasNext();) {
				String conn = (String) it.next();
				CxVector rows = query(s, sql, new Object[] { conn });
				Hashtable byIndex = new Hashtable();
				for (int i = 0; i < rows.size(); i++)
					byIndex.put(((Object[]) rows.elementAt(i))[0], rows.elementAt(i));
				CxVector indexes = (CxVector) connToIndexes.get(conn);
				for (int i = 0; i < indexes.size(); i++) {
					WIPKey key = (WIPKey) keyTable.get(conn + indexes.elementAt(i));
					if (key != null)
						setFromRow(key, (Object[]) byIndex.get(indexes.elementAt(i)));
				}
			}
		} finally {
			s.release();
		}
	}

	protected void setFromRow(WIPKey key, Object[] row) {
	}
}
