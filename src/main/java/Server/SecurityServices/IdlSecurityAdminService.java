/*
 * Exposes user, role, permission and session administration to remote clients through the
 * generated CORBA servant base, passing nearly every call to a shared CwAdminService. Methods
 * lower-case role and user names before delegating, and turn each CwSecurityException into an
 * ICwSecurityException that carries the same message and message number. The export and import
 * methods move the database user registry to and from a file, writing a fresh key first and then
 * five encrypted fields per user. Import runs inside a persistent-session transaction that commits
 * only when the file ends after a whole record. _invoke puts the servant's userName in a
 * thread-local for the length of each dispatched call, so the audit entries for export and import
 * can name the caller.
 */
package Server.SecurityServices;

import PrineVel.ConvertDataTypes.DateFormat;
import PrineVel.CxConfigException;
import PrineVel.CxContext;
import PrineVel.CxExceptionObject;
import PrineVel.CxLogging;
import PrineVel.CxMsgFormat;
import PrineVel.CxSecurityConfig;
import PrineVel.EngineGlobals;
import PrineVel.Exceptions.CwSecurityException;
import PrineVel.Exceptions.PersistentSessionException;
import PrineVel.PersistentServices.PersistentSession;
import PrineVel.security.WBIcrypto.SecurityConstants;
import PrineVel.security.WBIcrypto.WBICrytptographyUtility;

import IdlStubs.DateDef;
import IdlStubs.ICwSecurityException;
import IdlStubs.ISecurityAdminServicePOA;
import IdlStubs.Membership;
import IdlStubs.Operation;
import IdlStubs.ResultState;
import IdlStubs.Role;
import IdlStubs.SecureComponent;
import IdlStubs.SecuredComponents;
import IdlStubs.User;
import IdlStubs.UserRunTimeInfo;
import IdlStubs.UserWithPassword;

import Server.SecurityServices.UserRegistry.Database.CwDBSecurityUser;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Key;
import java.util.Vector;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;

public
class IdlSecurityAdminService extends ISecurityAdminServicePOA
{
    public static final String COPYRIGHT = "(C) Copyright Example Vendor 2004.";

    /**
     * Static, so every constructor that takes an admin service replaces it for all instances, and
     * the no-argument constructor leaves whatever was set last, which is null if none was ever
     * set.
     */
    private static CwAdminService secAdmin;
    protected CxMsgFormat msg = CxContext.msgs;
    /**
     * Caller identity for this servant; _invoke copies it into the thread-local before each
     * request, and the empty default makes getCreatorName report "admin".
     */
    public String userName = "";
    /**
     * Holds the name of the caller whose request is running on the current thread; it is set and
     * cleared around each dispatch in _invoke.
     */
    private static ThreadLocal userNameTL = new ThreadLocal(); 

    /**
     * Leaves secAdmin untouched, so delegating methods work only if another constructor has
     * already set the shared service.
     */
    public IdlSecurityAdminService()
    {
    }
    
    /**
     * Sets the shared admin service but keeps userName empty, so audit entries from this servant
     * fall back to "admin".
     */
    public IdlSecurityAdminService(CwAdminService sa)
    {
        secAdmin = sa;
    }
    
    /**
     * Sets the shared admin service and the caller name that _invoke hands to the thread-local on
     * every request.
     */
    public IdlSecurityAdminService(CwAdminService sa, String username)
	{
		secAdmin = sa;
		userName = username;
	}

    /**
     * Switches the auth service first and then mirrors the value into the security config when one
     * exists; if the auth service throws, the config is left unchanged.
     */
    public void setSecurity(boolean bOnOff) throws ICwSecurityException
    {
        CwAuthService authService = CxContext.getAuthService();
        try
        {
        	authService.setSecurity(bOnOff);
			CxSecurityConfig securityConfig = CxContext.config.getSecurityConfig();
			if (securityConfig != null)
				securityConfig.setSecurity(bOnOff);
        }
        catch(CwSecurityException se)
        {
            throw new ICwSecurityException(se.getMessage(),
                                      se.getExceptionObject().getMsgNumber(),
                                      3);
        }
    }

    /**
     * Reads the flag from the auth service rather than from the config that setSecurity also
     * updates.
     */
    public boolean getSecurity()
    {
        return CxContext.getAuthService().getSecurity();
    }

    /**
     * The role name is lower-cased, so "Admins" and "admins" name the same role; the description
     * is passed unchanged.
     */
    public void CreateRole(String roleName, String roleDescriptiton) throws ICwSecurityException
    {
        try 
        {
            secAdmin.createRole(roleName.toLowerCase(), roleDescriptiton);
        }
        catch (CwSecurityException se)
        {
            throw new ICwSecurityException(se.getMessage(),se.getExceptionObject().getMsgNumber(), 3);
        }
    }

    public void DeleteRole(String roleName) throws ICwSecurityException
    {
        try 
        {
            secAdmin.deleteRole(roleName.toLowerCase());
        }
        catch (CwSecurityException se)
        {
            throw new ICwSecurityException(se.getMessage(),se.getExceptionObject().getMsgNumber(), 3);
        }
    }

    public String getRoleDescription(String roleName) throws ICwSecurityException
    {
        try 
        {
            return secAdmin.getRoleDescription(roleName.toLowerCase());
        }
        catch (CwSecurityException se)
        {
            throw new ICwSecurityException(se.getMessage(),se.getExceptionObject().getMsgNumber(), 3);
        }
    }

    public void UpdateRoleDescription(String roleName, String description) throws ICwSecurityException 
    {
        try
        {
            secAdmin.updateRoleDescription(roleName.toLowerCase(), description);
        }
        catch (CwSecurityException se)
        {
            throw new ICwSecurityException(se.getMessage(),se.getExceptionObject().getMsgNumber(), 3);
        }
    }

    /**
     * Returns the names exactly as the admin service gives them, with no case change and no
     * conversion.
     */
    public String[] getAllRoleNames() throws ICwSecurityException
    {
        try 
        {
            return secAdmin.getAllRoleNames();
        }
        catch (CwSecurityException se)
        {
            throw new ICwSecurityException(se.getMessage(),se.getExceptionObject().getMsgNumber(), 3);
        }
    }

    /**
     * Copies each CwRole into an IDL Role holding only its name and description; an empty result
     * gives an empty array.
     */
    public Role[] getAllRoles() throws ICwSecurityException
    {
        try 
        {
            CwRole roles[] = secAdmin.getAllRoles();
            Role retRoles[] = new Role[roles.length];      
            for (int i = 0; i < roles.length; i++)
            {
                retRoles[i] = new Role(roles[i].getRoleName(), roles[i].getRoleDescription());
            }
            return retRoles;
        }
        catch (CwSecurityException se)
        {
            throw new ICwSecurityException(se.getMessage(),se.getExceptionObject().getMsgNumber(), 3);
        }
    }

    /**
     * Only the user name is lower-cased; the distinguished name, first name, last name and
     * password go through as given.
     */
    public void CreateUser(String userName, String DistinguishedName, String firstName, String lastName, String userPassword) throws ICwSecurityException
    {
        try 
        {
            secAdmin.createUser(userName.toLowerCase(), DistinguishedName, firstName, lastName, userPassword);
        }
        catch (CwSecurityException se)
        {
            throw new ICwSecurityException(se.getMessage(),se.getExceptionObject().getMsgNumber(), 3);
        }
    }

    /**
     * Creates each user on its own and gathers one result per input in the same order, so one
     * failure doesn't stop the rest. For example, three users where the second already exists give
     * results true, false, true. Any Exception is caught here, not just CwSecurityException.
     */
    public ResultState[] CreateUsers(UserWithPassword[] userInfos) throws ICwSecurityException
    {
        ResultState[] rvArray = new ResultState[userInfos.length];

        for (int i = 0; i < userInfos.length; i++)
        {
            UserWithPassword currentUser = userInfos[i];

            try
            {
                secAdmin.createUser(currentUser.UserName.toLowerCase(), currentUser.DistinguishedName,
                                    currentUser.CommonName, currentUser.SurName, currentUser.password);
                // The result reports the name as supplied, not the lower-cased form that was
                // stored.
                rvArray[i] = new ResultState(currentUser.UserName, true,
                                             "successfully inserted user" + currentUser.UserName);
            }
            catch (Exception e)
            {
                // The failure text is the exception's own message, which may be null.
                rvArray[i] = new ResultState(currentUser.UserName, false, e.getMessage());
            }
        }
        return rvArray;        
    }
    
    /**
     * The lookup uses the lower-cased name, but a missing user is reported with the name as the
     * caller typed it.
     */
    public User getUser(String userName) throws ICwSecurityException
    {
        try 
        {
            CwUser u = secAdmin.getUser(userName.toLowerCase());
            // The admin service returns null rather than throwing for an unknown user, so that
            // case is turned into a message-catalog exception here.
            if (u == null)
            {
                Vector v = new Vector(1);
                v.addElement(userName);
                
                CxExceptionObject exc = msg.generateMsg(81040, 6, v);
                throw new ICwSecurityException(exc.getMsg(),exc.getMsgNumber(), 3);
            }
            else
                return u.toIdlUser();
        }
        catch (CwSecurityException se)
        {
            throw new ICwSecurityException(se.getMessage(),se.getExceptionObject().getMsgNumber(), 3);
        }
    }

    /**
     * Builds a new CwUser from the IDL fields with a lower-cased name; the password is not part of
     * this update and is changed only through setPassword.
     */
    public void UpdateUser(User user) throws ICwSecurityException
    {
        try 
        {
            CwUser u = new CwUser(user.UserName.toLowerCase(), user.DistinguishedName, user.CommonName, user.SurName);
            secAdmin.updateUser(u);
        }
        catch (CwSecurityException se)
        {
            throw new ICwSecurityException(se.getMessage(),se.getExceptionObject().getMsgNumber(), 3);
        }
    }

    public void DeleteUser(String userName) throws ICwSecurityException
    {
        try 
        {
              secAdmin.deleteUser(userName.toLowerCase());
        }
        catch (CwSecurityException se)
        {
            throw new ICwSecurityException(se.getMessage(),se.getExceptionObject().getMsgNumber(), 3);
        }
    }

    /**
     * Each user is turned into its IDL form through toIdlUser, keeping the order the admin service
     * returns.
     */
    public User[] getAllUsers() throws ICwSecurityException
    {
        try 
        {
            CwUser users[] = secAdmin.getAllUsers();
            User retUsers[] = new User[users.length];      
            for (int i = 0; i < users.length; i++)
            {
                retUsers[i] = users[i].toIdlUser();
            }
            return retUsers;
        }
        catch (CwSecurityException se)
        {
            throw new ICwSecurityException(se.getMessage(),se.getExceptionObject().getMsgNumber(), 3);
        }
    }

    public String[] getAllUserNames() throws ICwSecurityException
    {
        try 
        {
            return secAdmin.getAllUserNames();
        }
        catch (CwSecurityException se)
        {
            throw new ICwSecurityException(se.getMessage(),se.getExceptionObject().getMsgNumber(), 3);
        }
    }

    public boolean hasLoggedIn(String userName) throws ICwSecurityException
    {
        try 
        {
            return secAdmin.hasLoggedIn(userName.toLowerCase());
        }
        catch (CwSecurityException se)
        {
            throw new ICwSecurityException(se.getMessage(),se.getExceptionObject().getMsgNumber(), 3);
        }
    }

    /**
     * Refuses with a catalog message naming this operation when security is off, before it queries
     * the admin service at all.
     */
    public UserRunTimeInfo[] getAllLoggedInUsers() throws ICwSecurityException
    {
        boolean securityOn = getSecurity();
        // getSecurity asks the auth service, so this check follows setSecurity at once.
        if (securityOn == false)
        {
            Vector v = new Vector(1);
            v.add("getAllLoggedInUsers");
        
            CxExceptionObject exc = msg.generateMsg(81148, 6, v);
            throw new ICwSecurityException(exc.getMsg(),exc.getMsgNumber(), 3);
        }

        try 
        {
            CwUser users[] = secAdmin.getAllLoggedInUsers();
            UserRunTimeInfo retUsers[] = new UserRunTimeInfo[users.length];      
            for (int i = 0; i < users.length; i++)
            {
                // Run-time info comes from toRuntimeIdlUser, not from the toIdlUser form used by
                // getAllUsers.
                retUsers[i] = users[i].toRuntimeIdlUser();
            }
            return retUsers;
        }
        catch (CwSecurityException se)
        {
            throw new ICwSecurityException(se.getMessage(),se.getExceptionObject().getMsgNumber(), 3);
        }
    }

    /**
     * Converts the Calendar that the admin service returns into the IDL date structure through
     * DateFormat.
     */
    public DateDef getLoggedInTime(String userName, int sessionID) throws ICwSecurityException
    {
        try
        {
            java.util.Calendar c = secAdmin.getLoggedInTime(userName.toLowerCase(), sessionID);
            return DateFormat.CalendarToDateDef(c);
        }
        catch (CwSecurityException se)
        {
            throw new ICwSecurityException(se.getMessage(),se.getExceptionObject().getMsgNumber(), 3);
        }
    }

    public void setPassword(String userName, String userPassword) throws ICwSecurityException
    {
        try 
        {
            secAdmin.changePassword(userName.toLowerCase(), userPassword);
        }
        catch (CwSecurityException se)
        {
            throw new ICwSecurityException(se.getMessage(),se.getExceptionObject().getMsgNumber(), 3);
        }
    }

    /**
     * Passes false as the third argument to checkPassword; the user name is lower-cased and the
     * password is passed unchanged.
     */
    public boolean CheckPassword(String userName, String userPassword) throws ICwSecurityException
    {
        try 
        {
            return secAdmin.checkPassword(userName.toLowerCase(), userPassword, false);
        }
        catch (CwSecurityException se)
        {
            throw new ICwSecurityException(se.getMessage(),se.getExceptionObject().getMsgNumber(), 3);
        }
    }

    /**
     * Both the role and the user name are lower-cased, matching the forms that CreateRole and
     * CreateUser store.
     */
    public void AddMemberToRole(String roleName, String userName) throws ICwSecurityException
    {
        try 
        {
            secAdmin.addMemberToRole(roleName.toLowerCase(), userName.toLowerCase());
        }
        catch (CwSecurityException se)
        {
            throw new ICwSecurityException(se.getMessage(),se.getExceptionObject().getMsgNumber(), 3);
        }
    }

    public void RemoveMemberFromRole(String roleName, String userName) throws ICwSecurityException
    {
        try 
        {
            secAdmin.removeMemberFromRole(roleName.toLowerCase(), userName.toLowerCase());
        }
        catch (CwSecurityException se)
        {
            throw new ICwSecurityException(se.getMessage(),se.getExceptionObject().getMsgNumber(), 3);
        }
    }
        
    public String[] getMembers(String roleName) throws ICwSecurityException
    {
        try 
        {
           return secAdmin.getMembers(roleName.toLowerCase());
        }
        catch (CwSecurityException se)
        {
            throw new ICwSecurityException(se.getMessage(),se.getExceptionObject().getMsgNumber(), 3);
        }
    }

    public String[] getRoles(String userName) throws ICwSecurityException
    {
        try
        {
            return secAdmin.getRoles(userName.toLowerCase()); 
        }
        catch (CwSecurityException se)
        {
            throw new ICwSecurityException(se.getMessage(),se.getExceptionObject().getMsgNumber(), 3);
        }
    }

    /**
     * Flattens each role/user pair into an IDL Membership, one entry per pair, in the order the
     * admin service gives.
     */
    public Membership[] getMembership() throws ICwSecurityException
    {
        try
        {
            CwMembership cm[] = secAdmin.getMembership();
            Membership m[] = new Membership[cm.length];
            for (int i = 0; i < cm.length; i++)
            {
                m[i] = new Membership(cm[i].getRoleName(),cm[i].getUserName());
            }
            return m;
        }
        catch (CwSecurityException se)
        {
            throw new ICwSecurityException(se.getMessage(),se.getExceptionObject().getMsgNumber(), 3);
        }
    }

    /**
     * The component name is case-sensitive here; only the role is lower-cased.
     */
    public void GrantAccess(int ComponentType, String ComponentName, int operationID, String role) throws ICwSecurityException 
    {
        try 
        {
            secAdmin.GrantAccess(ComponentType, ComponentName, operationID, role.toLowerCase());
        }
        catch (CwSecurityException se)
        {
            throw new ICwSecurityException(se.getMessage(),se.getExceptionObject().getMsgNumber(), 3);
        }
    }

    public void RevokeAccess(int ComponentType, String ComponentName, int operationID, String role) throws ICwSecurityException 
    {
        try 
        {
            secAdmin.RevokeAccess(ComponentType, ComponentName, operationID, role.toLowerCase());
        }
        catch (CwSecurityException se)
        {
            throw new ICwSecurityException(se.getMessage(),se.getExceptionObject().getMsgNumber(), 3);
        }
    }

    public Operation[] getSecurableOperations(int ComponentType) throws ICwSecurityException
    {
        try 
        {
            CwOperation ops[] = secAdmin.getSecurableOperations(ComponentType);
            Operation retOps[] = new Operation[ops.length];      
            for (int i = 0; i < ops.length; i++)
            {
                retOps[i] = new Operation(ops[i].getOperationId(), ops[i].getOperationName());
            }
            return retOps;
        }
        catch (CwSecurityException se)
        {
            throw new ICwSecurityException(se.getMessage(),se.getExceptionObject().getMsgNumber(), 3);
        }
    }
     
    public SecureComponent[] getSecurableComponents() throws ICwSecurityException
    {
        try
        {
            CwSecureComponent components[] = secAdmin.getSecurableComponents();
            SecureComponent retComponents[] = new SecureComponent[components.length];      
            for (int i = 0; i < components.length; i++)
            {
                retComponents[i] = new SecureComponent(components[i].getComponentType(), components[i].getComponentName());
            }
          return retComponents;
        }
        catch (CwSecurityException se)
        {
            throw new ICwSecurityException(se.getMessage(),se.getExceptionObject().getMsgNumber(), 3);
        }
    }
        
    public boolean QueryAccess(int ComponentType, String ComponentName, int operationID, String role) throws ICwSecurityException
    {
        try 
        {
            return secAdmin.QueryAccess(ComponentType, ComponentName, operationID, role.toLowerCase()); 
        }
        catch (CwSecurityException se)
        {
            throw new ICwSecurityException(se.getMessage(),se.getExceptionObject().getMsgNumber(), 3);
        }
    }

    /**
     * No name is lower-cased here, so the component name must match the stored case exactly.
     */
    public String[] getRolesWithAccess(int ComponentType, String ComponentName, int operationID) throws ICwSecurityException
    {
        try 
        {
            return secAdmin.getRolesWithAccess(ComponentType, ComponentName, operationID);
        }
        catch (CwSecurityException se)
        {
            throw new ICwSecurityException(se.getMessage(),se.getExceptionObject().getMsgNumber(), 3);
        }
    }

    public String[] getSecuredObjectNames(int ComponentType) throws ICwSecurityException
    {
        try 
        {
            return secAdmin.getSecuredObjectNames(ComponentType);
        }
        catch (CwSecurityException se)
        {
            throw new ICwSecurityException(se.getMessage(),se.getExceptionObject().getMsgNumber(), 3);
        }
    }
    
    /**
     * Copies each grant (component type, name, operation id, role) into its IDL form, one entry
     * per grant.
     */
    public SecuredComponents[] getSecuredComponents() throws ICwSecurityException
    {
        try 
        {
            CwSecuredComponents cms[] = secAdmin.getSecuredComponents();
            SecuredComponents newms[] = new SecuredComponents[cms.length];
            for (int i = 0; i < cms.length; i++)
            {
                newms[i] = new SecuredComponents(cms[i].getComponentType(),cms[i].getComponentName(), cms[i].getOperationId(), cms[i].getRoleName());
            }
            return newms;
            
        }
        catch (CwSecurityException se)
        {
            throw new ICwSecurityException(se.getMessage(),se.getExceptionObject().getMsgNumber(), 3);
        }
    }

    /**
     * Logs out every session the admin service holds for the user by calling logout on each
     * session's engine interface.
     */
    public void logoutAllSessions(String userName) throws ICwSecurityException
    {
        try
        {
            // Iterates over a clone, so the count sz and the elements stay fixed even if a logout
            // changes the stored context vector.
            Vector vec = (Vector)secAdmin.getUserContext(userName.toLowerCase()).clone();
            int sz = vec.size();
            for (int i = 0; i < sz; i++)
            {
               CwSessionContext ctx = (CwSessionContext)vec.elementAt(i);
                
                ( ctx.getEngineInterface()).logout();
            }
        }
        catch (CwSecurityException se)
        {
            throw new ICwSecurityException(se.getMessage(),se.getExceptionObject().getMsgNumber(), 3);
        }
    }

    /**
     * Looks up the single session context by user and session id and logs out only that session.
     */
    public void logoutSession(String userName, int sessionID) throws ICwSecurityException
    {
        try
        {
            CwSessionContext ctx = secAdmin.getUserContextForSession(userName.toLowerCase(), sessionID);
            ( ctx.getEngineInterface()).logout();
        }
        catch (CwSecurityException se)
        {
            throw new ICwSecurityException(se.getMessage(),se.getExceptionObject().getMsgNumber(), 3);
        }
    }


    /**
     * Writes every user in the database registry to one file, after checking the provider and
     * writing an audit entry.
     */
    public void exportUserRegistry(String filePath, String fileName) throws ICwSecurityException
    {
        // ensure that exportUserRegistry is only called when security provider = DB repository
           // otherwise, throw exception
        String providerValue = CxContext.config.getSecurityConfig().getProvider();
        // Only the database provider is accepted; any other provider fails with a catalog message
        // before any audit entry or file is written.
        if (!providerValue.equals(SecurityConstants.DBProvider))
        {
            CxExceptionObject exc = msg.generateMsg(81146, 6);
            throw new ICwSecurityException(exc.getMsg(), exc.getMsgNumber(), 3);
        }
        
        // log the audit message
        String userName = IdlSecurityAdminService.getCreatorName();
        // Four audit parameters: the caller from the thread-local (or "admin"), the action, the
        // target and the scope; logMsg records them only when security and auditing are both on.
        Vector params = new Vector(4);
        params.add(userName);
        params.add("export");
        params.add("UserRegistry");
        params.add("Server");
        CxExceptionObject auditMsg = CxContext.msgs.generateMsg(81106, 2, params);
        IdlSecurityAdminService.logMsg(userName, auditMsg);    
            
        
        // Get File ready
        ObjectOutputStream objOutputStrm = null;
        FileOutputStream fos = null;
        
        String sep = System.getProperty("file.separator");
        // Joins directory and file name with the platform separator, for example "/tmp" and
        // "users.dat" become "/tmp/users.dat" on a Unix-like system.
        String filepath = filePath + sep + fileName;
        String uName = "";
        String userDistName = "";
        String userCommonName = "";
        String userSurName = "";
        String userPassword = "";
             
             
        // Need to retrieve all users from entire user registry
        CwAdminService adminService = CxContext.getAdminService();
        // Users are read through CxContext.getAdminService(), not through the shared secAdmin used
        // by the other methods.
        CwUser[] allUsers;        
        try
        {
             allUsers = adminService.getAllUsers();
        }
        catch (CwSecurityException se)
        {
            throw new ICwSecurityException(se.getMessage(), se.getExceptionObject().getMsgNumber(), 3);
        }
             
        // Get key for encryption
        Key key = WBICrytptographyUtility.generateSecretKey();
             
        // File layout: first the key's encoded bytes, then for each user five encrypted objects in
        // the fixed order name, distinguished name, common name, surname and password.
        // importUserRegistry reads them back in that same order.
        try
        {
            // create output streams
            fos = new FileOutputStream(filepath);
            // The ObjectOutputStream header is written at this point, so a failure here is
            // reported through the IOException branch.
            objOutputStrm = new ObjectOutputStream(fos);
                 
            // write the encoded key       
            objOutputStrm.writeObject(key.getEncoded());
            
            CwUser user;
            // A registry with no users still yields a valid file that holds only the key.
            for (int i=0, endInd=allUsers.length; i < endInd; i++)
            {
                user = allUsers[i];    
                uName = user.getUserName();
                userDistName = user.getDistinguishedName();
                userCommonName = user.getCommonName();
                userSurName = user.getSurName();
                userPassword = user.getPassword();
                     
                // write encrypted user fields to the output stream
                objOutputStrm.writeObject(WBICrytptographyUtility.encryptString(uName, key));
                objOutputStrm.writeObject(WBICrytptographyUtility.encryptString(userDistName, key));
                objOutputStrm.writeObject(WBICrytptographyUtility.encryptString(userCommonName, key));
                objOutputStrm.writeObject(WBICrytptographyUtility.encryptString(userSurName, key));
                objOutputStrm.writeObject(WBICrytptographyUtility.encryptString(userPassword, key));          
            }
                 
            //close the streams       
            objOutputStrm.close(); 
            
        }
        catch (IOException ioe)
        {
            // file could not be written
            Vector v = new Vector();
            // Three catalog parameters: file name, directory, and the I/O error text.
            v.add(fileName);
            v.add(filePath);
            v.add(ioe.getMessage());
            CxExceptionObject exc = msg.generateMsg(81144, 6, v);
            throw new ICwSecurityException(exc.getMsg(), exc.getMsgNumber(), 3);
        }    
        catch (CwSecurityException se)
        {
            throw new ICwSecurityException(se.getMessage(), se.getExceptionObject().getMsgNumber(), 3);
        }
        finally
        {
            // Closes the underlying file stream on every path, including failures before the
            // object stream existed; a close error here is ignored.
            try { if (fos != null) fos.close(); } catch (IOException ioe) { }
        }
    }
    
    
    
    /**
     * Reads a file written by exportUserRegistry into the database registry within one
     * transaction. When mergeUsers is false, all existing users are deleted first; when it is
     * true, only users that don't already exist are added.
     */
    public void importUserRegistry(String filePath, String fileName, boolean mergeUsers) throws ICwSecurityException
    {
        // ensure that importUserRegistry is only called when security provider = DB repository
           // otherwise, throw exception
        String providerValue = CxContext.config.getSecurityConfig().getProvider();
        // The same provider check as export, done before any database or file work.
        if (!providerValue.equals(SecurityConstants.DBProvider))
        {
            CxExceptionObject exc = msg.generateMsg(81146, 6);
            throw new ICwSecurityException(exc.getMsg(), exc.getMsgNumber(), 3);
        }
        
        // log the audit message
        String userName = IdlSecurityAdminService.getCreatorName();
        // The audit entry is made before the file is opened, so it is recorded even if the import
        // then fails.
        Vector params = new Vector(4);
        params.add(userName);
        params.add("import");
        params.add("UserRegistry");
        params.add("Server");
        CxExceptionObject auditMsg = CxContext.msgs.generateMsg(81106, 2, params);
        IdlSecurityAdminService.logMsg(userName, auditMsg);
        
        
        // get file ready
        String sep = System.getProperty("file.separator");
        // Must build the same path that export wrote, directory plus platform separator plus file
        // name.
        String filepath = filePath + sep + fileName;
        
        ObjectInputStream objInputStrm = null;
        PersistentSession ps = null;
        DESKeySpec dks = null;
        byte[] decoded = null;
        String uName = "";
        String userDistName = "";
        String userCommonName = "";
        String userSurName = "";
        String userPassword = "";
        CwDBSecurityUser dbuser = null;
        boolean complete = false; // true only when the file ends between two whole records
        
        CxContext.getAdminService();
        try
        {
            
            // Takes a session on the repository database and begins the unit of work that the EOF
            // branch commits or rolls back.
            ps = EngineGlobals.getPersistentSession(EngineGlobals.REPOSITORY_DB);
             ps.beginWork();
            // delete all records from db unless the users are merged
            if (!mergeUsers)
            {
                // The deletion happens after beginWork, so it is part of the same unit of work
                // that the catch blocks roll back.
                dbuser = new CwDBSecurityUser();
                dbuser.deleteAll(ps);
            }
            
            // read in from object input stream
            FileInputStream fis = new FileInputStream(filepath);
            // Closes the raw file stream if reading the object-stream header fails; otherwise the
            // finally block closes it through objInputStrm.
            try { objInputStrm = new ObjectInputStream(fis); } catch (IOException ioe) { fis.close(); throw ioe; }
            
            // read in decryption key
            decoded = (byte[]) objInputStrm.readObject();
            // The first object must be the key bytes written by export; a DES key is rebuilt from
            // them through SecretKeyFactory.
            dks = new DESKeySpec(decoded);
            SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
            SecretKey key = skf.generateSecret(dks);
            // An EOF reached right after the key means a registry with no users, which still
            // commits.
            complete = true;
            
            // read next object
            // the encrypted username data
            byte[] encUserName;
            // The loop normally ends when readObject throws EOFException at the end of the file,
            // which the first catch handles.
            while((encUserName = (byte[])(objInputStrm.readObject())) != null)
            {
                // Cleared at the start of each record, so an EOF before all five fields are read
                // leaves the transaction to be rolled back.
                complete = false;
                byte[] encUserDistName = (byte[])(objInputStrm.readObject());
                byte[] encUserCommonName = (byte[])(objInputStrm.readObject());
                byte[] encUserSurName = (byte[])(objInputStrm.readObject());
                byte[] encUserPassword = (byte[])(objInputStrm.readObject());
                 
                uName = WBICrytptographyUtility.decryptString(encUserName, key);
                userDistName = WBICrytptographyUtility.decryptString(encUserDistName, key);
                userCommonName = WBICrytptographyUtility.decryptString(encUserCommonName, key);
                userSurName = WBICrytptographyUtility.decryptString(encUserSurName, key);
                userPassword = WBICrytptographyUtility.decryptString(encUserPassword, key);
                
                // update database
                // either insert just happens a regular insert, or here mergeUsers case applies 
                dbuser = new CwDBSecurityUser(uName,userDistName, userCommonName, userSurName, userPassword);
                 // In merge mode an existing user is skipped, not overwritten; otherwise every
                 // record is written after the earlier deleteAll.
                 if (mergeUsers)
                {
                    if (!dbuser.exists(ps))
                    {
                        dbuser.write(ps);
               }
                }
               else 
               	dbuser.write(ps);
                // Set only after the record is written, so the next EOF marks a clean record
                // boundary.
                complete = true;
            }
            
           
        }catch(EOFException eofe)
        {
            // commit everything, unless the file ends before the key or within a record
            try
            {   
               // For example, a file with the key and two whole users commits both; a file cut off
               // in the third user's surname rolls back all three and the delete.
               if (complete) ps.commit(); else ps.rollback();
            }
            catch (PersistentSessionException pse)
            {
               Vector v = new Vector();
               v.add(eofe.getMessage());
               CxExceptionObject exc = msg.generateMsg(81145, 6, v); 
               throw new ICwSecurityException(exc.getMsg(), exc.getMsgNumber(), 3);
            }     
            // After the rollback, a short file is reported with the catalog message that names the
            // file, directory and EOF text.
            if (!complete)
            {
               Vector v = new Vector();
               v.add(fileName);
               v.add(filePath);
               v.add(eofe.toString());
               CxExceptionObject exc = msg.generateMsg(81144, 6, v); 
               throw new ICwSecurityException(exc.getMsg(), exc.getMsgNumber(), 3);
            }
         }
         catch (IOException ioe)
         {
            // rollback
            try
            {
                // Rolls back only if a transaction is open, so an I/O failure is reported even
                // when no rollback is needed.
                if (ps.inTransaction())
                {
                    ps.rollback();
                }
            }
            catch(PersistentSessionException pse)
            {   
                Vector v = new Vector();
                v.add(ioe.getMessage());
                CxExceptionObject exc = msg.generateMsg(81145, 6, v); 
                throw new ICwSecurityException(exc.getMsg(), exc.getMsgNumber(), 3);
            }
            Vector v = new Vector();
            v.add(fileName);
            v.add(filePath);
            v.add(ioe.getMessage());
            CxExceptionObject exc = msg.generateMsg(81144, 6, v); 
            throw new ICwSecurityException(exc.getMsg(), exc.getMsgNumber(), 3);
         }
         catch (ClassNotFoundException cnfe)
         {
             // rollback and echo error message 
             try
             {
                 // A stored object whose class can't be loaded aborts the import the same way,
                 // without committing.
                 if (ps.inTransaction())
                 {
                     ps.rollback();
                }
 	         }
             catch(PersistentSessionException pse)
             {
                 Vector v = new Vector();
                 v.add(cnfe.getMessage());
                 CxExceptionObject exc = msg.generateMsg(81145, 6, v); 
                 throw new ICwSecurityException(exc.getMsg(), exc.getMsgNumber(), 3);
             }
             Vector v = new Vector();
             v.add(cnfe.getMessage());
             CxExceptionObject exc = msg.generateMsg(81145, 6, v); 
             throw new ICwSecurityException(exc.getMsg(), exc.getMsgNumber(), 3);
          }
          catch (Exception e)
          {
             // rollback and echo error message
             try            
             {
                 // This catch-all also covers decryption and key-building errors; ps is checked
                 // for null because getting the session may itself have failed.
                 if (ps != null && ps.inTransaction())
                 {
                     ps.rollback();
                }
             }
             catch(PersistentSessionException pse)
             {       
                 Vector v = new Vector();
                 v.add(e.getMessage());
                 CxExceptionObject exc = msg.generateMsg(81145, 6, v); 
                 throw new ICwSecurityException(exc.getMsg(), exc.getMsgNumber(), 3);
             }
             Vector v = new Vector();
             v.add(e.getMessage());
             CxExceptionObject exc = msg.generateMsg(81145, 6, v); 
             throw new ICwSecurityException(exc.getMsg(), exc.getMsgNumber(), 3);
          }
          finally
          {
              try
              {
                // Closes the input stream before releasing the session, whatever path the import
                // took.
                if (objInputStrm != null)
                {
                    objInputStrm.close();
                }
                if (ps != null)
                {
                    ps.release();
                }
                
              }
              catch (IOException ioe)
              {
                CxExceptionObject exc = msg.generateMsg(81145, 6);
                throw new ICwSecurityException(exc.getMsg(), exc.getMsgNumber(), 3);
              }    
            }
    }

 
    /**
     * Sets the thread-local caller name for the span of the generated dispatch and clears it
     * afterwards, so a pooled thread doesn't carry one request's caller into the next.
     */
    public OutputStream _invoke(String operation, InputStream input, ResponseHandler handler)
    {
        IdlSecurityAdminService.setUserNameInThreadLocal(userName);
        OutputStream result = super._invoke(operation, input, handler);
        // Null clears the slot, so a later request without a name falls back to "admin" in
        // getCreatorName.
        IdlSecurityAdminService.setUserNameInThreadLocal(null);
        return result;
    }    
   
    /**
     * Static because the thread-local is shared by all servants; the value applies only to the
     * calling thread.
     */
    public static void setUserNameInThreadLocal(String userName)
    {
        userNameTL.set(userName);
    }
    
    /**
     * Returns null on a thread where no request has set a name.
     */
    public static String getUserNameFromThreadLocal()
    {
        return (String)userNameTL.get();
    }

    /**
     * Names the caller for audit entries from the current thread's request.
     */
    private static String getCreatorName()
    {
        String usrName = IdlSecurityAdminService.getUserNameFromThreadLocal();          
        // Null and empty are treated alike, so both a cleared thread-local and a servant built
        // without a name give "admin".
        if ((usrName == null) || ("".equals(usrName)))
            usrName = "admin";
        return usrName;
    }

   /**
    * Writes one audit entry with the current date, but only when security and auditing are both
    * on.
    */
   public static void logMsg(String issuer, CxExceptionObject msg)
    {
        try
        {
             CwAuthService authService = CxContext.getAuthService();
             boolean security = authService.getSecurity();
            boolean auditing = isAuditingTurnedOn();
            // The security flag is checked first, so with security off nothing is logged even when
            // auditing is enabled.
            if ((security) && (auditing))
            {
                // Casting the admin service to CwAdminServiceBaseProvider gives access to its
                // audit trail; any failure here, including the cast, is dropped silently by the
                // empty catch.
                StringBuffer d = CxLogging.getDate();
                ((CwAdminServiceBaseProvider)CxContext.getAdminService()).getSecurityAuditTrail().log(d, issuer, msg);
            }
        }
        catch (Exception e){}
    }

   /**
    * Auditing is on unless it is turned off explicitly.
    */
   public static boolean isAuditingTurnedOn()
    {
        boolean isOn = true;
        try
        {
            String value = CxContext.config.getAttrValue("security","IS_LOGGING_TURNED_ON");
            // Only the exact lower-case "false" turns auditing off; "FALSE", "no" or a missing
            // value keep it on.
            if ("false".equals(value))
                isOn = false;
        }
        catch (CxConfigException ce)
        {
            // A configuration error also leaves auditing on, the same as the default.
            isOn = true;
        }
        return isOn;
    }
    
}
