package PrineVel.Messaging;

/**
 * A message whose content is plain text, not a business object.
 */
public class UntypedMsgObject extends MsgObject
{
	public UntypedMsgObject(Object msg, String magicId) {
		super(msg, magicId);
	}
}
