package PrineVel.Messaging.MQSeries;

import PrineVel.Messaging.OWIPListener;
import PrineVel.WIPServices.MsgContext;
import PrineVel.WIPServices.WIPObject;

/**
 * A listener thread that reads events under the listener's LockManager (owner.listenOptimizedWIP).
 */
public class LockRequestor extends Thread
{
	/** The event this requestor has read: its WIP object, event sequence key and message context. */
	public static class WIPContext
	{
		public WIPObject m_WIPObj;
		public int m_EventSeqKey;
		public MsgContext m_MsgCtx;
	}

	public WIPContext m_WIPContext = new WIPContext();

	private OWIPListener owner;
	private String bomName;
	private volatile boolean shutdown = false, error = false, interruptible = false, blocked = false;
	// lock state, guarded by the lock manager
	LockManager manager;
	boolean served;
	int keyState, seqKey;

	public LockRequestor(OWIPListener owner, String bomName, int traceLevel, String threadName) {
		super(threadName);
		this.owner = owner;
		this.bomName = bomName;
	}

	public void run() {
		owner.listenOptimizedWIP(this);
	}

	/** Blocks until the lock is decided: true when this requestor delivers its event. */
	public boolean isLockOwner(boolean keyed) throws InterruptedException {
		return manager.awaitLock(this, keyed);
	}

	// another requestor owns this one's event; it reads the next message
	public void wakeup() {
		manager.wakeup(this);
	}

	public void cleanshutdown() {
		shutdown = true;
	}

	public void errorshutdown() {
		error = true;
		shutdown = true;
	}

	public boolean isshutdown() {
		return shutdown;
	}

	public void setInterruptibleStatus(boolean b) {
		interruptible = b;
	}

	public boolean isInterruptible() {
		return interruptible;
	}

	public void setBlockedState(boolean b) {
		blocked = b;
	}

	public boolean isBlocked() {
		return blocked;
	}

	public String toString() {
		return getName() + " (connector " + bomName + ", alive " + isAlive() + ", shut down " + shutdown + ", error "
				+ error + ", interruptible " + interruptible + ", blocked " + blocked + ")";
	}
}
