package PrineVel.WIPServices;

import PrineVel.CxContext;
import PrineVel.CxExceptionObject;
import PrineVel.CxVector;
import PrineVel.EngineGlobals;
import PrineVel.Exceptions.InterchangeExceptions;
import PrineVel.Exceptions.PersistentFailedEventKeysException;
import PrineVel.Exceptions.PersistentSessionException;
import PrineVel.PersistentServices.PersistentBusObjState;
import PrineVel.PersistentServices.PersistentFailedEventKeys;
import PrineVel.PersistentServices.PersistentSession;

/*
 * Helper routines for the WIP database.
 */

public class WIPUtility
{

	public static final String COPYRIGHT = "(C) Copyright IBM Corporation 1997, 2003.";

	/*
	 * Store the identity of the message that caused a failure in the
	 * BusObjState table, marking it as a failed message. If a failed
	 * record with the same UUID already exists, that record is deleted instead.
	 */
	public static void writeFailedEventToTables(WIPKey wipKey, String eventMsg,
		String fromConnector, String uuid) throws WIPException
	{
		PersistentSession s = null;

		PersistentBusObjState myState = new PersistentBusObjState();
		myState.setStateOwnerName(fromConnector);
		myState.setQueueIndex(wipKey.getIndex());
		myState.setConnectorName(wipKey.getConnectorName());
		myState.setStatus(2);
		myState.setMessage(eventMsg);
		myState.setUUID(uuid);

		try
		{
			s = EngineGlobals.getPersistentSession(EngineGlobals.WIP_DB);
		}
		catch (InterchangeExceptions iex)
		{
			CxVector largs = new CxVector(1);
			largs.addElement(fromConnector);
			CxExceptionObject myException =
				CxContext.msgs.generateMsg(2000, 8, largs,
					iex.getMessage());
			myException.setExceptionStackString(iex);
			throw new WIPException(myException);
		}

		/* Write failed event to WIPDB. */
		try
		{
			s.beginWork();
			// This second record is used only for the lookup and delete.
			PersistentBusObjState existingEventState = new PersistentBusObjState();
			existingEventState.setStateOwnerName(fromConnector);
			existingEventState.setQueueIndex(wipKey.getIndex());
			existingEventState.setConnectorName(wipKey.getConnectorName());
			existingEventState.setStatus(2);
			existingEventState.setMessage(eventMsg);
			existingEventState.setUUID(uuid);

			// If a matching record already exists, it is deleted and nothing new is written, so
			// the failed-event keys are not recorded either.
			if (existingEventState.getEventByUUIDAndStatus(s) > 0)
			{
				existingEventState.deleteWithoutMessage(s);
			}
			else
			{
				myState.update(s);

				/* Record the failed event keys. */
				try
				{
					// A failure to write the keys is only logged. The state update is still
					// committed.
					PersistentFailedEventKeys failedKeys = new PersistentFailedEventKeys("Write Failed Event Keys : ");

					failedKeys.write(s, wipKey);
				}
				catch (PersistentFailedEventKeysException pex)
				{
                    CxContext.log.logMsg( pex.getMessage());
				}
			}

			s.commit();
			s.release();
		}
		catch (InterchangeExceptions iex)
		{
			try
			{
				// Rollback runs only when beginWork succeeded and left open work.
				if (s.inTransaction())
				{
					s.rollback();
				}
			}
			catch (PersistentSessionException pex)
			{
				CxContext.log.logMsg( CxContext.msgs.generateMsg(1704,
					4,
					pex.getMessage() + iex.getMessage()));
			}

			s.release();

			CxExceptionObject myException =
				CxContext.msgs.generateMsg(1726, 6,
					iex.getMessage());
            CxContext.log.logMsg( myException);
			throw new WIPException(myException);
		}
	}
}
