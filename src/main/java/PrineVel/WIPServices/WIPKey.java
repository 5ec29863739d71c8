package PrineVel.WIPServices;

import FlowControl.FCSEventKey;
import PrineVel.Messaging.OWIPMsgHandle;

// An event in the WIP database (connector and queue index), with what the tables hold about it.
public class WIPKey implements FCSEventKey
{
	private String connectorName;
	private int index;
	private OWIPMsgHandle msgHandle;
	private String busObjName;
	private String busObjVerb;
	private int stateRefCount;
	private int failedKeyRefs;
	private int eventSeqKey;
	private MsgContext msgContext;

	public WIPKey(String connectorName, int queueIndex, OWIPMsgHandle msgHandle) {
		this.connectorName = connectorName;
		this.index = queueIndex;
		this.msgHandle = msgHandle;
	}

	public String getConnectorName() {
		return connectorName;
	}

	public int getIndex() {
		return index;
	}

	// the queue index identifies the event under flow control
	public int getEventId() {
		return index;
	}

	public OWIPMsgHandle getMsgHandle() {
		return msgHandle;
	}

	// null until the business object details are loaded
	public String getBusObjName() {
		return busObjName;
	}

	public void setBusObjName(String name) {
		busObjName = name;
	}

	public String getBusObjVerb() {
		return busObjVerb;
	}

	public void setBusObjVerb(String verb) {
		busObjVerb = verb;
	}

	public synchronized int getStateRefCount() {
		return stateRefCount;
	}

	public synchronized void setStateRefCount(int n) {
		stateRefCount = n;
	}

	public synchronized void incStateRefCount() {
		stateRefCount++;
	}

	public synchronized void decStateRefCount() {
		if (stateRefCount > 0)
			stateRefCount--;
	}

	public void setFailedKeyReferenced(int n) {
		failedKeyRefs = n;
	}

	public int getEventSeqKey() {
		return eventSeqKey;
	}

	public void setEventSeqKey(int key) {
		eventSeqKey = key;
	}

	// null when the key has no message context
	public MsgContext getMsgContext() {
		return msgContext;
	}

	public void setMsgContext(MsgContext ctx) {
		msgContext = ctx;
	}

	public String toString() {
		return connectorName + ":" + index;
	}
}
