/*
 * Builds one row of collaboration statistics from the domainMember and queues it for the table
 * named in lTableName. run passes the domainMember field to getCollabPersistInfo, which reads
 * counters by name, adds two pairs of them into method counts and returns eight values in column
 * order. When a read fails, an error code is reported and any value not yet read is left null in
 * the row.
 */
package PrineVel.SystemManagement;

import PrineVel.CxVector;
import PrineVel.Exceptions.IndirectGetMethodException;
import PrineVel.Exceptions.InvalidMonitorTypeException;
import PrineVel.Exceptions.MethodNotImplementedException;
import PrineVel.Exceptions.MonitorNotFoundException;

import java.sql.Timestamp;

class CollabPersistTask extends PersistTask {

    public static final String COPYRIGHT =
	"(C) Copyright Sample Vendor 1997, 2003.";
    
    String lTableName = "CxPersistentMonitorCollabs";

    public void run () {
	enqueueStatistics (lTableName, getCollabPersistInfo(domainMember));
    }

    /**
     * The order of the addElement calls sets the column order, so it must match the table's
     * columns.
     */
    static CxVector getCollabPersistInfo(DomainMember domainMember) {

	CxVector stats = new CxVector(8);
	String currentMethod = null;
	String totalMethod = null;
	String currentEvent = null;
	String totalEvent = null;
	String currentQueue = null;
	String exceptionString = null;
	
	// timestamp, collaboration name, version, currentMethod,
	// totalMethod, currentEvent, totalEvent, currentQueue

	try {
	    
	    // exceptionString is set before each read so the catch blocks can report which counter was
	    // being read when the lookup failed.
	    exceptionString = "totalFailedSyncCallFromConnector";
	    Long lTotalFailedSyncCallFromConnector = new Long((String) domainMember.getValue("totalFailedSyncCallFromConnector"));
	     
	    exceptionString = "failedCalls";
	    Long lFailedCalls = new Long((String) domainMember.getValue("failedCalls"));
	    // Both counters arrive as strings and are parsed and added, so 3 failed sync calls and 2
	    // failed calls give "5".
	    currentMethod = String.valueOf((lTotalFailedSyncCallFromConnector.longValue() + lFailedCalls.longValue()));
	    
	    exceptionString = "totalCalls";
	    Long lTotalCalls = new Long((String) domainMember.getValue("totalCalls"));

	    exceptionString = "totalSyncCallFromConnector";
	    Long lTotalSyncCallFromConnector = new Long((String) domainMember.getValue("totalSyncCallFromConnector"));

	    // Built the same way: 40 total calls and 10 sync calls give "50".
	    totalMethod = String.valueOf((lTotalCalls.longValue() + lTotalSyncCallFromConnector.longValue()));
	    
	    exceptionString = "failedEvents";
	    // The event counts are kept as the returned strings, without parsing.
	    currentEvent = (String) domainMember.getValue("failedEvents");

	    exceptionString = "totalEvents";
	    totalEvent = (String) domainMember.getValue("totalEvents");

	    exceptionString = "currentEvents";
	    currentQueue = (String) domainMember.getValue("currentEvents");
	    
	} catch (IndirectGetMethodException e) {
	    PersistentMonitorHandler.handleException(26012, exceptionString, null);
	} catch (MethodNotImplementedException e) {
	    // This error is reported without a counter name.
	    PersistentMonitorHandler.handleException(26010, null, null);
	} catch (InvalidMonitorTypeException e) {
	    PersistentMonitorHandler.handleException(26015, exceptionString, null);
	} catch (MonitorNotFoundException e) {
	    PersistentMonitorHandler.handleException(26017, exceptionString, null);
	}

	// The timestamp is taken after the reads, when the row is built.
	stats.addElement(new Timestamp(System.currentTimeMillis()));
	stats.addElement(domainMember.getName());
	stats.addElement(domainMember.getVersion());
	stats.addElement(currentMethod);
	stats.addElement(totalMethod);
	stats.addElement(currentEvent);
	stats.addElement(totalEvent);
	stats.addElement(currentQueue);

	return stats;
    }
}
