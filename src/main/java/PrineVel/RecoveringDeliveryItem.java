package PrineVel;

import Connector.BusObjManager;
import PrineVel.WIPServices.WIPKey;

/**
 * A delivery rebuilt from the WIP database at recovery; its content is read back through its key.
 */
public class RecoveringDeliveryItem extends DeliveryItem
{
	private int recoveryType;

	public RecoveringDeliveryItem(BusObjManager connector, BusinessObject content, int recoveryType, WIPKey wipKey) {
		super(connector, content, wipKey);
		this.recoveryType = recoveryType;
	}

	public int getRecoveryType() {
		return recoveryType;
	}
}
