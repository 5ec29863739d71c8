package PrineVel.security.WBIcrypto;

/** Security constants: built-in users and limits, and the element names of the config file. */
public class SecurityConstants
{
	public static final String guestUser = "guest";
	public static final String guestUserPwd = "guest";
	// object name of every server (component type 1) ACL entry
	public static final String HARDCODED_SERVER_NAME = "InterchangeServer";
	// active sessions allowed per user
	public static final int MAXIMUM_NO_OF_SESSIONS = 10;
	// user registry provider name of the database registry
	public static final String DBProvider = "DB";

	// config file element names
	public static final String defaultNameSpacePrefix = "cw";
	public static final String serverConfigChild = "ServerConfig";
	public static final String securityChild = "security";
	public static final String rbacChild = "RBAC";
	public static final String isTurnedOn = "isturnedon";
	public static final String startUser = "startUser";
	public static final String startPassword = "startPassword";
	public static final String providerChild = "provider";
	public static final String dfACLCtrlChild = "defaultACLCtrl";
	public static final String dfRootRoleChild = "defaultRootRole";
}
