/*
 * Holds one securable operation of a component type: its numeric id and its name.
 */
package Server.SecurityServices;

/** A securable operation of a component type. */
public class CwOperation {
	private int operationId;
	private String operationName;

	public CwOperation(int operationId, String operationName) {
		this.operationId = operationId;
		this.operationName = operationName;
	}

	public int getOperationId() {
		return operationId;
	}

	public String getOperationName() {
		return operationName;
	}
}
