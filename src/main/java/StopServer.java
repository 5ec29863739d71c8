/*
 * Logs in to a named server over CORBA and asks it to shut down, either gracefully or at once.
 * main reads -s, -u, -p and -v options. When a user or password is missing, it takes both from the
 * RBAC section of InterchangeSystem.cfg in the user's home directory, decrypting the password if
 * the file marks it, or falls back to admin/admin. It then makes up to three login attempts
 * through initOrbForIEngineSession. That method stores the engine in the static ieServerEngine, on
 * which main calls the shutdown. All state passes between the methods through static fields.
 */
import PrineVel.CorbaServices.CxCorbaConfig;
import PrineVel.CxEncryptJavaInterface;
import PrineVel.XMLServices.CxConfigXMLDocHandler;
import PrineVel.security.WBIcrypto.SecurityConstants;

import IdlStubs.ICwServerException;
import IdlStubs.ICwServerNullException;
import IdlStubs.ICxServerError;
import IdlStubs.IEngine;
import IdlStubs.IEngineSession;
import IdlStubs.IReposSession;

import java.io.IOException;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;

import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TRANSIENT;

/**
 * This program shutdown a running InterChange Server named as name specified in
 * the command line.
 */

public class StopServer {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Exemplar Software\n"
			+ "5724-C10, 5724-E30, 5724-I78\n"
			+ "(C) Copyright Exemplar Software 1997, 2004. All Rights Reserved.\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with Exemplar Software.\n\n";

	/**
	 * stores a reference to the InterChange Server.
	 */
	static IEngine ieServerEngine;
	/**
	 * Set during login when the server grants a repository session; an ICwServerNullException from
	 * that request leaves it as it was.
	 */
	static IReposSession reposSession;
	static String serverName;
	static String userName = null;
	static String password = null;
	/**
	 * Text after -v; only "stopgraceful", compared ignoring case, selects IshutdownGraceful, and
	 * anything else, or no -v, means IshutdownImmediate.
	 */
	private static String varOption = null;
	private static final String STOPGRACEFUL = "stopgraceful";

	/**
	 * The config path is built from the home directory, so with home /home/u and separator "/" it
	 * is /home/u/InterchangeSystem.cfg.
	 */
	private static String userHome = System.getProperty("user.home");
	private static String fileSep = System.getProperty("file.separator");
	private static String configFileName = userHome + fileSep
			+ "InterchangeSystem.cfg";

	/**
	 * Namespace prefix put before every element name in the config lookups below.
	 */
	private static String nameSpacePrefix = SecurityConstants.defaultNameSpacePrefix;

	private static void usage() {
		System.out
				.println(System.getProperty("line.separator")
						+ "Usage: StopServer -sserverName");
	}

	/**
	 * Parses the options, finds credentials, logs in to the named server and asks it to shut down.
	 * The exit status is 1 for bad usage, when no login works or when the shutdown call fails, and 0
	 * otherwise.
	 */
	public static void main(String args[]) {
		if (args.length < 1) {
			usage();
			System.exit(1);
		}
		// parse the command line options
		for (int i = 0; i < args.length; i++) {
			// Arguments that do not start with "-" are skipped without any message.
			if (args[i].startsWith("-")) {
				// A lone "-" has no second character, so '-' is used in its place, which falls to
				// default and exits with usage.
				switch (args[i].length() > 1 ? args[i].charAt(1) : '-') {
				case 's':
					// The value follows the letter directly, so "-sICS1" gives "ICS1"; a repeated
					// option overwrites the earlier one.
					serverName = args[i].substring(2);
					break;
				case 'u':
					userName = args[i].substring(2);
					break;
				case 'p':
					password = args[i].substring(2);
					break;
				case 'v':
					varOption = args[i].substring(2);
					break;
				default:
					usage();
					System.exit(1);
				}
			}
		}

		// If either credential is missing, both are replaced, so "-ujoe" alone still ends with the
		// config or default user rather than joe.
		if (userName == null | password == null) {
			// read the start user from the config file and decrypt its password
			String RBACStatus = "";
			try {
				CxConfigXMLDocHandler docHandler = new CxConfigXMLDocHandler(
						configFileName);
				// The path joins prefix-qualified element names with backslashes: ServerConfig
				// child, security child, RBAC child, then the isTurnedOn node.
				RBACStatus = docHandler
						.getValueOfNode(new StringBuffer().append(nameSpacePrefix)
								.append(":")
								.append(SecurityConstants.serverConfigChild)
								.append("\\").append(nameSpacePrefix)
								.append(":")
								.append(SecurityConstants.securityChild)
								.append("\\").append(nameSpacePrefix)
								.append(":")
								.append(SecurityConstants.rbacChild)
								.append("\\").append(nameSpacePrefix)
								.append(":").append(SecurityConstants.isTurnedOn).toString());
			} catch (Exception ex) {
				System.out.println(new StringBuffer(
						"got error when got RBACStatus :").append(ex)
						.toString());
			}
			// Only the exact, case-sensitive "true" enables the config lookup; a read failure
			// leaves RBACStatus as "" and so leads to admin/admin.
			if (RBACStatus.equals("true")) {
				try {
					CxConfigXMLDocHandler docHandler = new CxConfigXMLDocHandler(
							configFileName);
					String name = docHandler
							.getValueOfNode(new StringBuffer().append(nameSpacePrefix)
									.append(":")
									.append(
											SecurityConstants.serverConfigChild)
									.append("\\")
									.append(nameSpacePrefix)
									.append(":")
									.append(
											SecurityConstants.securityChild)
									.append("\\")
									.append(nameSpacePrefix)
									.append(":")
									.append(SecurityConstants.rbacChild)
									.append("\\")
									.append(nameSpacePrefix)
									.append(":")
									.append(SecurityConstants.startUser)
									.toString());
					String pwd = docHandler
							.getValueOfNode(new StringBuffer().append(nameSpacePrefix)
									.append(":")
									.append(
											SecurityConstants.serverConfigChild)
									.append("\\")
									.append(nameSpacePrefix)
									.append(":")
									.append(
											SecurityConstants.securityChild)
									.append("\\")
									.append(nameSpacePrefix)
									.append(":")
									.append(SecurityConstants.rbacChild)
									.append("\\")
									.append(nameSpacePrefix)
									.append(":")
									.append(
											SecurityConstants.startPassword)
									.toString());
					String isEncrypt = docHandler
							.getAttrValueForNode(new StringBuffer().append(
									nameSpacePrefix)
									.append(":")
									.append(
											SecurityConstants.serverConfigChild)
									.append("\\")
									.append(nameSpacePrefix)
									.append(":")
									.append(
											SecurityConstants.securityChild)
									.append("\\")
									.append(nameSpacePrefix)
									.append(":")
									.append(SecurityConstants.rbacChild)
									.append("\\")
									.append(nameSpacePrefix)
									.append(":")
									.append(
											SecurityConstants.startPassword)
									.toString(), "isencrypted");

					// The install ID is read with a fixed "cw" prefix and passed to decrypt along
					// with the stored password.
					String iid = docHandler
							.getValueOfNode("cw:ServerConfig\\cw:ConfigurationInfo\\cw:installID");

					userName = name;
					password = pwd;
					// The attribute is compared ignoring case, so "TRUE" also triggers decryption.
					if (isEncrypt.equalsIgnoreCase("true"))
						// decrypt password of user
						try {
							CxEncryptJavaInterface ceji = new CxEncryptJavaInterface();
							password = ceji.decrypt(password, iid);
						} catch (Exception ex) {
							// If decryption fails, password keeps the raw value read from the
							// file.
							System.out
									.println(new StringBuffer(
											"got error when decrype password :")
											.append(ex).toString());
						}
				} catch (IOException ex) {
					// After any of these failures, userName and password keep what was assigned
					// before the error, which may still be null if it happened before the
					// assignments.
					System.out
							.println(new StringBuffer(
									"got error when got username or password from config file :")
									.append(ex).toString());
				} catch (ParserConfigurationException ex) {
					System.out
							.println(new StringBuffer(
									"got error when got username or password from config file :")
									.append(ex).toString());
				} catch (Exception ex) {
					System.out
							.println(new StringBuffer(
									"got error when got username or password from config file :")
									.append(ex).toString());
				}
			} else {
				userName = "admin";
				password = "admin";
			}
		}

		// count records login attempts; for example, two failed logins and a third success send
		// the shutdown and exit 0, while three failures end with count 3 and exit 1.
		int count = 0;
		boolean isInitialized = false;

		// When an engine reference already exists, login is skipped, count stays 0 and the exit
		// status is 0 whatever happens below.
		if (ieServerEngine == null)
			while ((isInitialized != true) && (count < 3)) {
				try {
					count++;
					isInitialized = initOrbForIEngineSession(serverName,
							userName, password);
					if (isInitialized) {
						if ((varOption != null)
								&& varOption.equalsIgnoreCase(STOPGRACEFUL)) {
							System.out.println("InterChange Server "
									+ serverName + " is shutdown gracefully.");
							ieServerEngine.IshutdownGraceful();
						} else {
							System.out
									.println("Shutting down the running server: "
											+ serverName);
							ieServerEngine.IshutdownImmediate();
						}
					}
				} catch (Exception e) {
					// Exceptions here can only come from the shutdown call, because
					// initOrbForIEngineSession catches its own. The error is printed and the
					// program exits with 1, so the shutdown is never sent twice.
					System.out.println(e instanceof ICwServerException ? ((ICwServerException) e).IerrorMessage : e.toString());
					System.exit(1);
				}
			}
		else {
			try {
				if ((varOption != null)
						&& varOption.equalsIgnoreCase(STOPGRACEFUL)) {
					System.out.println("InterChange Server " + serverName
							+ " is shutdown gracefully.");
					ieServerEngine.IshutdownGraceful();
				} else {
					System.out.println("Shutting down the running server: "
							+ serverName);
					ieServerEngine.IshutdownImmediate();
				}
			} catch (ICwServerException cwse) {
				// NO_IMPLEMENT and TRANSIENT from the shutdown call are ignored here, unlike in
				// the login loop.
				System.out.println(cwse.IerrorMessage);
			} catch (NO_IMPLEMENT ni) {
			} catch (TRANSIENT t) {
			}
		}
		// The exit status is 1 when every login attempt failed.
		System.exit(isInitialized || count == 0 ? 0 : 1);
	}

	/**
	 * Binds to the server's session object, logs in and checks the server is up, returning true
	 * only when all three succeed; every failure is printed and turned into false.
	 */
	public static boolean initOrbForIEngineSession(String serverName,
			String userName, String password) {
		try {
			// initialize an ORB from CorbaServices package.
			CxCorbaConfig.setOrb(null, null);

			// get reference to IEngineSession interface.
			IEngineSession ieServerSession = (IEngineSession) CxCorbaConfig
					.cxBind("Session" + serverName,
							engineSessionHelperClass == null ? (engineSessionHelperClass = loadClass("IdlStubs.IEngineSessionHelper"))
									: engineSessionHelperClass);
			// The engine is stored in the shared static field before the IserverUp check, so it
			// stays set even when this method then returns false.
			ieServerEngine = ieServerSession.login(userName, password);

			try {
				reposSession = ieServerEngine.IgetRepositorySession(userName,
						password);
			} catch (ICwServerNullException nue) {
			}

			// needs to check if the server is up.
			if (ieServerEngine.IserverUp() == false)
				return (false);

			System.out.println(new Date().toString()
					+ " Connected to Interchange Server " + "\"" + serverName
					+ "\"");
			return true;
		} catch (SystemException systemExcep) {
			System.out.println(systemExcep);
			return false;
		} catch (ICxServerError cxserverError) {
			System.out.println(cxserverError.IerrorMessage);
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/*************************************************************************
	 * Class load helpers
	 ************************************************************************/
	static Class engineSessionHelperClass;

	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError, an Error that the catch (Exception)
	 * blocks in initOrbForIEngineSession and main do not catch, so a missing helper class ends the
	 * program.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
