/*
 * Holds a securable component type number together with its component name.
 */
package Server.SecurityServices;

/** A securable component type and its name. */
public class CwSecureComponent {
	private int componentType;
	private String componentName;

	public CwSecureComponent(int componentType, String componentName) {
		this.componentType = componentType;
		this.componentName = componentName;
	}

	public int getComponentType() {
		return componentType;
	}

	public String getComponentName() {
		return componentName;
	}
}
