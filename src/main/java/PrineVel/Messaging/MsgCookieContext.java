package PrineVel.Messaging;

// The context a message carries along: its UUID (the magic id is not kept).
public class MsgCookieContext
{
	private String uuid;

	public MsgCookieContext(String magicId) {
	}

	public void setUUID(String uuid) {
		this.uuid = uuid;
	}

	public String getUUID() {
		return uuid;
	}
}
