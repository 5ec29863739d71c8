package PrineVel.Messaging;

/**
 * The context a message carries along: its magic id and a UUID.
 */
public class MsgCookieContext
{
	private String magicId;
	private String uuid;

	public MsgCookieContext(String magicId) {
		this.magicId = magicId;
	}

	public String getMagicId() {
		return magicId;
	}

	public void setUUID(String uuid) {
		this.uuid = uuid;
	}

	public String getUUID() {
		return uuid;
	}
}
