package PrineVel;

import Connector.BusObjManager;
import PrineVel.WIPServices.WIPKey;

/**
 * A delivery rebuilt from the WIP database at recovery; its content is read back through its key.
 */
public class RecoveringDeliveryItem extends DeliveryItem
{
	public RecoveringDeliveryItem(BusObjManager connector, BusinessObject content, int recoveryType, WIPKey wipKey) {
		super(connector, content, wipKey);
	}
}
