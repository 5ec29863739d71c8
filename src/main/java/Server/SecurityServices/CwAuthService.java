package Server.SecurityServices;

import PrineVel.Exceptions.CwSecurityException;

/** This provides a service interface for the authorization service.
 */

public interface CwAuthService  {

  public final static String COPYRIGHT = "(C) Copyright IBM Corporation 2004.";


  /**
  * login creates a session context for the userID/password passed in
  * The password can either be clear text or a one-way hash.
  * 
  * @param userId the ID of the user
  * @param password the password to verify
  * @param isPasswordHashed set to true when password is a one way hash, otherwise false
  * @return session context for the user
  */
  public CwSessionContext login(String userId, String password, boolean isPasswordHashed)
         throws CwSecurityException;

  /**
  * checkAccess throws an exception if the role in the context is not allowed to
  * do the operation on the resource that of a component type 
  * This type is defined in CwConstants.
  * 
  * @param context session context for the user in question.
  * @param componentType type of this operation to perform
  * @param resourceName name of the resource to operate on
  * @param operation to perform
  * 
  */
         
  public void checkAccess(CwSessionContext context, int componentType, String resourceName, int operation)
         throws CwSecurityException ;


  /*
  * checkAccess throws an exception if the role in the context is not allowed to
  * do the operation on the resource that of a component type 
  * This type is defined in CwConstants.
  * 
  * @param context the session context for the user in question.
  * @param resourceType type of this operation to perform
  * @param resourceName name of the resource to operate on
  * @param operation to perform
  * @param readoraudit whether the access check is audited
  * @param logDescription description of the operation. Can be the context of some action
  * 
  */
           
  public void checkAccess(CwSessionContext context, int resourceType, String resourceName, int operation,
                          boolean readoraudit, String logDescription)
         throws CwSecurityException ;
         
  public void checkAccess(CwSessionContext context, int resourceType, 
                          String resourceName,
                          int operation, 
                          String logStatus,
                          String qinitno, int impact, 
                          String path,
                          String sessionNoStr,
                          String type, 
                          String verb) 
  throws CwSecurityException;
         
  public boolean IsCallerInRole(CwSessionContext context, String roleName) 
  throws CwSecurityException ;
  
  public void setSecurity(boolean onOff) 
  throws CwSecurityException;
  
  public boolean getSecurity();

  /** for the default ACL */
  /** expects "true"/"false" */
  public void setDfACLCtrl(String value);
  
  public String getDfACLCtrl();

  public void setDfRootRole(String value);
  
  public String getDfRootRole();

}// end CwAuthService
