package Server.SecurityServices;

/** Securable operations, indexed [component type][operation id] as "<component>_<name>"; "" marks none. */
public class CwConstants {

	public static final int SERVER = 1;

	// server operations checked by CwEngineInterceptor; all five stay granted to "administrator"
	public static final int SHUTDOWN_IMMEDIATE = 1;
	public static final int SHUTDOWN_GRACEFUL = 2;
	public static final int SERVER_STATUS = 3;
	public static final int REPOSITORY_SESSION = 10;
	public static final int SECURITY_ADMINISTRATION = 12;

	public static final String[] componenetList = { "", "Server" };

	public static final String[][] operationList = {
		{ "" },
		{ "", "Server_ShutdownImmediate", "Server_ShutdownGraceful", "Server_Status", "", "", "", "", "", "",
			"Server_RepositorySession", "", "Server_SecurityAdministration" } };

	/** The operation's name (after the first "_"), or its number when there is no such operation. */
	public static String getOperationName(int componentType, int operationId) {
		if (componentType < 0 || componentType >= operationList.length || operationId < 0
				|| operationId >= operationList[componentType].length || "".equals(operationList[componentType][operationId]))
			return String.valueOf(operationId);
		String op = operationList[componentType][operationId];
		return op.substring(op.indexOf('_') + 1);
	}

	/** The component type's name, or its number when there is no such type. */
	public static String getComponentName(int componentType) {
		if (componentType < 0 || componentType >= componenetList.length || "".equals(componenetList[componentType]))
			return String.valueOf(componentType);
		return componenetList[componentType];
	}
}
