package PrineVel.WIPServices;

/**
 * Where an event's message can be read again (the transport's message id), and optionally its key.
 */
public class MsgContext implements WIPObject
{
	private byte[] messageId;
	private WIPKey key;

	public MsgContext(byte[] messageId) {
		this(messageId, null);
	}

	public MsgContext(byte[] messageId, WIPKey key) {
		this.messageId = messageId;
		this.key = key;
	}

	public byte[] getMessageId() {
		return messageId;
	}

	public WIPKey getWIPKey() {
		return key;
	}

	public void setWIPKey(WIPKey key) {
		this.key = key;
	}
}
