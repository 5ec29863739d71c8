package PrineVel;

import PrineVel.WIPServices.WIPKey;
import PrineVel.WIPServices.WIPObject;

/**
 * One business object delivered to a collaboration: its source, content, WIP key, UUID and state.
 */
public class DeliveryItem implements WIPObject
{
	private Object source;
	private BusinessObject content;
	private WIPKey wipKey;
	private String uuid;
	private int eventState = 1;

	public DeliveryItem() {
	}

	public DeliveryItem(Object source, BusinessObject content, WIPKey wipKey) {
		this.source = source;
		this.content = content;
		this.wipKey = wipKey;
	}

	public Object getSource() {
		return source;
	}

	public void setSource(Object source) {
		this.source = source;
	}

	// null for a recovered event whose business object is still in the WIP database
	public BusinessObject getContent() {
		return content;
	}

	public void setContent(BusinessObject content) {
		this.content = content;
	}

	public WIPKey getWIPKey() {
		return wipKey;
	}

	public void setWIPKey(WIPKey key) {
		wipKey = key;
	}

	public String getUUID() {
		return uuid;
	}

	public void setUUID(String uuid) {
		this.uuid = uuid;
	}

	// the status its state record gets (1 = working)
	public int getEventState() {
		return eventState;
	}

	public void setEventState(int state) {
		eventState = state;
	}
}
