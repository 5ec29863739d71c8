/*
 * Serves the CORBA entry object that remote clients call to open engine sessions. Each plain login
 * variant lower-cases the user id, enforces a per-user session limit when security is on,
 * authenticates through the injected auth service, wraps the resulting session context in an
 * engine interceptor and returns it as an activated IEngine reference. The four plain variants run
 * the same sequence and differ only in the flag passed to the auth service and whether an adapter
 * name is recorded. The two encrypted variants decrypt the password first and then delegate to
 * login or adapterLogin. The remaining methods report security settings and expose the engine's
 * public key.
 */
package Server.SecurityServices;

import PrineVel.CorbaServices.CxCorbaConfig;
import PrineVel.CxContext;
import PrineVel.CxMsgFormat;
import PrineVel.CxSecurityConfig;
import PrineVel.Exceptions.CwSecurityException;
import PrineVel.security.WBIcrypto.SecurityConstants;

import IdlStubs.ICxServerError;
import IdlStubs.IEngine;
import IdlStubs.IEngineHelper;
import IdlStubs.IEngineSessionPOA;

import Server.SecurityServices.LoginClient.EncyptionUtil;

import java.util.Vector;

public class IdlEngineSession extends IEngineSessionPOA
{
    public static final String COPYRIGHT = "(C) Copyright IBM Corporation 2004.";

    /**
     * Used to count a user's active sessions, store session contexts and write per-user log
     * messages. This field and cwAuthService are set only by the one-argument constructor, so
     * every login method depends on that constructor having been used.
     */
    private CwAdminService secAdmin;
    public static CxMsgFormat msg = CxContext.msgs;

    /**
     * Performs the credential check in every login variant, while the security-on decisions are
     * read from the auth service held by CxContext instead.
     */
    private CwAuthService cwAuthService;

    /**
     * Leaves both service fields null, so only methods that never touch them (logout, testAlive,
     * getUserRegistry, getSecurity and the public-key getters) work on an instance built this way.
     */
    public IdlEngineSession()
    {
    }

    /**
     *
     * @param cwAuthService CwAuthService
     */
    public IdlEngineSession(CwAuthService cwAuthService)
    {
        this.cwAuthService = cwAuthService;
        // Fetched once here and kept for the life of this servant.
        secAdmin = CxContext.getAdminService();
    }

    /**
     * Lower-cases the id so "Alice" and "alice" share one session count and one stored context.
     * Because that happens before the try, a null userid throws NullPointerException without any
     * of the logging below.
     */
    public IEngine login(String userid, String password)
            throws IdlStubs.ICxServerError
    {
        CwEngineInterceptor engineInterface = null;
        IEngine engine;
        //Convert all UserID to lower case
        userid = userid.toLowerCase();

        try
        {
            CwAuthService authService = CxContext.getAuthService();

            // The limit applies only when security is on, and never to the guest user.
            if (authService.getSecurity() &&
                !userid.equalsIgnoreCase(SecurityConstants.guestUser))
            {
                int activeSessions =
                        secAdmin.getNumberOfAactiveSessions(userid);
                // Rejects once the count has already reached the limit: with a limit of 3, a user
                // holding 3 sessions is refused a fourth, while one holding 2 gets it.
                if (activeSessions >=
                    SecurityConstants.MAXIMUM_NO_OF_SESSIONS)
                {
                    Vector v = new Vector(1);
                    v.addElement(userid);

                    // The same message goes to the shared context log and, under the user's name,
                    // to the admin service. The client instead receives the text generated with 2
                    // in place of 6 as the second argument.
                    CxContext.log.logMsg(CxContext.msgs.generateMsg(81147, 6, v));
                    secAdmin.logMsg(userid, CxContext.msgs.generateMsg(81147, 6, v));
                    // This ICxServerError is thrown inside the try, so the catch (Exception) below
                    // also receives it, logs the login-failure message and rethrows a new
                    // ICxServerError built from its toString with code 0.
                    throw new ICxServerError(CxContext.msgs.generateMsg(81147,2, v).getMsg(), 0);

                }
            }

            // The third argument false separates this path from securelogin and
            // adapterSecurelogin, which pass true.
            CwSessionContext context = cwAuthService.login(userid, password, false);
            // The interceptor and the context reference each other: the interceptor is built
            // around the context, and the context is then given the interceptor.
            engineInterface = new CwEngineInterceptor(context);
            context.setEngineInterface(engineInterface);

            //Store only the user and corresponding session context.
            if (authService.getSecurity())
                secAdmin.storeUserContext(userid, context);

            // servant_to_reference registers the interceptor with the root POA and returns its
            // object reference, which narrow casts to the IEngine the client receives. When
            // security is off, no context is stored above, and the limit check was skipped as
            // well.
            engine = IEngineHelper.narrow(CxCorbaConfig.getRootPOA().
                    servant_to_reference(engineInterface));
        }

        catch (CwSecurityException se)
        {
        	// Security failures pass their own message number to the client as the error code,
        	// whereas any other exception is reported with code 0.
        	Vector v = new Vector(2);
        	v.addElement(userid);
        	v.addElement(se.getMessage());

        	// Both catch blocks log the same failure message, with the user id and the exception
        	// message as its two inserts.
        	CxContext.log.logMsg(CxContext.msgs.generateMsg(81094, 6, v));
        	secAdmin.logMsg(userid,
        			CxContext.msgs.generateMsg(81094, 6, v));
        	throw new ICxServerError(se.getMessage(),se.getExceptionObject().getMsgNumber());
        }
        catch (Exception e)
        {
        	Vector v = new Vector(2);
        	v.addElement(userid);
        	v.addElement(e.getMessage());

        	CxContext.log.logMsg(CxContext.msgs.generateMsg(81094, 6, v));
        	secAdmin.logMsg(userid,
        			CxContext.msgs.generateMsg(81094, 6, v));
        	throw new ICxServerError(e.toString(), 0);
        }

        // Reached only when the try finishes, since every catch throws, so engine is always
        // assigned here. The success message goes only to the admin service log.
        Vector v = new Vector(1);
        v.addElement(userid);
        secAdmin.logMsg(userid, CxContext.msgs.generateMsg(81100, 2, v));
        return engine;
    }

    /**
     * Same sequence as login with the flag false, plus recording adapterName on the interceptor
     * and adding it as the first insert of the success message.
     */
    public IEngine adapterLogin(String adapterName , String userid, String password)
    		throws IdlStubs.ICxServerError
    		{
         CwEngineInterceptor engineInterface = null;
         IEngine engine;
         //Convert all UserID to lower case
         userid = userid.toLowerCase();

        try
        {
            CwAuthService authService = CxContext.getAuthService();

            if (authService.getSecurity() &&
                !userid.equalsIgnoreCase(SecurityConstants.guestUser))
            {
                int activeSessions =
                        secAdmin.getNumberOfAactiveSessions(userid);
                if (activeSessions >=
                    SecurityConstants.MAXIMUM_NO_OF_SESSIONS)
                {
                    Vector v = new Vector(1);
                    v.addElement(userid);

                    CxContext.log.logMsg(CxContext.msgs.generateMsg(81147, 6, v));
                    secAdmin.logMsg(userid, CxContext.msgs.generateMsg(81147, 6, v));
                    throw new ICxServerError(CxContext.msgs.generateMsg(81147,2, v).getMsg(), 0);

                }
            }

            CwSessionContext context = cwAuthService.login(userid, password, false);
            engineInterface = new CwEngineInterceptor(context);
            context.setEngineInterface(engineInterface);
            // The name is set before the reference is created, so the returned engine already
            // carries it.
            engineInterface.setAdapterName(adapterName);

            //Store only the user and corresponding session context.
            if (authService.getSecurity())
                secAdmin.storeUserContext(userid, context);

            engine = IEngineHelper.narrow(CxCorbaConfig.getRootPOA().
                    servant_to_reference(engineInterface));
        }

        catch (CwSecurityException se)
        {
        	Vector v = new Vector(2);
        	v.addElement(userid);
        	v.addElement(se.getMessage());

        	CxContext.log.logMsg(CxContext.msgs.generateMsg(81094, 6, v));
        	secAdmin.logMsg(userid,
        			CxContext.msgs.generateMsg(81094, 6, v));
        	throw new ICxServerError(se.getMessage(),se.getExceptionObject().getMsgNumber());
        }
        catch (Exception e)
        {
        	Vector v = new Vector(2);
        	v.addElement(userid);
        	v.addElement(e.getMessage());

        	CxContext.log.logMsg(CxContext.msgs.generateMsg(81094, 6, v));
        	secAdmin.logMsg(userid,
        			CxContext.msgs.generateMsg(81094, 6, v));
        	throw new ICxServerError(e.toString(), 0);
        }

        // Capacity 1 is only an initial size; the Vector grows to hold both the adapter name and
        // the user id.
        Vector v = new Vector(1);
        v.addElement(adapterName);
        v.addElement(userid);
        secAdmin.logMsg(userid, CxContext.msgs.generateMsg(81200, 2, v));
        return engine;
    }


    /**
     * Identical to adapterLogin, except that the auth service receives true as its third argument.
     */
    public IEngine adapterSecurelogin(String adapterName, String userid, String password)
	throws IdlStubs.ICxServerError
	{
	 CwEngineInterceptor engineInterface = null;
	 IEngine engine;
	 //Convert all UserID to lower case
	 userid = userid.toLowerCase();

	try
	{
	    CwAuthService authService = CxContext.getAuthService();

	    if (authService.getSecurity() &&
	        !userid.equalsIgnoreCase(SecurityConstants.guestUser))
	    {
	        int activeSessions =
	                secAdmin.getNumberOfAactiveSessions(userid);
	        if (activeSessions >=
	            SecurityConstants.MAXIMUM_NO_OF_SESSIONS)
	        {
	            Vector v = new Vector(1);
	            v.addElement(userid);

	            CxContext.log.logMsg(CxContext.msgs.generateMsg(81147, 6, v));
	            secAdmin.logMsg(userid, CxContext.msgs.generateMsg(81147, 6, v));
	            throw new ICxServerError(CxContext.msgs.generateMsg(81147,2, v).getMsg(), 0);

	        }
	    }

	    CwSessionContext context = cwAuthService.login(userid, password, true);
	    engineInterface = new CwEngineInterceptor(context);
	    context.setEngineInterface(engineInterface);
	    engineInterface.setAdapterName(adapterName);

	    //Store only the user and corresponding session context.
	    if (authService.getSecurity())
	        secAdmin.storeUserContext(userid, context);

	    engine = IEngineHelper.narrow(CxCorbaConfig.getRootPOA().
	            servant_to_reference(engineInterface));
	}

	catch (CwSecurityException se)
	{
		Vector v = new Vector(2);
		v.addElement(userid);
		v.addElement(se.getMessage());

		CxContext.log.logMsg(CxContext.msgs.generateMsg(81094, 6, v));
		secAdmin.logMsg(userid,
				CxContext.msgs.generateMsg(81094, 6, v));
		throw new ICxServerError(se.getMessage(),se.getExceptionObject().getMsgNumber());
	}
	catch (Exception e)
	{
		Vector v = new Vector(2);
		v.addElement(userid);
		v.addElement(e.getMessage());

		CxContext.log.logMsg(CxContext.msgs.generateMsg(81094, 6, v));
		secAdmin.logMsg(userid,
				CxContext.msgs.generateMsg(81094, 6, v));
		throw new ICxServerError(e.toString(), 0);
	}

	Vector v = new Vector(1);
	v.addElement(adapterName);
	v.addElement(userid);
	secAdmin.logMsg(userid, CxContext.msgs.generateMsg(81200, 2, v));
	return engine;
	}

    /**
     * Encrypted login interface, used to decrypt the given encrypted password and login
     *
     * @param adapterName    Adapter Name.
     * @param userid         user id used to login.
     * @param encryptedPassword    Password to use for authentication. This is encrypted.
     * @param encryptedKey   The encrypted symmetric key used to encrypt the user password.
     * @return IEngine       The engine for the new session.
     * @throws IdlStubs.ICxServerError
     */
    public IEngine adapterEncryptedLogin(String adapterName,String userid,
										byte[] encryptedPassword,byte[] encryptedKey)
										throws IdlStubs.ICxServerError
	{
		// Decrypts the symmetric key first, then uses it to decrypt the password. A
		// CwSecurityException from either step becomes an ICxServerError with code 0 and is not
		// logged. On success this delegates to adapterLogin, so the auth flag is false.
		String password=null;
    	try{
    		//decrypt password using symmetric key
    		password = EncyptionUtil.decryptPwd(encryptedPassword,
    				EncyptionUtil.decryptSecretKey(encryptedKey));
    	} catch(CwSecurityException crypEx)
    	{
    		throw new ICxServerError(crypEx.getMessage(), 0);
    	}

    	return adapterLogin(adapterName,userid, password);

	}

    /**
     * Same sequence as login, but passes true to the auth service; success logs the same message
     * as login.
     */
    public IEngine securelogin(String userid, String password)
	  			throws IdlStubs.ICxServerError
	{
       CwEngineInterceptor engineInterface = null;
       IEngine engine;
       //Convert all UserID to lower case
       userid = userid.toLowerCase();
		try
	    {
           CwAuthService authService = CxContext.getAuthService();

	        if (authService.getSecurity() &&
	            !userid.equalsIgnoreCase(SecurityConstants.guestUser))
	        {
	            int activeSessions =
	                    secAdmin.getNumberOfAactiveSessions(userid);
	            if (activeSessions >=
	                SecurityConstants.MAXIMUM_NO_OF_SESSIONS)
	            {
	                Vector v = new Vector(1);
	                v.addElement(userid);

	                CxContext.log.logMsg(CxContext.msgs.generateMsg(81147, 6, v));
	                secAdmin.logMsg(userid, CxContext.msgs.generateMsg(81147, 6, v));
	                throw new ICxServerError(CxContext.msgs.generateMsg(81147,2, v).getMsg(), 0);

	            }
	        }

	        CwSessionContext context = cwAuthService.login(userid, password, true);
	        engineInterface = new CwEngineInterceptor(context);
	        context.setEngineInterface(engineInterface);

	        //Store only the user and corresponding session context.
	        if (authService.getSecurity())
	            secAdmin.storeUserContext(userid, context);

	        engine = IEngineHelper.narrow(CxCorbaConfig.getRootPOA().
	                servant_to_reference(engineInterface));
	    }

	    catch (CwSecurityException se)
	    {
	    	Vector v = new Vector(2);
	    	v.addElement(userid);
	    	v.addElement(se.getMessage());

	    	CxContext.log.logMsg(CxContext.msgs.generateMsg(81094, 6, v));
	    	secAdmin.logMsg(userid,
	    			CxContext.msgs.generateMsg(81094, 6, v));
	    	throw new ICxServerError(se.getMessage(),se.getExceptionObject().getMsgNumber());
	    }
	    catch (Exception e)
	    {
	    	Vector v = new Vector(2);
	    	v.addElement(userid);
	    	v.addElement(e.getMessage());

	    	CxContext.log.logMsg(CxContext.msgs.generateMsg(81094, 6, v));
	    	secAdmin.logMsg(userid,
	    			CxContext.msgs.generateMsg(81094, 6, v));
	    	throw new ICxServerError(e.toString(), 0);
	    }

	    Vector v = new Vector(1);
	    v.addElement(userid);
	    secAdmin.logMsg(userid, CxContext.msgs.generateMsg(81100, 2, v));
	    return engine;
	}

    public void logout(IEngine engine) throws IdlStubs.ICxServerError
    {
        // Delegates to the engine reference itself, so session teardown runs in whatever
        // implements the given IEngine.
        engine.logout();
    }

    /**
     * Empty body: a client can call it to see whether the remote object answers, and returning
     * normally is the whole result.
     */
    public void testAlive()
    {
    }

    public String getUserRegistry()
    {
        CxSecurityConfig securityConfig = CxContext.config.getSecurityConfig();
        String provider = securityConfig.getProvider();
        if ("false".equalsIgnoreCase(securityConfig.getIsRBACOn()))
        {
            provider = "NoSecurity";
        }

        return provider;
    }

    /**
     * Gets the engine's public key in encoded form.
     *
     * @return The public key encoded byte[].
     * @throws ICxServerError If there is an exception
     */
    public byte[] getPublicKey() throws ICxServerError
    {
        // Returns the key's standard encoded bytes. The null start value is never returned,
        // because a failure throws instead.
        byte pkEnc[] = null;
        try
        {
            pkEnc = EncyptionUtil.getPublicKey().getEncoded();
        }
        catch (CwSecurityException crypEx)
        {
        	throw new ICxServerError(crypEx.getMessage(), 0);
        }
        return pkEnc;
    }
    /**
     * Gets the algorithm of the engine's public key.
     *
     * @return The algorithm as String
     * @throws ICxServerError If there is an exception
     */
    public String getPublicKeyAlgorithm() throws ICxServerError
    {
        // Returns the key's standard algorithm name. As above, the empty default is never
        // returned, since a failure throws.
        String algorithm ="";
        try
        {
            algorithm = EncyptionUtil.getPublicKey().getAlgorithm();
        }
        catch (CwSecurityException crypEx)
        {
        	throw new ICxServerError(crypEx.getMessage(), 0);
        }
        return algorithm;
    }

	/**
	 * Encrypted login interface, used to decrypt the given encrypted password and login
	 *
	 * @param userid         user id used to login.
	 * @param encryptedPwd   Password to use for authentication. This is encrypted.
	 * @param encryptedKey   The encrypted symmetric key used to encrypt the user password.
	 * @return IEngine       The engine for the new session.
	 * @throws ICxServerError
	 */
	public  IEngine encryptedLogin(String userid, byte[] encryptedPwd, byte [] encryptedKey) throws ICxServerError
	{
		// Same decrypt-then-delegate steps as adapterEncryptedLogin, but delegating to login. A
		// decryption failure is thrown before the session-limit check and logging that login
		// performs.
		String password=null;
		try
		{
			//decrypt password using symmetric key
			password = EncyptionUtil.decryptPwd(encryptedPwd,
					EncyptionUtil.decryptSecretKey(encryptedKey));
		} catch(CwSecurityException crypEx)
		{
			throw new ICxServerError(crypEx.getMessage(), 0);
		}

		 return login(userid,password);
	}
    
    public boolean getSecurity() {

    	// Reads the flag from the auth service in CxContext on every call rather than from the
    	// cwAuthService field, so it reports the same setting the login methods use for the
    	// session limit.
    	return CxContext.getAuthService().getSecurity();
    }

  }
