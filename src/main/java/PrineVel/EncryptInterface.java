package PrineVel;

import PrineVel.Exceptions.CxUpgradeFailureException;

/**
 * A part that stores its secret config attributes encrypted.
 */
public interface EncryptInterface
{
	public void encryptAttribute() throws CxUpgradeFailureException;
}
