package PrineVel.WIPServices;

import PrineVel.BusinessObject;
import PrineVel.CxConfig;
import PrineVel.CxContext;
import PrineVel.CxExceptionObject;
import PrineVel.CxHashMap;
import PrineVel.CxStringBuffer;
import PrineVel.CxVector;
import PrineVel.DeliveryItem;
import PrineVel.EngineGlobals;
import PrineVel.Exceptions.InterchangeExceptions;
import PrineVel.Exceptions.PersistentBusObjStateException;
import PrineVel.Exceptions.PersistentSessionException;
import PrineVel.Exceptions.PersistentSessionTransientException;
import PrineVel.PersistentServices.PersistentBusObjState;
import PrineVel.PersistentServices.PersistentSession;
import PrineVel.Tracing.TraceObject;

import java.util.Enumeration;

/*
 * This object manages the WIP database and the WIP queues atomically and reliably.
 * Work items are enqueued, and then the commit method is called. The commit opens
 * a session, persistently handles the work items and then, if successful, manages
 * the WIP queues.
 */

public class WIPTran
{

	public static final String COPYRIGHT = "(C) Copyright IBM Corporation 1997, 2004.";
	private boolean inTransaction = false;
	private TraceObject myTrace;
	private boolean wipEnabled;

	// module-wide work item operations
	public static final int DEQUEUE = 1;
	public static final int ENQUEUE = 2;
	public static final int UPDATE = 3;
	public static final int SAVE = 4;
	public static final int DELETE_LLBP_CONTEXT = 5;
	public static final int REMOVE_INBOUND_RECORD = 6;
	public static final int SET_LLBP_RESPONSE_ARRIVAL = 7;
	public static final int SET_WORKFLOW_EXPIRATION_DATETIME = 8;
	public static final int UPDATE_STATUS_BY_KEYS = 9;
	public static final int WRITE_WORKFLOW_CONTEXT = 10;
	public static final int UPDATE_WORKFLOW_CONTEXT = 11;

	// operation categories
	public static final int STATE_WORK = 1;
	public static final int PERSISTENT_OBJECT_WORK = 2;
	public static final int PURE_DB_WORK = 3;

	private String m_traceMsg;

	public CxVector workQueue = new CxVector(5);

	/*
	 * Define the WIPTran object
	 */
	public WIPTran()
	{
		this.wipEnabled = EngineGlobals.getWIPEnabled();
		this.myTrace = CxContext.trace.getMyTraceObject("EVENT_MANAGEMENT");
	}

	/*
	 * Start the actual WIP transaction. causes work to be queued up.
	 */
	public void beginWIPTran() throws WIPException
	{
		// Transactions do not nest. A second begin before a commit or rollback fails, and the
		// items already queued are kept.
		if (inTransaction)
		{
			throw new WIPException(CxContext.msgs.generateMsg(1706, 9));
		}

		// Clears any items left over so the new transaction starts with an empty queue.
		workQueue.removeAllElements();
		inTransaction = true;
	}

	/*
	 * Start the actual WIP transaction. Causes work to be queued up.
	 * This overloaded method starts the transaction at the pre-opened 
	 * PersistentSession
	 */
	public void beginWIPTran(PersistentSession persistSession) throws WIPException, PersistentSessionException
	{
		// The session's work is begun first, so if beginWork throws, this object stays out of a
		// transaction.
		persistSession.beginWork();
		this.beginWIPTran();
	}

	/*
	 * Queue up an enqueue work item. This adds an object to a queue and to the WIPDB.
	 */
	public void enqueue(WIPQueueable queue, WIPObject myWIPObject) throws WIPException
	{
		
		// The state reference count is raised only when WIP is enabled and a queue is given. The
		// one-argument overload passes null, so it never raises the count.
		if(this.wipEnabled == true && queue != null)
		{
			myWIPObject.getWIPKey().incStateRefCount();
		}
		// The queue must be a WIPQueue or null. Any other WIPQueueable fails the cast.
		doWork(ENQUEUE, (WIPQueue)queue, myWIPObject, WIPTran.STATE_WORK);
	}

	public void enqueue(WIPObject myWIPObject) throws WIPException
	{
		enqueue(null, myWIPObject);
	}

	/*
	 * Queue up a dequeue work item. This removes an object from a queue and from the WIPDB.
	 */
	public void dequeue(WIPQueueable queue, WIPObject myWIPObject) throws WIPException
	{
		doWork(DEQUEUE, (WIPQueue)queue, myWIPObject, WIPTran.STATE_WORK);
	}

	public void dequeue(WIPObject myWIPObject) throws WIPException
	{
		dequeue(null, myWIPObject);
	}

	/*
	 * Queue up an update work item. This updates an object in the WIPDB.
	 */
	
	public void update(WIPQueueable queue, WIPObject myWIPObject) throws WIPException
	{

		doWork(UPDATE, (WIPQueue)queue, myWIPObject, WIPTran.STATE_WORK);
	}

	public void update(WIPObject myWIPObject) throws WIPException
	{
		update(null, myWIPObject);
	}

	/*
	 * Add the WIP object instance to the WIPDB.
	 */
	public void saveWipState(WIPQueueable queue, WIPObject myWIPObject) throws WIPException
	{
		doWork(WIPTran.SAVE, (WIPQueue)queue, myWIPObject, WIPTran.STATE_WORK);
	}

	public void saveWipState(WIPObject myWIPObject) throws WIPException
	{
		saveWipState(null, myWIPObject);
	}

	/*
	 * Queue up an update work item. This updates an object in the WIPDB.
	 */
	public void updateWipObject(WIPObject myWIPObject) throws WIPException
	{
		doWork(UPDATE, null, myWIPObject, WIPTran.PERSISTENT_OBJECT_WORK);
	}

	/*
	 * Queue up a save work item for a persistent object.
	 */
	public void save(WIPObject myWIPObject) throws WIPException
	{
		doWork(ENQUEUE, null, myWIPObject, WIPTran.PERSISTENT_OBJECT_WORK);
	}

	/*
	 * Queue up a delete work item for a persistent object.
	 */
	public void delete(WIPObject myWIPObject) throws WIPException
	{
		doWork(DEQUEUE, null, myWIPObject, WIPTran.PERSISTENT_OBJECT_WORK);
	}

	/*
	 * Queue up some pure database work.
	 */
	public void enqueuePureDBWork(int operation, WIPObject wipObject) throws WIPException
	{
		enqueuePureDBWork(operation, wipObject, null);
	}

	public void enqueuePureDBWork(int operation, WIPObject wipObject, Object signatureObj) throws WIPException
	{
		// Only these seven codes are accepted. Any other operation code is dropped without queuing
		// or error.
		if (operation == WIPTran.DELETE_LLBP_CONTEXT ||
		    operation == WIPTran.REMOVE_INBOUND_RECORD ||
		    operation == WIPTran.SET_LLBP_RESPONSE_ARRIVAL ||
		    operation == WIPTran.SET_WORKFLOW_EXPIRATION_DATETIME ||
		    operation == WIPTran.UPDATE_STATUS_BY_KEYS ||
		    operation == WIPTran.WRITE_WORKFLOW_CONTEXT ||
		    operation == WIPTran.UPDATE_WORKFLOW_CONTEXT)
		{
			doWork(operation, null, wipObject, WIPTran.PURE_DB_WORK, signatureObj);
		}
	}

	/*
	 * Append a work item to the list of work to be done at commit time.
	 */
	private void doWork(int operation, WIPQueue queue, WIPObject wipObject,
		int operationCategory) throws WIPException
	{
		WIPWorkItem workItem = new WIPWorkItem(operation, queue, wipObject, operationCategory);

		// Outside a transaction the item is not queued. Its database work and queue work run at
		// once.
		if (inTransaction)
		{
			workQueue.addElement(workItem);
		}
		else
		{
			handleWork(workItem);
		}
	}

	/*
	 * Same as above, with an additional object handed to the work item.
	 */
	private void doWork(int operation, WIPQueue queue, WIPObject wipObject,
		int operationCategory, Object optObj) throws WIPException
	{
		WIPWorkItem workItem = new WIPWorkItem(operation, queue, wipObject, operationCategory,
			optObj);

		if (inTransaction)
		{
			workQueue.addElement(workItem);
		}
		else
		{
			handleWork(workItem);
		}
	}

	/*
	 * Commit the work associated with the work items to the session
	 */
	public void commitWIPTran() throws WIPException
	{
		PersistentSession aSession = null;

		try
		{
			aSession = EngineGlobals.getPersistentSession(EngineGlobals.WIP_DB);
		}
		catch (Exception ex)
		{
			throw(new WIPException(ex.getMessage()));
		}

		// The attempt counter starts at 1 and the loop stops once it passes retryCount.
		int retryCount = CxConfig.getDeadlockRetryCount();
		int waitTime = CxConfig.getDeadlockRetryInterval();
		int currentRetry = 1;

		try
		{
			boolean success = false;

			while (success == false && currentRetry <= retryCount)
			{
				try
				{
					aSession.beginWork();
					executeWIPTran(aSession);
					commitWIPTran(aSession);

					success = true;
				}
				catch (PersistentSessionException pex)
				{
					try
					{
						aSession.rollback();
					}
					catch (Throwable psex)
					{
						throw(new WIPException(CxContext.msgs.generateMsg(1704,
							9, pex.getMessage())));
					}

					if (pex.isThisADeadlockException() || (pex instanceof PersistentSessionTransientException
						&& !((PersistentSessionTransientException)pex).isStatementCompletionUnknown()))
					{
						// A deadlock, or a transient failure whose completion is known, is retried
						// only while attempts remain. On the last attempt it becomes a WIPException.
						if (currentRetry != retryCount && retryCount != 0)
						{
							String deadlockExceptionMsg = pex.getMessage();

							// The wait grows with each attempt and is multiplied by 1000 before
							// sleeping, so the interval is taken in seconds. With waitTime 2,
							// attempt 1 sleeps 2000 ms and attempt 2 sleeps 4000 ms.
							int sleepTime = currentRetry * waitTime;

							currentRetry++;

							CxContext.log.logMsg(CxContext.msgs.generateMsg(5533,
								2, deadlockExceptionMsg));
							CxContext.log.logMsg("Sleeping for : " + sleepTime + " ms");

							try
							{
								// An interrupt is swallowed and the next attempt still runs.
								Thread.currentThread().sleep(sleepTime * 1000);
							}
							catch (InterruptedException iex)
							{
							}
						}
						else
						{
							success = true;

							CxContext.log.logMsg(CxContext.msgs.generateMsg(5532,
								8, pex.getMessage()));

							throw(new WIPException(CxContext.msgs.generateMsg(1704,
								9, pex.getMessage())));
						}
					}
					else
					{
						// If a transient failure's statement completion is unknown, the commit may
						// or may not have applied, so it is not retried.
						if (pex instanceof PersistentSessionTransientException)
						{
							if (((PersistentSessionTransientException)pex).
								isStatementCompletionUnknown() == true)
							{
								success = true;

								throw(new WIPException(CxContext.msgs.generateMsg(1704,
									9, pex.getMessage())));
							}
						}
						else
						{
							success = true;

							throw(new WIPException(CxContext.msgs.generateMsg(1704,
								9, pex.getMessage())));
						}
					}
				}
				catch (WIPException wipex)
				{
					// A WIPException may wrap a session exception. When it does, the same deadlock
					// and transient rules decide whether to retry.
					PersistentSessionException pex =
						wipex.getPersistentSessionExceptionObject();

					try
					{
						aSession.rollback();
					}
					catch (Throwable psex)
					{
						throw(new WIPException(CxContext.msgs.generateMsg(1704,
							8, wipex.getMessage())));
					}

					if (pex != null)
					{
						if (pex.isThisADeadlockException() || (pex instanceof PersistentSessionTransientException
							&& !((PersistentSessionTransientException)pex).isStatementCompletionUnknown()))
						{
							if (currentRetry != retryCount && retryCount != 0)
							{
								String deadlockExceptionMsg = wipex.getMessage();

								int sleepTime = currentRetry * waitTime;

								currentRetry++;

								CxContext.log.logMsg(CxContext.msgs.generateMsg(5533,
									2, deadlockExceptionMsg));
								CxContext.log.logMsg("Sleeping for : " + sleepTime + " ms");

								try
								{
									Thread.currentThread().sleep(sleepTime * 1000);
								}
								catch (InterruptedException iex)
								{
								}
							}
							else
							{
								success = true;

								CxContext.log.logMsg(CxContext.msgs.generateMsg(5532,
									8, wipex.getMessage()));

								throw wipex;
							}
						}
						else
						{
							if (pex instanceof PersistentSessionTransientException)
							{
								if (((PersistentSessionTransientException)pex).
									isStatementCompletionUnknown() == true)
								{
									success = true;

									throw wipex;
								}
							}
							else
							{
								success = true;

								throw wipex;
							}
						}
					}
					else
					{
						// A WIPException with no session exception inside is never retried.
						success = true;

						throw wipex;
					}
				}
				catch (InterchangeExceptions iex)
				{
					String iexMessage = iex.getMessage();

					try
					{
						// Rollback runs only if the session still has open work. A rollback
						// failure message is put in front of the original message.
						if (aSession != null && aSession.inTransaction())
						{
							aSession.rollback();
						}
					}
					catch (PersistentSessionException pex)
					{
						iexMessage = pex.getMessage() + iexMessage;
					}

					success = true;

					throw(new WIPException(CxContext.msgs.generateMsg(1704,
						9, iexMessage)));
				}
				catch (Exception ex)
				{
					String exMessage = ex.getMessage();

					try
					{
						if (aSession != null && aSession.inTransaction())
						{
							aSession.rollback();
						}
					}
					catch (PersistentSessionException pex)
					{
						exMessage = pex.getMessage() + exMessage;
					}

					success = true;

					CxContext.log.logMsg(ex);

					throw(new WIPException(exMessage));
				}
			}
		}

		finally
		{
			// The session is released on every exit, whether commit succeeded or an exception was
			// thrown.
			if (aSession != null)
			{
				aSession.release();
				aSession = null;
			}
		}
	}

	public void executeWIPTran(PersistentSession s) throws WIPException
	{
		// The audit text is built only when tracing is on. Otherwise m_traceMsg stays null and
		// commitWIPTran writes no trace.
		CxStringBuffer auditMsg = null;
		m_traceMsg = null;

		if (myTrace.isEnabled())
		{
			auditMsg = new CxStringBuffer();
		}

		for (Enumeration e = workQueue.elements(); e.hasMoreElements(); )
		{
			WIPWorkItem wi = (WIPWorkItem)e.nextElement();

			if (auditMsg != null)
			{
				auditMsg.append(wi.getTrace()).append("\n");
			}

			// pure database work is done regardless of the WIP-enabled flag
			if (WIPTran.PURE_DB_WORK == wi.getOperationCategory())
			{
				CxContext.startTimeStamping(null, "WipDataseAccessTime", true, 1);
				wi.doPersistentWork(s);
				CxContext.finishTimeStamping(null, "WipDataseAccessTime", true, 1);
			}
			else if (wipEnabled)
			{
				CxContext.startTimeStamping(null, "WipDataseAccessTime", true, 1);
				wi.doPersistentWork(s);
				CxContext.finishTimeStamping(null, "WipDataseAccessTime", true, 1);
			}
		}

		if (auditMsg != null)
		{
			// Kept so commitWIPTran can trace the same list of items before and after the commit.
			m_traceMsg = auditMsg.toString();
		}
	}

	public void commitWIPTran(PersistentSession s)
		throws PersistentSessionException, WIPException
	{
		if (myTrace.isEnabled() && m_traceMsg != null)
		{
			CxContext.trace.write("EVENT_MANAGEMENT", "   ",
				"Requesting WIP transaction:\n" + m_traceMsg);
		}

		// In-memory queues change only after the database commit, so a failed commit leaves them
		// untouched.
		s.commit();

		if (myTrace.isEnabled() && m_traceMsg != null)
		{
			CxContext.trace.write("EVENT_MANAGEMENT", "   ",
				"Completed WIP transaction:\n" + m_traceMsg);
		}

		for (Enumeration e = workQueue.elements(); e.hasMoreElements(); )
		{
			WIPWorkItem wi = (WIPWorkItem)e.nextElement();

			try
			{
				wi.doWIPQueueWork();
			}
			catch (WIPException ex)
			{
				// A WIPException from queue work stops the loop. The queue is not cleared and the
				// transaction stays open.
				throw ex;
			}
			catch (Exception lex)
			{
				// Any other failure is logged, and the remaining items are still processed.
				CxContext.log.logMsg(lex);
			}
		}

		// Ends the transaction only after every item's queue work has been attempted.
		workQueue.removeAllElements();
		inTransaction = false;
		m_traceMsg = null;
	}

	/**
	 * Delete the given WIP object by instantiating a new WipObject with the given connectorName & wipIndex,
	 * queuing a dequeue and a delete for it and executing them in the given session
	 */
	public void deleteWIPObject(PersistentSession s, String connectorName, int wipIndex) throws WIPException
	{

		// No commit happens here. Inside a transaction, executeWIPTran runs every queued item, not
		// just these two, and the caller must commit s. Outside a transaction, both items run at
		// once.
		WIPKey wipKey = new WIPKey(connectorName, wipIndex, null);
		DeliveryItem dlvry = new DeliveryItem();
		dlvry.setWIPKey(wipKey);
		this.dequeue(dlvry);
		this.delete(dlvry);
		this.executeWIPTran(s);
	}

	/**
	 * Rollback an unpersisted WIP Transaction by removing all elements from the
	 * workQueue
	 */
	public void rollbackWIPTran() throws WIPException
	{


		// Only the queued items are dropped. Nothing was written to the database before commit, so
		// there is nothing to undo there.
		workQueue.removeAllElements();
		inTransaction = false;
	}

	/**
	 * Rollback an unpersisted WIP Transaction by removing all elements from the
	 * workQueue AND rolling back the open PersistentSession.
	 */

	public void rollbackWIPTran(PersistentSession persistSession)
		throws WIPException, PersistentSessionException
	{


		// The session is rolled back before the queue is cleared. If that rollback throws, the
		// queue and the transaction flag are left as they were.
		if (persistSession != null && persistSession.inTransaction())
		{

			persistSession.rollback();
		}
		this.rollbackWIPTran();
	}

	/*
	 * Handle the individual work item - no transaction in place.
	 */

	private void handleWork(WIPWorkItem wi) throws WIPException
	{
		CxContext.startTimeStamping(null, "WipDataseAccessTime", true, 1);
		// Uses the no-session form of the persistent work, followed directly by the queue work.
		wi.doPersistentWork();
		CxContext.finishTimeStamping(null, "WipDataseAccessTime", true, 1);
		wi.doWIPQueueWork();
	}

	public CxVector getWIPStates(String connectorName) throws WIPException
	{
		CxVector wipStates = new CxVector();
		PersistentBusObjState myPersistentState = new PersistentBusObjState();
		try
		{
			// Fills wipStates in place. If nothing is found, an empty vector is returned.
			myPersistentState.loadRecoveryEventsByOwner(wipStates, connectorName);
			return wipStates;
		}
		catch (PersistentBusObjStateException bex)
		{
			/*
			 * Transfer this persistent exception into a checked
			 * WIP exception and throw.
			 */
			CxVector largs = new CxVector(1);
			largs.addElement(connectorName);
			CxExceptionObject myException =
				CxContext.msgs.generateMsg(1708, 8, largs,
					bex.getMessage());
			myException.setExceptionStackString(bex);
			throw new WIPException(myException);
		}

	}

	public BusinessObject getBusinessObject(WIPKey wipKey) throws WIPException
	{
		// Fails with a ClassCastException if the stored object is not a BusinessObject.
		return(BusinessObject)getBusObj(wipKey);
	}
	
	
	/**
	 * Reads the business object stored for the given WIP key.
	 * Parameters: a WIPKey object.
	 * Exceptions: - WIPException
	 * 				 - object cannot be returned for some reason 
	 */
	
	public Object getBusObj(WIPKey key) throws WIPException
	{

		return new PersistentWIP().readBusObj(key);


	}

	/**
	 * Collect the WIP queues referenced by the work items, keyed by queue name
	 */
	public CxHashMap getWIPQueues()
	{
		CxHashMap queues = new CxHashMap();
		Enumeration e = workQueue.elements();
		while (e.hasMoreElements())
		{
			WIPWorkItem wi = (WIPWorkItem)e.nextElement();
			WIPQueue q = wi.getWIPQueue();
			if (q != null)
			{
				// Items without a queue are skipped. When two items share a queue name, the later
				// one replaces the earlier.
				queues.put(q.getName(), q);
			}
		}
		return queues;
	}
}
