/*
 * Holds a role name with its description, as returned by getAllRoles.
 */
package Server.SecurityServices;

/** A role and its description. */
public class CwRole {
	protected String roleName;
	protected String description;

	public CwRole(String roleName, String description) {
		this.roleName = roleName;
		this.description = description;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getRoleDescription() {
		return description;
	}
}
