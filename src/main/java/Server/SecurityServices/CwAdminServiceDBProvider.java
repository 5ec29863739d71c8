package Server.SecurityServices;

import PrineVel.CxContext;
import PrineVel.CxSecurityConfig;
import PrineVel.Exceptions.CwSecurityException;
import PrineVel.Exceptions.RepositoryException;
import PrineVel.security.WBIcrypto.SecurityConstants;

import Server.RepositoryServices.ReposMembership;
import Server.SecurityServices.LoginClient.MessageDigestUsingSH1;
import Server.SecurityServices.UserRegistry.Database.CwDBSecurityUser;

import java.util.Vector;

/**
 This provides the database backed service for administering the security of CrossWorlds.
 */

public class CwAdminServiceDBProvider extends CwAdminServiceBaseProvider {

  public final static String COPYRIGHT = "(C) Copyright IBM Corporation 2004.";
  


  /**
   * createUser
   * 
   * @param userName user id for the new account
   * @param distinguishedName distinguished name of the new account
   * @param commonName common name of this new account
   * @param surName surname of this new account
   * @param password plaintext password of this new account
   * @exception CwSecurityException
  */
  public void createUser(String userName, 
                         String distinguishedName, 
                         String commonName,
                         String surName, 
                         String password 
                        )
  throws CwSecurityException {
    if (isTraceEnabled(3)) printTrace("SecurityAdmin:CreateUser called");
 
    String creatorId = getCreatorName();
    checkUserName(userName);
    checkDN(distinguishedName); // behavior dependent on distiguishedName value
    checkCN(commonName);
    checkSN(surName);
    validatePassword(password);
    try {
      //one-way hash of the password
      String encryptpwd = MessageDigestUsingSH1.getOneWayHashUsingSH1(password);
      CwDBSecurityUser user = new CwDBSecurityUser(userName,
                                                   distinguishedName,
                                                   commonName,
                                                   surName,
                                                   encryptpwd
                                                  );
      if(user.exists() == true) { //check to see if a user with the same name exists
          throw new CwSecurityException(msg.generateMsg(81021, 6));
      }
      user.write();
      //log the task together with the identity of the caller
      Vector logArgs = new Vector(2);
      logArgs.add(creatorId);
      logArgs.add(userName);
      logMsg(creatorId, CxContext.msgs.generateMsg(81109, 2, logArgs));
      
    }
    catch(RepositoryException re) {
      Vector exceptionArgs = new Vector(1);
      exceptionArgs.addElement(re.getMessage());
      throw new CwSecurityException(msg.generateMsg(81022, 6, exceptionArgs));    
    } 

    if (isTraceEnabled(3)) printTrace("Leaving SecurityAdmin:CreateUser");

  }

  /**
   * getUser
   * 
   * @param userName contains the userId to retrieve. Must exist or exception is thrown.
   * @return user representation of the requested userId
   * @exception CwSecurityException
  */

  public CwUser getUser(String userName ) 
  throws CwSecurityException {
    if (isTraceEnabled(3))
      printTrace("SecurityAdmin:getUser called: " + userName);
    checkUserName(userName);
    
    try {
      CwDBSecurityUser user = new CwDBSecurityUser();
      user.setUserName(userName);
      if(user.exists() == false) {
        Vector v = new Vector(1);
        v.addElement(userName);
        throw new CwSecurityException(msg.generateMsg(81040, 6, v));
      }
      
      CwUser result = user.retrieveUser(userName); //this is a CwUser

      if (isTraceEnabled(3))
        printTrace("SecurityAdmin:getUser returning: " 
                    + userName.toString());
      return result;
    } catch (RepositoryException e) {
     Vector v = new Vector(2);
     v.addElement(userName);
     v.addElement(e.getMessage());
      throw new CwSecurityException(msg.generateMsg(81025, 6, v));
    } 
 
  } 

  /**
   * updateUser
   * 
   * @param user user account to be updated.
   * @exception CwSecurityException
  */

  public void updateUser(CwUser user ) 
  throws CwSecurityException {
    boolean userExists = false;
    if (isTraceEnabled(3))
      printTrace("SecurityAdmin:updateUser called");
    
    String creatorId = getCreatorName();
      
    String userName = user.getUserName();
    String distinguished = user.getDistinguishedName();
    String common = user.getCommonName();
    String surName = user.getSurName();
    checkUserName(userName);
    checkDN(distinguished); // behavior dependent on distiguishedName value
    checkCN(common);
    checkSN(surName);

    try {
      CwDBSecurityUser dbUser = new CwDBSecurityUser();
      
      dbUser.setUserName(userName);
      dbUser.setCN(common);
      dbUser.setSN(surName);
      dbUser.setDN(distinguished);
       
      if(dbUser.exists() == false) {
         Vector v = new Vector(1);
         v.addElement(userName);
        throw new CwSecurityException(msg.generateMsg(81040, 6, v));
      }

      dbUser.update();
      //log the task together with the identity of the caller
      Vector logArgs = new Vector(2);
      logArgs.add(creatorId);
      logArgs.add(userName);
      logMsg(creatorId, CxContext.msgs.generateMsg(81110, 2, logArgs));
      
    } catch (RepositoryException r) {
      Vector v = new Vector(2);
      v.addElement(userName);
      v.addElement(r.getMessage());
      logMsg(creatorId, CxContext.msgs.generateMsg(81025, 6, v));
      throw new CwSecurityException(msg.generateMsg(81025, 6, v));
    } 
    if(isTraceEnabled(3))
      printTrace("SecurityAdmin:updateUser returning. ");

    return;
  }// end updateUser(...)


  /**
   * deleteUser
   * 
   * @param userName id of the user to delete.
   * @exception CwSecurityException
  */

  public void deleteUser(String userName) 
  throws CwSecurityException
  {
    if(userName.equalsIgnoreCase(SecurityConstants.guestUser)){
    	Vector v = new Vector(1);
        v.addElement(userName);
        throw new CwSecurityException(CxContext.msgs.generateMsg(81161, 6, v));
    }
    if (isTraceEnabled(3))
      printTrace("SecurityAdmin:deleteUser called " + userName);    

    checkUserName(userName);
    
    String creatorId = getCreatorName();
    
    try {
      CwDBSecurityUser user = new CwDBSecurityUser();
      user.setUserName(userName);
      if(user.exists() == false) {
         Vector v = new Vector(1);
         v.addElement(userName);
        throw new CwSecurityException(msg.generateMsg(81040, 6, v));
      }
      
      ReposMembership m = new ReposMembership();
      if (m.existsUser(userName)) m.removeUser(userName);
      
      user.delete();
      //log the task together with the identity of the caller
      Vector logArgs = new Vector(2);
      logArgs.add(creatorId);
      logArgs.add(userName);
      logMsg(creatorId,
             CxContext.msgs.generateMsg(81111, 2, logArgs));
    } catch (RepositoryException r) {
        Vector v = new Vector(1);
        v.addElement(r.getMessage());
        logMsg(creatorId, CxContext.msgs.generateMsg(81023,
              6,
              v));
      throw new CwSecurityException(msg.generateMsg(81023, 6, v));
    } 
    if (isTraceEnabled(3))
      printTrace("leaving SecurityAdmin:DeleteUser");

  }// end deleteUser(...)

  
  /**
   * getAllUsers
   * 
   * @return array representation of all user accounts
   * @exception CwSecurityException
  */
  public CwUser[] getAllUsers() 
  throws CwSecurityException 
  {
    if (isTraceEnabled(3))
      printTrace("SecurityAdmin:getAllUsers called");
    CwUser[] rv = null;
    try {
      CwDBSecurityUser user = new CwDBSecurityUser();
      Vector users = user.retrieveAsAVector(); 
      int howMany = users.size(); 
      if(howMany <= 0) {
        return new CwUser[0];
        //empty db is ok..
      }
      rv = new CwUser[howMany];
      users.copyInto(rv);
    } 
    catch(RepositoryException re) {
      Vector v = new Vector(1);
      v.addElement(re.getMessage());
      throw new CwSecurityException(msg.generateMsg(81026, 6, v)); 
    } 
    if (isTraceEnabled(3))
      printTrace("leaving SecurityAdmin:getAllUsers");
    return rv;
  }// end getAllUsers(...)
  
  /**
   * getAllUserNames
   * 
   * @return array of userId strings of all user accounts
   * @exception CwSecurityException
  */

  public String[] getAllUserNames() 
  throws CwSecurityException 
  {
    if (isTraceEnabled(3))
      printTrace("SecurityAdmin:getAllUserNames called");  
    try {
      CwDBSecurityUser user = new CwDBSecurityUser();
      return user.retrieveAllUserNames();
    } // end try
    catch (RepositoryException e) {
       Vector v = new Vector(1);
       v.addElement(e.getMessage());
       throw new CwSecurityException(msg.generateMsg(81024, 6, v));
    } // end catch
  }

 /**
  * Changes the password for the given user account.
  * 
  * @param userName id of the user to be changed.
  * @param newPassword new plaintext password
  * @exception CwSecurityException
 */
  public void changePassword(String userName, 
                             String newPassword
                             )
  throws CwSecurityException {
    if (isTraceEnabled(3))
      printTrace("SecurityAdmin:changePassword called: " + userName);
    
    checkUserName(userName);
    String creatorId = getCreatorName();
    
    try {
      validatePassword(newPassword);
      String encryptpwd = MessageDigestUsingSH1.getOneWayHashUsingSH1(newPassword);
      CwDBSecurityUser user = new CwDBSecurityUser();
      user.setPWD(encryptpwd);
      user.setUserName(userName);
      user.setUserName(userName);
      if(user.exists() == false) {
        Vector v = new Vector(1);
        v.addElement(userName);
        throw new CwSecurityException(msg.generateMsg(81040,6, v)); 
      }
      user.writePW();
       //when the password of the server start user is changed,
       //    the server start password kept in the config
       //    has to be replaced as well

       CxSecurityConfig secConf = CxContext.config.getSecurityConfig();
       if ("true".equalsIgnoreCase(secConf.getIsRBACOn())
             && userName.equalsIgnoreCase(secConf.getServerStartUser())
             && secConf.getServerStartPassword() != null
          )  // the config file has a server start password,
              // replace it
       {
          Vector v = new Vector(1);
          v.add(userName);
          boolean updated = secConf.setstartServerPassword(newPassword);
          //log whether the server start password was updated
          if (updated == true)
          logMsg(creatorId, CxContext.msgs.generateMsg(81166, 2, v));
          else 
          logMsg(creatorId, CxContext.msgs.generateMsg(81167, 2, v));
          secConf = null; // cleanup
       } //done handling when server start userid password change    
      
       Vector logArgs = new Vector(2);
       logArgs.add(creatorId);
       logArgs.add(userName);
       logMsg(creatorId, CxContext.msgs.generateMsg(81112,
                                                    2,
                                                    logArgs)
              ); 
    } // end try
    catch (RepositoryException e) {
      Vector v = new Vector(2);
      v.addElement(userName);
      v.addElement(e.getMessage());
      logMsg(creatorId,
             CxContext.msgs.generateMsg(81027,
               6,
               v));
      throw new CwSecurityException(msg.generateMsg(81027, 6, v));
    } // end catch
    catch (CwSecurityException se) {
      throw se;
    }
    catch (Exception x){
       System.out.println("change password failed" + x.toString());
    }
  }// end changePassword
  

  /**
   * checkUnHashedPassword
   * 
   * @param userName user id to check password against.
   * @param password the clear text password to check.
   * @return true if it matches the password and user
   * @exception CwSecurityException
  */
  public boolean checkUnHashedPassword(String userName, 
                             String password
                            )
  throws CwSecurityException {
   
    boolean matches = false;
    if(SecurityConstants.guestUser.equalsIgnoreCase(userName)){
    	if (SecurityConstants.guestUserPwd.equalsIgnoreCase(password)){
    		return true;
    	}
    }
    if (isTraceEnabled(3))
      printTrace("SecurityAdmin:checkPassword called: " + userName);
  
    checkUserName(userName);
    String compPass;
    
    try {
      String oneWayPassword = MessageDigestUsingSH1.getOneWayHashUsingSH1(password);
     
      CwDBSecurityUser user = new CwDBSecurityUser(); 
      user.setUserName(userName);
      if(user.exists() == false) {
        Vector v = new Vector(1);
        v.addElement(userName);
        throw new CwSecurityException(msg.generateMsg(81040, 6, v));
      }
      compPass = user.getPWD();
      if(compPass.trim().equals(oneWayPassword.trim() ) == true) {
        matches = true;
        }
    } 
    catch(RepositoryException re) {
      Vector v = new Vector(2);
      v.addElement(userName);
      v.addElement(re.getMessage());
      throw new CwSecurityException(msg.generateMsg(81028,  6, v)); 
    }
    if (isTraceEnabled(3))
      printTrace("SecurityAdmin:checkPassword returning: " + matches);
    return matches;
    }
  
  /**
   * checkHashedPassword
   * 
   * @param userName user id to check password against.
   * @param hashedPass contains the one-way hash of the password to check
   * @return true if it matches the password and user
   * @exception CwSecurityException
  */
  public boolean checkHashedPassword( String userName, 
                                      String hashedPass
                                      )
  throws CwSecurityException {
    
    if(SecurityConstants.guestUser.equalsIgnoreCase(userName)){
    	if (hashedPass.equals(MessageDigestUsingSH1.getOneWayHashUsingSH1(SecurityConstants.guestUserPwd))){
    		return true;
    	}
    	else return false;
    }
    
    boolean matches = false;
    if (isTraceEnabled(3))
      printTrace("SecurityAdmin:checkPassword called: " + userName);

    checkUserName(userName);
    String compPass;
    
    try {
      String oneWayPassword = hashedPass;
      CwDBSecurityUser user = new CwDBSecurityUser();
      user.setUserName(userName);
      if(user.exists() == false) {
         Vector v = new Vector(1);
         v.addElement(userName);
         throw new CwSecurityException(msg.generateMsg(81040, 6, v)); 
      }
      compPass = user.getPWD();
      if(compPass.trim().equals(oneWayPassword.trim())) {
          matches = true;
      }
    
    } 
    catch(RepositoryException re) {
      Vector v = new Vector(2);
      v.addElement(userName);
      v.addElement(re.getMessage());
      throw new CwSecurityException(msg.generateMsg(81028,  6, v));
    }
   
    if (isTraceEnabled(3))
      printTrace("SecurityAdmin:checkPassword returning: " + matches);
    return matches;
    }
  
  /**
   * checkPassword
   * 
   * @param userName user id to check password against.
   * @param password contains password to check (clear text or one way hash)
   * @param hashed indicates whether password is clear text or one-way hash
   * @return true if it matches the password and user
   * @exception CwSecurityException
  */
  public boolean checkPassword(String userName, String password, boolean hashed)
  throws CwSecurityException
  {
    if(hashed) return checkHashedPassword(userName,password);
    return checkUnHashedPassword(userName,password);
  }

  
  /**
   * Get the identity of the session in which this method is called 
   * so we can set the the userId of creator of any configuration object
  */
  private static String getCreatorName() {
    String s = IdlSecurityAdminService.getUserNameFromThreadLocal();
    if (s == null || "".equals(s))
        s = "admin";
    return s;
  }


}// end CwAdminServiceDBProvider
