package Collaboration;

import Connector.BusObjManager;
import FlowControl.FCSQueDescriptor;
import PrineVel.BusinessObject;
import PrineVel.CxContext;
import PrineVel.DeliveryItem;
import PrineVel.WIPServices.PersistentWIP;
import PrineVel.WIPServices.WIPEventReader;
import PrineVel.WIPServices.WIPException;
import PrineVel.WIPServices.WIPKey;
import PrineVel.WIPServices.WIPQueue;
import PrineVel.WIPServices.WIPTran;
import PrineVel.WIPServices.WIPUtility;

/*
 * Stand-in for the collaboration's business logic: a collaboration takes each delivery into its WIP
 * queue through WIPTran; its processing thread logs the event (business object name, verb, keys)
 * and completes it (dequeue and delete in one WIP transaction). An event whose business object
 * can't be read is recorded as failed (WIPUtility) and dequeued.
 */
public class CollaborationManager implements Runnable
{
	private String name;
	private String[] subscriptions;
	private boolean llbp;
	private WIPQueue queue;
	private Thread thread;
	private volatile boolean running, draining;
	// monitor counts: deliveries taken, deliveries that failed, events processed, events that failed
	private long totalCalls, failedCalls, totalEvents, failedEvents;

	/**
	 * EVENT_MANAGEMENT\MAX_QUEUE_DEPTH, where set, limits how many events recovery puts in the queue.
	 */
	public CollaborationManager(String name, String[] subscribedBusObjNames, boolean llbp) {
		this.name = name;
		this.subscriptions = subscribedBusObjNames == null ? new String[0] : subscribedBusObjNames;
		this.llbp = llbp;
		queue = new WIPQueue(name);
		String depth = CxContext.config == null ? null : CxContext.config.getAttrValue("EVENT_MANAGEMENT", "MAX_QUEUE_DEPTH", null);
		try {
			if (depth != null)
				queue.setFCSDescriptor(new FCSQueDescriptor(Integer.parseInt(depth.trim())));
		} catch (NumberFormatException e) {
		}
	}

	public String getName() {
		return name;
	}

	public boolean isLLBP() {
		return llbp;
	}

	public boolean subscribesTo(String busObjName) {
		for (int i = 0; i < subscriptions.length; i++)
			if (subscriptions[i].equals(busObjName))
				return true;
		return false;
	}

	/**
	 * Counts the delivery and takes it with its own copy of the business object (a sender may reuse
	 * and change its object, as the mail notification does).
	 */
	public void receiveDelivery(DeliveryItem item) throws WIPException {
		synchronized (this) {
			totalCalls++;
		}
		boolean ok = false;
		try {
			if (item.getContent() != null)
				item.setContent((BusinessObject) item.getContent().clone());
			deliver(item);
			ok = true;
		} finally {
			if (!ok)
				synchronized (this) {
					failedCalls++;
				}
		}
	}

	public synchronized long getTotalCalls() {
		return totalCalls;
	}

	public synchronized long getFailedCalls() {
		return failedCalls;
	}

	public synchronized long getTotalEvents() {
		return totalEvents;
	}

	public synchronized long getFailedEvents() {
		return failedEvents;
	}

	// events waiting in the queue
	public long getCurrentEvents() {
		return queue.size();
	}

	private synchronized void countEvent(boolean failed) {
		totalEvents++;
		if (failed)
			failedEvents++;
	}

	// persists the delivery (state record and business object) and enqueues it in one WIP transaction
	private void deliver(DeliveryItem item) throws WIPException {
		if (item.getWIPKey() == null)
			item.setWIPKey(PersistentWIP.newWIPKey(item.getSource() instanceof BusObjManager
					? ((BusObjManager) item.getSource()).getName() : name, item.getContent()));
		WIPTran tran = new WIPTran();
		tran.beginWIPTran();
		try {
			tran.enqueue(queue, item);
			tran.save(item);
			tran.commitWIPTran();
		} catch (WIPException e) {
			tran.rollbackWIPTran();
			throw e;
		}
	}

	// puts the events a previous run left in the WIP database back into the queue
	public void recoverEvents() throws WIPException {
		WIPEventReader reader = new WIPEventReader();
		reader.setWIPQueue(queue);
		queue.setEventReader(reader);
		reader.recoverPersistedEvents(false, new WIPTran().getWIPStates(name));
	}

	public synchronized void start() {
		if (thread != null)
			return;
		running = true;
		thread = new Thread(this, "Collaboration " + name);
		thread.setDaemon(true);
		thread.start();
	}

	// ends the processing thread after the event in hand; a graceful stop first empties the queue
	public void stop(boolean graceful) {
		Thread t;
		synchronized (this) {
			draining = graceful;
			running = false;
			t = thread;
			thread = null;
		}
		queue.wakeUp();
		try {
			if (t != null)
				t.join(30000);
		} catch (InterruptedException e) {
		}
	}

	public void run() {
		while (running || draining && queue.size() > 0) {
			try {
				DeliveryItem item = (DeliveryItem) queue.first(1000);
				if (item != null && (running || draining))
					process(item);
			} catch (Exception e) {
				CxContext.log.logMsg("Collaboration " + name + ": " + e.getMessage());
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ie) {
				}
			}
		}
	}

	private void process(DeliveryItem item) throws WIPException {
		WIPKey key = item.getWIPKey();
		BusinessObject bo = item.getContent();
		String error = "no business object is stored";
		if (bo == null) {
			try {
				bo = new WIPTran().getBusinessObject(key);
			} catch (Exception e) {
				error = e.getMessage();
			}
		}
		WIPTran tran = new WIPTran();
		tran.beginWIPTran();
		try {
			tran.dequeue(queue, item);
			if (bo != null)
				tran.delete(item);
			tran.commitWIPTran();
		} catch (WIPException e) {
			tran.rollbackWIPTran();
			throw e;
		}
		countEvent(bo == null);
		if (bo != null)
			CxContext.log.logMsg("Collaboration " + name + " processed " + bo.getName() + " " + bo.getVerb() + " "
					+ bo.getKeyStr() + " (event " + key + ")");
		else {
			error = "Collaboration " + name + " cannot read the business object of event " + key + ": " + error;
			WIPUtility.writeFailedEventToTables(key, error, key.getConnectorName(), item.getUUID());
			CxContext.log.logMsg(error);
		}
		if (key.getStateRefCount() == 0 && CxContext.getWIPKeyCoordinator() != null)
			CxContext.getWIPKeyCoordinator().removeWipKey(key);
	}
}
