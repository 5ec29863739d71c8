package PrineVel;

/**
 * A config setting is missing or the config file cannot be read or written.
 */
public class CxConfigException extends Exception
{
	public CxConfigException(String msg) {
		super(msg);
	}
}
