/*
 * Maps users to rows of the CwUsers table keyed by user name. Setters fill the fields. write,
 * update and writePW store them, and delete removes the row with this object's name. The query
 * methods (retrieveUser, retrieveAsAVector, retrieveAllUserNames, deleteAll) ignore this object's
 * fields, so they are called on an instance made with the no-argument constructor. Every result
 * row becomes a CwDBSecurityUser that holds its stored password hash.
 */
package Server.SecurityServices.UserRegistry.Database;

import PrineVel.Exceptions.RepositoryException;
import PrineVel.PersistentServices.PersistentSession;

import Server.RepositoryServices.ReposDB;
import Server.SecurityServices.CwUser;

import java.util.Vector;

/** A row of the database user registry (CwUsers), keyed by user name; the password is stored as its one-way hash. */
public class CwDBSecurityUser extends CwUser {

	/**
	 * All fields are null; used for the table-wide queries, or filled in through the setters.
	 */
	public CwDBSecurityUser() {
		super(null, null, null, null);
	}

	public CwDBSecurityUser(String userName, String distinguishedName, String commonName, String surName, String password) {
		super(userName, distinguishedName, commonName, surName);
		// The password is stored as given, so the caller must pass the value meant for the pwd
		// column.
		this.password = password;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setDN(String dn) {
		distinguishedName = dn;
	}

	public void setCN(String cn) {
		commonName = cn;
	}

	public void setSN(String sn) {
		surName = sn;
	}

	public void setPWD(String hashedPassword) {
		password = hashedPassword;
	}

	/** The password hash set on this object, else the stored one. */
	public String getPWD() throws RepositoryException {
		// Loaded lazily and cached: after the first read or a setPWD call, no further query is
		// made, so a change to the row made elsewhere is not seen.
		if (password == null) {
			String[] p = ReposDB.strings("SELECT pwd FROM CwUsers WHERE username = ?", new Object[] { userName });
			// An unknown user raises RepositoryException rather than returning null.
			if (p.length == 0)
				throw new RepositoryException("No user " + userName);
			password = p[0];
		}
		return password;
	}

	public boolean exists() throws RepositoryException {
		return exists(null);
	}

	public boolean exists(PersistentSession ps) throws RepositoryException {
		return ReposDB.exists(ps, "SELECT 1 FROM CwUsers WHERE username = ?", new Object[] { userName });
	}

	public void write() throws RepositoryException {
		write(null);
	}

	public void write(PersistentSession ps) throws RepositoryException {
		// Inserts password as held; if setPWD was not called and no password was given, null is
		// written.
		ReposDB.update(ps, "INSERT INTO CwUsers (username, dn, cn, sn, pwd) VALUES (?, ?, ?, ?, ?)",
				new Object[] { userName, distinguishedName, commonName, surName, password });
	}

	/** Stores the DN, CN and SN set on this object. */
	public void update() throws RepositoryException {
		// Leaves the password untouched; use writePW to store that.
		ReposDB.update(null, "UPDATE CwUsers SET dn = ?, cn = ?, sn = ? WHERE username = ?",
				new Object[] { distinguishedName, commonName, surName, userName });
	}

	/** Stores the password hash set with setPWD. */
	public void writePW() throws RepositoryException {
		ReposDB.update(null, "UPDATE CwUsers SET pwd = ? WHERE username = ?", new Object[] { password, userName });
	}

	public void delete() throws RepositoryException {
		ReposDB.update(null, "DELETE FROM CwUsers WHERE username = ?", new Object[] { userName });
	}

	/**
	 * Empties the whole table, whatever user name this object holds.
	 */
	public void deleteAll(PersistentSession ps) throws RepositoryException {
		ReposDB.update(ps, "DELETE FROM CwUsers", new Object[0]);
	}

	/**
	 * Looks up by the argument, not by this object's user name; if there is no such row, it throws
	 * instead of returning null.
	 */
	public CwUser retrieveUser(String userName) throws RepositoryException {
		Vector v = retrieve("SELECT username, dn, cn, sn, pwd FROM CwUsers WHERE username = ?", new Object[] { userName });
		if (v.size() == 0)
			throw new RepositoryException("No user " + userName);
		return (CwUser) v.get(0);
	}

	/** All users, each with its stored password hash. */
	public Vector retrieveAsAVector() throws RepositoryException {
		return retrieve("SELECT username, dn, cn, sn, pwd FROM CwUsers ORDER BY username", new Object[0]);
	}

	public String[] retrieveAllUserNames() throws RepositoryException {
		return ReposDB.strings("SELECT username FROM CwUsers ORDER BY username", new Object[0]);
	}

	private static Vector retrieve(String sql, Object[] args) throws RepositoryException {
		Vector rows = ReposDB.query(null, sql, args);
		for (int i = 0; i < rows.size(); i++) {
			Object[] r = (Object[]) rows.get(i);
			// Each Object[] row is replaced in place by a user built from the columns in SELECT
			// order: username, dn, cn, sn, pwd.
			rows.set(i, new CwDBSecurityUser((String) r[0], (String) r[1], (String) r[2], (String) r[3], (String) r[4]));
		}
		return rows;
	}
}
