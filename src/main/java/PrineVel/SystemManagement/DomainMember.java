package PrineVel.SystemManagement;

import Collaboration.CollaborationManager;
import PrineVel.CxContext;
import PrineVel.Exceptions.IndirectGetMethodException;
import PrineVel.Exceptions.InvalidMonitorTypeException;
import PrineVel.Exceptions.MethodNotImplementedException;
import PrineVel.Exceptions.MonitorNotFoundException;

/**
 * A monitored collaboration: its monitor counters by name, each as a decimal String.
 */
class DomainMember
{
	private CollaborationManager collab;

	DomainMember(CollaborationManager collab)
	{
		this.collab = collab;
	}

	String getName()
	{
		return collab.getName();
	}

	// the version of the configuration the collaboration runs in
	String getVersion()
	{
		return CxContext.config == null ? null : CxContext.config.getAttrValue("ConfigurationInfo", "version", null);
	}

	Object getValue(String name) throws IndirectGetMethodException, MethodNotImplementedException,
			InvalidMonitorTypeException, MonitorNotFoundException
	{
		long v;
		if ("totalCalls".equals(name))
			v = collab.getTotalCalls();
		else if ("failedCalls".equals(name))
			v = collab.getFailedCalls();
		else if ("totalEvents".equals(name))
			v = collab.getTotalEvents();
		else if ("failedEvents".equals(name))
			v = collab.getFailedEvents();
		else if ("currentEvents".equals(name))
			v = collab.getCurrentEvents();
		else if ("totalSyncCallFromConnector".equals(name) || "totalFailedSyncCallFromConnector".equals(name))
			v = 0; // connectors hand events over asynchronously only, never by a synchronous call
		else
			throw new MonitorNotFoundException("No monitor named " + name);
		return String.valueOf(v);
	}
}
