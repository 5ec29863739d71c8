/*
 * Reads an MQ message's full text and maps it to a message object. getHeader parses the first
 * line, and its magic id then steers content: a null id, from the fallback header, keeps the whole
 * text, while any other id strips the header line. Every read seeks to the start, so the calls can
 * come in any order and repeat.
 */
package PrineVel.Messaging.MQSeries;

import PrineVel.CxContext;
import PrineVel.Exceptions.MsgDrvException;
import PrineVel.Messaging.BusObjMsgObject;
import PrineVel.Messaging.CxMsgHeader;
import PrineVel.Messaging.MsgObject;
import PrineVel.Messaging.TransactionBusObjMsgObject;
import PrineVel.Messaging.UntypedMsgObject;

import com.ibm.mq.MQMessage;

// Maps MQ message text to messages: a first line "CxMsgHeader <type> <magic id>" (1 untyped, 2 business object,
// 3 transaction), then the content; a text without that line is an untyped message as a whole.
public class CxMQMapping
{
	private String text(MQMessage m) throws MsgDrvException {
		try {
			// Rewinds, since an earlier read leaves the cursor at the end.
			m.seek(0);
			return m.readStringOfByteLength(m.getMessageLength());
		} catch (java.io.IOException e) {
			throw new MsgDrvException(CxContext.msgs.generateMsg(9091, 6, e.toString()));
		}
	}

	private String content(MQMessage m, CxMsgHeader hdr) throws MsgDrvException {
		String t = text(m);
		int nl = t.indexOf('\n');
		// With a header, "CxMsgHeader 2 abc\nDATA" gives "DATA"; a header line with no newline
		// gives empty content.
		return hdr.magicId == null ? t : nl < 0 ? "" : t.substring(nl + 1);
	}

	public CxMsgHeader getHeader(MQMessage m) throws MsgDrvException {
		String t = text(m);
		if (t.length() == 0)
			throw new MsgDrvException(CxContext.msgs.generateMsg(9091, 6, "the message is empty"));
		String[] h = (t.indexOf('\n') < 0 ? t : t.substring(0, t.indexOf('\n'))).trim().split("\\s+");
		try {
			if (h[0].equals("CxMsgHeader"))
				return new CxMsgHeader(Integer.parseInt(h[1]), h.length > 2 ? h[2] : "");
		} catch (RuntimeException e) {
		}
		// A missing or non-numeric type lands here.
		return new CxMsgHeader(1, null);
	}

	public MsgObject mapToTypedMsg(MQMessage m, CxMsgHeader hdr) throws MsgDrvException {
		if (hdr.type == 3)
			return new TransactionBusObjMsgObject(content(m, hdr), hdr.magicId);
		return new BusObjMsgObject(content(m, hdr), hdr.magicId);
	}

	public UntypedMsgObject mapToUntypedMsg(MQMessage m, CxMsgHeader hdr) throws MsgDrvException {
		return new UntypedMsgObject(content(m, hdr), hdr.magicId);
	}
}
