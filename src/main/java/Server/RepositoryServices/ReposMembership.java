/*
 * Maps role–user pairs onto CwMemberships through ReposDB, each call in its own repository
 * session. exists, write and delete act on the pair held in the fields, filled by the setters; the
 * other methods take a user or role argument and ignore the fields. writeFromXml adds the pairs of
 * an Entity's "member" children and toXml writes every pair back, so importing an export into the
 * same table inserts nothing.
 */
package Server.RepositoryServices;

import PrineVel.Exceptions.RepositoryException;

import Server.SecurityServices.CwMembership;

import com.ibm.btools.orion.Entity;

import java.util.Vector;

/** A row of the memberships table (CwMemberships), keyed by role and user. */
public class ReposMembership extends CwMembership {

	public ReposMembership() {
		// Both fields stay null until the setters run; under SQL rules a comparison with null
		// matches no row, so exists is false for an unset pair.
		super(null, null);
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public boolean exists() throws RepositoryException {
		return ReposDB.exists(null, "SELECT 1 FROM CwMemberships WHERE rolename = ? AND username = ?", new Object[] { roleName, userName });
	}

	public void write() throws RepositoryException {
		// No existence check here; writeFromXml calls exists first.
		ReposDB.update(null, "INSERT INTO CwMemberships (rolename, username) VALUES (?, ?)", new Object[] { roleName, userName });
	}

	public void delete() throws RepositoryException {
		ReposDB.update(null, "DELETE FROM CwMemberships WHERE rolename = ? AND username = ?", new Object[] { roleName, userName });
	}

	public boolean existsUser(String userName) throws RepositoryException {
		return ReposDB.exists(null, "SELECT 1 FROM CwMemberships WHERE username = ?", new Object[] { userName });
	}

	public void removeUser(String userName) throws RepositoryException {
		// Takes the user out of every role at once.
		ReposDB.update(null, "DELETE FROM CwMemberships WHERE username = ?", new Object[] { userName });
	}

	public boolean existsRole(String roleName) throws RepositoryException {
		return ReposDB.exists(null, "SELECT 1 FROM CwMemberships WHERE rolename = ?", new Object[] { roleName });
	}

	public void removeRole(String roleName) throws RepositoryException {
		ReposDB.update(null, "DELETE FROM CwMemberships WHERE rolename = ?", new Object[] { roleName });
	}

	public String[] retrieveRoleMembers(String roleName) throws RepositoryException {
		// Sorted by user name so callers get a stable order.
		return ReposDB.strings("SELECT username FROM CwMemberships WHERE rolename = ? ORDER BY username", new Object[] { roleName });
	}

	public String[] retrieveUserRoles(String userName) throws RepositoryException {
		return ReposDB.strings("SELECT rolename FROM CwMemberships WHERE username = ? ORDER BY rolename", new Object[] { userName });
	}

	/** All memberships as CwMembership. */
	public Vector retrieveAsAVector() throws RepositoryException {
		Vector rows = ReposDB.query(null, "SELECT rolename, username FROM CwMemberships ORDER BY rolename, username", new Object[0]);
		for (int i = 0; i < rows.size(); i++) {
			Object[] r = (Object[]) rows.get(i);
			// Each raw row is replaced in place, so the returned Vector holds CwMembership
			// objects.
			rows.set(i, new CwMembership((String) r[0], (String) r[1]));
		}
		return rows;
	}

	/** Writes the entity's memberships that are not stored yet. */
	public void writeFromXml(Entity entity, boolean overwrite) throws RepositoryException {
		Vector members = entity.getChildren("member");
		for (int i = 0; i < members.size(); i++) {
			Entity e = (Entity) members.get(i);
			ReposMembership m = new ReposMembership();
			m.setRoleName(e.get("role"));
			m.setUserName(e.get("user"));
			// Each pair costs one query, plus one insert when it is missing.
			if (!m.exists())
				m.write();
		}
	}

	/** Adds every membership to the entity as a "member" child. */
	public void toXml(Entity entity) throws RepositoryException {
		Vector members = retrieveAsAVector();
		for (int i = 0; i < members.size(); i++) {
			CwMembership m = (CwMembership) members.get(i);
			Entity e = entity.addChild("member");
			e.set("role", m.getRoleName());
			e.set("user", m.getUserName());
		}
	}
}
