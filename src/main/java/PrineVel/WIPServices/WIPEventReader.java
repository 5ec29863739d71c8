package PrineVel.WIPServices;

import Connector.BusObjManager;

import PrineVel.CxContext;
import PrineVel.CxExceptionObject;
import PrineVel.CxVector;
import PrineVel.DeliveryItem;
import PrineVel.EngineGlobals;
import PrineVel.EngineInterface;
import PrineVel.Exceptions.CxEngineObjectNotFound;
import PrineVel.Exceptions.InterchangeExceptions;
import PrineVel.Exceptions.PersistentBusinessObjectException;
import PrineVel.Exceptions.PersistentFailedEventKeysException;
import PrineVel.Exceptions.PersistentSessionException;
import PrineVel.Messaging.OWIPMsgHandle;
import PrineVel.PersistentServices.PersistentBusObjState;
import PrineVel.PersistentServices.PersistentBusinessObject;
import PrineVel.PersistentServices.PersistentFailedEventKeys;
import PrineVel.PersistentServices.PersistentSession;
import PrineVel.RecoveringDeliveryItem;

import FlowControl.FCSErrList;
import FlowControl.FCSEventKey;
import FlowControl.FCSEventReader;
import FlowControl.FCSException;
import FlowControl.FCSQueDescriptor;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

/**
 * An implementation of FCSEventReader for the WIP that reads persisted events
 * and recovers them into a WIPQueue.
 */


public class WIPEventReader implements FCSEventReader
{

    public static final String COPYRIGHT = "(C) Copyright Acme Software 1997, 2004.";

    /**
     * This constant indicates that no upper limit exists as to the number of event entries that
     * we want to read from store and recover at a single time.
     */
    private final int NO_EVENT_LIMIT = -1;
    /**
     * The collab to which we are currently reading events from
     */
    WIPQueue m_Queue;

    /**
     * Must be called before any read or recover method. All of them dereference m_Queue for its
     * name.
     */
    public void setWIPQueue(WIPQueue queue)
    {
        m_Queue = queue;
    }

    /**
     * @param keyVect
     * Vector of FCSEventKeys for event entries to be read
     * @return the FCSEventKeys of any event entries not read in.  On success, this
     * should be an empty Vector.
     * @throws FCSException
     */
    public CxVector readPersistedEvents(CxVector keyVect) throws FCSException
    {
        PersistentBusObjState pBOSobj = new PersistentBusObjState();

        try
        {
            //
            // Load up the states
            //

            //
            // Create array of event id's to load from the FCSEventKeys passed in. .
            //
            int[] eventIdArray = new int[keyVect.size()];
            int i = 0;
            for( ; i < eventIdArray.length; i++ )
            {
            	// Each key must be an FCSEventKey here and a WIPKey in the map loop below.
            	// Otherwise the cast throws and the whole read fails as an FCSException.
            	eventIdArray[i] = ( (FCSEventKey)keyVect.get(i) ).getEventId();
            }
            // The loaded states for these event ids, not keyVect itself, decide which events get
            // processed.
            CxVector persistedEventStateVect = pBOSobj.loadEventSet( m_Queue.getName(), eventIdArray );

            //
            // Map the queue index of each key given to its WIPKey so that the persisted
            // states can be matched to the keys that were passed in.
            //
            CxVector notRecoveredKeyVect = new CxVector();
            CxVector recoveredBusObjectsToEnque = new CxVector();
            HashMap indexToWIPKeyMap = new HashMap();
            Iterator keys = keyVect.iterator();
            while( keys.hasNext() )
            {
            	WIPKey key = (WIPKey) keys.next();
            	// Keys that share a queue index collapse into one map entry, and the last one
            	// wins.
            	indexToWIPKeyMap.put( new Integer( key.getIndex() ), key );
            }

            //
            // Process persisted events into recovery control information and FCSEventKeys
            // that we should not process.
            //
            notRecoveredKeyVect = processPersistedEvents( false, persistedEventStateVect, indexToWIPKeyMap,
            		NO_EVENT_LIMIT, recoveredBusObjectsToEnque );
            for( Iterator recoveredBusObjects = recoveredBusObjectsToEnque.iterator(); recoveredBusObjects.hasNext(); )
            {
            	enquePersistedEvent( recoveredBusObjects.next() );
            }

            return notRecoveredKeyVect;
        }
        catch (Exception e)
        {
            // Every failure, including a WIPException from processing, is reported as a single
            // FCSException carrying the queue name and the cause's message.
            throw new FCSException(FCSErrList.GetEx.getErr(46017, new String[]{m_Queue.getName(), e.getMessage()}));
        }
    }

    /**
     * Enqueues a recovered event back into the WIPQueue. For a long lived business
     * process collaboration the event is redelivered instead.
     *
     * @param o the DeliveryItem of the recovered event
     */
    public void enquePersistedEvent(Object o)
    {
		try        
		{
			// Items must be DeliveryItems, and RecoveringDeliveryItems when the collaboration is a
			// long lived business process. A wrong type throws ClassCastException, which is not
			// caught here.
			DeliveryItem item = (DeliveryItem) o;
			if (!EngineGlobals.getEngine().getCollaboration( m_Queue.getName() ).isLLBP())
				m_Queue.enqueue(item);
			else
				m_Queue.redeliverLLBP((RecoveringDeliveryItem) item);				
		} 
		catch (WIPException e) 
		{
			// Failures are logged and swallowed so the recovery loop goes on with the next item.
			CxContext.log.logMsg( e.getExceptionObject() );
		} 
		catch (InterchangeExceptions e) 
		{
			CxContext.log.logMsg( e.getExceptionObject() );
		}     	
    }

    /**
     * Method to allow Engine Event Manager to recover events
     *
     * @param isADeferredQueRecovery boolean as to whether this collab is doing a deferred queue recovery.
     * @param pBObjArray Array of PersistentBusObjState's to be recovered
     */
    public void recoverPersistedEvents( boolean isADeferredQueRecovery, CxVector pBObjArray )
            throws WIPException
    {
        try
		{
            // Stays -1 when the queue has no flow control descriptor, so every recoverable event
            // is enqueued.
            int maxQueueDepth = NO_EVENT_LIMIT;

        	//
            // The max depth of the queue limits how many events we enque for recovery.
            // We also log how many working events there are for this collab.
            //
            FCSQueDescriptor queueDescriptor = m_Queue.getFCSDescriptor();
            if( queueDescriptor != null )
            {
            	// Example: a depth of 3 with 5 recoverable events enqueues 3 and returns the other
            	// 2 keys as not recovered. A depth of 0 enqueues none.
            	maxQueueDepth = queueDescriptor.getMaxDepth();
            }

            // Counts only states with status 1. The count is logged and does not change what gets
            // recovered.
            int numWorking = getWorkingEventCount( pBObjArray );
            if( numWorking > 0 )
            {
            	CxContext.log.logMsg( CxContext.msgs.generateMsg(
        				1714, 2,
        				Integer.toString(numWorking), "collaboration " + m_Queue.getName() ) );
            }

            //
            // Process persisted events into recovery control information and FCSEventKeys
            // that we should not process.
            //
            CxVector notRecoveredKeyVect = new CxVector();
            CxVector recoveredBusObjectsToEnque = new CxVector();
            notRecoveredKeyVect =
            		processPersistedEvents(isADeferredQueRecovery, pBObjArray, new HashMap(),
            			maxQueueDepth, recoveredBusObjectsToEnque);

            //
            // Now enque the now processed persisted events to the services layer for recovery
            //
            m_Queue.beginQueInit();
            // Items are enqueued only between beginQueInit and endQueInit.
            for( Iterator recoveredBusObjects = recoveredBusObjectsToEnque.iterator(); recoveredBusObjects.hasNext(); )
            {
            	enquePersistedEvent( recoveredBusObjects.next() );
            }

            //
            // Clear out the vector created for enquing recovered events, then hand the
            // keys that were not recovered to the queue so they can be recovered later.
            //
            recoveredBusObjectsToEnque.removeAllElements();
            // Keys held back by the depth limit are handed over only after all recovered items
            // have been enqueued.
            m_Queue.endQueInit( notRecoveredKeyVect );
		}
		catch (FCSException e)
		{
            // Flow-control failures are rethrown as WIPException carrying the same exception
            // object.
            throw new WIPException(e.getExceptionObject());
		}
    }

    /**
     * Performs post-processing on the persisted event information that is passed to it.
     * 1. Puts recovery information about persisted events into their WIPKeys.
     * 2. Deletes events whose message context is dangling.
     * 3. On a deferred queue recovery, marks the events for deferred recovery;
     *    otherwise creates delivery items for them.
     * @param isADeferredQueRecovery:  false means that this is a normal collab startup recovery.
     *        if it is true it will mark the event for deferred recovery
     * @param pBObjArray: the array of persisted events associated with this collaboration
     * @param indexToWIPKeyMap: map from queue index to the WIPKey that was passed in
     *         by EventManager.  if no key is found there, a WIPKey is fetched from the
     *         WIP key coordinator.
     * @param maxDepth: depth of the queue that the services layer will recover
     * @param busObjsToEnque: return vector of delivery items that should be recovered
     *        to the services layer.
     * @return Vector of WIPKeys of events that were not recovered because the queue depth was reached.
     */
    private CxVector processPersistedEvents(boolean isADeferredQueRecovery,
        	CxVector pBObjArray, HashMap indexToWIPKeyMap, int maxDepth,
        	CxVector busObjsToEnque )
        throws WIPException
    {
    	int numEntries = pBObjArray.size();
    	int numBusObjsToEnque = 0;
        // Held-back keys can never outnumber the states, so the vector is sized to the state
        // count.
        CxVector failedBusObjsFCSEventKeyVect = new CxVector(numEntries);

    	EngineInterface engineRef = EngineGlobals.getEngine();
        PersistentWIP pWIP = new PersistentWIP();
        PersistentFailedEventKeys pFailedEvtKeys = null;
        PersistentBusObjState pBOSobj = new PersistentBusObjState();
    	PersistentSession session = null;

    	//
        // This loop iterates through the records that came back from the load.
        // It creates a RecoveringDeliveryItem with the persistent information and adds
        // it to the vector of items to enque.
        //
        for( Enumeration pBObjStates = pBObjArray.elements(); pBObjStates.hasMoreElements() ; )
        {
            // Any WIPException thrown in this loop aborts the whole pass. States after the failing
            // one are not processed and nothing is returned.
            PersistentBusObjState pBObjState = (PersistentBusObjState) pBObjStates.nextElement();
        	String connName = pBObjState.getConnectorName();

        	//
        	// Get the connector that we are trying to deliver to and setup its data comm session if optimized
        	//
    		BusObjManager conn = null;
    		try
    		{
    			// A missing connector is fatal for the pass, whether the engine throws or returns
    			// null.
    			conn = engineRef.getConnector(connName);
    		}
    		catch (CxEngineObjectNotFound e)
    		{
    			throw new WIPException(CxContext.msgs.generateMsg(1705,
    					9, e.getMessage()));
    		}
    		if(conn == null)
    		{
    			throw new WIPException(CxContext.msgs.generateMsg(1705,
    					9, ""));
    		}
            
    		OWIPMsgHandle wipMsgHandle = null;
    		// A session handle is needed only with optimized WIP and a transport that asks for
    		// one. Otherwise the handle stays null and is passed as null when a key is looked up.
    		if (EngineGlobals.optimizedWIP && conn.doesDeliveryTransportNeedSessionHdl())
    		{
                wipMsgHandle = conn.getSessionHdl();
                if( wipMsgHandle == null )
                {
                    CxExceptionObject exObj = CxContext.msgs.generateMsg(1720, 6, connName);
                    CxContext.log.logMsg(exObj);
                    throw new WIPException(exObj);
                }
    		}

            //
            // Get WIPKey that was passed in to us by EventManager.  If there is none we get one from the coordinator
            //
            WIPKey wipKey = (WIPKey) indexToWIPKeyMap.get( new Integer( pBObjState.getQueueIndex() ) );
            if ( wipKey == null )
            {
            	// Only keys not passed in by the caller are looked up through the WIP key
            	// coordinator.
            	wipKey = CxContext.getWIPKeyCoordinator().getWIPKey( connName, pBObjState.getQueueIndex(), wipMsgHandle );
            }
        	if(wipKey == null)
        	{
                CxExceptionObject excobj = CxContext.msgs.generateMsg(1721, 6, m_Queue.getName());
                CxContext.log.logMsg(excobj);
                throw new WIPException(excobj);
        	}
        	// The persisted sequence key overwrites whatever the key carried before.
        	wipKey.setEventSeqKey(pBObjState.getEventSeqKey());
         	
        	if (EngineGlobals.optimizedWIP)
        	{
                // The message context is read from CxWIPObjects only when the key has none. A key
                // that already has one keeps it.
                if (wipKey.getMsgContext() == null)
                {
                    try
                    {
                        PersistentBusinessObject pBO = new PersistentBusinessObject("CxWIPObjects");
                        byte[] msgContext = pBO.getThisMsgContext(connName, pBObjState.getQueueIndex());
                        wipKey.setMsgContext(new MsgContext(msgContext, wipKey));
                    }
                    catch(PersistentBusinessObjectException e)
                    {
                        CxExceptionObject excobj = CxContext.msgs.generateMsg(1722, 6, e.getMessage());
                        CxContext.log.logMsg(excobj);
                        throw new WIPException(excobj);
                    }
                }
        	}

        	// Business objects are fetched on every deferred recovery and, otherwise, only for
        	// status 6.
        	boolean needToGetBusObj = false;        	

        	//
        	// The business object is fetched on a deferred recovery and for events with status 6.
        	// If its message context is dangling, the event is deleted.
        	//
        	if (isADeferredQueRecovery)
        	{
        		needToGetBusObj = true;
        	}
        	else if (pBObjState.getStatus() == 6 )
        	{
        		needToGetBusObj = true;
        	}
        	if(needToGetBusObj)
        	{
        		try
        		{
        			// Only WIPDanglingMessageContextException is handled here. Any other
        			// WIPException from the fetch aborts the pass.
        			conn.getBusObj(wipKey);
        		}
        		catch(WIPDanglingMessageContextException e)
        		{
                    CxExceptionObject excobj;
                    excobj = CxContext.msgs.generateMsg(1724, 2, m_Queue.getName(), connName, new Integer(pBObjState.getQueueIndex()).toString());
                    CxContext.log.logMsg(excobj);
                    
                    session = null;
                    try
                    {
                        // A dangling event is neither enqueued nor returned as not recovered. Its
                        // tables are cleared only when a session is available.
                        session = EngineGlobals.getPersistentSession(EngineGlobals.WIP_DB);
                    }
                    catch(InterchangeExceptions ie)
                    {
                        CxContext.log.logMsg(CxContext.msgs.generateMsg(1703, 4,ie.getMessage()));
                    }

                    if(session != null)
                    {
                        deleteEventFromTables(session, pBObjState, wipKey);
                        session.release();
                    }
        			continue;
        		}
        	}

            //
            // Events with status 6 or 16 are not recovered here.
            //
            if(pBObjState.getStatus() != 6 && pBObjState.getStatus() != 16)
            {
            	// Status 6 and 16 states never reach this point, so they are not enqueued, not
            	// counted against the depth and not returned. Deferred recoveries only rewrite the
            	// record and never count against maxDepth.
            	if(isADeferredQueRecovery)
            	{
            		//
                    // Update the persistent records status to mark it for deferred recovery
                    //
                    pBOSobj.setStateOwnerName(m_Queue.getName());
                    // pBOSobj is reused for every state, so every field the update needs is set
                    // again each time.
                    pBOSobj.setQueueIndex(wipKey.getIndex());
                    pBOSobj.setConnectorName(wipKey.getConnectorName());
                    pBOSobj.setStatus(4);
                    pBOSobj.setMessage("Event marked for Deferred Recovery");
                    pBOSobj.setEventSeqKey(wipKey.getEventSeqKey());

            		try
                    {
                        // Without a session the deferred marking cannot be written, so the whole
                        // pass fails.
                        session = EngineGlobals.getPersistentSession(EngineGlobals.WIP_DB);
                    }
                    catch(InterchangeExceptions ie)
                    {
                        CxVector vect = new CxVector(1);
                        vect.addElement(m_Queue.getName());
                        CxExceptionObject excobj = CxContext.msgs.generateMsg(2000, 8, vect, ie.getMessage());
                        excobj.setExceptionStackString(ie);
                        throw new WIPException(excobj);
                    }

                    try
                    {
                        // The state update and the failed-key write share one transaction.
                        session.beginWork();
                        pBOSobj.update(session);

                        try
                        {
                            pFailedEvtKeys = new PersistentFailedEventKeys("Write Failed Event Keys : ");
                            pFailedEvtKeys.write(session, wipKey);
                        }

                        catch(PersistentFailedEventKeysException e)
                        {
                            // A failed key write is only logged, and the state update is still
                            // committed.
                            CxContext.log.logMsg(e.getMessage());
                        }

                        session.commit();
                        session.release();
                        continue;
                    }
                    catch(InterchangeExceptions ie)
                    {
                        try
                        {
                            // Roll back only if work is open, then release the session. The event
                            // is logged and skipped, not retried.
                            if(session.inTransaction())
                            {
                                session.rollback();
                            }
                        }
                        catch(PersistentSessionException pse)
                        {
                            CxContext.log.logMsg(CxContext.msgs.generateMsg(1704, 4,pse.getMessage()+ie.getMessage()));
                        }

                        session.release();
                        CxExceptionObject excobj = CxContext.msgs.generateMsg(1726, 6, ie.getMessage());
                        CxContext.log.logMsg(excobj);
                        continue;
                    }
               	}

                //
                // Once the queue depth is reached the remaining keys are returned as not recovered.
                //
        		if( numBusObjsToEnque == maxDepth )
        		{
        			// The comparison uses ==, so -1 never matches. Once the count reaches
        			// maxDepth, every later recoverable key goes to the returned vector.
        			failedBusObjsFCSEventKeyVect.add(wipKey);
        			continue;
        		}

                numBusObjsToEnque++;
                // The UUID and status copied from the persisted state travel with the recovered
                // item.
                RecoveringDeliveryItem dItemOWIP = new RecoveringDeliveryItem( conn, null, 4, wipKey );
                dItemOWIP.setUUID(pBObjState.getUUID());
                dItemOWIP.setEventState( pBObjState.getStatus() );
                busObjsToEnque.add(dItemOWIP);
            }
        }

        // Holds only keys held back by maxDepth. Dangling, status 6 or 16, and deferred events are
        // not in it.
        return failedBusObjsFCSEventKeyVect;
    }

    /**
     * This method deletes an event and all of it's resources associated with it.
     * @param session the session to delete with
     * @param pBObj the pesistent object that performs the delete operations
     * @param wipKey that represents the records to delete
     *
     */
    public static void deleteEventFromTables(PersistentSession session, PersistentBusObjState pBObj, WIPKey wipKey)
    {
        // With a null session nothing is deleted and nothing is logged.
        if(session != null)
        {
            try
            {
                PersistentBusinessObject pBO = new PersistentBusinessObject("CxWIPObjects");

                // The state row, the persisted business object and any failed event keys are
                // removed in one transaction.
                session.beginWork();
                pBObj.delete(session);
                pBO.deletePersistentObject(session, wipKey.getConnectorName(), pBObj.getQueueIndex(), false);
                PersistentFailedEventKeys pFailedEvtKeys = new PersistentFailedEventKeys("Delete Failed Event Keys : ");
                int numRefs = pFailedEvtKeys.getNumKeys(wipKey.getConnectorName(), wipKey.getIndex());
                // Failed event keys are deleted only when some are recorded for this connector and
                // index.
                if(numRefs > 0 )
                {
                    pFailedEvtKeys.delete(session, wipKey);
                }
                session.commit();
            }
            catch(InterchangeExceptions ie)
            {
                // Errors are rolled back and logged but never thrown, so callers cannot tell
                // whether the delete happened. The caller keeps the session and must release it.
                try
                {
                    if(session.inTransaction())
                    {
                        session.rollback();
                    }
                }
                catch(PersistentSessionException pse)
                {
                    CxContext.log.logMsg(CxContext.msgs.generateMsg(1704, 4,pse.getMessage()+ie.getMessage()));
                }

                CxContext.log.logMsg(CxContext.msgs.generateMsg(1707, 4, wipKey.getConnectorName(), (new Integer(pBObj.getQueueIndex())).toString()));
            }
        }
    }

    /**
     * This method returns a count of how many events are marked as WORKING.
     * The criteria to do this is that the states vector will be counted for
     * Working states.
     *
     * @param states Vector of states to count working states for.
     * @return int
     */
    private int getWorkingEventCount(final CxVector states)
    {
    	int cnt = 0;

		for (Enumeration x = states.elements(); x.hasMoreElements();)
		{
			PersistentBusObjState pbo = (PersistentBusObjState) x.nextElement();
			// Status 1 is what this count treats as working.
			if (pbo.getStatus() == 1)
			{
				++cnt;
			}
		}

	    return cnt;
    }
}
