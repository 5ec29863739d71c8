package PrineVel.Messaging.MQSeries;

import PrineVel.CxContext;
import PrineVel.Exceptions.MsgDrvException;
import PrineVel.Messaging.BusObjMsgObject;
import PrineVel.Messaging.CxMsgHeader;
import PrineVel.Messaging.MsgObject;
import PrineVel.Messaging.TransactionBusObjMsgObject;
import PrineVel.Messaging.UntypedMsgObject;

import com.ibm.mq.MQMessage;

/**
 * Maps MQ message text to messages. The first line is the header "CxMsgHeader <type> <magic id>"
 * (type 1 untyped, 2 business object, 3 transaction business object); the rest of the text is the
 * content: for types 2 and 3 a business object in StringMessage form.
 */
public class CxMQMapping
{
	public static final String HEADER = "CxMsgHeader";

	private String text(MQMessage m) throws MsgDrvException {
		try {
			m.seek(0);
			return m.readStringOfByteLength(m.getMessageLength());
		} catch (java.io.IOException e) {
			throw new MsgDrvException(CxContext.msgs.generateMsg(9091, 6, e.toString()));
		}
	}

	private String content(MQMessage m) throws MsgDrvException {
		String t = text(m);
		int nl = t.indexOf('\n');
		return nl < 0 ? "" : t.substring(nl + 1);
	}

	public CxMsgHeader getHeader(MQMessage m) throws MsgDrvException {
		String t = text(m);
		String[] h = (t.indexOf('\n') < 0 ? t : t.substring(0, t.indexOf('\n'))).trim().split("\\s+");
		try {
			if (h[0].equals(HEADER))
				return new CxMsgHeader(Integer.parseInt(h[1]), h.length > 2 ? h[2] : "");
		} catch (RuntimeException e) {
		}
		throw new MsgDrvException(CxContext.msgs.generateMsg(9091, 6, "no header line \"" + HEADER + " <type> <magic id>\""));
	}

	public MsgObject mapToTypedMsg(MQMessage m, CxMsgHeader hdr) throws MsgDrvException {
		if (hdr.type == 3)
			return new TransactionBusObjMsgObject(content(m), hdr.magicId);
		return new BusObjMsgObject(content(m), hdr.magicId);
	}

	public UntypedMsgObject mapToUntypedMsg(MQMessage m, CxMsgHeader hdr) throws MsgDrvException {
		return new UntypedMsgObject(content(m), hdr.magicId);
	}
}
