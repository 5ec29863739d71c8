/*
 * Maps roles onto the CwRoles table by name through ReposDB. exists, write, update and delete use
 * the name and description fields; retrieveRoleDescription and retrieveAllRoleNames take their
 * filter as an argument. writeFromXml and toXml move roles between the table and an Entity's
 * "role" children, the import adding new roles and, with overwrite, replacing the descriptions of
 * existing ones.
 */
package Server.RepositoryServices;

import PrineVel.Exceptions.RepositoryException;

import Server.SecurityServices.CwRole;

import com.ibm.btools.orion.Entity;

import java.util.Vector;

/** A row of the roles table (CwRoles), keyed by role name. */
public class ReposRole extends CwRole {

	public ReposRole() {
		super(null, null);
	}

	public ReposRole(String roleName, String description) {
		super(roleName, description);
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean exists() throws RepositoryException {
		return ReposDB.exists(null, "SELECT 1 FROM CwRoles WHERE rolename = ?", new Object[] { roleName });
	}

	public void write() throws RepositoryException {
		ReposDB.update(null, "INSERT INTO CwRoles (rolename, description) VALUES (?, ?)", new Object[] { roleName, description });
	}

	public void update() throws RepositoryException {
		// Only the description changes; the name is the key, so renaming a role takes delete then
		// write.
		ReposDB.update(null, "UPDATE CwRoles SET description = ? WHERE rolename = ?", new Object[] { description, roleName });
	}

	public void delete() throws RepositoryException {
		// Only the role row goes; ReposMembership.removeRole and ReposACL.deleteRole clear its
		// memberships and access rules.
		ReposDB.update(null, "DELETE FROM CwRoles WHERE rolename = ?", new Object[] { roleName });
	}

	public String retrieveRoleDescription(String roleName) throws RepositoryException {
		String[] d = ReposDB.strings("SELECT description FROM CwRoles WHERE rolename = ?", new Object[] { roleName });
		// No row means no such role; a stored null description is returned as null, not thrown.
		if (d.length == 0)
			throw new RepositoryException("No role " + roleName);
		return d[0];
	}

	public String[] retrieveAllRoleNames() throws RepositoryException {
		return ReposDB.strings("SELECT rolename FROM CwRoles ORDER BY rolename", new Object[0]);
	}

	/** All roles as CwRole. */
	public Vector retrieveAsAVector() throws RepositoryException {
		Vector rows = ReposDB.query(null, "SELECT rolename, description FROM CwRoles ORDER BY rolename", new Object[0]);
		for (int i = 0; i < rows.size(); i++) {
			Object[] r = (Object[]) rows.get(i);
			rows.set(i, new CwRole((String) r[0], (String) r[1]));
		}
		return rows;
	}

	/** Writes the entity's roles; an existing role gets the entity's description only when overwrite is set. */
	public void writeFromXml(Entity entity, boolean overwrite) throws RepositoryException {
		Vector roles = entity.getChildren("role");
		for (int i = 0; i < roles.size(); i++) {
			Entity e = (Entity) roles.get(i);
			ReposRole r = new ReposRole(e.get("name"), e.get("description"));
			// For an existing role "admin", overwrite false keeps the stored description and true
			// replaces it with the entity's.
			if (!r.exists())
				r.write();
			else if (overwrite)
				r.update();
		}
	}

	/** Adds every role to the entity as a "role" child. */
	public void toXml(Entity entity) throws RepositoryException {
		Vector roles = retrieveAsAVector();
		for (int i = 0; i < roles.size(); i++) {
			CwRole r = (CwRole) roles.get(i);
			Entity e = entity.addChild("role");
			e.set("name", r.getRoleName());
			e.set("description", r.getRoleDescription());
		}
	}
}
