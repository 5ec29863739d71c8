/*
 * Holds one membership as a pair of role name and user name, as returned by getMembership.
 */
package Server.SecurityServices;

/** A user's membership of a role. */
public class CwMembership {
	protected String roleName;
	protected String userName;

	public CwMembership(String roleName, String userName) {
		this.roleName = roleName;
		this.userName = userName;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getUserName() {
		return userName;
	}
}
