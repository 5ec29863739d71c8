package PrineVel.Messaging.MQSeries;

import Connector.BusObjManager;

import PrineVel.BusinessObject;
import PrineVel.CxConfigException;
import PrineVel.CxContext;
import PrineVel.CxExceptionObject;
import PrineVel.CxVector;
import PrineVel.EngineGlobals;
import PrineVel.EngineInterface;
import PrineVel.Exceptions.CxEngineObjectNotFound;
import PrineVel.Exceptions.CxLockRequestorShutdownException;
import PrineVel.Exceptions.CxMQListenerShutdownException;
import PrineVel.Exceptions.MsgDrvException;
import PrineVel.Exceptions.UnableToShutdownException;
import PrineVel.Exceptions.UnableToStoreEventPersistentlyException;
import PrineVel.FFDC.FFDCGenerator;
import PrineVel.Messaging.BusObjMsgObject;
import PrineVel.Messaging.CommonListener;
import PrineVel.Messaging.CxMsgHeader;
import PrineVel.Messaging.DataCommSession;
import PrineVel.Messaging.MsgDriver;
import PrineVel.Messaging.MsgUtil;
import PrineVel.Messaging.OWIPListener;
import PrineVel.Messaging.ReceiverCallback;
import PrineVel.Messaging.TransactionBusObjMsgObject;
import PrineVel.Messaging.UntypedMsgObject;
import PrineVel.WIPServices.MsgContext;
import PrineVel.WIPServices.WIPKey;
import PrineVel.WIPServices.WIPObject;

import com.ibm.mq.MQC;
import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
* This class waits for events or messages depending on how it was created.
*/
public class CxMQListener extends CommonListener implements Runnable, OWIPListener
{
	public static final String COPYRIGHT="(C) Copyright IBM Corporation 1997, 2004.";
	
	/**
	 * Reopened by reconnect and set to null by disconnectFromQM. After a reconnect the retry uses
	 * this field, not a queue passed as a parameter.
	 */
	private MQQueue getQueue;
	private String qMgrName = null;  // Queue manager name
	private String queueName;

	private MQQueueManager qMgr;

	private BusObjManager bom;

	private final boolean benchMarking = false;

	private boolean bRecoveryMode = false;

	// synchronization for suspending and resuming polling loop
	private Object runSemaphore = new Object();
	private boolean isSuspended = false;

	// indicator that initialization has been done
	private boolean initStatus = false;

	// flag to indicate that polling loop should terminate
	private boolean shutdownRequested = false;

	// interval in milliseconds to wait for an event before timing out
	private int waitInterval; // set in the constructor

	/***********************************- CxMQListener Lock Manager for WIP contexts -**************************/
	
	// lock manager and lock requestors used when the WIP queue listener is running
	private LockManager m_LockManager;
	/**
	 * Empty until wipQueueListen runs (the FFDC dump of a store failure lists it in every mode).
	 */
	private CxVector m_LockRequestors = new CxVector();
	
	/*****************************************************************************************************/
	
	// flag to indicate whether the first message retrieved
	boolean m_readFirstMsg = false;

	/**
	 * Shared by all requestors and created in wipQueueListen before any requestor starts.
	 */
	MQGetMessageOptions m_gmo;

	MQGetMessageOptions m_gmoBrowseFirst;

	MQGetMessageOptions m_gmoBrowseNext;
	
	Object m_MQReadLock = new Object();

	// mapping from MQSeries messages and headers to PrineVel format
	CxMQMapping  m_theMap = new CxMQMapping();
	
	// used to synch the MQ listener shutdown method with the WIP LockRequestor puller shutdown
	private Object m_checking_listener = new Object();
	
	// Constructor - make a connection to MQSeries
	public CxMQListener(String name, String queue, ReceiverCallback callback,
		DataCommSession session) throws MsgDrvException
	{
		super(name, callback, session);
		queueName = queue;

		// get the configuration settings
		String hostName=null, cliChannel = null;
		int port = 0;
		// A missing mandatory MESSAGING setting is logged, and the constructor returns normally
		// with qMgr and getQueue unset.
		try
		{
			qMgrName = CxContext.config.getAttrValue("MESSAGING", "QUEUE_MANAGER");
			hostName = CxContext.config.getAttrValue("MESSAGING", "HOST_NAME");
			cliChannel = CxContext.config.getAttrValue("MESSAGING", "CLIENT_CHANNEL");
		}
		catch (CxConfigException e)
		{
			String concat = CxContext.msgs.generateMsg(9001,8,"MQSERIES")+
                            e.getMessage();
			CxExceptionObject cxeo = CxContext.msgs.generateMsg
				(9044, 8, connectorName, concat);

			cxeo.setExceptionStackString(e);
			CxContext.log.logMsg(cxeo);

			return;
		}

		// the following are optional
		try
		{
			// WAIT_INTERVAL is given in seconds. For example, 45 becomes 45000 ms. A missing or
			// non-numeric value gives 30000.
			waitInterval =
				(Integer.parseInt(CxContext.config.getAttrValue("MESSAGING",
				"WAIT_INTERVAL"))) * 1000; // convert to millisecs
		}
		catch (Exception e)
		{
			waitInterval = 30000; // 30 seconds is the default;
		}

		// A missing PORT gives 0, which leaves MQEnvironment.port unchanged. A non-numeric PORT is
		// logged and the constructor returns.
		try
		{
			port = Integer.parseInt(CxContext.config.getAttrValue("MESSAGING", "PORT"));
		}
		catch (CxConfigException ce)
		{
			port = 0;
		}
		catch (NumberFormatException ne)
		{
			String concat = CxContext.msgs.generateMsg(9001,8,"MQSERIES")+
			                ne.getMessage();
			CxExceptionObject cxeo = CxContext.msgs.generateMsg(9044, 8, connectorName, concat);

			cxeo.setExceptionStackString(ne);
			CxContext.log.logMsg(cxeo);
			return;
		}

    // MQEnvironment fields are static, so these settings apply to every later queue manager
    // connection in the process. They must be set before the connection is made.
    MQEnvironment.hostname = hostName;
    if (port != 0)
    {
      MQEnvironment.port = port;
    }
    MQEnvironment.channel = cliChannel;

		// Unlike configuration errors, a failed connection is thrown to the caller.
		if (!getQMgrConnection(qMgrName))
			throw new MsgDrvException(CxContext.msgs.generateMsg(9051, 6));

		try
		{
			// The same open options are used when reconnect reopens the queue.
			getQueue = qMgr.accessQueue (queueName, 8201, qMgrName, null, null);
			if (MsgDriver.myTrace.isEnabled(1))
				CxContext.trace.write("MESSAGING", "   ",
				                      CxContext.msgs.generateMsg(9026,1,queueName).getMsg());
		}
		catch (MQException emq)
		{
			CxVector cxv = new CxVector(1);
                         cxv.addElement(queueName);
			String concat = CxContext.msgs.generateMsg(9004,8,cxv,
                                          CxMQSession.getMQException(emq)).getMsg();
			CxExceptionObject cxeo = CxContext.msgs.generateMsg(9044,  8, name, concat);

			cxeo.setExceptionStackString(emq);
			CxContext.log.logMsg(cxeo);
			return;
		}
	}


	/**
	 * Try to reconnect after losing connection to a queue manager.
	 */
    private boolean reconnect()
	{
		int sleep = 0;
		int tries = 0;

		// but first, clean up old objects
		try
		{
      		getQueue.close();
		}
		catch (MQException ignore) {}
		try
		{
			qMgr.disconnect();
		}
		catch (MQException ignore) {}

		// retry parameters
		try
		{
			// Missing or invalid values give 3 retries with 60 seconds between them. That is up to
			// 4 connection attempts and 180 seconds of sleeping, on top of getQMgrConnection's own
			// retries.
			tries = Integer.parseInt(CxContext.config.getAttrValue("MESSAGING", "MAX_RETRIES"));
		}
		catch (Exception ex)
		{
			tries = 3; // default is 3
		}

		// time between retries
		try
		{
			sleep = Integer.parseInt(CxContext.config.getAttrValue("MESSAGING", "SLEEP"));
		}
		catch (Exception ex)
		{
			sleep = 60; // default is 60 sec
		}

		boolean ok = getQMgrConnection(qMgrName);
		int nTries = 0;
		while ( !ok && nTries++ < tries)
		{
			// log retry message
			CxContext.log.logMsg( CxContext.msgs.generateMsg(9053, 2,
				Integer.toString(nTries), Integer.toString(tries)) );


			try
			{
				Thread.sleep(sleep * 1000);
			}
			catch (InterruptedException ignore) {}

			ok = getQMgrConnection(qMgrName);
		}

		// got it?
		if (ok)
		{
			try
			{
				// reopen the queue
				getQueue = qMgr.accessQueue(queueName, 8201, qMgrName, null, null);
				// Any failure while reopening or repositioning makes the reconnect count as
				// failed.
				findLastEventInQueue();
			}
			catch (Exception ex)
			{
				ok = false;
			}
		}

		return ok;
	}

	private void mqResilientGet( MQMessage getMsg, MQGetMessageOptions gmo ) throws MQException, CxMQListenerShutdownException
	{
		mqResilientGet(getQueue,getMsg,gmo);
	}
	
	private void mqResilientGet( MQMessage getMsg, MQGetMessageOptions gmo, LockRequestor requestor) throws CxMQListenerShutdownException, CxLockRequestorShutdownException, MQException
	{
		mqResilientGet(getQueue,getMsg,gmo,requestor);
	}
	
	private void mqResilientGet( MQQueue getQueue, MQMessage getMsg, MQGetMessageOptions gmo) throws MQException, CxMQListenerShutdownException
	{
		try
		{
			mqResilientGet(getQueue,getMsg,gmo,null);
		}
		catch( CxLockRequestorShutdownException clrse )
		{
			// CxLockRequestorShutdownException can never be thrown because the LockRequestor is null
		}
	}
	
	/**
	 * Gets a message from the queue. If no message is available the call
	 * returns without a message; on any other failure the connection is
	 * re-established and the get is retried once.
	 * Throws a shutdown exception when the lock requestor or the listener
	 * is shutting down.
	 */
	private void mqResilientGet( MQQueue getQueue, MQMessage getMsg, MQGetMessageOptions gmo, LockRequestor requestor )
	throws MQException, CxMQListenerShutdownException, CxLockRequestorShutdownException
	{
		try
		{
			// Shutdown is checked both before and after the blocking get, so a requestor that is
			// stopped during the wait does not go on with a message.
			if(requestor != null && requestor.isshutdown())
				throw new CxLockRequestorShutdownException();
			getQueue.get(getMsg ,gmo);
			if(requestor != null && requestor.isshutdown())
				throw new CxLockRequestorShutdownException();
			return;
		}
		catch (MQException emq)
		{
			// The shutdown checks come before the reason code, so a get broken by shutdown ends
			// the loop instead of triggering a reconnect.
			if(requestor != null && requestor.isshutdown())
				throw new CxLockRequestorShutdownException(CxContext.msgs.generateMsg(9089,3,requestor.getName(),bom.getName()));
			if(shutdownRequested())
				throw new CxMQListenerShutdownException(CxContext.msgs.generateMsg(9093,3,connectorName));
			else if( emq.reasonCode != MQC.MQRC_NO_MSG_AVAILABLE )
			{
				// Any reason other than no message available triggers a reconnect and one retry on
				// the reopened queue. If reconnecting fails, the original exception is rethrown.
				// With no message available the call returns normally and getMsg keeps its ids.
				if( !reconnect() )
				{
					emq.printStackTrace();
					throw emq;
				}
				// the queue was reopened by reconnect()
				this.getQueue.get(getMsg,gmo);
			}
		}
	}

	protected void mqGet( MQMessage getMsg, MQGetMessageOptions gmo )
	throws MQException
	{
		try
		{
			getQueue.get(getMsg, gmo);
			// reset the message id for the next get
			getMsg.messageId = MQC.MQMI_NONE;
		}
		catch (MQException emq)
		{
			if( emq.reasonCode == MQC.MQRC_NO_MSG_AVAILABLE )
			{
				throw emq;
			}
			else if ( reconnect() )
				getQueue.get(getMsg, gmo);
		}
	}

	// Polls the queue looking for messages.
	public void run()
	{
		try
		{
			// Set before the shutdown check, so the listener reports initialization even when it
			// stops immediately.
			initStatus = true;
			if (shutdownRequested())
			{
				qMgr.disconnect();
				return;
			}

			// get the BOM for this connector
			EngineInterface iEngine;
			try
			{
				iEngine = EngineGlobals.getEngine();
				if( null!=iEngine )
				{
					bom = iEngine.getConnector(connectorName);
				}
			}
			catch (CxEngineObjectNotFound e)
			{
				CxContext.log.logMsg(CxContext.msgs.generateMsg(1705, 4, connectorName));
			}
				
			// WIP type true starts the lock requestor threads. Every other case uses the
			// single-threaded wipListen.
			if( EngineGlobals.getWIPEnabled() )
			{
				if( EngineGlobals.getWIPType() )
				{
					wipQueueListen();
				}
				else
				{
					wipListen();
				}
			}
			else
			{
				wipListen();
			}
		}
		catch( OutOfMemoryError oome )
		{
			try
			{
				// Logging may itself run out of memory. Both paths end the process.
				CxContext.log.logMsg(oome);
				while(true)
					System.exit(-1);
			}
			catch( OutOfMemoryError ieoome )
			{
				// discard the information about this oome because
				// we can't log it
				while(true)
					System.exit(-1);
			}
		}
		catch (Throwable tex)
		{
			// not much to do here, just log it
			CxContext.log.logMsg(tex);
		}
	}
	
	/**
	 * Delivers the outstanding events when WIP is enabled.
	 */
	public void recoverEvents()
	{
		bRecoveryMode = true;
		if( EngineGlobals.getWIPEnabled() )
		{
			try
			{
			  deliverOutstandingEvents(false);
			}
			catch (MsgDrvException e)
			{
				CxContext.log.logMsg( e.getMessage() );
				String concat = CxContext.msgs.generateMsg(9034,8,connectorName).getMsg();
				CxExceptionObject cxeo = CxContext.msgs.generateMsg
					(9044, 8, connectorName, concat);
	
				cxeo.setExceptionStackString(e);
				CxContext.log.logMsg(cxeo);
				return;
			}
		}
	}
	
	
	/**
	 * Open the queue and wait for a message that can be converted
	 * to a BusObjMsgObject or UntypedMsgObject.
	 * When one arrives, convert it, and pass it to the
	 * ReceiverCallback object.  Then wait for the next message.
	 */
	private void wipListen()
	{
		MsgUtil util = new MsgUtil();
    	CxMQMapping  theMap = new CxMQMapping ();
    	MQGetMessageOptions gmo = new MQGetMessageOptions();
    	MQGetMessageOptions gmoBrowse = new MQGetMessageOptions();
    	// Flags are combined by addition, which equals OR only while each flag is added once.
    	gmoBrowse.options = gmoBrowse.options + MQC.MQGMO_BROWSE_FIRST
                         + MQC.MQGMO_WAIT;
		gmoBrowse.waitInterval = waitInterval; // wait for up to so many milliseconds for a message
    	MQMessage m = new MQMessage();   // message object for input data
    	boolean keepProcessing = true;
    	while (keepProcessing)
    	{
			boolean mapped=false;
			try
			{
		  		boolean haveEvent = false;
		  		// The id is reset so that a wait that ends without a message leaves it at
		  		// MQMI_NONE, and the inner loop keeps waiting.
		  		m.messageId = MQC.MQMI_NONE;
		  		m.correlationId = MQC.MQMI_NONE;
		  		while (!haveEvent)
		  		{
           			// This browse leaves the message on the queue. The later get with gmo matches
           			// on the message id still set in m, so it removes the message that was
           			// browsed.
           			mqResilientGet(m, gmoBrowse);
           			if (m.messageId != MQC.MQMI_NONE)
           			{
              			// successful receive, abandon loop
              			haveEvent = true;
           			}
           			// else we timed out on the receive
		  		}
				try
				{
					if (haveEvent)
					{
						CxMsgHeader theHdr = theMap.getHeader(m);

						switch (theHdr.type)
						{
							case 2:
								// we got a business object
								mapped= false;
								BusObjMsgObject boMsg = (BusObjMsgObject)theMap.mapToTypedMsg(m, theHdr);
								mapped= true;
								if ( MsgDriver.myTrace.isEnabled(5) )
								{
									util.traceListen(boMsg);
								}
								
								// subscription deliveries are stored persistently
								// before they are removed from the queue and delivered
								if( mapped )
								{
									if( boMsg.getMagicId().equals("SubscriptionDelivery") )
									{
										try
										{
											BusinessObject bo = boMsg.getLockObject();
											if(bo == null) 
											{
												CxContext.log.logMsg(0,"Server",6,"Cannot get BusinessObject from AP Queue, message format may not match the object definition. You need to delete the message from AP queue manually, And the message is : "+boMsg.getMsg().toString());
												// The message is left on the queue.
												continue;
											}
											// Equal key strings always give the same sequence key.
											// Different keys can share a hash code.
											int sequenceKey = (bo.getKeyStr()).hashCode();
											try
											{
												storeEventPersistently(boMsg,sequenceKey);
											}
											catch( UnableToStoreEventPersistentlyException utsepe )
											{
												utsepe.printStackTrace();
											}
										}
										catch( MsgDrvException e )
										{
											CxContext.log.logMsg(e.getExceptionObject());
											// A MsgDrvException while reading the lock object or
											// storing the event ends this listener loop.
											return;
										}
										// The suspension is checked once with if. resumeListener's
										// notifyAll ends the wait.
										synchronized(runSemaphore)
										{
											if (getSuspended())
											{
												try { runSemaphore.wait(); }
												catch (InterruptedException ignore) {}
											}
										}

										// Checked after the suspension wait, so a stopListener
										// that resumes this loop ends it instead of letting it
										// deliver.
										if (shutdownRequested())
											throw new CxMQListenerShutdownException();
										mqResilientGet(m, gmo);
										callback.receiverCallback(boMsg);
									}
									else
									{
										synchronized(runSemaphore)
										{
											if (getSuspended())
											{
												try { runSemaphore.wait(); }
												catch (InterruptedException ignore) {}
											}
										}

										if (shutdownRequested())
											throw new CxMQListenerShutdownException();
										callback.receiverCallback(boMsg);
										// get the message now that it has been processed
										mqResilientGet(m, gmo);
									}
								}
								
								break;
							case 3:
								TransactionBusObjMsgObject tnx_bo = (TransactionBusObjMsgObject)theMap.mapToTypedMsg(m, theHdr);
								mapped= true;
								if (MsgDriver.myTrace.isEnabled(5)) {
									util.traceListen(tnx_bo);
								}
								if( mapped )
								{
									if( tnx_bo.getMagicId().equals("SubscriptionDelivery") )
									{
										try
										{
											BusinessObject bo = tnx_bo.getLockObject();
											if(bo == null) 
											{
												CxContext.log.logMsg(0,"Server",6,"Cannot get BusinessObject from AP Queue, message format may not match the object definition. You need to delete the message from AP queue manually, And the message is : "+tnx_bo.getMsg().toString());
												continue;
											}
											int sequenceKey = (bo.getKeyStr()).hashCode();
											storeEventPersistently(tnx_bo,sequenceKey);
										}
										catch( UnableToStoreEventPersistentlyException utsepe )
										{
											CxContext.log.logMsg( utsepe.getMessage());
										}
										catch( MsgDrvException e )
										{
											CxContext.log.logMsg(e.getExceptionObject());
											return;
										}
										synchronized(runSemaphore)
										{
											if (getSuspended())
											{
												try { runSemaphore.wait(); }
												catch (InterruptedException ignore) {}
											}
										}

										if (shutdownRequested())
											throw new CxMQListenerShutdownException();
										mqResilientGet(m, gmo);
										callback.receiverCallback(tnx_bo);
									}
									else
									{
										synchronized(runSemaphore)
										{
											if (getSuspended())
											{ //for dispatcher support
												try { runSemaphore.wait(); }
												catch (InterruptedException ignore) {}
											}
										}

										if (shutdownRequested())
											throw new CxMQListenerShutdownException();
										callback.receiverCallback(tnx_bo);
										mqResilientGet(m, gmo);
									}
								}
								break;
							case 1:
								// we got an untyped message
								UntypedMsgObject umo = theMap.mapToUntypedMsg(m, theHdr);
								if (MsgDriver.myTrace.isEnabled(5))
									util.traceListen(umo);

								// remove the message from the queue before it is delivered
								mqResilientGet(m, gmo);
								synchronized(runSemaphore)
								{
									if (getSuspended())
									{ //for dispatcher support
										try { runSemaphore.wait(); }
										catch (InterruptedException ignore) {}
									}
								}
								if (shutdownRequested())
									throw new CxMQListenerShutdownException();
								callback.receiverCallback(umo);
								
								break;
							default                        :
								break;
						} // end of switch
					} // end of if (haveEvent)
				} // end of middle try block
				catch (MsgDrvException e)
				{
					CxExceptionObject theException = CxContext.msgs.generateMsg( 9044,8,connectorName,
						e.getExceptionObject().getMsg());
					theException.setExceptionStackString(e);
					CxContext.log.logMsg(theException);
					return;
				}
			} // end of outer try block
			catch (MQException emq)
			{
				// A get that found no message only restarts the loop.
				if( emq.reasonCode == MQC.MQRC_NO_MSG_AVAILABLE ) {
					continue;
				}
				CxExceptionObject theException = CxContext.msgs.generateMsg( 9044,8,connectorName,
					CxMQSession.getMQException(emq));
				theException.setExceptionStackString(emq);
				CxContext.log.logMsg(theException);
				return;
			}
			catch( CxMQListenerShutdownException e ) {
				// A shutdown ends the loop and releases the queue and the queue manager.
				CxContext.log.logMsg(e);
				disconnectFromQM();
				keepProcessing = false;
			}
    	}
	}



  private void wipQueueListen()
  {
  	// flag to indicate whether the first message retrieved
  	m_readFirstMsg = false;

  	m_gmo = new MQGetMessageOptions();

  	m_gmoBrowseFirst = new MQGetMessageOptions();
  	// At first, browse-first has no wait. It only positions the browse cursor at lastMsgRead. WAIT
  	// is added further down, after that single positioning read.
  	m_gmoBrowseFirst.options = m_gmoBrowseFirst.options + MQC.MQGMO_BROWSE_FIRST;

  	MQMessage m = new MQMessage();	// message object for input data

  	if( lastMsgRead != null )
  	{
  		// throw mq exception if this message is bad
  		try
  		{
  			m.messageId = lastMsgRead;
  			mqResilientGet(m,m_gmoBrowseFirst);
  			// If the message is found, requestors continue with BROWSE_NEXT from it. If it is not
  			// found, the exception is ignored and the first browse starts from the head of the
  			// queue.
  			m_readFirstMsg = true;
  		}
  		catch( MQException mqex )
  		{
  			// no op
  		}
  		catch (CxMQListenerShutdownException e)
		{
			CxContext.log.logMsg(e);
			// Make sure we disconnect
			disconnectFromQM();
		}
  	}

  	m_gmoBrowseNext = new MQGetMessageOptions();
 	m_gmoBrowseNext.options = m_gmoBrowseNext.options
                	 + MQC.MQGMO_BROWSE_NEXT
                 	+ MQC.MQGMO_WAIT;

  	m_gmoBrowseNext.waitInterval = waitInterval;

  	m_gmoBrowseFirst.options = m_gmoBrowseFirst.options
          	               + MQC.MQGMO_WAIT;
	m_gmoBrowseFirst.waitInterval = waitInterval;
	
	/***********************************- CxMQListener Lock Manager for WIP contexts -**************************/
	
	// get concurrency value and if not integer, set to 1
	int maxConcurrency = 1; // demand run serially
	// A missing or non-numeric ListenerConcurrency leaves one requestor. Zero or a negative value
	// starts none.
	try { maxConcurrency = Integer.parseInt(bom.getProperty("ListenerConcurrency")); } catch( Exception e ) {}
	
	// create lock manager
	m_LockManager = new LockManager( bom.getName(),
                                	 MsgDriver.myTrace.getLevel() );
	// create the lock requestors
	m_LockRequestors = new CxVector();
	for( int i = 0; i < maxConcurrency; i++ )
	{
		LockRequestor lr = new LockRequestor( this,
                                         bom.getName(),
                                         MsgDriver.myTrace.getLevel(),
                                       	"" + bom.getName() + "_MQListenerThread_" + System.currentTimeMillis() + "_" + i );
		m_LockRequestors.add( lr );
	}
	
	// concurrently execute all lock requestors
	for( int i = 0; i < maxConcurrency; i++ )
	{
		LockRequestor lr = (LockRequestor) m_LockRequestors.get(i);
		lr.start();
	}
	CxContext.log.logMsg(CxContext.msgs.generateMsg(9081,2,connectorName,Integer.toString(m_LockRequestors.size())));

  }

	/*****************************************************************************************************/
	//				listener adapter contract implementation
	/*****************************************************************************************************/
	public void listenOptimizedWIP(LockRequestor lr)
	{
  
		MsgUtil util = new MsgUtil();

		MQMessage m = new MQMessage();            // message for input data

		// Set again at the top of each pass, because an exception can leave the status false.
		lr.setInterruptibleStatus(true);
  	while(true)
  	{
		// correct interruptible state for getting out of the outer try block: in case of an exception
		lr.setInterruptibleStatus(true);
	  	boolean haveEvent = false;
		// whether this lock requestor owns the lock for the current message
		boolean lockOwner = false;
		// events of the other lock requestors that are stored together with this one
		WIPObject[] WIPObjs = null;
		try
		{
			m.clearMessage();
		}
		catch (IOException ioe)
		{
			System.out.println("**** IOException occurred on MQ clear message");
		}
	  	try
	  	{
			// the requestor is blocked while it waits for the read lock
			synchronized( m_checking_listener )
			{
				lr.setBlockedState(true);
			}
	  		// Only one lock requestor browses at a time. The lock is requested inside this block,
	  		// so lock requests are made in the order the messages were browsed.
	  		synchronized( m_MQReadLock )
	  		{
				synchronized( m_checking_listener )
				{
					lr.setBlockedState(false);
				}
				// m_readFirstMsg is shared by all requestors and read under m_MQReadLock. The
				// first browse in this listener uses BROWSE_FIRST, and every later one uses
				// BROWSE_NEXT to move the shared browse cursor.
				if(m_readFirstMsg)
				{
					// Both ids are cleared so the browse is not matched against the previous
					// message's ids.
					m.messageId = MQC.MQMI_NONE;
					m.correlationId = MQC.MQMI_NONE;
					while( !haveEvent )
					{
						mqResilientGet(m, m_gmoBrowseNext, lr);
						if( !Arrays.equals(m.messageId,MQC.MQMI_NONE) )
							haveEvent = true;
					}
				}
				else
				{
					m.messageId = MQC.MQMI_NONE;
					m.correlationId = MQC.MQMI_NONE;
					while( !haveEvent )
					{
						mqResilientGet(m, m_gmoBrowseFirst, lr);
						if( !Arrays.equals(m.messageId,MQC.MQMI_NONE) )
							haveEvent = true;
					}
					m_readFirstMsg = true;
				}
				// lock the queue connection here
				m_LockManager.requestLock(lr);
	  		}
				
	  		try
	  		{
						CxMsgHeader theHdr = m_theMap.getHeader(m);

						switch (theHdr.type)
						{
							case 1:
								// we got an untyped message
								UntypedMsgObject umo = m_theMap.mapToUntypedMsg(m, theHdr);
								if (MsgDriver.myTrace.isEnabled(5))
									util.traceListen(umo);

								try
								{
									lockOwner = lr.isLockOwner(false);
								}
								catch( InterruptedException ie )
								{
									if(lr.isshutdown())
									{
										throw new CxLockRequestorShutdownException(CxContext.msgs.generateMsg(9089,3,lr.getName(),bom.getName()));
									}
									stopThreadsOnError(ie,lr);
								}
								// Only the lock owner removes and delivers the message. A
								// non-owner goes round the loop again, and the finally block
								// releases its lock.
								if( lockOwner )
								{
									mqResilientGet(m, m_gmo, lr);
								}
								synchronized(runSemaphore)
								{
									if (isSuspended)
									{ //for dispatcher support
										try { runSemaphore.wait(); }
										catch (InterruptedException ie)
										{
											if(lr.isshutdown())
											{
												throw new CxLockRequestorShutdownException(CxContext.msgs.generateMsg(9089,2,lr.getName(),bom.getName()));
											}
										}
									}
								}
								if (shutdownRequested)
									throw new CxMQListenerShutdownException();
								// Delivery runs with interrupts disabled, so stopListener,
								// resumeListener and stopThreadsOnError (which interrupt only
								// interruptible requestors) cannot break into the callback.
								lr.setInterruptibleStatus(false);
								if( lockOwner )
								{
									callback.receiverCallback(umo);
								}
								lr.setInterruptibleStatus(true);
								continue;
							case 2:
								// we got a business object
								BusObjMsgObject boMsg = (BusObjMsgObject)m_theMap.mapToTypedMsg(m, theHdr);
								if (MsgDriver.myTrace.isEnabled(5))
									util.traceListen(boMsg);

								/***********************************- CxMQListener Lock Manager for WIP contexts -**************************/
								
								// keep *all* parts of this context together and this context alone
								lr.m_WIPContext.m_WIPObj = boMsg;
								
								BusinessObject bo = boMsg.getLockObject();
								if(bo == null) 
								{
									CxContext.log.logMsg(0,"Server",6,"Cannot get BusinessObject from AP Queue, message format may not match the object definition. You need to delete the message from AP queue manually, And the message is : "+boMsg.getMsg().toString());
									continue;
								}
								lr.m_WIPContext.m_EventSeqKey = (bo.getKeyStr()).hashCode();
								
								lr.m_WIPContext.m_MsgCtx = new MsgContext(m.messageId);
								String magicId = boMsg.getMagicId();

								try
								{
									if( magicId.equals("SubscriptionDelivery") )
									{
										String busObjName = BusinessObject.getSpecNameFromBusObjString(boMsg.getWIPObject());
										try
										{
											lockOwner = lr.isLockOwner(true);
										}
										catch( InterruptedException ie )
										{
											// a non-error shutdown ends this lock requestor,
											// otherwise all threads are stopped in error
											if(lr.isshutdown())
											{
												throw new CxLockRequestorShutdownException(CxContext.msgs.generateMsg(9089,3,lr.getName(),bom.getName()));
											}
											stopThreadsOnError(ie,lr);
										}
										if( lockOwner )
										{
											if( bom != null && bom.hasDelayedSubscribersForEvent(busObjName) )
											{
												// Storing runs with interrupts disabled. The
												// shutdown check comes after the disable so that no
												// interrupt is left pending while the event is
												// stored.
												lr.setInterruptibleStatus(false);

												// cannot store event with an interrupted exception queued
												if(lr.isshutdown())
													throw new CxLockRequestorShutdownException(CxContext.msgs.generateMsg(9089,3,lr.getName(),bom.getName()));

												try
												{
													storeEventPersistently(lr.m_WIPContext.m_WIPObj,
																	lr.m_WIPContext.m_EventSeqKey);
												}
												catch( UnableToStoreEventPersistentlyException utsepe )
												{
													// allow the LockRequestor to keep pulling messages
													utsepe.printStackTrace();
													CxContext.log.logMsg(" Cannot store event Persistently" 
													+ utsepe.errorMessage );
												}
												lr.setInterruptibleStatus(true);
											
												mqResilientGet(m, m_gmo, lr);
											}
											else
											{
												// store the events of all lock requestors waiting on this lock together
												List requestorsWithLocks = m_LockManager.getRequestSet(lr);
												if( requestorsWithLocks != null )
												{
													int reqsNum = requestorsWithLocks.size();
													// The array holds BusObjMsgObject elements because
													// each entry is cast back to BusObjMsgObject when it
													// is delivered.
													WIPObjs = new BusObjMsgObject[reqsNum+1];
													int[] eventHashcodes = new int[reqsNum+1];
													MsgContext[] msgCtxs = new MsgContext[reqsNum+1];
													
													WIPObjs[0] = lr.m_WIPContext.m_WIPObj;
													eventHashcodes[0] = lr.m_WIPContext.m_EventSeqKey;
													msgCtxs[0] = lr.m_WIPContext.m_MsgCtx;

													for( int offsetIdx = 0; offsetIdx < reqsNum; offsetIdx++)
													{
														LockRequestor lr2Wake = (LockRequestor)requestorsWithLocks.get(offsetIdx);
														
														WIPObjs[offsetIdx+1] = lr2Wake.m_WIPContext.m_WIPObj;
														eventHashcodes[offsetIdx+1] = lr2Wake.m_WIPContext.m_EventSeqKey;
														msgCtxs[offsetIdx+1] = lr2Wake.m_WIPContext.m_MsgCtx;
														
														// wake up this LockRequestor to read in the next message
														lr2Wake.wakeup();
													}
													
													lr.setInterruptibleStatus(false);
													
													// cannot store event with an interrupted exception queued
													if(lr.isshutdown())
														throw new CxLockRequestorShutdownException(CxContext.msgs.generateMsg(9089,3,lr.getName(),bom.getName()));

													try
													{
														storeEventPersistently(msgCtxs,
														                       WIPObjs,
														                       eventHashcodes);
													}
													catch( UnableToStoreEventPersistentlyException utsepe )
													{
														// allow the LockRequestor to keep pulling messages
														utsepe.printStackTrace();
														CxContext.log.logMsg(" Cannot store event Persistently" 
														+ utsepe.errorMessage );
													}
													
													lr.setInterruptibleStatus(true);														
												}
												else
												{
													lr.setInterruptibleStatus(false);

													// cannot store event with an interrupted exception queued
													if(lr.isshutdown())
														throw new CxLockRequestorShutdownException(CxContext.msgs.generateMsg(9089,3,lr.getName(),bom.getName()));
		
													try
													{
														storeEventPersistently(lr.m_WIPContext.m_MsgCtx,
																	lr.m_WIPContext.m_WIPObj,
																	lr.m_WIPContext.m_EventSeqKey);
													}
													catch( UnableToStoreEventPersistentlyException utsepe )
													{
														utsepe.printStackTrace();
													}
													lr.setInterruptibleStatus(true);
												}
											}
										}
									}
									else
									{
										try
										{
											lockOwner = lr.isLockOwner(true);
										}
										catch( InterruptedException ie )
										{
											// a non-error shutdown ends this lock requestor,
											// otherwise all threads are stopped in error
											if(lr.isshutdown())
											{
												throw new CxLockRequestorShutdownException(CxContext.msgs.generateMsg(9089,3,lr.getName(),bom.getName()));
											}
											stopThreadsOnError(ie,lr);
										}
										if( lockOwner )
										{
	  										mqResilientGet(m, m_gmo, lr);
										}
									}
								}
								catch (MsgDrvException e)
								{
									// A requestor that is already shutting down does not put the
									// other requestors into error shutdown.
									if(!lr.isshutdown())
										stopThreadsOnError(e,lr);
									CxExceptionObject theException = CxContext.msgs.generateMsg( 9044,8,connectorName,
				                 	 e.getExceptionObject().getMsg());
									theException.setExceptionStackString(e);
									CxContext.log.logMsg(theException);
									break;
								}
								synchronized(runSemaphore)
								{
									if (isSuspended)
									{
										try { runSemaphore.wait(); }
										catch (InterruptedException ignore) {}
									}
								}
								// An optional per-message pause in milliseconds. For example, 500
								// delays each delivery by half a second.
								long listenerTime = EngineGlobals.getListenerTime();
								if (listenerTime > 0L)
								{
									CxContext.log.logMsg(CxContext.msgs.generateMsg(190, 2, "Mq Listener Thread",
											Integer.toString((int) listenerTime)));
									try
									{
										Thread.sleep(listenerTime);
									}
									catch (InterruptedException ie)
									{
										if(lr.isshutdown())
										{
											throw new CxLockRequestorShutdownException(CxContext.msgs.generateMsg(9089,3,lr.getName(),bom.getName()));
										}
									}
								}
								if (shutdownRequested)
									throw new CxMQListenerShutdownException();
								lr.setInterruptibleStatus(false);
								if( lockOwner )
								{
									// WIPObjs is non-null only when the batch branch ran. The
									// batch is delivered in array order, with this requestor's own
									// event first.
									if( WIPObjs == null )
									{
										callback.receiverCallback((BusObjMsgObject)lr.m_WIPContext.m_WIPObj);
									}
									else
									{
										for( int idx = 0; idx < WIPObjs.length; idx++ )
										{
											callback.receiverCallback((BusObjMsgObject)WIPObjs[idx]);
										}
									}
								}
								lr.setInterruptibleStatus(true);
								
								/*****************************************************************************************************/
								
								continue;
							default :
								continue;
						} // end of switch
	  		} // end of middle try block
	  		catch (MsgDrvException e)
		  	{
		  		e.printStackTrace();
				if(!lr.isshutdown())
		  			stopThreadsOnError(e,lr);
		  		CxExceptionObject theException = CxContext.msgs.generateMsg( 9044,8,connectorName,
	                 	 e.getExceptionObject().getMsg());
		  		theException.setExceptionStackString(e);
		  		CxContext.log.logMsg(theException);
	  			return;
		  	}
	  	}
		catch (MQException emq)
	  	{
	  		emq.printStackTrace();
	  		if(emq.reasonCode == MQC.MQRC_NO_MSG_AVAILABLE) {
				continue;
			}
	  		CxExceptionObject theException = CxContext.msgs.generateMsg
			( 9044,8,connectorName, CxMQSession.getMQException(emq));
	  		theException.setExceptionStackString(emq);
	  		CxContext.log.logMsg(theException);
			// Any MQ failure other than no message available puts every requestor into error
			// shutdown, unless this requestor is already shutting down.
			if(!lr.isshutdown())
	  			stopThreadsOnError(emq,lr);
	  		return;
	  	}
		catch (CxLockRequestorShutdownException e)
		{
			CxContext.log.logMsg(e.getMessage());
			// The finally block below sees isshutdown() and ends the thread. The continue matters
			// only if the requestor was not shut down.
			continue;
		}
  		catch( CxMQListenerShutdownException e )
  		{
	  		CxContext.log.logMsg(e);
			
			// Try to disconnect from the queue manager.
			disconnectFromQM();
			continue;
	  	}
		finally
		{
			// clean up the existing WIP context
			lr.m_WIPContext.m_WIPObj = null;
			lr.m_WIPContext.m_MsgCtx = null;
			// must call LockManager global release here if this lock requestor is "pulling" messages
			m_LockManager.releaseLock(lr);
			// On a lock requestor shutdown the catch's continue never takes effect: this block
			// disconnects and the thread returns.
			if(lr.isshutdown())
			{
				// a requestor that resumeListener removed leaves the connection to the others
				if(m_LockRequestors.contains(lr))
					disconnectFromQM();
				return;
			}
		}
		// Reached only when a MsgDrvException on a business object breaks out of the switch. The
		// finally block has already released the lock, so this lock requestor thread then ends.
		return;
	}
	}
  
	/*****************************************************************************************************/

	// Shuts down the lock manager and puts all lock requestors into error shutdown.
	private void stopThreadsOnError(Exception e, LockRequestor lr)
	{
		CxContext.log.logMsg(CxContext.msgs.generateMsg( 9082,6, connectorName, e.getMessage()));
		if(m_LockManager != null)
			m_LockManager.shutdown();
		Iterator iter = m_LockRequestors.iterator();
		while(iter.hasNext())
		{
			LockRequestor requestor = (LockRequestor) iter.next();
			// latch the flag regardless of the next condition
			requestor.errorshutdown();
			// With a null lr, every interruptible requestor is interrupted. Otherwise only the
			// requestor with lr's name is interrupted. The error flag is set on all of them.
			if((lr == null || lr.getName().equals(requestor.getName()))&&
				requestor.isInterruptible())
			{
				requestor.interrupt();
			}
		}

	}

  public void listen()
  {
  	CxMsgHeader theHdr;
  	UntypedMsgObject umo;
  	BusObjMsgObject boo;

  	MsgUtil util = new MsgUtil();
  	CxMQMapping  theMap = new CxMQMapping ();

  	MQGetMessageOptions gmo = new MQGetMessageOptions();

   	gmo.options = gmo.options
  	             + MQC.MQGMO_WAIT;
 	gmo.waitInterval = waitInterval; // wait for up to so many milliseconds for a message

  	MQMessage m = new MQMessage();   // message for input data

  	boolean keepProcessing = true;
  	while (keepProcessing)
  	{
     		try
     		{
        		boolean haveEvent = false;
        		m.messageId = MQC.MQMI_NONE;
        		m.correlationId = MQC.MQMI_NONE;
       		while (!haveEvent)
       		{
          		// A destructive get with wait, so each message is removed before it is delivered.
          		mqResilientGet(m, gmo);
          		if (m.messageId != MQC.MQMI_NONE)
          		{
          		     // successful receive, abandon loop
             		 haveEvent = true;
          		}
          		// else we timed out on the receive
       		}
					try
					{
						if (haveEvent)
						{
           				theHdr = theMap.getHeader(m);
           				switch (theHdr.type)
            			{
							case 2:
								// we got a business object
								boo = (BusObjMsgObject)theMap.mapToTypedMsg(m, theHdr);
								if (MsgDriver.myTrace.isEnabled(5))
									util.traceListen(boo);

								synchronized(runSemaphore)
								{
									if (getSuspended())
									{
										try { runSemaphore.wait(); }
										catch (InterruptedException ignore) {}
									}
								}
								if (shutdownRequested())
									throw new CxMQListenerShutdownException();
								callback.receiverCallback(boo);
								break;
							case 1:
								// we got an untyped message
								umo = theMap.mapToUntypedMsg(m, theHdr);
								if (MsgDriver.myTrace.isEnabled(5))
									util.traceListen(umo);

								synchronized(runSemaphore)
								{
									if (getSuspended())
									{
										try { runSemaphore.wait(); }
										catch (InterruptedException ignore) {}
									}
								}
								if (shutdownRequested())
									throw new CxMQListenerShutdownException();
								callback.receiverCallback(umo);
								break;
							default :
								break;
						}
					}
				}
				catch (MsgDrvException e)
     			{
	  				CxExceptionObject theException = CxContext.msgs.generateMsg( 9044,8,connectorName,
	                     e.getExceptionObject().getMsg());
                    theException.setExceptionStackString(e);
                    CxContext.log.logMsg(theException);
					return;
 				}
          }
      	catch (MQException emq)
      	{
      		if(emq.reasonCode != MQC.MQRC_NO_MSG_AVAILABLE) {
         		CxExceptionObject theException = CxContext.msgs.generateMsg( 9044,8,connectorName,
            	    CxMQSession.getMQException(emq));
             	theException.setExceptionStackString(emq);
             	CxContext.log.logMsg(theException);
				return;
			}
      	}

		catch( CxMQListenerShutdownException e ) {
			CxContext.log.logMsg(e);

			// Try to disconnect from the queue manager.
			disconnectFromQM();
			keepProcessing = false;
		}

 	} // end of while
	}

  	public void finalize() throws Throwable
  	{
     	try
     	{
        	getQueue.close();
     	}
     	catch (MQException emq)
     	{
     		CxVector cxv = new CxVector(1);
			cxv.addElement(connectorName);
			CxExceptionObject theException = CxContext.msgs.generateMsg
                 							( 9008,8,cxv,CxMQSession.getMQException(emq));
             theException.setExceptionStackString(emq);
             CxContext.log.logMsg(theException);
  	   }
 	   finally
 	   {
       	  // Runs even when closing the queue fails.
       	  super.finalize();
 	   }
  	}



	public boolean getQMgrConnection(String qMgrName)
	{
		int nTries = 0;

		boolean ok = false;

		while (!ok)
		{
			try
			{
				qMgr = new MQQueueManager(qMgrName);
				ok = true;
			}
			catch(MQException emq)
			{
				// Only a broken connection is retried, up to CxMQSession.MAX_CONNECT_TRIES times.
				// Any other reason is logged and returns false.
				if (emq.reasonCode == MQC.MQRC_CONNECTION_BROKEN
					&& nTries < CxMQSession.MAX_CONNECT_TRIES)
				{
					nTries++; // add a bit of sleep to avoid contention
					try
					{
						// A random pause of 0 to 499 ms spreads out concurrent reconnect attempts.
						Thread.sleep( (int) ( Math.random() * 500.0 ));
					}
					catch(InterruptedException e) {;}
				}
				else
				{
					String concat = CxContext.msgs.generateMsg
						(9045, 8, connectorName+ CxMQSession.getMQException(emq)).getMsg();
					CxExceptionObject cxeo = CxContext.msgs.generateMsg
							(9044, 8, connectorName, concat);
					cxeo.setExceptionStackString(emq);
					CxContext.log.logMsg(cxeo);
					return ok;

				}
			}
		}
		return ok;
	}

  public BusObjMsgObject readThisEvent( byte[] msgContext, WIPKey keyForContext )
	throws MsgDrvException
  {
  	MsgUtil util = new MsgUtil();
  	BusObjMsgObject boo = null;

  	CxMQMapping theMap = new CxMQMapping ();
  	CxMsgHeader theHdr;

  	// Try to get the message
  	MQGetMessageOptions gmo = new MQGetMessageOptions();
  	// The message is browsed, not removed, and is found by the message id passed in.
  	gmo.options += MQC.MQGMO_BROWSE_FIRST;
  	MQMessage msg = new MQMessage ();
  	msg.messageId = msgContext;
    try
	{
	  mqResilientGet(msg, gmo);

	  // found the message
      theHdr = theMap.getHeader(msg);

      boo = (BusObjMsgObject)theMap.mapToTypedMsg(msg, theHdr);
	  boo.setWIPKey(keyForContext);
	  // update the MsgContext with the real messageId
	  // and key in the context
	  keyForContext.setMsgContext( new MsgContext(msgContext,keyForContext) );
      if (MsgDriver.myTrace.isEnabled(5))
         util.traceListen(boo);

	}
    catch (MQException emq)
	{
	  Integer keyIdx = new Integer(keyForContext.getIndex());
	  if( emq.reasonCode == MQC.MQRC_NO_MSG_AVAILABLE ) {
         CxContext.log.logMsg( CxContext.msgs.generateMsg
	           (9042, 4, keyIdx.toString(), connectorName) );
		return null;
	  }
	  else {
         CxVector cxv = new CxVector();
		 cxv.addElement(new Integer(keyForContext.getIndex()).toString());
		 cxv.addElement(connectorName);
		 CxExceptionObject cxeo = CxContext.msgs.generateMsg
				(9039, 8, cxv, CxMQSession.getMQException(emq));
		 cxeo.setExceptionStackString(emq);
		 throw new MsgDrvException(cxeo);
	  }
	}
    catch (Exception eex)
	{
	  Integer keyIdx = new Integer(keyForContext.getIndex());
      CxContext.log.logMsg( CxContext.msgs.generateMsg
	          (9042, 4, keyIdx.toString(), connectorName) );
	  return null;
	}
    return boo;
  }

	protected synchronized void suspendListener()
	{
		// Only sets the flag. Each loop checks it before delivering, so a message already read
		// waits at that point.
		isSuspended = true;
	}

// resume listener adjusts the number of lock requestors to the
// current ListenerConcurrency value
	protected synchronized void resumeListener()
	{
		// Cleared before the notify, so woken loops do not wait again.
		isSuspended = false;
		synchronized(runSemaphore)
		{
			try
			{
				// The difference between ListenerConcurrency and the current count. For example, a
				// property of 2 with 5 requestors gives -3, and each removal adds 1 until it
				// reaches 0.
				int newLockRequestorsCount = Integer.parseInt(bom.getProperty("ListenerConcurrency"))-m_LockRequestors.size();
				// scale down
				if(newLockRequestorsCount < 0)
				{
					// interrupted lock requestors may be exiting while this loop runs
					for(int i=m_LockRequestors.size()-1; i >= 0; i--)
					{
						LockRequestor requestor = (LockRequestor) m_LockRequestors.get(i);
						
						// another threads access and checks this requestor
						synchronized( m_checking_listener )
						{
							if(!requestor.isAlive() || requestor.isInterrupted() == true)
							{
			  					m_LockRequestors.remove(i);
								requestor.cleanshutdown();
							}
							else if(!requestor.isBlocked() &&
				        			requestor.isInterruptible() == true)
							{
			  					m_LockRequestors.remove(i);
								requestor.cleanshutdown();
								requestor.interrupt();
							}
							else
							{
								// a blocked or busy requestor is tried again on the next pass
								if(i == 0)
									i = m_LockRequestors.size();
								continue;
							}
							if( (++newLockRequestorsCount) >= 0) // adjust the offset for deleted items
								break;
	  						if(m_LockRequestors.size() == 0)
								break;
							if(i == 0)
								i = m_LockRequestors.size(); // this makes the loop execute once more!
						}
						// pull the lr out of sync block for interrupted status
						if(requestor.isAlive() && requestor.isInterrupted() != true)
						{
							try
							{
								// wait for the lock requestor thread to gracefully exit due to the interruption
								requestor.join();
							}
							catch(InterruptedException e)
							{
								throw new UnableToShutdownException( CxContext.msgs.generateMsg(9088, 6, connectorName) );
							}
						}
						CxContext.log.logMsg(CxContext.msgs.generateMsg(9089,2,requestor.getName(),connectorName));
					}
					CxContext.log.logMsg(CxContext.msgs.generateMsg(9081,2,connectorName,Integer.toString(m_LockRequestors.size())));
				}
				else if( newLockRequestorsCount > 0 )
				{
					// need to scale up
					CxVector tempLockRequestors = new CxVector();
					for(int i=0; i<newLockRequestorsCount; i++)
					{
						LockRequestor lr = new
						    LockRequestor(this,
                          bom.getName(),
                          MsgDriver.myTrace.getLevel(),
                          "" + bom.getName() + "_MQListenerThread_"
                          		 + System.currentTimeMillis() + "_" + i );
						tempLockRequestors.add(lr);
					}
					// concurrently execute all lock requestors
					for(int i=0; i<newLockRequestorsCount; i++)
					{
						LockRequestor lr = (LockRequestor)tempLockRequestors.get(i);
						lr.start();
					}
					m_LockRequestors.addAll(tempLockRequestors);
					CxContext.log.logMsg(CxContext.msgs.generateMsg(9081,2,connectorName,Integer.toString(m_LockRequestors.size())));
				}
			}
			catch(Exception e)
			{
				CxContext.log.logMsg(e);
			}
			// Always reached, even when rescaling fails, so loops waiting on runSemaphore resume.
			// isSuspended has already been cleared, so their single if check does not wait again.
			runSemaphore.notifyAll();
		}
	}

	protected synchronized boolean getSuspended()
	{
		return isSuspended;
	}

	protected boolean getInitStatus()
	{
		return initStatus;
	}

	private synchronized boolean shutdownRequested()
	{
		return shutdownRequested;
	}

	protected synchronized void stopListener()
	throws UnableToShutdownException
	{
		// Set before resuming, so loops woken from suspension see the request and end without
		// delivering.
		shutdownRequested = true;

		// Suspended loops are woken so they can observe the shutdown. This call also rescales the
		// requestors.
		if (getSuspended()) {
			resumeListener();
		}

		// no lock requestors exist unless the WIP queue listener was started
		if (m_LockRequestors == null)
			return;
		
		Iterator iter = m_LockRequestors.iterator();
		while(iter.hasNext())
		{
			LockRequestor lr = (LockRequestor) iter.next();
			// Every requestor gets the clean shutdown flag. Only those currently interruptible are
			// interrupted. The rest see the flag at their next check.
			lr.cleanshutdown();
			if(lr.isInterruptible())
			{
				lr.interrupt();
			}
		}
		for(int i=0; i<m_LockRequestors.size(); i++)
		{
			LockRequestor lr = (LockRequestor) m_LockRequestors.get(i);
			
			// Waits for each running requestor to exit. An interrupt of this thread during the
			// wait turns into UnableToShutdownException.
			if(lr.isAlive() && lr.isInterrupted() != true)
			{
				try
				{
					// wait for the lock requestor thread to gracefully exit due to the interruption
					lr.join();
				}
				catch(InterruptedException e)
				{
					throw new UnableToShutdownException( CxContext.msgs.generateMsg(9090, 6, connectorName, e.getMessage()) );
				}
				
			}
			CxContext.log.logMsg(CxContext.msgs.generateMsg(9089,2,lr.getName(),connectorName));
		}
	}

	private void disconnectFromQM()
	{
		// Try to disconnect from the queue manager.
		if (qMgr != null)
		{
			try
			{
				// If getQueue wasn't created by accessQueue
				// close() will cause an NPE.
				if (getQueue != null)
				{
					getQueue.close();
				}
				qMgr.disconnect();
			}
			catch (MQException emq)
			{
				// There is nothing else we can do.
				CxContext.log.logMsg(emq);
			}
			finally
			{
				// The fields are cleared even if closing fails, so a second call does nothing.
				qMgr = null;
				getQueue = null;
			}
		}
	}

	/**
	 * @see PrineVel.Messaging.CommonListener#storeEventPersistently(WIPObject, int)
	 */
	public void storeEventPersistently(WIPObject o, int seqKey) throws MsgDrvException, UnableToStoreEventPersistentlyException
	{
		try
		{
			super.storeEventPersistently(o, seqKey);
		}
		catch( UnableToStoreEventPersistentlyException utsepe )
		{
		try
		{
			FFDCGenerator fgen = new FFDCGenerator(utsepe.getMessage());
			ArrayList al = new ArrayList();
			al.add(this);
			al.add(bom);
			al.add(m_LockManager);
			// Requestors are appended after the listener, the BOM and the lock manager.
			al.addAll( al.size(), m_LockRequestors);
	
			fgen.generateFFDCFile(al);
	
		}
		catch(Throwable t)
		{
			CxContext.log.logMsg("FFDC: Cannot generate FFDC Log in class " + this.getClass().getName() +
			                     " reason: " + t.getMessage());
		}
		finally
		{
			// The engine shuts down immediately even if the FFDC dump fails. The storage exception
			// is not rethrown to the caller.
			EngineGlobals.getEngine().IshutdownImmediate();
		}
		}
	}

	/**
	 * @see PrineVel.Messaging.CommonListener#storeEventPersistently(WIPObject, WIPObject, int)
	 */
	public void storeEventPersistently(WIPObject priorO, WIPObject o, int seqKey) throws MsgDrvException, UnableToStoreEventPersistentlyException
	{
	try
	{
		super.storeEventPersistently(priorO, o, seqKey);
	}
	catch( UnableToStoreEventPersistentlyException utsepe )
	{

	try
	{
		FFDCGenerator fgen = new FFDCGenerator(utsepe.getMessage());
		ArrayList al = new ArrayList();
		al.add(this);
		al.add(bom);
		al.add(m_LockManager);
		al.addAll( al.size(), m_LockRequestors);

		fgen.generateFFDCFile(al);

	}
	catch(Throwable t)
	{
		CxContext.log.logMsg("FFDC: Cannot generate FFDC Log in class " + this.getClass().getName() +
		                     " reason: " + t.getMessage());
	}
	finally
	{
		// Same handling as the single-event store: FFDC dump, then immediate engine shutdown,
		// without rethrowing.
		EngineGlobals.getEngine().IshutdownImmediate();
	}
	}
	}

	/**
	 * @see PrineVel.Messaging.CommonListener#storeEventPersistently(WIPObject[], WIPObject[], int[])
	 */

	public void storeEventPersistently(WIPObject[] priorO, WIPObject[] o, int[] seqKey) throws MsgDrvException, UnableToStoreEventPersistentlyException
	{
	try
	{
		super.storeEventPersistently(priorO, o, seqKey);

	}
	catch( UnableToStoreEventPersistentlyException utsepe )
	{

	try
	{
		FFDCGenerator fgen = new FFDCGenerator(utsepe.getMessage());
		ArrayList al = new ArrayList();
		al.add(this);
		al.add(bom);
		al.add(m_LockManager);
		al.addAll( al.size(), m_LockRequestors );

		fgen.generateFFDCFile(al);

	}
	catch(Throwable t)
	{
		CxContext.log.logMsg("FFDC: Cannot generate FFDC Log in class " + this.getClass().getName() +
		                     " reason: " + t.getMessage());
	}
	finally
	{
		// Same handling as the single-event store: FFDC dump, then immediate engine shutdown,
		// without rethrowing.
		EngineGlobals.getEngine().IshutdownImmediate();
	}
	}
	}

	/**
	 * @see PrineVel.Messaging.CommonListener#generateState(FFDCGenerator)
	 */
	public void generateState(FFDCGenerator gen)
	{
	// Any failure while writing the state is logged and does not propagate.
	try
	{
		super.generateState(gen);
		PrintWriter os = gen.getOutputStream();
		os.println("Class name: " + this.getClass().getName());

		os.println("Queue Manager name: " + qMgrName);
		os.println("Queue name: " + queueName);

		// indicator that initialization has been done
		os.println("Init status: " + initStatus);
		os.println("MQ ReadLock: " + m_MQReadLock);

		os.println("lockRequestors : ");
		for (int i=0; i< m_LockRequestors.size(); i++)
		{
			LockRequestor lr = (LockRequestor) m_LockRequestors.get(i);
			os.println ("lockRequestor[" + i + "]: " + lr );
		}	
	}
	catch(Throwable t)
	{
		CxContext.log.logMsg("FFDC: Cannot generate state information for class " + this.getClass().getName() +
		                     " reason: " + t.getMessage());
	}
	}
}
