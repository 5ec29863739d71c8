package FlowControl;

/**
 * The key of an event under flow control.
 */
public interface FCSEventKey
{
	public int getEventId();
}
