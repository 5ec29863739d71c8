package PrineVel.Messaging;

/**
 * A message's header: type 1 untyped, 2 business object, 3 transaction business object; and magic id.
 */
public class CxMsgHeader
{
	public int type;
	public String magicId;

	public CxMsgHeader(int type, String magicId) {
		this.type = type;
		this.magicId = magicId;
	}
}
