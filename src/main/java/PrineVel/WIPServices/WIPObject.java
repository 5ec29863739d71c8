package PrineVel.WIPServices;

/**
 * An object kept in the WIP database and queues, identified by its WIP key.
 */
public interface WIPObject
{
	public WIPKey getWIPKey();
}
