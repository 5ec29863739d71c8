package PrineVel.Messaging;

import PrineVel.DelimBasedStringMessage;
import PrineVel.Exceptions.SerializationVersionFormatException;
import PrineVel.StringMessage;

/**
 * A received message: its content (a String or a CxListBuffer) and its magic id.
 */
public class MsgObject
{
	private Object msg;
	private String magicId;

	public MsgObject() {
	}

	public MsgObject(Object msg, String magicId) {
		this.msg = msg;
		this.magicId = magicId;
	}

	// reads the first two fields: the content and the magic id
	public MsgObject(StringMessage in) throws SerializationVersionFormatException {
		msg = in.nextToken();
		magicId = in.nextToken();
	}

	public MsgObject(DelimBasedStringMessage in) {
		msg = in.nextToken();
		magicId = in.nextToken();
	}

	public Object getMsg() {
		return msg;
	}

	public String getMagicId() {
		return magicId;
	}
}
