package Server.SecurityServices;

import PrineVel.CxContext;
import PrineVel.CxMsgFormat;
import PrineVel.CxSecurityConfig;
import PrineVel.Exceptions.CwSecurityException;
import PrineVel.Tracing.Trace;
import PrineVel.Tracing.TraceObject;

import java.util.Calendar;
import java.util.Vector;

/**
 * Contains the implementation of the authentication and authorization service.
 */

public class CwAuthServiceProvider  implements CwAuthService {

  public final static String COPYRIGHT = "(C) Copyright IBM Corporation 2004.";
  
  
  /** static copy of the server's MsgFormat object hook */
  static public CxMsgFormat msg = CxContext.msgs;

  // tracing
  private Trace trace ;
  private TraceObject traceObject;

  private boolean CwCheckAuth = false;

  private String m_DfACLCtrl   = null;
  private String m_DfRootRole  = null;

  // Trace component name.
  private static final String  SECURITY_TRACE_NAME = "Security Service";
  
  private static final String ON = "on";
  private static final String OFF = "off";


  public CwAuthServiceProvider() {
    initialize();
  }


  public CwSessionContext login(String userId, String password, boolean isHash) throws CwSecurityException{

    CwSessionContextProvider sc = null;
    CwAdminService adminService = null;

    if (CxContext.getAuthService().getSecurity()){ // security is on: verify the password
    	adminService = CxContext.getAdminService();
    	if( !adminService.checkPassword(userId, password, isHash) ){
    		throw new CwSecurityException(msg.generateMsg(81071, 6)); 
    		}
    	else{
    		String[] allRoles = adminService.getRoles(userId);
    		int newSessionId = adminService.generateSessionId(userId);
    		sc = new CwSessionContextProvider(userId, allRoles, Calendar.getInstance(), newSessionId);
    	 	}
        }
    else
    {
        sc = new CwSessionContextProvider(userId, Calendar.getInstance());
    }

    return sc;
  }
  
  public void checkAccess(CwSessionContext context, int resourceType, String resourceName, int operation) throws CwSecurityException {

    //logKeyword and logDescription defaults.
    boolean logAccess = false;
    String logDescription = "";
    final String ANONYMOUS = "";

    //if security is turned off, then no need to check access
    if (!CwCheckAuth){
    	return;
    }
    else
    {
       if (!context.isActive()) {  
      	 Vector params = new Vector ();
      	 params.add(ANONYMOUS);
         params.add((String.valueOf(context.getSessionId())));
         CxContext.getAdminService().logMsg(ANONYMOUS, msg.generateMsg(81150, 6, params));
         CxContext.log.logMsg(msg.generateMsg(81072, 6, params));
         throw new CwSecurityException(msg.generateMsg(81072, 6, params));
      }
      
      CwAdminService adminService = CxContext.getAdminService();
      String userName = context.getUserName();
       
      //get all the roles that have access to this resource for this resource type
      String[] resourceRoles = adminService.getRolesWithAccess(resourceType, resourceName, operation);
      
      //if the resource is not in RBAC, then allow access
      if (resourceRoles.length==0) {
         logAccess = true;
         return;
      }

      boolean granted = false;
      String currRole = "";
         
      //get all the roles associated with the current user
      String[] userRoles = context.getRoles();
         
      //now verify if the current user has the authority to perform this operation
      //on this object
      allRoles:
        for (int i=0; i<resourceRoles.length; i++) {
          String resourceRole = resourceRoles[i].trim();
          for (int j=0; j<userRoles.length; j++) {
            currRole = userRoles[j].trim();
            if ((currRole.equals("administrator"))||(resourceRole.equals(currRole))) {
              granted = true;
              break allRoles;
            }
          }
        }

      String operationName = CwConstants.getOperationName(resourceType, operation);
      Vector params = new Vector();
      params.add(userName);
      params.add(operationName);
      params.add(resourceName);
      //name of resource type is obtained from the definitions
      String resourceTypeName = CwConstants.getComponentName(resourceType);
      params.add(resourceTypeName);
           
      //none of the roles associated with the user grants this operation
      if (granted == false) {
         adminService.logMsg(userName,
                             msg.generateMsg(81072, 6, params));
         CxContext.log.logMsg(msg.generateMsg(81072, 6, params));
         throw new CwSecurityException(msg.generateMsg(81072, 6, params));
      }
     }//end else

    return;
    
   }//end checkAccess(...)
   
   
   
/**
 * Performs the same access check as checkAccess() above.
 * When audit is true, the outcome of the check is written to the audit log
 * using logDescription. A denied access throws an exception.
*/   
        
        
  public void checkAccess(CwSessionContext context, int resourceType, String resourceName, int operation, boolean audit, String logDescription) throws CwSecurityException {

        boolean logAccess = false;
        final String ANONYMOUS = "";

        if ( !CwCheckAuth ) return; //if security is turned off, no need to checkACL
        else
        {
           if (!context.isActive()) {  
              
              Vector params = new Vector ();
              params.add(ANONYMOUS);
              params.add((String.valueOf(context.getSessionId())));
              CxContext.getAdminService().logMsg(ANONYMOUS, msg.generateMsg(81150, 6, params));
              CxContext.log.logMsg(msg.generateMsg(81072, 6, params));
              throw new CwSecurityException(msg.generateMsg(81072, 6, params));
           }
       
          CwAdminService adminService = CxContext.getAdminService();
          String userName = context.getUserName();
      
          //get all the roles that have access to this resource for this resource type
          String[] resourceRoles = adminService.getRolesWithAccess(resourceType, resourceName, operation);
                
          //no roles means open access
          if (resourceRoles.length==0) {
          	 logAccess = true;
          	 return;
          }
        
          boolean granted = false;
          //Check if this user can perform that operation.
          //get all the roles associated with the current user
          String[] userRoles = context.getRoles();
            
          //now verify if the current user has the authority to perform this operation
          //on this object
          allRoles:
               for (int i=0; i<resourceRoles.length; i++) {
           	String resourceRole = (resourceRoles[i]).trim();
           	for (int j=0; j<userRoles.length; j++) {
           	  String currRole = (userRoles[j]).trim();
           	  if (currRole.equals("administrator") || resourceRole.equals(currRole)) {
           	  	granted = true;
           	  	break allRoles;
           		}
           	}
               }
          
          //if the role of the user corresponds to the one required to do this
          //operation on this object, then grant access and log the event
          //if the access was denied, then log the event and refuse access.
          if (audit == true || granted == false) { 
          	String operationName = CwConstants.getOperationName(resourceType, operation);
           	Vector params = new Vector();
           	params.add(userName);
        	params.add(operationName);
        	params.add(resourceName);
        	//the log description takes the place of the resource type name here.
            	params.add(logDescription);
            	if (granted == false) {
            		//fail without granting
            		if (audit) adminService.logMsg(userName, msg.generateMsg(81072, 6, params));
            		CxContext.log.logMsg(msg.generateMsg(81072, 6, params));
            		throw new CwSecurityException(msg.generateMsg(81072, 6, params));
            	} else {
            		//succeed and log the event
            		adminService.logMsg(userName, msg.generateMsg(81106, 2, params));
                    }
           	}
        } //end else                    
        
        return;
    }//end checkAccess(...)
   
   

 /**
 * Performs the same access check as checkAccess() above.
 * The outcome of the check is always written to the audit log; the
 * additional arguments are the parameters substituted in the audit
 * log messages. A denied access throws an exception.
*/   
        
        
   public void checkAccess(CwSessionContext context, int resourceType, 
                          String resourceName,
                          int operation, 
                          String logStatus,
                          String qinitno, int impact, 
                          String path,
                          String sessionNoStr,
                          String type, 
                          String verb) throws CwSecurityException {
        boolean logAccess = false;
        final String ANONYMOUS = "";

        if ( !CwCheckAuth ) return; //if security is turned off, no need to checkACL
        else
        {
           if ( !context.isActive() ) {  
              Vector params = new Vector ();
              params.add(ANONYMOUS);
              params.add((String.valueOf(context.getSessionId())));
              CxContext.getAdminService().logMsg(ANONYMOUS, msg.generateMsg(81150, 6, params));
              CxContext.log.logMsg(msg.generateMsg(81072, 6, params));
              throw new CwSecurityException(msg.generateMsg(81072, 6, params));
           }
       
	  CwAdminService adminService = CxContext.getAdminService();
          String userName = context.getUserName();
      
          //get all the roles that have access to this resource for this resource type
          String[] resourceRoles = adminService.getRolesWithAccess(resourceType, resourceName, operation);
                
          //no roles means open access
          if (resourceRoles.length==0) {
              	 logAccess = true;
              	 return;
          }
        
          boolean granted = false;
          //Check if this user can perform that operation.
          //get all the roles associated with the current user
          String[] userRoles = context.getRoles();
            
          //now verify if the current user has the authority to perform this operation
          //on this object
          allRoles:
               for (int i=0; i<resourceRoles.length; i++) {
           	String resourceRole = (resourceRoles[i]).trim();
           	for (int j=0; j<userRoles.length; j++) {
           	  String currRole = (userRoles[j]).trim();
           	  if (currRole.equals("administrator") || resourceRole.equals(currRole)) {
           	  	granted = true;
           	  	break allRoles;
           		}
           	}
               }
          
          //if the role of the user corresponds to the one required to do this
          //operation on this object, then grant access and log the event
          //if the access was denied, then log the event and refuse access.
               
          String operationName = CwConstants.getOperationName(resourceType, operation);
          String resourceTypeName = CwConstants.getComponentName(resourceType);
          
          Vector params = new Vector();
          params.add(userName);
          params.add(operationName);
          params.add(resourceName);
          params.add(resourceTypeName);
          params.add(logStatus);
          params.add(qinitno);
          params.add(Integer.toString(impact));
          params.add(path);
          params.add(sessionNoStr);
          params.add(type);
          params.add(verb);
          if (granted == false) {
          	 //fail without granting
             adminService.logMsg(userName, msg.generateMsg(81173, 6, params));
             CxContext.log.logMsg(msg.generateMsg(81173, 6, params));
             throw new CwSecurityException(msg.generateMsg(81173, 6, params));
          }
          else {
             //succeed and log the event 
             adminService.logMsg(userName, msg.generateMsg(81172, 2, params));
          }    
        } //end else                    
        
        return;
    }//end checkAccess(...)  
   
   
   /**
    * IsCallerInRole checks the roles associated with the user
    * against the role passed into this method. return TRUE
    * if the role passed in is a role associated with the user
    * or if security is turned off.
    * otherwise it returns false.
    * 
    * @param context contains the session context of the user.
    * @param role id specifying the role to check against the user
    * @return true if the user belongs to the specified role or if security is turned off
    *         else returns false.
   */
  public boolean IsCallerInRole(CwSessionContext context, String role) throws CwSecurityException  {

    boolean retVal = false;

    // first test if the given session is initialized

    if(!context.isInitialized()) 
      throw new CwSecurityException(msg.generateMsg(81069, 6));

     /* if security is off, all the users are granted all access. */
      
    if (!CwCheckAuth) retVal = true; 
    else{
   
           String[] userRoles;
           String currRole;
            
	   userRoles = context.getRoles();

           //now verify if the current user is in this role
          role = role.trim();

	  for (int j=0; j<userRoles.length; j++) {
	     currRole = (userRoles[j]).trim();
	     if(role.equals(currRole))
	             return true;

	    }
        }
    //with security on, the user is not in the given role

    return retVal;

  } //end IsCallerInRole



 synchronized public void setSecurity(boolean onOff) throws CwSecurityException {

    CwCheckAuth = onOff;
 
 }
 
 public boolean getSecurity(){
    return CwCheckAuth;
 
 }
 
 private void initialize(){
     String isRBACOnStr = "false";
     CxSecurityConfig secureCFG = CxContext.config.getSecurityConfig();
     if(secureCFG != null) {
       isRBACOnStr = secureCFG.getIsRBACOn();  
     }
     if(secureCFG != null) {
       m_DfACLCtrl = secureCFG.getDfACLCtrl();
       m_DfRootRole = secureCFG.getDfRootRole();
     }
     if (m_DfACLCtrl == null) m_DfACLCtrl = new String("false");
     if (m_DfRootRole == null) m_DfRootRole = new String("root");

   try {
         if ("true".equals(isRBACOnStr)) setSecurity(true);
         else if ("false".equals(isRBACOnStr)) setSecurity(false);
         else { setSecurity(true); throw new CwSecurityException( msg.generateMsg(81012, 6)); }
         
         Vector v = new Vector(1);
         v.addElement(isRBACOnStr);
         CxContext.log.logMsg(CxContext.msgs.generateMsg(81119,
                                              2,
                                              v)
        );
      
    }// end try
    catch(CwSecurityException r) {
      CxContext.log.logMsg(r.getMessage());
    }//end catch
 }
 

  protected void printTrace(String traceString)
  {
    trace.write(SECURITY_TRACE_NAME,  "", ":" + traceString );
  }

  
  protected boolean isTraceEnabled(int nIndex)
  {
    boolean bResult = false;
    if (null != traceObject && traceObject.isEnabled(nIndex))
      bResult = true;
    return bResult;
  }

  protected boolean isTraceEnabled()
  {
    boolean bResult = false;
    bResult = isTraceEnabled(1);
    return bResult;
  }


/*
  accessors for the defaultACL Control switch string
*/
 public void setDfACLCtrl(String value)
 {
   this.m_DfACLCtrl = value;
 }
 public String getDfACLCtrl()
 {
   return this.m_DfACLCtrl;
 }

 public void setDfRootRole(String value)
 {
   this.m_DfRootRole = value;
 }
 public String getDfRootRole()
 {
   return this.m_DfRootRole;
 }


}//end CwAuthServiceProvider
