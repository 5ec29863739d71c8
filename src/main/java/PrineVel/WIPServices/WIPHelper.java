package PrineVel.WIPServices;

import PrineVel.Configurable;
import PrineVel.CxConfigException;
import PrineVel.CxContext;
import PrineVel.CxExceptionObject;
import PrineVel.CxVector;
import PrineVel.CxVersion;
import PrineVel.EncryptInterface;
import PrineVel.Exceptions.CxUpgradeFailureException;
import PrineVel.Exceptions.InterchangeExceptions;
import PrineVel.Messaging.MsgDriver;
import PrineVel.Messaging.OWIPMsgHandle;
import PrineVel.PersistentServices.PersistentBusObjState;
import PrineVel.PersistentServices.PersistentBusinessObject;
import PrineVel.PersistentServices.PersistentFailedEventKeys;

import java.util.HashMap;
import java.util.Hashtable;


/**
 * The helper methods used by the WIP classes to get the WIP state
 *
 */

public class WIPHelper
      implements Configurable, EncryptInterface
{

    public static final String COPYRIGHT = "(C) Copyright Acme Software 1997, 2004.";

    /**
     * Maps the connector name followed by the queue index digits to the single WIPKey for that
     * pair. For example, connector "Conn" and index 12 give "Conn12", and every method here builds
     * the key this way.
     */
    private Hashtable wipRefTable = new Hashtable();
    public static final String SUBSYSTEM_NAME = "EVENT_MANAGEMENT";
    public static final String WIP_NUM_CONNECTIONS = "NUM_CONNECTIONS";
    public static final int WIP_PERSISTENT_SESSION_DEFAULT_POOL_SIZE = 5;
    public static final String WIP_DBMS = "DBMS_NAME";
    public static final String WIP_CONNECTION_NAME = "DATA_SOURCE_NAME";
    public static final String WIP_ENABLED = "STATE";
    public static final String WIP_ON = "ENABLE";
    public static final String WIP_OFF = "DISABLE";
    public static final boolean WIP_OPTIMIZED = true;
    public static final boolean WIP_NOT_OPTIMIZED = false;
    public static final String DBMS_PASSWORD = "PASSWORD";
    

    /**
     * Looks up the WIP key stored for a connector and queue index.
     *
     * @param connName the connector name of the calling agent
     * @param queueIndex the queue Index to match the key to
     * @return the stored key, or null if there is none
     */
    public WIPKey checkWIPKey(String connName, int queueIndex)
    {
        // This read is not synchronized on the helper, but Hashtable's own locking still makes the
        // get atomic.
        String key = connName + Integer.toString(queueIndex);
        return (WIPKey) wipRefTable.get(key);
    }

    public synchronized void storeWIPKey(String connName, int queueIndex, WIPKey wipKey)
    {
        String key = connName + Integer.toString(queueIndex);
        wipRefTable.put(key, wipKey);
    }

    /**
   * This method gets the WIP key from a WIPHelper class. It also lazy evaluates
   * the WIPKey to be restored and throws an Exception if it cannot do this.
   * If the WIP key is not found a new key is created, and its business object
   * information is read from the persistent tables.
   *
   * @param connName the connector name of the calling agent
   * @param queueIndex the queue Index to match the key to
   * @param wipMsgHandle the message handle for a newly created key
   * @return the key for a WIP method
   */
    public WIPKey getWIPKey(String connName, int queueIndex, OWIPMsgHandle wipMsgHandle)
            throws WIPException
    {
        String key = connName + Integer.toString(queueIndex);
        WIPKey wipKey = null;

        //
        // Get the WIPKey from the table. If it is not there we create one.
        //
        synchronized (this)
        {
            wipKey = (WIPKey) wipRefTable.get(key);
            //
            //  There is only one wipKey per connector and queueIndex.
            //  A new key is put into the table immediately so that other threads
            //  get the same key; it is completed below.
            //
            if (null == wipKey)
            {
                // Only the first caller's wipMsgHandle is kept. Later calls for the same pair
                // return the existing key and ignore their handle.
                wipKey = new WIPKey(connName, queueIndex, wipMsgHandle);
                wipRefTable.put(key, wipKey);
            }
        }

        //
        // Set the business object name, verb, state reference count and failed key count
        // on the WIPKey from the persistent tables if it has not been done yet.
        //
        try
        {
            // Locking the key rather than the helper lets loads for different pairs run in
            // parallel. Callers for the same pair wait until the key is filled.
            synchronized (wipKey)
            {
                // A null business object name marks a key whose details are not loaded yet. If a
                // load fails before the name is set, the next call tries again.
                if (wipKey.getBusObjName() == null)
                {
                    PersistentBusObjState busObjState = new PersistentBusObjState();
                    PersistentFailedEventKeys failedEventKeys = new PersistentFailedEventKeys();
                    PersistentBusinessObject pbo = new PersistentBusinessObject("CxWIPObjects");
                    int refcount = busObjState.howManyStateRecords(connName, queueIndex);
                    wipKey.setStateRefCount(refcount);
                    refcount = failedEventKeys.getNumKeys(connName, queueIndex);
                    wipKey.setFailedKeyReferenced(refcount);
                    wipKey.setBusObjName(pbo.getThisBusObjName(connName, queueIndex));
                    wipKey.setBusObjVerb(pbo.getThisBusObjVerb());
                }
            }
        }
        catch (InterchangeExceptions e)
        {
            CxVector vect = new CxVector(2);
            vect.addElement(connName);
            vect.addElement(new Integer(queueIndex));
            // The key stays registered in the table even when loading fails.
            CxExceptionObject excobj = CxContext.msgs.generateMsg(1713, 8, vect, e.getMessage());
            excobj.setExceptionStackString(e);
            throw new WIPException(excobj);
        }

        return wipKey;
    }

    /**
     * This method sets the WIP keys from an array of connectorNames and queueIndexes. It also lazy
     * evaluates the WIPKey objects to be restored and throws an Exception if it cannot do this.
     * Keys without business object information get it from the persistent tables.
     *
     * @param connectorNames the connector name of the calling agent
     * @param queueIndexes the queue Index to match the key to
     */
    public void setWIPKeys(String[] connectorNames, int[] queueIndexes)
    	throws WIPException
    {
    	Hashtable keyTable = new Hashtable();
    	HashMap connToIndexes = new HashMap();

    	String refKey;
    	WIPKey curKey;

    	synchronized (this)
    	{
            // connectorNames and queueIndexes are parallel arrays. queueIndexes must be at least
            // as long, or the loop throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < connectorNames.length; i++)
            {
            	refKey = connectorNames[i] + Integer.toString(queueIndexes[i]);
                curKey = (WIPKey) wipRefTable.get(refKey);
                if (null == curKey)
                    curKey = new WIPKey(connectorNames[i], queueIndexes[i], null);
                // Keys still lacking details are collected and grouped by connector name for one
                // batch load. Keys already loaded are put back into the table unchanged.
                if (curKey.getBusObjName() == null)
                {
                	keyTable.put(refKey, curKey); // put it in the new table
                	CxVector indexVect = (CxVector) connToIndexes.get(connectorNames[i]);
                	if (indexVect == null)
                	{
                		indexVect = new CxVector();
                	}
                	// A pair listed twice keeps one key but adds its index twice to the
                	// connector's list.
                	indexVect.addElement(new Integer(queueIndexes[i]));
                	connToIndexes.put(connectorNames[i], indexVect);
                }
                else
                {
                	wipRefTable.put(refKey, curKey);
                }
            }
        }
		try
        {
			// The batch load runs outside the helper lock.
			if (!keyTable.isEmpty())
			{
				PersistentBusObjState busObjState = new PersistentBusObjState();
                PersistentFailedEventKeys failedEventKeys = new PersistentFailedEventKeys();
                PersistentBusinessObject pbo = new PersistentBusinessObject(
                        "CxWIPObjects");

                busObjState.howManyStateRecords(connToIndexes, keyTable);
                failedEventKeys.setNumKeys(connToIndexes, keyTable);
                pbo.setBusObjAttributes(connToIndexes, keyTable);
			}

            // The new keys become visible only after the batch load succeeds. On failure, none of
            // them are stored. A key that another thread registered meanwhile is kept.
            synchronized (this)
            {
                keyTable.forEach(wipRefTable::putIfAbsent);
            }

        }
		catch (InterchangeExceptions e)
        {
            CxExceptionObject excobj = CxContext.msgs.generateMsg(1713, 8, e.getMessage());
            excobj.setExceptionStackString(e);
            throw new WIPException(excobj);
        }
    }

    /**
     * Gets the WIP key for a connector and queue index without a message handle.
     * @param connName the connector name of the calling agent
     * @param queueIndex the queue Index to match the key to
     * @return a WIPkey object for this connector and queue index.
     * @throws WIPException if the key's information cannot be read.
     *
     */
    public WIPKey getWIPKey(String connName, int queueIndex)
            throws WIPException
    {
        // A null handle is passed, so a key created by this call has no message handle.
        return getWIPKey(connName, queueIndex, null);
    }

    public void removeWipKey(WIPKey key)
    {
        // Builds the same connector-name-plus-index key used when the key was stored.
        String hashKey = key.getConnectorName() + (new Integer(key.getIndex())).toString();
        wipRefTable.remove(hashKey);
    }

    /**
    * Whether WIP is enabled in the configuration.
    * @return true if the WIP is enabled; false, otherwise.
    *
    */
    public static boolean isWIPEnabled()
    {
        try
        {
            String wipEnabled = CxContext.config.getAttrValue( SUBSYSTEM_NAME, WIP_ENABLED );
            // Only the exact, case-sensitive value DISABLE turns WIP off. Any other value enables
            // it.
            if (wipEnabled.equals(WIP_OFF) == true)
            {
                return false;
            }
            else
            {
                return true;
            }
        }
        catch (CxConfigException e)
        {
            // Any configuration error leaves WIP enabled.
            return true;
        }
    }

    /**
     * This method determines if a WIPKey is registered for the given connector and queue index.
     *
     * @return true if the event is being recovered, otherwise false.
     *
     */
    public synchronized boolean isBeingRecoveredByCollab(String connectorName, int queueIndex)
    {
        String key = new StringBuffer(connectorName).append(Integer.toString(queueIndex)).toString();
        // True whenever any key for the pair is registered, whether its details are loaded or not.
        return (wipRefTable.get(key) != null) ? true : false;
    }

    public static boolean getWIPStorageType()
    {
        return MsgDriver.getWIPStorageType();
    }

    /**
     * Upgrades this subsystem's configuration attributes from the old to the new version.
     */
    final public void upgradeConfig(CxVersion oldV, CxVersion newV) throws CxUpgradeFailureException
    {
        // Only the data source name, DBMS name and connection count attributes are upgraded.
        CxContext.config.upgradeConfig(oldV, newV, SUBSYSTEM_NAME, WIP_CONNECTION_NAME, WIP_DBMS, WIP_NUM_CONNECTIONS);
    }

    /*
     Stores the DBMS password attribute again in encrypted form.
    */
    final public void encryptAttribute() throws CxUpgradeFailureException
    {
        try
        {
            // Reads the stored password and writes it back through the encrypting setter. Failures
            // are logged, not thrown.
            CxContext.config.setEncryptedAttrValue(SUBSYSTEM_NAME , DBMS_PASSWORD, CxContext.config.getAttrValue(SUBSYSTEM_NAME, DBMS_PASSWORD));
        }
        catch(CxConfigException e)
        {
            CxContext.log.logMsg(CxContext.msgs.generateMsg(13204, 6, e.getMessage()));
        }
    }
    /**
     * Remove the wip keys in the hashtable.
     * @param connName the name of the connector.
     * @param queueIndex the index of the keys in the queue of that connector.
     */
    public void removeWipKeys(String[] connName, int[] queueIndex)
    {
        synchronized (this)
        {
            // These are parallel arrays, as in setWIPKeys. Pairs with no entry are ignored.
            for(int i=0; i<connName.length; i++)
            {
                String key = connName[i] + Integer.toString(queueIndex[i]);
                if(wipRefTable.containsKey(key))
                    wipRefTable.remove(key);
            }
        }
    }
}
