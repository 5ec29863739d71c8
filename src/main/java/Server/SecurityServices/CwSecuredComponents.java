package Server.SecurityServices;

/** One access rule: the role may do the operation on the named component of the type. */
public class CwSecuredComponents {
	protected int componentType;
	protected String componentName;
	protected int operationId;
	protected String roleName;

	public CwSecuredComponents(String componentName, int componentType, int operationId, String roleName) {
		this.componentName = componentName;
		this.componentType = componentType;
		this.operationId = operationId;
		this.roleName = roleName;
	}

	public int getComponentType() {
		return componentType;
	}

	public String getComponentName() {
		return componentName;
	}

	public int getOperationId() {
		return operationId;
	}

	public String getRoleName() {
		return roleName;
	}
}
