package PrineVel.PersistentServices;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import PrineVel.Exceptions.PersistentSessionException;
import PrineVel.Exceptions.PersistentSessionTransientException;

/**
 * One JDBC (H2) connection; autocommit outside beginWork, one transaction inside.
 */
public class PersistentSession
{
	private Connection conn;
	private boolean inTran = false;

	public PersistentSession(String url, String user, String password) throws PersistentSessionException {
		try {
			conn = DriverManager.getConnection(url, user, password);
			conn.setAutoCommit(true);
		} catch (SQLException e) {
			throw toException("Cannot connect to " + url, e);
		}
	}

	/**
	 * The exception for a failed SQL call: a deadlock or lock timeout is transient and retryable.
	 */
	public static PersistentSessionException toException(String what, SQLException e) {
		int code = e.getErrorCode();
		String msg = what + ": " + e.getMessage();
		// H2: 40001 deadlock, 50200 lock timeout, 90131 concurrent update
		if (code == 40001 || code == 50200 || code == 90131 || "40001".equals(e.getSQLState()))
			return new PersistentSessionTransientException(msg, e, true, false);
		// H2: 90067 connection broken; the statement may or may not have been done
		if (code == 90067 || String.valueOf(e.getSQLState()).startsWith("08"))
			return new PersistentSessionTransientException(msg, e, false, true);
		return new PersistentSessionException(msg, e);
	}

	public Connection getConnection() {
		return conn;
	}

	public void beginWork() throws PersistentSessionException {
		if (inTran)
			throw new PersistentSessionException("A transaction is already open on this session");
		try {
			conn.setAutoCommit(false);
			inTran = true;
		} catch (SQLException e) {
			throw toException("beginWork failed", e);
		}
	}

	public void commit() throws PersistentSessionException {
		try {
			conn.commit();
			conn.setAutoCommit(true);
			inTran = false;
		} catch (SQLException e) {
			throw toException("commit failed", e);
		}
	}

	public void rollback() throws PersistentSessionException {
		try {
			conn.rollback();
			conn.setAutoCommit(true);
			inTran = false;
		} catch (SQLException e) {
			throw toException("rollback failed", e);
		}
	}

	public boolean inTransaction() throws PersistentSessionException {
		return inTran;
	}

	// closes the connection; open work is rolled back
	public void release() {
		if (conn == null)
			return;
		try {
			if (inTran)
				conn.rollback();
			conn.close();
		} catch (SQLException e) {
		}
		conn = null;
		inTran = false;
	}
}
