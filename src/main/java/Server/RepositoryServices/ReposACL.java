/*
 * Maps access rules onto the CwACL table through ReposDB, each row holding component name, type,
 * operation id and role. exists, write and delete use all four fields as the row's key, so they
 * match a rule only exactly; the other queries take their filters as arguments and ignore the
 * fields. writeFromXml and toXml move rules between the table and an Entity's "acl" children,
 * numbers travelling as decimal strings. Every call passes a null session, so each statement runs
 * in a session ReposDB takes and releases itself.
 */
package Server.RepositoryServices;

import PrineVel.Exceptions.RepositoryException;

import Server.SecurityServices.CwSecuredComponents;

import com.ibm.btools.orion.Entity;

import java.util.Vector;

/** A row of the access rule table (CwACL): the role may do the operation on the named component of the type. */
public class ReposACL extends CwSecuredComponents {

	public ReposACL() {
		// Name and role stay null and type and operation 0 until the setters fill them.
		super(null, 0, 0, null);
	}

	public ReposACL(String componentName, int componentType, int operationId, String roleName) {
		super(componentName, componentType, operationId, roleName);
	}

	public void setObjType(int componentType) {
		this.componentType = componentType;
	}

	public void setObjName(String componentName) {
		this.componentName = componentName;
	}

	public void setActionID(int operationId) {
		this.operationId = operationId;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	private Object[] key() {
		// The element order matches the placeholder order of the single-rule statements: objname,
		// objtype, actionid, rolename.
		return new Object[] { componentName, Integer.valueOf(componentType), Integer.valueOf(operationId), roleName };
	}

	public boolean exists() throws RepositoryException {
		return ReposDB.exists(null, "SELECT 1 FROM CwACL WHERE objname = ? AND objtype = ? AND actionid = ? AND rolename = ?", key());
	}

	public void write() throws RepositoryException {
		// No existence check here; writeFromXml calls exists first.
		ReposDB.update(null, "INSERT INTO CwACL (objname, objtype, actionid, rolename) VALUES (?, ?, ?, ?)", key());
	}

	public void delete() throws RepositoryException {
		ReposDB.update(null, "DELETE FROM CwACL WHERE objname = ? AND objtype = ? AND actionid = ? AND rolename = ?", key());
	}

	public boolean existsRole(String roleName) throws RepositoryException {
		return ReposDB.exists(null, "SELECT 1 FROM CwACL WHERE rolename = ?", new Object[] { roleName });
	}

	public void deleteRole(String roleName) throws RepositoryException {
		// Removes the role's rules on every component at once.
		ReposDB.update(null, "DELETE FROM CwACL WHERE rolename = ?", new Object[] { roleName });
	}

	public boolean existsObject(int componentType, String componentName) throws RepositoryException {
		return ReposDB.exists(null, "SELECT 1 FROM CwACL WHERE objtype = ? AND objname = ?", new Object[] { Integer.valueOf(componentType), componentName });
	}

	public void deleteObject(int componentType, String componentName) throws RepositoryException {
		ReposDB.update(null, "DELETE FROM CwACL WHERE objtype = ? AND objname = ?", new Object[] { Integer.valueOf(componentType), componentName });
	}

	/** The roles granted the operation on the component; empty when the component is not secured. */
	public String[] QueryAccessRoles(int componentType, String componentName, int operationId) throws RepositoryException {
		// One rolename per matching row; a component with no rules gives an empty array.
		return ReposDB.strings("SELECT rolename FROM CwACL WHERE objtype = ? AND objname = ? AND actionid = ?",
				new Object[] { Integer.valueOf(componentType), componentName, Integer.valueOf(operationId) });
	}

	public String[] retrieveObjectNames(int componentType) throws RepositoryException {
		// DISTINCT because a component has one row per operation and role.
		return ReposDB.strings("SELECT DISTINCT objname FROM CwACL WHERE objtype = ? ORDER BY objname", new Object[] { Integer.valueOf(componentType) });
	}

	public String[] GetAllAccessibleComponents(String roleName, int componentType, int operationId) throws RepositoryException {
		return ReposDB.strings("SELECT objname FROM CwACL WHERE rolename = ? AND objtype = ? AND actionid = ? ORDER BY objname",
				new Object[] { roleName, Integer.valueOf(componentType), Integer.valueOf(operationId) });
	}

	public String[] GetDistinctSecuredComponents(int componentType, int operationId) throws RepositoryException {
		return ReposDB.strings("SELECT DISTINCT objname FROM CwACL WHERE objtype = ? AND actionid = ? ORDER BY objname",
				new Object[] { Integer.valueOf(componentType), Integer.valueOf(operationId) });
	}

	/** All access rules as CwSecuredComponents. */
	public Vector retrieveAsAVector() throws RepositoryException {
		Vector rows = ReposDB.query(null, "SELECT objname, objtype, actionid, rolename FROM CwACL ORDER BY objtype, objname, actionid, rolename", new Object[0]);
		for (int i = 0; i < rows.size(); i++) {
			Object[] r = (Object[]) rows.get(i);
			// Each raw row is replaced in place, so the returned Vector holds CwSecuredComponents;
			// the casts expect objtype and actionid to come back from the driver as Integer.
			rows.set(i, new CwSecuredComponents((String) r[0], ((Integer) r[1]).intValue(), ((Integer) r[2]).intValue(), (String) r[3]));
		}
		return rows;
	}

	/** Writes the entity's access rules that are not stored yet. */
	public void writeFromXml(Entity entity, boolean overwrite) throws RepositoryException {
		Vector rules = entity.getChildren("acl");
		for (int i = 0; i < rules.size(); i++) {
			Entity e = (Entity) rules.get(i);
			// Integer.parseInt throws NumberFormatException for non-numeric type or operation,
			// which is not a RepositoryException and stops the loop with earlier rules already
			// written.
			ReposACL a = new ReposACL(e.get("name"), Integer.parseInt(e.get("type")), Integer.parseInt(e.get("operation")), e.get("role"));
			if (!a.exists())
				a.write();
		}
	}

	/** Adds every access rule to the entity as an "acl" child. */
	public void toXml(Entity entity) throws RepositoryException {
		Vector rules = retrieveAsAVector();
		for (int i = 0; i < rules.size(); i++) {
			CwSecuredComponents c = (CwSecuredComponents) rules.get(i);
			Entity e = entity.addChild("acl");
			e.set("name", c.getComponentName());
			// String.valueOf writes the decimal form that writeFromXml parses back with
			// Integer.parseInt.
			e.set("type", String.valueOf(c.getComponentType()));
			e.set("operation", String.valueOf(c.getOperationId()));
			e.set("role", c.getRoleName());
		}
	}
}
