// Stand-in for the outside library's role membership entity: "role" children (name, description) and "member" children (role, user).
package com.ibm.btools.entity.RoleMemberShip;

import com.ibm.btools.orion.Entity;

public class RolesForMembership extends Entity {

	public RolesForMembership() {
		super("RolesForMembership");
	}

	public void validate() {
		validate(new String[] { "role", "member" }, new String[] { "name", "role user" });
	}
}
