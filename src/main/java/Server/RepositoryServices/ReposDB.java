/*
 * Wraps JDBC for the repository: query, update, exists and strings all go through run, which binds
 * args to placeholders 1..n in order, executes, and copies any result into a Vector of Object[]
 * before the statement closes. When the caller passes no session, run takes one for the repository
 * database and releases it in finally; a caller's session is left open. Every failure becomes a
 * RepositoryException carrying only the original's text.
 */
package Server.RepositoryServices;

import PrineVel.EngineGlobals;
import PrineVel.Exceptions.RepositoryException;
import PrineVel.PersistentServices.PersistentSession;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

/** Runs parameterized SQL on the repository database, in the given session or (null) a session of its own. */
public class ReposDB {

	/** Rows of the query, each an Object[] of its columns. */
	public static Vector query(PersistentSession ps, String sql, Object[] args) throws RepositoryException {
		return run(ps, sql, args, true);
	}

	public static void update(PersistentSession ps, String sql, Object[] args) throws RepositoryException {
		run(ps, sql, args, false);
	}

	public static boolean exists(PersistentSession ps, String sql, Object[] args) throws RepositoryException {
		return query(ps, sql, args).size() > 0;
	}

	/** The first column of the query's rows. */
	public static String[] strings(String sql, Object[] args) throws RepositoryException {
		Vector rows = query(null, sql, args);
		String[] s = new String[rows.size()];
		for (int i = 0; i < s.length; i++)
			s[i] = (String) ((Object[]) rows.get(i))[0];
		return s;
	}

	private static Vector run(PersistentSession ps, String sql, Object[] args, boolean isQuery) throws RepositoryException {
		PersistentSession own = null;
		try {
			if (ps == null)
				ps = own = EngineGlobals.getPersistentSession(EngineGlobals.REPOSITORY_DB);
			PreparedStatement st = ps.getConnection().prepareStatement(sql);
			try {
				for (int i = 0; i < args.length; i++)
					st.setObject(i + 1, args[i]);
				if (!isQuery) {
					st.executeUpdate();
					// Updates return null; only the query path yields a Vector, which exists and
					// strings rely on.
					return null;
				}
				ResultSet rs = st.executeQuery();
				int n = rs.getMetaData().getColumnCount();
				Vector rows = new Vector();
				while (rs.next()) {
					Object[] row = new Object[n];
					for (int i = 0; i < n; i++)
						row[i] = rs.getObject(i + 1);
					rows.add(row);
				}
				return rows;
			} finally {
				st.close();
			}
		} catch (Exception e) {
			throw new RepositoryException(e.toString());
		} finally {
			// Runs after the statement is closed, and also when preparing or executing failed.
			if (own != null)
				own.release();
		}
	}
}
