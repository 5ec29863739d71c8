// Stand-in for the outside library's security entity: "role" children (name, description) and "acl" children (name, type, operation, role).
package com.ibm.btools.entity.Security;

import com.ibm.btools.orion.Entity;

public class Security extends Entity {

	public Security() {
		super("Security");
	}

	public void validate() {
		validate(new String[] { "role", "acl" }, new String[] { "name", "name type operation role" });
		java.util.Vector acl = getChildren("acl");
		for (int i = 0; i < acl.size(); i++) {
			Entity a = (Entity) acl.get(i);
			Integer.parseInt(a.get("type"));
			Integer.parseInt(a.get("operation"));
		}
	}
}
