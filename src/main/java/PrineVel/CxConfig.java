package PrineVel;

import PrineVel.Exceptions.CxUpgradeFailureException;
import PrineVel.XMLServices.CxConfigXMLDocHandler;

// The config ${user.home}/InterchangeSystem.cfg: a setting is the text of cw:ServerConfig\cw:<subsystem>\cw:<attribute>,
// encrypted with the installID as key where isencrypted="true".
public class CxConfig
{
	public static final String PREFIX = "cw:";
	public static final String ROOT = "cw:ServerConfig";
	public static final String ENCRYPTED_ATTR = "isencrypted";

	private CxConfigXMLDocHandler doc;
	private CxSecurityConfig securityConfig;

	public CxConfig() throws CxConfigException {
		this(System.getProperty("user.home") + System.getProperty("file.separator") + "InterchangeSystem.cfg");
	}

	public CxConfig(String fileName) throws CxConfigException {
		try {
			doc = new CxConfigXMLDocHandler(fileName);
		} catch (Exception e) {
			throw new CxConfigException("Cannot read config file " + fileName + ": " + e);
		}
	}

	public CxConfigXMLDocHandler getDocHandler() {
		return doc;
	}

	public static String path(String subsystem, String attribute) {
		return ROOT + "\\" + PREFIX + subsystem + "\\" + PREFIX + attribute;
	}

	public String getInstallID() throws CxConfigException {
		return doc.getValueOfNode(ROOT + "\\cw:ConfigurationInfo\\cw:installID");
	}

	/**
	 * The value of a node path, decrypted when it carries isencrypted="true".
	 */
	public String getNodeValue(String nodePath) throws CxConfigException {
		String v = doc.getValueOfNode(nodePath);
		if ("true".equalsIgnoreCase(doc.getAttrValueForNode(nodePath, ENCRYPTED_ATTR))) {
			try {
				v = new CxEncryptJavaInterface().decrypt(v, getInstallID());
			} catch (java.security.GeneralSecurityException e) {
				throw new CxConfigException("Cannot decrypt " + nodePath + ": " + e.getMessage());
			}
		}
		return v;
	}

	/**
	 * Sets a node path's text (encrypted with the installID when encrypt) and saves the file.
	 */
	public synchronized void setNodeValue(String nodePath, String value, boolean encrypt) throws CxConfigException {
		if (encrypt) {
			try {
				value = new CxEncryptJavaInterface().encrypt(value, getInstallID());
			} catch (java.security.GeneralSecurityException e) {
				throw new CxConfigException("Cannot encrypt " + nodePath + ": " + e.getMessage());
			}
		}
		doc.setValueOfNode(nodePath, value, ENCRYPTED_ATTR, encrypt ? "true" : null);
		doc.save();
	}

	public String getAttrValue(String subsystem, String attribute) throws CxConfigException {
		return getNodeValue(path(subsystem, attribute));
	}

	// the value, or def when it is missing or unreadable
	public String getAttrValue(String subsystem, String attribute, String def) {
		try {
			return getAttrValue(subsystem, attribute);
		} catch (CxConfigException e) {
			return def;
		}
	}

	public void setEncryptedAttrValue(String subsystem, String attribute, String value) throws CxConfigException {
		setNodeValue(path(subsystem, attribute), value, true);
	}

	// checks that the subsystem's named attributes are there (one config format so far, so nothing is rewritten)
	public void upgradeConfig(CxVersion oldV, CxVersion newV, String subsystem, String attr1, String attr2, String attr3)
			throws CxUpgradeFailureException {
		String[] attrs = { attr1, attr2, attr3 };
		for (int i = 0; i < attrs.length; i++)
			if (attrs[i] != null && !doc.hasNode(path(subsystem, attrs[i])))
				throw new CxUpgradeFailureException("Cannot upgrade " + subsystem + ": " + attrs[i] + " is missing");
	}

	public synchronized CxSecurityConfig getSecurityConfig() {
		if (securityConfig == null && doc.hasNode(ROOT + "\\" + PREFIX + "security"))
			securityConfig = new CxSecurityConfig(this);
		return securityConfig;
	}

	private static int getInt(String attribute, int def, int min) {
		int v = def;
		if (CxContext.config != null) {
			try {
				v = Integer.parseInt(CxContext.config.getAttrValue("EVENT_MANAGEMENT", attribute).trim());
			} catch (Exception e) {
			}
		}
		return v < min ? min : v;
	}

	// maximum number of attempts of a WIP commit (at least 1, default 3)
	public static int getDeadlockRetryCount() {
		return getInt("DEADLOCK_RETRY_COUNT", 3, 1);
	}

	// seconds; the n-th retry waits n times this (default 2)
	public static int getDeadlockRetryInterval() {
		return getInt("DEADLOCK_RETRY_INTERVAL", 2, 0);
	}
}
