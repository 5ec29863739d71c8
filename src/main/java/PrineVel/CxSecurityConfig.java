package PrineVel;

import PrineVel.security.WBIcrypto.SecurityConstants;

/** The security section (cw:ServerConfig\cw:security) of the server configuration. */
public class CxSecurityConfig
{
	private CxConfig config;
	private String secPath;
	private String rbacPath;

	public CxSecurityConfig(CxConfig config) {
		this.config = config;
		secPath = CxConfig.ROOT + "\\" + CxConfig.PREFIX + SecurityConstants.securityChild + "\\" + CxConfig.PREFIX;
		rbacPath = secPath + SecurityConstants.rbacChild + "\\" + CxConfig.PREFIX;
	}

	private String get(String nodePath) {
		try {
			return config.getNodeValue(nodePath);
		} catch (CxConfigException e) {
			return null;
		}
	}

	// "true" or "false" as written in the file ("false" when missing)
	public String getIsRBACOn() {
		String v = get(rbacPath + SecurityConstants.isTurnedOn);
		return v == null ? "false" : v;
	}

	public String getDfACLCtrl() {
		return get(secPath + SecurityConstants.dfACLCtrlChild);
	}

	public String getDfRootRole() {
		return get(secPath + SecurityConstants.dfRootRoleChild);
	}

	public String getServerStartUser() {
		return get(rbacPath + SecurityConstants.startUser);
	}

	// the clear-text start password, or null when the file holds none
	public String getServerStartPassword() {
		String v = get(rbacPath + SecurityConstants.startPassword);
		return v == null || v.length() == 0 ? null : v;
	}

	// stores the new start password encrypted; false when it could not be written
	public boolean setstartServerPassword(String newPassword) {
		try {
			config.setNodeValue(rbacPath + SecurityConstants.startPassword, newPassword, true);
			return true;
		} catch (CxConfigException e) {
			CxContext.log.logMsg(e);
			return false;
		}
	}

	// the user registry provider, SecurityConstants.DBProvider when not set
	public String getProvider() {
		String v = get(secPath + SecurityConstants.providerChild);
		return v == null || v.length() == 0 ? SecurityConstants.DBProvider : v;
	}

	// records the RBAC switch in the config file
	public void setSecurity(boolean on) {
		try {
			config.setNodeValue(rbacPath + SecurityConstants.isTurnedOn, on ? "true" : "false", false);
		} catch (CxConfigException e) {
			CxContext.log.logMsg(e);
		}
	}
}
