package PrineVel.WIPServices;

import FlowControl.FCSEventReader;
import FlowControl.FCSException;
import FlowControl.FCSQueDescriptor;
import PrineVel.CxContext;
import PrineVel.CxVector;
import PrineVel.RecoveringDeliveryItem;

// A collaboration's queue of events (changed by WIPTran after its commit). With a flow-control descriptor,
// keys that recovery held back are read through the event reader while the queue has room.
public class WIPQueue implements WIPQueueable
{
	private String name;
	private CxVector items = new CxVector();
	private CxVector heldBack = new CxVector();
	private FCSQueDescriptor descriptor;
	private FCSEventReader reader;
	private boolean initializing;

	public WIPQueue(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	// null: no depth limit
	public FCSQueDescriptor getFCSDescriptor() {
		return descriptor;
	}

	public void setFCSDescriptor(FCSQueDescriptor d) {
		descriptor = d;
	}

	public void setEventReader(FCSEventReader r) {
		reader = r;
	}

	public synchronized void enqueue(WIPObject o) throws WIPException {
		items.addElement(o);
		notifyAll();
	}

	// a long-lived business process takes its recovered events again through its queue
	public void redeliverLLBP(RecoveringDeliveryItem item) throws WIPException {
		enqueue(item);
	}

	private int find(WIPObject o) {
		for (int i = 0; i < items.size(); i++)
			if (items.elementAt(i) == o)
				return i;
		WIPKey k = o.getWIPKey();
		for (int i = 0; k != null && i < items.size(); i++) {
			WIPKey ik = ((WIPObject) items.elementAt(i)).getWIPKey();
			if (ik != null && ik.getIndex() == k.getIndex() && ik.getConnectorName().equals(k.getConnectorName()))
				return i;
		}
		return -1;
	}

	// removes the object (or the one with the same key), then reads held-back events there is room for
	public void remove(WIPObject o) {
		synchronized (this) {
			int i = find(o);
			if (i >= 0)
				items.removeElementAt(i);
		}
		try {
			readHeldBack();
		} catch (FCSException e) {
			CxContext.log.logMsg(e.getExceptionObject());
		}
	}

	public synchronized int size() {
		return items.size();
	}

	// the first object, waiting up to ms for one; null when there is none or recovery is running
	public synchronized WIPObject first(long ms) throws InterruptedException {
		if (items.isEmpty() || initializing)
			wait(ms);
		return items.isEmpty() || initializing ? null : (WIPObject) items.firstElement();
	}

	public synchronized void wakeUp() {
		notifyAll();
	}

	public synchronized void beginQueInit() {
		initializing = true;
	}

	// ends the recovery: keeps the keys held back by the depth limit and reads those there is room for
	public void endQueInit(CxVector notRecoveredKeys) throws FCSException {
		synchronized (this) {
			heldBack.addAll(notRecoveredKeys);
			initializing = false;
			notifyAll();
		}
		readHeldBack();
	}

	private void readHeldBack() throws FCSException {
		CxVector keys = new CxVector();
		FCSEventReader r;
		synchronized (this) {
			r = reader;
			if (r == null || descriptor == null)
				return;
			for (int room = descriptor.getMaxDepth() - items.size(); room > 0 && !heldBack.isEmpty(); room--)
				keys.addElement(heldBack.remove(0));
		}
		if (keys.isEmpty())
			return;
		CxVector notRead;
		try {
			notRead = r.readPersistedEvents(keys);
		} catch (FCSException e) {
			synchronized (this) {
				heldBack.addAll(0, keys);
			}
			throw e;
		}
		synchronized (this) {
			heldBack.addAll(0, notRead);
		}
	}
}
