package PrineVel;

import PrineVel.Exceptions.CxUpgradeFailureException;

/**
 * A part whose configuration attributes can be upgraded from one version to another.
 */
public interface Configurable
{
	public void upgradeConfig(CxVersion oldV, CxVersion newV) throws CxUpgradeFailureException;
}
