package PrineVel;

import PrineVel.Exceptions.SerializationVersionFormatException;

/**
 * The outcome carried back with a message: a status code and an error message (null when none).
 */
public class ReturnStatusDescriptor
{
	private int status;
	private String errorMsg;

	// reads two fields: the status and the error message ("null" for none)
	public ReturnStatusDescriptor(StringMessage in) throws SerializationVersionFormatException {
		try {
			status = Integer.parseInt(in.nextToken());
		} catch (NumberFormatException e) {
			throw new SerializationVersionFormatException(CxContext.msgs.generateMsg(202, 6));
		}
		errorMsg = in.nextToken();
		if ("null".equals(errorMsg))
			errorMsg = null;
	}

	public StringMessage toStringMessage() {
		StringMessage m = new StringMessage();
		m.appendField(Integer.toString(status));
		m.appendField(errorMsg);
		return m;
	}
}
