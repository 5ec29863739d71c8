package PrineVel.Messaging.MQSeries;

import PrineVel.Exceptions.CxLockRequestorShutdownException;
import PrineVel.FFDC.FFDCGenerator;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

// Orders a listener's lock requestors: a keyed event's lock is owned once no earlier request has its key or
// a key still unknown, so events with equal keys are delivered in the order they were read.
public class LockManager
{
	static final int UNKNOWN = 0, KEYED = 1, UNKEYED = 2;

	private String name;
	private int traceLevel;
	private LinkedList requests = new LinkedList();
	private boolean shutdown = false;

	public LockManager(String name, int traceLevel) {
		this.name = name;
		this.traceLevel = traceLevel;
	}

	public synchronized void requestLock(LockRequestor lr) throws CxLockRequestorShutdownException {
		if (shutdown)
			throw new CxLockRequestorShutdownException("Lock manager " + name + " is shut down");
		requests.remove(lr);
		lr.manager = this;
		lr.served = false;
		lr.keyState = UNKNOWN;
		requests.add(lr);
	}

	// blocks until lr owns its lock (true) or another owner took its event (false)
	synchronized boolean awaitLock(LockRequestor lr, boolean keyed) throws InterruptedException {
		lr.keyState = keyed ? KEYED : UNKEYED;
		lr.seqKey = lr.m_WIPContext.m_EventSeqKey;
		notifyAll();
		while (true) {
			if (shutdown || lr.isshutdown())
				throw new InterruptedException("lock requestor " + lr.getName() + " is shut down");
			if (lr.served)
				return false;
			if (!keyed || !blocked(lr))
				return true;
			wait();
		}
	}

	private boolean blocked(LockRequestor lr) {
		for (int i = 0; i < requests.size(); i++) {
			LockRequestor e = (LockRequestor) requests.get(i);
			if (e == lr)
				return false;
			if (!e.served && (e.keyState == UNKNOWN || (e.keyState == KEYED && e.seqKey == lr.seqKey)))
				return true;
		}
		return false;
	}

	/** The requestors after lr that wait for lr's key, in request order, or null when there are none. */
	public synchronized List getRequestSet(LockRequestor lr) {
		List l = new ArrayList();
		for (int i = requests.indexOf(lr) + 1; i > 0 && i < requests.size(); i++) {
			LockRequestor e = (LockRequestor) requests.get(i);
			if (e.keyState == UNKNOWN)
				break;
			if (e.keyState == KEYED && !e.served && e.seqKey == lr.seqKey)
				l.add(e);
		}
		return l.isEmpty() ? null : l;
	}

	synchronized void wakeup(LockRequestor lr) {
		lr.served = true;
		notifyAll();
	}

	public synchronized void releaseLock(LockRequestor lr) {
		requests.remove(lr);
		lr.keyState = UNKNOWN;
		notifyAll();
	}

	public synchronized void shutdown() {
		shutdown = true;
		notifyAll();
	}

	public synchronized void generateState(FFDCGenerator gen) {
		gen.getOutputStream().println("Lock manager " + name + ", trace level " + traceLevel + ", shut down " + shutdown
				+ ", requests " + requests);
	}
}
