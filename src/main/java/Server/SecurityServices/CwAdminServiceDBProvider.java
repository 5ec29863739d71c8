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
        Vector hunkym = new Vector(1);
        hunkym.addElement(userName);
        throw new CwSecurityException(msg.generateMsg(81040, 6, hunkym));
      }
      
      CwUser passthrough = user.retrieveUser(userName); //this is a CwUser

      if (isTraceEnabled(3))
        printTrace("SecurityAdmin:getUser returning: " 
                    + userName.toString());
      return passthrough;
    } catch (RepositoryException e) {
     Vector huh = new Vector(2);
     huh.addElement(userName);
     huh.addElement(e.getMessage());
      throw new CwSecurityException(msg.generateMsg(81025, 6, huh));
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
      CwDBSecurityUser UpUser = new CwDBSecurityUser();
      
      UpUser.setUserName(userName);
      UpUser.setCN(common);
      UpUser.setSN(surName);
      UpUser.setDN(distinguished);
       
      if(UpUser.exists() == false) {
         Vector huh = new Vector(1);
         huh.addElement(userName);
        throw new CwSecurityException(msg.generateMsg(81040, 6, huh));
      }

      UpUser.update();
      //log the task together with the identity of the caller
      Vector logArgs = new Vector(2);
      logArgs.add(creatorId);
      logArgs.add(userName);
      logMsg(creatorId, CxContext.msgs.generateMsg(81110, 2, logArgs));
      
    } catch (RepositoryException r) {
      Vector vhnky = new Vector(2);
      vhnky.addElement(userName);
      vhnky.addElement(r.getMessage());
      logMsg(creatorId, CxContext.msgs.generateMsg(81025, 6, vhnky));
      throw new CwSecurityException(msg.generateMsg(81025, 6, vhnky));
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
    	Vector huh = new Vector(1);
        huh.addElement(userName);
        throw new CwSecurityException(CxContext.msgs.generateMsg(81161, 6, huh));
    }
    if (isTraceEnabled(3))
      printTrace("SecurityAdmin:deleteUser called " + userName);    

    checkUserName(userName);
    
    String creatorId = getCreatorName();
    
    try {
      CwDBSecurityUser deletor = new CwDBSecurityUser();
      deletor.setUserName(userName);
      if(deletor.exists() == false) {
         Vector huh = new Vector(1);
         huh.addElement(userName);
        throw new CwSecurityException(msg.generateMsg(81040, 6, huh));
      }
      
      ReposMembership m = new ReposMembership();
      if (m.existsUser(userName)) m.removeUser(userName);
      
      deletor.delete();
      //log the task together with the identity of the caller
      Vector logArgs = new Vector(2);
      logArgs.add(creatorId);
      logArgs.add(userName);
      logMsg(creatorId,
             CxContext.msgs.generateMsg(81111, 2, logArgs));
    } catch (RepositoryException r) {
        Vector wrong = new Vector(1);
        wrong.addElement(r.getMessage());
        logMsg(creatorId, CxContext.msgs.generateMsg(81023,
              6,
              wrong));
      throw new CwSecurityException(msg.generateMsg(81023, 6, wrong));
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
      CwDBSecurityUser murphy = new CwDBSecurityUser();
      Vector savedTime = murphy.retrieveAsAVector(); 
      int howMany = savedTime.size(); 
      if(howMany <= 0) {
        return new CwUser[0];
        //empty db is ok..
      }
      rv = new CwUser[howMany];
      savedTime.copyInto((Object[])rv);
    } 
    catch(RepositoryException re) {
      Vector pwd = new Vector(1);
      pwd.addElement(re.getMessage());
      throw new CwSecurityException(msg.generateMsg(81026, 6, pwd)); 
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
      CwDBSecurityUser getSet = new CwDBSecurityUser();
      return getSet.retrieveAllUserNames();
    } // end try
    catch (RepositoryException e) {
       Vector wronger = new Vector(1);
       wronger.addElement(e.getMessage());
       throw new CwSecurityException(msg.generateMsg(81024, 6, wronger));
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
      CwDBSecurityUser getPWD = new CwDBSecurityUser();
      getPWD.setPWD(encryptpwd);
      getPWD.setUserName(userName);
      getPWD.setUserName(userName);
      if(getPWD.exists() == false) {
        Vector argh = new Vector(1);
        argh.addElement(userName);
        throw new CwSecurityException(msg.generateMsg(81040,6, argh)); 
      }
      getPWD.writePW();
       //when the password of the server start user is changed,
       //    the server start password kept in the config
       //    has to be replaced as well

       CxSecurityConfig secConf = CxContext.config.getSecurityConfig();
       String pwtrue = "true";
       if (pwtrue.equalsIgnoreCase(secConf.getIsRBACOn())
             && userName.equalsIgnoreCase(secConf.getServerStartUser())
             && secConf.getServerStartPassword() != null
          )  // the config file has a server start password,
              // replace it
       {
          Vector wowowow = new Vector(1);
          wowowow.add(userName);
          boolean foo = secConf.setstartServerPassword(newPassword);
          //log whether the server start password was updated
          if (foo == true)
          logMsg(creatorId, CxContext.msgs.generateMsg(81166, 2, wowowow));
          else 
          logMsg(creatorId, CxContext.msgs.generateMsg(81167, 2, wowowow));
          secConf = null; // cleanup
       } //done handling when server start userid password change    
      
       Vector passwordstuff = new Vector(2);
       passwordstuff.add(creatorId);
       passwordstuff.add(userName);
       logMsg(creatorId, CxContext.msgs.generateMsg(81112,
                                                    2,
                                                    passwordstuff)
              ); 
    } // end try
    catch (RepositoryException e) {
      Vector speudo = new Vector(2);
      speudo.addElement(userName);
      speudo.addElement(e.getMessage());
      logMsg(creatorId,
             CxContext.msgs.generateMsg(81027,
               6,
               speudo));
      throw new CwSecurityException(msg.generateMsg(81027, 6, speudo));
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
   
    boolean returner = false;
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
     
      CwDBSecurityUser passed = new CwDBSecurityUser(); 
      passed.setUserName(userName);
      if(passed.exists() == false) {
        Vector anotherHunk = new Vector(1);
        anotherHunk.addElement(userName);
        throw new CwSecurityException(msg.generateMsg(81040, 6, anotherHunk));
      }
      compPass = passed.getPWD();
      if(compPass.trim().equals(oneWayPassword.trim() ) == true) {
        returner = true;
        }
    } 
    catch(RepositoryException re) {
      Vector hunk = new Vector(2);
      hunk.addElement(userName);
      hunk.addElement(re.getMessage());
      throw new CwSecurityException(msg.generateMsg(81028,  6, hunk)); 
    }
    if (isTraceEnabled(3))
      printTrace("SecurityAdmin:checkPassword returning: " + returner);
    return returner;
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
    
    boolean returner = false;
    if (isTraceEnabled(3))
      printTrace("SecurityAdmin:checkPassword called: " + userName);

    checkUserName(userName);
    String compPass;
    
    try {
      String oneWayPassword = hashedPass;
      CwDBSecurityUser passed = new CwDBSecurityUser();
      passed.setUserName(userName);
      if(passed.exists() == false) {
         Vector anotherHunk = new Vector(1);
         anotherHunk.addElement(userName);
         throw new CwSecurityException(msg.generateMsg(81040, 6, anotherHunk)); 
      }
      compPass = passed.getPWD();
      if(compPass.trim().equals(oneWayPassword.trim())) {
          returner = true;
      }
    
    } 
    catch(RepositoryException re) {
      Vector hunk = new Vector(2);
      hunk.addElement(userName);
      hunk.addElement(re.getMessage());
      throw new CwSecurityException(msg.generateMsg(81028,  6, hunk));
    }
   
    if (isTraceEnabled(3))
      printTrace("SecurityAdmin:checkPassword returning: " + returner);
    return returner;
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
