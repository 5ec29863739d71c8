/*
 * Wraps a business object for the collaboration side; the constructor rejects null, so getContent
 * never returns null.
 */
package Collaboration;

import PrineVel.BusinessObject;

// The collaboration-side wrapper of a business object.
public class BusObj
{
	private BusinessObject content;

	public BusObj(BusinessObject bo) throws CollaborationException
	{
		if (bo == null)
			throw new CollaborationException("BusObj needs a business object");
		content = bo;
	}

	public BusinessObject getContent()
	{
		return content;
	}
}
