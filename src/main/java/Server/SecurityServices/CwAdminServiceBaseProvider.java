/*
 * Implements the shared security administration behind an abstract provider: role, membership and
 * access-rule maintenance backed by repository objects, plus an in-memory table of logged-in user
 * sessions. Each public operation validates its arguments with the protected check methods, reads
 * or writes the repository row, writes an audit entry through logMsg naming the caller from
 * getCreatorName, and turns any RepositoryException into a CwSecurityException carrying a
 * localized message. Session tracking goes through the static userContextMap, keyed by lower-cased
 * user name, which all instances share. generateSessionId picks an id that storeUserContext then
 * records, and deleteUserContext removes it again. The XML methods move whole security and
 * membership configurations between the repository and serializable entity objects.
 */
package Server.SecurityServices;

import PrineVel.CxConfigException;
import PrineVel.CxContext;
import PrineVel.CxExceptionObject;
import PrineVel.CxLogging;
import PrineVel.CxMsgFormat;
import PrineVel.CxVector;
import PrineVel.EngineGlobals;
import PrineVel.EngineInterface;
import PrineVel.Exceptions.CwSecurityException;
import PrineVel.Exceptions.InterchangeExceptions;
import PrineVel.Exceptions.RepositoryException;
import PrineVel.Tracing.Trace;
import PrineVel.Tracing.TraceObject;
import PrineVel.security.WBIcrypto.SecurityConstants;

import Server.RepositoryServices.ReposACL;
import Server.RepositoryServices.ReposMembership;
import Server.RepositoryServices.ReposRole;
import Server.RepositoryServices.ReposSysInfo;
import Server.SecurityServices.AuditTrail.CwSecurityAudit;
import Server.SecurityServices.AuditTrail.CwSecurityAuditToFile;
import Server.metadata.SOAPSession;

import com.ibm.btools.entity.RoleMemberShip.RolesForMembership;
import com.ibm.btools.entity.Security.Security;
import com.ibm.btools.orion.XmlSerializer;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public abstract class CwAdminServiceBaseProvider implements CwAdminService {

    public static final String COPYRIGHT = "(C) Copyright IBM Corporation 2004.";

    /**
     * pointer to localized error messages
     */
    protected CxMsgFormat msg = CxContext.msgs;

    protected static final String SECURITY_TRACE_NAME = "Admin Service";

    /**
     * The Trace and Trace object used to log formatted messages to a
     * file and/or the console
     */
    protected Trace trace;
    /**
     * Stays null when no engine is available. isTraceEnabled then answers false, which keeps
     * printTrace from ever reaching the unset trace field.
     */
    protected TraceObject traceObject;

    /**
     * The hashtable that stores the userContext: key = lower-case userName, value = list of session
     * objects. The hashtable will usually have more than one session for a user who logs in twice.
     * You will have to synchronize its access.
     */

    protected static Hashtable userContextMap = new Hashtable();

    // CwSecurityCleanUp object.
    protected CwSecurityCleanUp securityCleanUp = null;

    // default value for whether to log security messages, kept as a string
    protected static String defaultLoggingTurnedOn = "true";

    // default destination for security messages
    protected static String defaultLogMessageTo = "FILE";

    protected static String defaultSecurityLogFileName = "InterchangeSystemSecurity.log";

    /**
     * Destination of every audit entry written by both logMsg overloads; always assigned in the
     * constructor, outside the try block.
     */
    CwSecurityAudit secuirtyAuditTrail;

    /**
     * Compared against the literal "false" in logMsg(String, String); any other value, including
     * this empty start value, lets audit entries through.
     */
    String isLogging = "";

	/**
	 * Wires up tracing from the running engine when one exists, then creates the cleanup helper
	 * and the file-based audit trail. A trace lookup failure is only logged, so construction never
	 * fails on it.
	 */
	public CwAdminServiceBaseProvider() {
        try {
            EngineInterface engine = EngineGlobals.getEngine();
            if (engine != null) {
                trace = (Trace) engine.getInterchangeObject("TraceHandle");
                traceObject = trace.getMyTraceObject(SECURITY_TRACE_NAME);
            }
            
            securityCleanUp = new CwSecurityCleanUp();
        } catch (InterchangeExceptions iex) {

            CxContext.log.logMsg(msg.generateMsg(2153, 4, iex.getMessage()));
        }

        secuirtyAuditTrail = new CwSecurityAuditToFile();
    }

    /**
     * Accepts the authorization check flag. The call is only traced.
     */


    public void checkAuthorizations(boolean checkAuthFlag) throws CwSecurityException {
        if (isTraceEnabled(3)) {
            printTrace(new StringBuffer().append("SecAdmin:checkAuthorizations called: ").append(checkAuthFlag).toString());
        }
    }

    /**
     * Create a role if the role does not exist. The role name must be 1 to 29 characters after
     * trimming, the description shorter than 2000 characters. Error condition: Rolename exists
     */



    public void createRole(String roleName, String description) throws CwSecurityException {

        if (isTraceEnabled(3)) {
            printTrace(new StringBuffer().append("SecAdmin:CreateRole called: roleName - ").append(roleName).append(", description - ").append(description).toString());
        }

        // The creator is resolved before validation, so the identity is known for the audit entry
        // logged if the repository write later fails.
        String identity = getCreatorName();
        // Both checks run on the untrimmed input but measure trimmed length, so "  ops  " passes
        // as length 3 and is stored as "ops" after the trim below.
        checkRoleName(roleName);
        checkRoleDescription(description);

        roleName = roleName.trim();

        try {
            ReposRole rReposRole = new ReposRole(roleName, description);
            // The existence check and the write are separate repository calls, so the duplicate
            // test only covers roles already stored when exists() runs.
            if (rReposRole.exists()) {
                //Role name:{0} passed for createRole operation already exists.

                throw new CwSecurityException(msg.generateMsg(81029, 6));
            } else {
                rReposRole.write();
                Vector vec = new Vector(2);
                vec.add(identity);
                vec.add(roleName);
                logMsg(identity, CxContext.msgs.generateMsg(81107, 2, vec));
            }

        } catch (RepositoryException rex) {
            Vector v = new Vector(1);
            v.addElement(rex.getMessage());
            //Not able to create role due to following repository error: {0}
            logMsg(identity, msg.generateMsg(81030, 6, v));
            throw new CwSecurityException(msg.generateMsg(81030, 6, v));

        }

        if (isTraceEnabled(3)) {
            printTrace("Leaving SecAdmin:CreateRole");
        }

    }

    /**
     * Delete role if the role exists, together with its memberships and access rules. The
     * administrator role cannot be deleted. Error condition: Rolename does not exist
     */


    public void deleteRole(String roleName) throws CwSecurityException {
        if (isTraceEnabled(3)) {
            printTrace(new StringBuffer().append("DeleteRole called ").append(roleName).toString());
        }
        
        checkRoleName(roleName);
        
        // The comparison is exact and case-sensitive after trimming: " administrator " is refused,
        // while "Administrator" falls through to the normal existence check.
        if ("administrator".equals(roleName.trim())) {
        	Vector vErr = new Vector(1);
        	vErr.addElement(roleName);
        	throw new CwSecurityException(msg.generateMsg(81059, 6, vErr));
        } 
        
        String identity = getCreatorName();
        
        try { 
            // The role name is used here without trimming, unlike createRole, so the repository
            // lookup sees exactly what the caller passed.
            ReposRole rReposRole = new ReposRole();
            rReposRole.setRoleName(roleName);
            if (rReposRole.exists()) {
                // Memberships and access rules naming the role are removed before the role row
                // itself, so no membership or rule is left referring to a deleted role.
                ReposMembership rReposMembership = new ReposMembership();
                if (rReposMembership.existsRole(roleName)) {
                    rReposMembership.removeRole(roleName);
                }

                ReposACL racl = new ReposACL();
                if (racl.existsRole(roleName)) {
                    racl.deleteRole(roleName);
                }

                rReposRole.delete();

            } else {// if role doesn't exist
                Vector vErr = new Vector(1);
                vErr.addElement(roleName);
                throw new CwSecurityException(msg.generateMsg(81041, 6, vErr));
            }

            Vector vec = new Vector(2);
            vec.add(identity);
            vec.add(roleName);
            logMsg(identity, CxContext.msgs.generateMsg(81108, 2, vec));

        } catch (RepositoryException rex) {
            Vector vec = new Vector(1);
            vec.addElement(rex.getMessage());
            logMsg(identity, CxContext.msgs.generateMsg(81031, 6, vec));
            throw new CwSecurityException(msg.generateMsg(81031, 6, vec));

        }
        if (isTraceEnabled(3)) {
            printTrace("leaving DeleteRole");
        }
    }

    /**
     * Get the description of the role. Error condition: Rolename does not exist
     * 
     * @throws CwSecurityException
     */

    public String getRoleDescription(String roleName) throws CwSecurityException {
        if (isTraceEnabled(3)) {
            printTrace(new StringBuffer().append("SecurityAdmin:getRoleDecription called: ").append(roleName).toString());
        }
        checkRoleName(roleName);

        String roleDescription;
        try {
            ReposRole rReposRole = new ReposRole();
            rReposRole.setRoleName(roleName);
            // A missing role is reported through the not-found message. That CwSecurityException
            // is not a RepositoryException, so it passes through the catch below unchanged.
            if (rReposRole.exists()) {
                roleDescription = rReposRole.retrieveRoleDescription(roleName);
            } else {
                Vector vErr = new Vector(1);
                vErr.addElement(roleName);
                throw new CwSecurityException(msg.generateMsg(81041, 6, vErr));
            }
        } catch (RepositoryException rex) {
            Vector vec = new Vector(2);
            vec.addElement(roleName);
            vec.addElement(rex.getMessage());
            throw new CwSecurityException(msg.generateMsg(81032, 6, vec));

        }

        if (isTraceEnabled(3)) {
            printTrace(new StringBuffer().append("SecurityAdmin:getRoleDescription returning: ").append(roleDescription).toString());
        }
        return roleDescription;
    }

    /**
     * Update the description of an existing role. Error condition: Rolename does not exist
     */


    public void updateRoleDescription(String roleName, String description) throws CwSecurityException {
        if (isTraceEnabled(3)) {
            printTrace(new StringBuffer().append("SecurityAdmin:UpdateRoleDescription called: roleName - ").append(roleName).append(", description - ").append(description).toString());
        }

        checkRoleName(roleName);
        checkRoleDescription(description);
        roleName = roleName.trim();

        try {
            ReposRole rReposRole = new ReposRole();
            rReposRole.setRoleName(roleName);
            // The description is set before the existence check. update() then writes it only when
            // the role is already stored; nothing is created here.
            rReposRole.setDescription(description);
            if (rReposRole.exists()) {
                rReposRole.update();
            } else {
                Vector vEr = new Vector(1);
                vEr.addElement(roleName);
                throw new CwSecurityException(msg.generateMsg(81041, 6, vEr));
            }
        } catch (RepositoryException rex) {
            Vector vec = new Vector(2);
            vec.addElement(roleName);
            vec.addElement(rex.getMessage());
            throw new CwSecurityException(msg.generateMsg(81033, 6, vec));

        }
        if (isTraceEnabled(3)) {
            printTrace("SecurityAdmin:updateRoleDescription returning. ");
        }
    }

    /**
     * Get the names of all available roles. The method returns an array of strings, where each
     * element is an individual role name.
     */



    public String[] getAllRoleNames() throws CwSecurityException {
        if (isTraceEnabled(3)) {
            printTrace("SecurityAdmin:getAllRoleNames called");
        }
        String[] roles;
        try {
            ReposRole rReposRole = new ReposRole();
            // The array comes straight from the repository without trace on exit; it may be empty
            // when no role exists.
            roles = rReposRole.retrieveAllRoleNames();
        } catch (RepositoryException rex) {
            Vector vec = new Vector(1);
            vec.addElement(rex.getMessage());

            throw new CwSecurityException(msg.generateMsg(81034, 6, vec));

        }
        return roles;
    }

    /**
     * Get all available roles with their descriptions as an array of CwRole, or null when no role
     * exists.
     */


    public CwRole[] getAllRoles() throws CwSecurityException {
        if (isTraceEnabled(3)) {
            printTrace("SecurityAdmin:getAllRoles called");
        }

        // Unlike getMembership and getSecuredComponents, which return empty arrays, this method
        // returns null when the repository holds no roles.
        CwRole[] roles = null;
        try {
            ReposRole rReposRole = new ReposRole();
            Vector vroles = rReposRole.retrieveAsAVector();
            int vrolesSize = vroles.size();

            if (vrolesSize <= 0) {
                return roles;
            }

            roles = new CwRole[vrolesSize];
            // copyInto requires every vector element to be a CwRole; an element of another type
            // would make it throw ArrayStoreException.
            vroles.copyInto(roles);
        } catch (RepositoryException rex) {
            Vector vec = new Vector(1);
            vec.addElement(rex.getMessage());
            throw new CwSecurityException(msg.generateMsg(81035, 6, vec));
        }
        if (isTraceEnabled(3)) {
            printTrace("leaving SecurityAdmin:getAllRoles");
        }
        return roles;
    }

    /**
     * Hands out the live shared table, not a copy, so callers see and can change the same session
     * lists.
     */
    public Hashtable getUserContextMap() {
        return userContextMap;
    }

    /**
     * Appends a session for the user, creating the list on first login. Example: storing for
     * "Alice" and then "alice" puts both contexts in one list under key "alice". A null userName
     * throws inside the try and is reported as the store failure message.
     */
    public synchronized void storeUserContext(String userName, CwSessionContext sSessionContext) throws CwSecurityException {
        Vector userContext;
        try {
            if (userContextMap.containsKey(userName.toLowerCase())) {
                userContext = (Vector) userContextMap.get(userName.toLowerCase());
                userContext.add(sSessionContext);
            } else {
                userContext = new Vector();
                userContext.add(sSessionContext);
                userContextMap.put(userName.toLowerCase(), userContext);
            }
        } catch (Exception ex) {
            Vector vec = new Vector(1);
            vec.addElement(userName);
            throw new CwSecurityException(msg.generateMsg(81001, 6, vec));
        }
    }

    /**
     * Delete the user context. sessionId is the id of the session maintained for the user.
     */

    public synchronized CwSessionContext deleteUserContext(String userName, int sessionId) throws CwSecurityException {
        Vector userContext;
        CwSessionContext userContextObject = null;
        boolean DeletedFlag = false;
        try {
            userContext = (Vector) userContextMap.get(userName.toLowerCase());
            int size = userContext.size();
            for (int i = 0; i < size; i++) {
                userContextObject = (CwSessionContext) userContext.get(i);
                if (userContextObject.getSessionId() == sessionId) {
                    DeletedFlag = true;
                    // Breaking right after remove keeps the loop from reading past the shortened
                    // vector; only one matching session is removed even if ids repeat.
                    userContext.remove(i);
                    break;
                }
            }
            if (DeletedFlag == false) {
                Vector err = new Vector(1);
                err.addElement(userName);
                throw new CwSecurityException(msg.generateMsg(81002, 6, err));
            }
        } catch (Exception ex) {
            Vector vex = new Vector(1);
            vex.addElement(userName);
            throw new CwSecurityException(msg.generateMsg(81002, 6, vex));

        }
        return userContextObject;
    }

    /**
     * Adds a user to a role. The user and the role have to exist, and the user must not already be
     * a member of the role. The guest user cannot be given a role.
     */


    public void addMemberToRole(String roleName, String userName) throws CwSecurityException {
        
    	// Checked before tracing and validation; equalsIgnoreCase is false for null, so a null
    	// name passes here and is rejected by checkUserName below.
    	if  (SecurityConstants.guestUser.equalsIgnoreCase(userName) ) {
    		throw new CwSecurityException(msg.generateMsg(81133, 6));
    	}
    	if (isTraceEnabled(3)) {
            printTrace(new StringBuffer().append("SecurityAdmin:AddMemberToRole called: role-").append(roleName).append(", username - ").append(userName).toString());
        }

        String identity = getCreatorName();

        checkRoleName(roleName);
        checkUserName(userName);
        try {
            // getUser returning null is taken to mean the user is unknown, and that test comes
            // before the role check, so an unknown user is reported even when the role is also
            // missing.
            if (getUser(userName) == null) {
                Vector vErr = new Vector(1);
                vErr.addElement(userName);
                throw new CwSecurityException(msg.generateMsg(81040, 6, vErr));
            }

            ReposRole rReposRole = new ReposRole();
            rReposRole.setRoleName(roleName);
            if (!(rReposRole.exists())) {
                Vector vErr = new Vector(1);
                vErr.addElement(roleName);
                throw new CwSecurityException(msg.generateMsg(81041, 6, vErr));
            }

            ReposMembership rReposMembership = new ReposMembership();
            rReposMembership.setRoleName(roleName);
            rReposMembership.setUserName(userName);
            // A repeated add is refused with an exception rather than ignored, so callers must
            // check membership first if they want idempotent behaviour.
            if (!rReposMembership.exists()) {
                rReposMembership.write();
                Vector vec = new Vector(3);
                vec.add(identity);
                vec.add(roleName);
                vec.add(userName);
                logMsg(identity, CxContext.msgs.generateMsg(81113, 2, vec));
            } else {
                // the user is already a member of the role
                Vector v = new Vector(2);
                v.addElement(userName);
                v.addElement(roleName);
                throw new CwSecurityException(msg.generateMsg(81042, 6, v));
            }

        } catch (RepositoryException rex) {
            Vector v = new Vector(3);
            v.addElement(userName);
            v.addElement(roleName);
            v.addElement(rex.getMessage());
            logMsg(identity, CxContext.msgs.generateMsg(81036, 6, v));
            throw new CwSecurityException(msg.generateMsg(81036, 6, v));

        }

    }

    /**
     * Removes a user from a role. The user and the role have to exist, and the user must be a
     * member of the role.
     */


    public void removeMemberFromRole(String roleName, String userName) throws CwSecurityException {
        if (isTraceEnabled(3)) {
            printTrace(new StringBuffer().append("SecurityAdmin:removeMemberFromRole called: role-").append(roleName).append(", username - ").append(userName).toString());
        }

        String identity = getCreatorName();
        checkUserName(userName);
        checkRoleName(roleName);
        // Role existence is checked outside the try, so its own CwSecurityException reaches the
        // caller directly and is not written to the audit log.
        checkRoleExists(roleName);

        try {
            if (getUser(userName) == null) {
                Vector vErr = new Vector(1);
                vErr.addElement(userName);
                // Unlike addMemberToRole, the unknown-user and not-a-member failures are also
                // written to the audit log before being thrown.
                logMsg(identity, CxContext.msgs.generateMsg(81040, 6, vErr));
                throw new CwSecurityException(msg.generateMsg(81040, 6, vErr));
            }
            ReposMembership rReposMembership = new ReposMembership();
            rReposMembership.setUserName(userName);
            rReposMembership.setRoleName(roleName);

            if (rReposMembership.exists()) {
                rReposMembership.delete();
                Vector vec = new Vector(3);
                vec.add(identity);
                vec.add(roleName);
                vec.add(userName);
                logMsg(identity, CxContext.msgs.generateMsg(81114, 2, vec));
            } else {
                // the user is not a member of the role
                Vector v = new Vector(2);
                v.addElement(userName);
                v.addElement(roleName);
                logMsg(identity, CxContext.msgs.generateMsg(81068, 6, v));
                throw new CwSecurityException(msg.generateMsg(81068, 6, v));
            }

        } catch (RepositoryException rex) {
            Vector v = new Vector(3);
            v.addElement(userName);
            v.addElement(roleName);
            v.addElement(rex.getMessage());
            logMsg(identity, CxContext.msgs.generateMsg(81037, 6, v));
            throw new CwSecurityException(msg.generateMsg(81037, 6, v));

        }
    }

    /**
     * Get the names of all the members for a role. The method returns an array of strings, where
     * each element is an individual user name.
     */



    public String[] getMembers(String roleName) throws CwSecurityException {
        if (isTraceEnabled(3)) {
            printTrace("SecurityAdmin:getMembers called");
        }

        checkRoleName(roleName);
        // The role must exist; an existing role with no members yields whatever the repository
        // returns for it.
        checkRoleExists(roleName);

        String[] members;
        try {
            ReposMembership rReposMembership = new ReposMembership();
            members = rReposMembership.retrieveRoleMembers(roleName);
        } catch (RepositoryException rex) {
            Vector vec = new Vector(1);
            vec.addElement(rex.getMessage());
            throw new CwSecurityException(msg.generateMsg(81038, 6, vec));
        }

        return members;
    }

    /**
     * The method returns an array of strings, where each element is the name of a role the user
     * belongs to. The guest user has no roles.
     */


    public String[] getRoles(String userName) throws CwSecurityException {
        // The guest user short-circuits to an empty array before name validation and the user
        // lookup, so it never reaches the repository.
        if  (SecurityConstants.guestUser.equalsIgnoreCase(userName) ) {
            return new String[0];
        }
        if (isTraceEnabled(3)) {
            printTrace(new StringBuffer().append("SecurityAdmin:getRoles called: ").append(userName).toString());
        }

        checkUserName(userName);
        String[] roles;
        try {
            if (getUser(userName) == null) {
                Vector vErr = new Vector(1);
                vErr.addElement(userName);
                throw new CwSecurityException(msg.generateMsg(81040, 6, vErr));
            }

            ReposMembership rReposMembership = new ReposMembership();
            roles = rReposMembership.retrieveUserRoles(userName);
        } catch (RepositoryException rex) {
            Vector v = new Vector(2);
            v.addElement(userName);
            v.addElement(rex.getMessage());
            throw new CwSecurityException(msg.generateMsg(81039, 6, v));
        }

        return roles;
    }

    /**
     * Get all the membership information. The method returns an array of objects of type
     * CwMembership, where each object contains an association stored in the database.
     */


    public CwMembership[] getMembership() throws CwSecurityException {
        if (isTraceEnabled(3)) {
            printTrace("SecurityAdmin:getMembership called");
        }
        CwMembership[] members = null;
        try {
            ReposMembership rReposMembership = new ReposMembership();
            Vector vecMembers = rReposMembership.retrieveAsAVector();
            if (vecMembers.size() > 0) {
                members = new CwMembership[vecMembers.size()];
                vecMembers.copyInto(members);
            } else {
                // An empty repository yields a zero-length array rather than null.
                return new CwMembership[0];
            }
        } catch (RepositoryException rex) {
            Vector vec = new Vector(1);
            vec.addElement(rex.getMessage());
            throw new CwSecurityException(msg.generateMsg(81046, 6, vec));
        }
        if (isTraceEnabled(3)) {
            printTrace("leaving SecurityAdmin:getMembership");
        }
        return members;
    }

    /**
     * Create an access rule for role name, component type, operation id and component name, and
     * write it to the database. An already existing rule is only logged.
     */


    public void GrantAccess(int componentType, String componentName, int OperationId, String roleName) throws CwSecurityException {
        if (isTraceEnabled(3)) {
            printTrace(new StringBuffer().append("Entering SecurityAdmin:GrantAccess: ").append(componentType).append(", ").append(componentName).append(", ").append(OperationId).append(", ").append(roleName).toString());
        }

        String identity = getCreatorName();

        // Display names for the operation and component are looked up before validation; they are
        // only used in the audit message after a successful write.
        String sOperationName = CwConstants.getOperationName(componentType, OperationId);
        String sComponentName = CwConstants.getComponentName(componentType);

        checkComponentType(componentType);
        checkOperationID(componentType, OperationId);
        checkComponentName(componentName);
        checkRoleName(roleName);
        checkRoleExists(roleName);

        // For server components the caller's name must still pass checkComponentName above, but
        // the rule is always stored under the fixed server name instead.
        if (componentType == CwConstants.SERVER) {
            componentName = SecurityConstants.HARDCODED_SERVER_NAME;
        }


        try {
            ReposACL rReposAcl = new ReposACL(componentName, componentType, OperationId, roleName);

            // An existing rule is only noted in the general server log, not the audit trail, and
            // no exception is thrown, so repeated grants succeed.
            if (rReposAcl.exists()) {
                Vector v = new Vector(3);
                v.addElement(roleName);
                v.addElement(componentName);
                v.addElement(new Integer(componentType).toString());
                CxContext.log.logMsg(CxContext.msgs.generateMsg(81132, 2, v));
            } else {

                rReposAcl.write();
                Vector vec = new Vector(5);
                vec.add(identity);
                vec.add(roleName);
                vec.add(sOperationName);
                vec.add(componentName);
                vec.add(sComponentName);
                logMsg(identity, CxContext.msgs.generateMsg(81115, 2, vec));
            }
        } catch (RepositoryException rex) {
            Vector v = new Vector(5);
            v.addElement(roleName);
            v.addElement(new Integer(OperationId));
            v.addElement(componentName);
            v.addElement(new Integer(componentType));
            v.addElement(rex.getMessage());
            logMsg(identity, CxContext.msgs.generateMsg(81048, 6, v));
            throw new CwSecurityException(msg.generateMsg(81048, 6, v));

        }
        if (isTraceEnabled(3)) {
            printTrace("Leaving SecurityAdmin:GrantAccess");
        }
    }

    /**
     * Like GrantAccess, but returns silently when the rule already exists.
     */


    public void GrantAccessSilently(int componentType, String componentName, int OperationId, String roleName) throws CwSecurityException {
        if (isTraceEnabled(3)) {
            printTrace(new StringBuffer().append("Entering SecurityAdmin:GrantAccess: ").append(componentType).append(", ").append(componentName).append(", ").append(OperationId).append(", ").append(roleName).toString());
        }

        String identity = getCreatorName();

        String sOperationName = CwConstants.getOperationName(componentType, OperationId);
        String sComponentName = CwConstants.getComponentName(componentType);

        checkComponentType(componentType);
        checkOperationID(componentType, OperationId);
        checkComponentName(componentName);
        checkRoleName(roleName);
        checkRoleExists(roleName);

        if (componentType == CwConstants.SERVER) {
            componentName = SecurityConstants.HARDCODED_SERVER_NAME;
        }

        try {
            ReposACL rReposAcl = new ReposACL(componentName, componentType, OperationId, roleName);

            if (rReposAcl.exists()) {
                // Returning here skips both the audit entry and the leaving trace.
                return;
            } else {

                rReposAcl.write();
                Vector vec = new Vector(5);
                vec.add(identity);
                vec.add(roleName);
                vec.add(sOperationName);
                vec.add(componentName);
                vec.add(sComponentName);
                logMsg(identity, CxContext.msgs.generateMsg(81115, 2, vec));
            }
        } catch (RepositoryException rex) {
            Vector v = new Vector(5);
            v.addElement(roleName);
            v.addElement(new Integer(OperationId));
            v.addElement(componentName);
            v.addElement(new Integer(componentType));
            v.addElement(rex.getMessage());
            logMsg(identity, CxContext.msgs.generateMsg(81048, 6, v));
            throw new CwSecurityException(msg.generateMsg(81048, 6, v));

        }
        if (isTraceEnabled(3)) {
            printTrace("Leaving SecurityAdmin:GrantAccess");
        }
    }

    /**
     * Delete the access rule for role name, component type, operation id and component name from
     * the database. Error condition: the rule does not exist
     */


    public void RevokeAccess(int componentType, String componentName, int OperationId, String roleName) throws CwSecurityException {
    	// Some operations of component type 1 cannot be revoked from the administrator role
    	if ( (componentType == CwConstants.SERVER) 
    		&& (roleName.equalsIgnoreCase("administrator")) 
    		&& ( (OperationId == CwConstants.SHUTDOWN_IMMEDIATE)			
    			|| (OperationId == CwConstants.SHUTDOWN_GRACEFUL)
    			|| (OperationId == CwConstants.SERVER_STATUS)	
    			|| (OperationId == CwConstants.REPOSITORY_SESSION)
    			|| (OperationId == CwConstants.SECURITY_ADMINISTRATION)
    		) ) {
    		Vector v = new Vector(2);
            v.addElement(roleName);
            v.addElement(String.valueOf(OperationId));
            throw new CwSecurityException(msg.generateMsg(81162, 6, v));
    	}
    	
    	String sOperationName = CwConstants.getOperationName(componentType, OperationId);
        String sComponentName = CwConstants.getComponentName(componentType);

        if (isTraceEnabled(3)) {
            printTrace(new StringBuffer().append("SecurityAdmin:RevokeAccess called - ").append(roleName).toString());
        }

        String identity = getCreatorName();

        checkComponentType(componentType);
        checkOperationID(componentType, OperationId);
        checkComponentName(componentName);
        checkRoleName(roleName);
        checkRoleExists(roleName);

        // Server rules are keyed by the fixed server name, matching what GrantAccess stored, so
        // the caller's component name is ignored for removal.
        if (componentType == CwConstants.SERVER) {
            componentName = SecurityConstants.HARDCODED_SERVER_NAME;
        }


        try {
            ReposACL rReposAcl = new ReposACL(componentName, componentType, OperationId, roleName);
            if (rReposAcl.exists()) {
                rReposAcl.delete();
                Vector vec = new Vector(5);
                vec.add(identity);
                vec.add(roleName);
                vec.add(sOperationName);
                vec.add(componentName);
                vec.add(sComponentName);
                logMsg(identity, CxContext.msgs.generateMsg(81116, 2, vec));
            } else {
                Vector v = new Vector(4);
                v.addElement(roleName);
                v.addElement(new Integer(OperationId));
                v.addElement(componentName);
                v.addElement(new Integer(componentType));
                // The not-found exception is thrown inside the try but is not a
                // RepositoryException, so it reaches the caller without an audit entry.
                throw new CwSecurityException(msg.generateMsg(81050, 6, v));
            }
        } catch (RepositoryException rex) {
            Vector v = new Vector(5);
            v.addElement(roleName);
            v.addElement(componentName);
            v.addElement(new Integer(OperationId));
            v.addElement(new Integer(componentType));
            v.addElement(rex.getMessage());
            logMsg(identity, CxContext.msgs.generateMsg(81049, 6, v));
            throw new CwSecurityException(msg.generateMsg(81049, 6, v));
        }
        if (isTraceEnabled(3)) {
            printTrace("leaving SecurityAdmin:RevokeAccess");
        }
    }


    public CwSecureComponent[] getSecurableComponents() throws CwSecurityException {
        if (isTraceEnabled(3)) {
            printTrace("SecurityAdmin:getSecurableComponents called");
        }
        CwSecureComponent[] components;
        int numElementsInComponentList = 0;
        // Two passes: the first counts non-empty entries to size the array, the second fills it.
        // An empty string in componenetList marks a component type that is not offered.
        for (int i = 0; i < CwConstants.componenetList.length; i++) {
            if (!("".equals(CwConstants.componenetList[i]))) {
                numElementsInComponentList++;
            }
        }

        components = new CwSecureComponent[numElementsInComponentList];
        int j = 0;
        for (int i = 0; i < CwConstants.componenetList.length; i++) {
            // Components not available should not displayed
            if (!("".equals(CwConstants.componenetList[i]))) {
                // The list index itself becomes the component id, so gaps survive. Example: a list
                // of "", "S", "", "C" gives two entries with ids 1 and 3.
                components[j] = new CwSecureComponent(i, CwConstants.componenetList[i]);
                j++;
            }
        }
        return components;
    }


    public CwOperation[] getSecurableOperations(int componentType) throws CwSecurityException {
        if (isTraceEnabled(3)) {
            printTrace("SecurityAdmin:getSecurableOperations called");
        }
        int numElementsInOperationList = 0;
        // componentType is used directly as an index without checkComponentType, so it must lie
        // within operationList.
        String[] opList = CwConstants.operationList[componentType];
        int size = opList.length;

        for (int i = 0; i < size; i++) {
            if (!("".equals(opList[i]))) {
                numElementsInOperationList++;
            }
        }
        CwOperation[] op = new CwOperation[numElementsInOperationList];

        int j = 0;
        for (int k = 0; k < size; k++) {
            if (!("".equals(opList[k]))) {
                String name = "";
                // the operation name is everything after the first "_"
                StringTokenizer tokenizer = new StringTokenizer(opList[k], "_");
                int l = tokenizer.countTokens();
                tokenizer.nextToken();
                l--;
                while (tokenizer.hasMoreTokens()) {
                    name = new StringBuffer().append(name).append(tokenizer.nextToken()).toString();
                    l--;
                    if (l > 0) {
                        name = new StringBuffer().append(name).append("_").toString();
                    }
                }
                // As with components, the operation id is its index k in the list, not its
                // position in the returned array.
                op[j] = new CwOperation(k, name);
                j++;
            }
        }
        return op;
    }


    public boolean QueryAccess(int componentType, String componentName, int operationID, String roleName) throws CwSecurityException {
        if (isTraceEnabled(3)) {
            printTrace("SecurityAdmin:QueryAccess called");
        }

        checkComponentType(componentType);
        checkOperationID(componentType, operationID);
        checkComponentName(componentName);
        checkRoleName(roleName);
        // Validation runs before the administrator shortcut, so a nonexistent role or bad
        // component still throws even though the administrator answer never reads the repository.
        checkRoleExists(roleName);

        if (componentType == CwConstants.SERVER) {
            componentName = SecurityConstants.HARDCODED_SERVER_NAME;
        }

        // Exact, case-sensitive match after trimming; any other spelling is decided by whether a
        // matching rule row exists.
        if (roleName.trim().equals("administrator")) {
            return true;
        } else {

            boolean retVal = false;

            try {
                ReposACL rReposAcl = new ReposACL();
                rReposAcl.setObjType(componentType);
                rReposAcl.setObjName(componentName);
                rReposAcl.setActionID(operationID);
                rReposAcl.setRoleName(roleName);
                retVal = rReposAcl.exists();
            } catch (RepositoryException rex) {
                Vector vec = new Vector(1);
                vec.addElement(rex.getMessage());
                throw new CwSecurityException(msg.generateMsg(81052, 6, vec));
            }
            return retVal;
        }
    }

    /**
     * Returns the Roles with Access rights to particular operation type on a particular secured
     * object. returns an array of strings.
     */



    public String[] getRolesWithAccess(int componentType, String componentName, int operationID) throws CwSecurityException {
        if (isTraceEnabled(3)) {
            printTrace("SecurityASdmin:getRolesWithAccess called");
        }

        // Here an invalid component type or operation yields an empty array instead of an
        // exception, unlike the other access methods.
        try {
            checkComponentType(componentType);
            checkOperationID(componentType, operationID);
        } catch (CwSecurityException ex) {
            return new String[0];	
        }

        // The substitution happens before checkComponentName, so for server components the caller
        // may pass any name, including null.
        if (componentType == CwConstants.SERVER) {
            componentName = SecurityConstants.HARDCODED_SERVER_NAME;
        }
        checkComponentName(componentName);

        String[] roles;
        try {
            roles = new ReposACL().QueryAccessRoles(componentType, componentName, operationID);
        } catch (RepositoryException rex) {
            Vector vec = new Vector(1);
            vec.addElement(rex.getMessage());
            throw new CwSecurityException(msg.generateMsg(81064, 6, vec));
        }
        return roles;
    }

    /**
     * Returns the names of secured objects of a particular component type. returns an array of
     * strings.
     * 
     * @throws CwSecurityException
     */



    public String[] getSecuredObjectNames(int componentType) throws CwSecurityException {
        if (isTraceEnabled(3)) {
            printTrace("SecurityASdmin:getSecuredObjectNames called");
        }

        // Only the component type is validated; an empty result is whatever the repository
        // returns.
        checkComponentType(componentType);

        try {
            return (new ReposACL().retrieveObjectNames(componentType));
        } catch (RepositoryException rex) {
            Vector vec = new Vector(1);
            vec.addElement(rex.getMessage());
            throw new CwSecurityException(msg.generateMsg(81064, 6, vec));
        }
    }

    /**
     * Returns all access rules stored in the database as an array of CwSecuredComponents.
     */



    public CwSecuredComponents[] getSecuredComponents() throws CwSecurityException {
        if (isTraceEnabled(3)) {
            printTrace("SecurityAdmin:getSecuredComponents called");
        }

        CwSecuredComponents[] secureComponents = null;

        try {
            ReposACL rReposAcl = new ReposACL();
            Vector vecComp = rReposAcl.retrieveAsAVector();

            if (vecComp.size() > 0) {
                secureComponents = new CwSecuredComponents[vecComp.size()];
                vecComp.copyInto(secureComponents);
            } else {
                return new CwSecuredComponents[0];
            }
        } catch (RepositoryException rex) {
            Vector vec = new Vector(1);
            vec.addElement(rex.getMessage());
            throw new CwSecurityException(msg.generateMsg(81060, 6, vec));
        }
        if (isTraceEnabled(3)) {
            printTrace("leaving SecurityAdmin:getSecuredOperations");
        }
        return secureComponents;
    }

    /**
     * Deletes the access rules of an object of the given type, if there are any.
     */

    public void deleteObject(int componentType, String componentName) throws CwSecurityException {
        // No argument validation is done here; an object without rules is a no-op, and only
        // repository failures throw.
        if (isTraceEnabled(3)) {
            printTrace(new StringBuffer().append("DeleteObject called ").append(componentName).toString());
        }

        ReposACL rReposAcl = null;

        try {
            rReposAcl = new ReposACL();
            if (rReposAcl.existsObject(componentType, componentName)) {
                rReposAcl.deleteObject(componentType, componentName);
            }

        } catch (RepositoryException rex) {
            Vector vec = new Vector(1);
            vec.addElement(rex.getMessage());
            throw new CwSecurityException(msg.generateMsg(81073, 6, vec));

        }
        if (isTraceEnabled(3)) {
            printTrace("leaving DeleteObject");
        }
    }

    /***********************************************************************************************
     * * Internal *
     **********************************************************************************************/

    /**
     * function to check user name. The trimmed user name must be 1 to 79 characters. Error
     * condition: UserName is not specified
     */



    protected void checkUserName(String userName) throws CwSecurityException {
        boolean flag = true;
        // The && guards against null before trim; both length tests then use the trimmed value.
        // Example: "   " trims to length 0 and is rejected, while an 80-character name is rejected
        // by the upper bound.
        if ((userName != null) && ((userName.trim().length() > 0) & (userName.trim().length() < 80))) {
            flag = true;
        } else {
            flag = false;
        }
        if (!flag) {
            throw new CwSecurityException(msg.generateMsg(81044, 6));
        }
    }

    /**
     * function to check the distinguished name for a user to see whether it has been specified
     * correctly
     */

    protected void checkDN(String DN) throws CwSecurityException {

        // Null or blank DN is allowed
        if (DN == null) {
            return;
        }
        if (DN.length() == 0) {
            return;
        }

        boolean flag = true;
        // Only reached for a non-empty DN, so this rejects whitespace-only values such as "  "
        // (trimmed length 0) and trimmed lengths of 1024 or more.
        if ((DN == null) || (DN.length() <= 0) || !((DN.trim().length() > 0) & (DN.trim().length() < 1024))) {
            flag = false;
        } else {
            flag = true;
        }
        if (!flag) {
            throw new CwSecurityException(msg.generateMsg(81054, 6));
        }
    }

    /**
     * function to check the common name for a user to see whether it has been specified correctly
     */

    protected void checkCN(String CommonName) throws CwSecurityException {

        // Null or blank Common Name is allowed
        if (CommonName == null) {
            return;
        }
        if (CommonName.length() == 0) {
            return;
        }

        boolean flag = true;
        // Null and the empty string returned above, so only whitespace-only names and trimmed
        // lengths of 80 or more fail here.
        if (CommonName == null || (!((CommonName.trim().length() > 0) & (CommonName.trim().length() < 80)))) {
            flag = false;
        } else {
            flag = true;
        }
        if (!flag) {
            throw new CwSecurityException(msg.generateMsg(81055, 6));
        }
    }

    /**
     * function to check the surname name for a user to see whether it has been specified correctly
     */

    protected void checkSN(String surname) throws CwSecurityException {

        // Null or blank surname is allowed
        if (surname == null) {
            return;
        }
        if (surname.length() == 0) {
            return;
        }

        boolean flag = true;
        // Same rule as checkCN: empty or null is accepted, whitespace-only or 80 or more trimmed
        // characters is rejected.
        if (surname == null || (!((surname.trim().length() > 0) & (surname.trim().length() < 80)))) {
            flag = false;
        } else {
            flag = true;
        }
        if (!flag) {
            throw new CwSecurityException(msg.generateMsg(81056, 6));
        }
    }

    /**
     * function to check rolename. The trimmed role name must be 1 to 29 characters. Error
     * condition: Rolename is not specified
     */



    protected void checkRoleName(String roleName) throws CwSecurityException {
        boolean flag = true;
        // Accepts trimmed lengths 1 to 29. Example: a 30-character name fails, as does a name of
        // only spaces.
        if ((roleName != null) && ((roleName.trim().length() > 0) & (roleName.trim().length() < 30))) {
            flag = true;
        } else {
            flag = false;
        }
        if (!flag) {
            throw new CwSecurityException(msg.generateMsg(81057, 6));
        }
    }

    /**
     * function to check role description. The trimmed description must be shorter than 2000
     * characters. Error condition: Role description is not valid
     */


    protected void checkRoleDescription(String description) throws CwSecurityException {
        boolean flag = true;
        // Null is rejected but an empty or blank description is accepted, since only the upper
        // bound is tested on the trimmed text.
        if (description == null) {
            flag = false;
        } else {
            if (description.trim().length() >= 2000) {
                flag = false;
            } else {
                flag = true;
            }

        }
        if (!flag) {
            throw new CwSecurityException(msg.generateMsg(81061, 6));
        }
    }


    /**
     * Uses the name exactly as given, so callers that trim elsewhere must pass a value that
     * matches the stored row. A repository failure produces a different message from a missing
     * role.
     */
    public void checkRoleExists(String roleName) throws CwSecurityException {
        try {
            ReposRole rReposRole = new ReposRole();
            rReposRole.setRoleName(roleName);
            if (!(rReposRole.exists())) {
                Vector err = new Vector(1);
                err.addElement(roleName);
                throw new CwSecurityException(msg.generateMsg(81053, 6, err));
            }
        } catch (RepositoryException rex) {
            Vector vErr = new Vector(2);
            vErr.addElement(roleName);
            vErr.addElement(rex.getMessage());
            throw new CwSecurityException(msg.generateMsg(81063, 6, vErr));
        }
    }

    /**
     * function to check component detail. The trimmed component name must be 1 to 79 characters.
     * Error condition: Component detail is not specified
     */



    protected void checkComponentName(String componentStr) throws CwSecurityException {
        boolean flag = true;
        if ((componentStr != null) && ((componentStr.trim().length() > 0) & (componentStr.trim().length() < 80))) {
            flag = true;
        } else {
            flag = false;
        }
        if (!flag) {
            throw new CwSecurityException(msg.generateMsg(81065, 6));
        }
    }

    /**
     * function to check component type. Error condition: Component type {i} is not valid
     */



    protected void checkComponentType(int componentType) throws CwSecurityException {
        // componentType is an index into componenetList; an empty entry means the type is not
        // available. A value outside the array throws ArrayIndexOutOfBoundsException rather than
        // CwSecurityException.
        if ("".equals(CwConstants.componenetList[componentType])) {
            throw new CwSecurityException(msg.generateMsg(81066, 6));
        }
    }

    /**
     * function to check operation id. Error condition: Component/Operation combination does not
     * exist, {j}, {i}
     */



    protected void checkOperationID(int componentType, int operationId) throws CwSecurityException {
        // Both values index operationList, so each must be in range for that table. The message
        // receives the operation id first and the component type second.
        if ("".equals(CwConstants.operationList[componentType][operationId])) {
            CxVector v = new CxVector(2);
            v.addElement(new Integer(operationId));
            v.addElement(new Integer(componentType));
            throw new CwSecurityException(msg.generateMsg(81067, 6, v));
        }
    }

    /**
     * function to validate password. It must not start or end with a space, and its trimmed length
     * must be 1 to 20 characters. Error condition: Password is not specified
     * @throws CwSecurityException 
     */

    protected void validatePassword(String password) throws CwSecurityException {
        boolean flag = true;
        boolean noOuterSpace = true;
        boolean lengthValid = true;
        // Null and any password beginning or ending with a space are rejected at once with the
        // same message as a bad length.
        if ((password == null) || (password.startsWith(" ")) || (password.endsWith(" "))) {
            throw new CwSecurityException(msg.generateMsg(81045, 6));
        } else {
            noOuterSpace = true;
        }
        if (password == null) {
            lengthValid = true;
        } else {
            String trimmed = password.trim();
            // Accepts 1 to 20 trimmed characters. Example: "secret" passes, a 21-character
            // password fails, and a tab-only password trims to length 0 and fails.
            if ((trimmed.length() > 0) & (trimmed.length() < 21)) {
                lengthValid = true;
            } else
                lengthValid = false;
        }
        flag = noOuterSpace & lengthValid;
        if (!flag) {
            throw new CwSecurityException(msg.generateMsg(81045, 6));
        }
    }


    /*
     * This method to create an entry in the secinfo table for checkAuth checking.
     */

    public void createCwAuthorizationCheck() {
        // Any RepositoryException from retrieve, not only a missing row, is treated as absence and
        // leads to writing a fresh entry with value "off". A failed write is only logged, so this
        // method never throws.
        ReposSysInfo sys = null;
        ReposSysInfo newEntry = null;
        try {
            sys = new ReposSysInfo();
            sys.retrieve("CwAuthCheck");
            // If the entry already exists,
            // do nothing.
        } catch (RepositoryException ex) {
            // Need to create an entry in secinfo table for checkAuth
            // checking.
            newEntry = new ReposSysInfo("CwAuthCheck", "off", "Crossworlds authorization checking");
            try {
                newEntry.write();
            } catch (RepositoryException er) {
                CxContext.log.logMsg(er.getMessage());
            }
        }
    }

    /*******************************************************************************************
     * Helper Methods
     ******************************************************************************************/


    protected void printTrace(String traceMessage) {
        // Callers gate each call with isTraceEnabled, because trace is unset when no engine was
        // found and would otherwise be dereferenced here.
        this.trace.write(SECURITY_TRACE_NAME, "", new StringBuffer().append(":").append(traceMessage).toString());
    }


    protected boolean isTraceEnabled(int level) {

        // A missing trace object means tracing is off at every level.
        if (this.traceObject != null) {
            if (this.traceObject.isEnabled(level) == true)
                return true;
        }
        return false;
    }


    protected boolean isTraceEnabled() {

        // Level 1 is used when no level is given.
        return isTraceEnabled(1);
    }

    /**
     * Determines if a user has at least one stored session.
     */

    public boolean hasLoggedIn(String userName) throws CwSecurityException {
        // True when the lower-cased name has at least one session in the map.
        if (userContextMap.containsKey(userName.toLowerCase()) && !((Vector) userContextMap.get(userName.toLowerCase())).isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Returns one CwUser for every stored session of every logged in user.
     */

    public CwUser[] getAllLoggedInUsers() throws CwSecurityException {
        if (isTraceEnabled(3)) {
            printTrace("SecurityAdmin:getAllLoggedInUsers called");
        }
        CwUser[] users;
        try {
            // Keys are the lower-cased names stored by storeUserContext, so every returned CwUser
            // carries the lower-case form. Users with empty session lists add nothing.
            Enumeration userNames = getUserContextMap().keys();
            Vector vecUsers = new Vector();
            while (userNames.hasMoreElements()) {
                String userName = (String) userNames.nextElement();
                Vector userContext = getUserContext(userName);
                int size = userContext.size();
                for (int i = 0; i < size; i++) {
                    CwSessionContext sessionContext = (CwSessionContext) userContext.elementAt(i);
                    int sessionId = sessionContext.getSessionId();
                    Calendar timeLoggedIn = sessionContext.getTimeLoggedIn();
                    vecUsers.add(new CwUser(userName, sessionId, timeLoggedIn));
                }
            }
            // Built from a local vector, so the result is a snapshot that later session changes do
            // not alter.
            users = new CwUser[vecUsers.size()];
            vecUsers.copyInto(users);
        } catch (Exception ex) {
            Vector vec = new Vector(1);
            vec.addElement(ex.getMessage());
            throw new CwSecurityException(msg.generateMsg(81004, 6, vec));
        }
        if (isTraceEnabled(3)) {
            printTrace("leaving SecurityAdmin:getAllLoggedInUsers");
        }
        return users;
    }

    /**
     * Returns the helper created in the constructor, which is null if the trace lookup there
     * threw.
     */
    public CwSecurityCleanUp getSecurityCleanUp() throws CwSecurityException {
        try {
            return securityCleanUp;
        } catch (Exception ex) {
            throw new CwSecurityException(msg.generateMsg(81009, 6, ex.getMessage()));
        }
    }

    /**
     * Returns the live session list, or null when the user has no entry, since Hashtable.get
     * returns null for a missing key.
     */
    public Vector getUserContext(String userName) throws CwSecurityException {
        try {
            return (Vector) userContextMap.get(userName.toLowerCase());
        } catch (Exception ex) {
            Vector vec = new Vector(1);
            vec.addElement(userName);
            throw new CwSecurityException(msg.generateMsg(81003, 6, vec));
        }
    }

    /**
     * Returns the session with the given id. The not-found exception thrown inside the try is
     * caught by the catch below, so callers see the same message for an unknown session, an
     * unknown user or a null name.
     */
    public CwSessionContext getUserContextForSession(String userName, int sessionId) throws CwSecurityException {
        CwSessionContext userContextObject = null;
        try {
            Vector userContext = (Vector) userContextMap.get(userName.toLowerCase());
            boolean foundFlag = false;
            int size = userContext.size();
            for (int i = 0; i < size; i++) {
                userContextObject = (CwSessionContext) userContext.elementAt(i);
                if (userContextObject.getSessionId() == sessionId) {
                    foundFlag = true;
                    break;
                }
            }
            if (!foundFlag) {
                Vector err = new Vector(2);
                err.addElement(Integer.toString(sessionId));
                err.addElement(userName);
                throw new CwSecurityException(msg.generateMsg(81122, 6, err));
            }
            return userContextObject;
        } catch (Exception ex) {
            Vector vex = new Vector(1);
            vex.addElement(userName);
            throw new CwSecurityException(msg.generateMsg(81003, 6, vex));
        }
    }

    /**
     * Any lookup failure surfaces as the CwSecurityException from getUserContextForSession.
     */
    public Calendar getLoggedInTime(String userName, int sessionId) throws CwSecurityException {
        return getUserContextForSession(userName, sessionId).getTimeLoggedIn();
    }

    /**
     * Helper method to read the security configuration from a Security object. The object is
     * validated first; then its roles and access rules are written to the server knowledge store
     * (database), passing on the overwrite flag. A CwSecurityException is thrown when errors are
     * encountered during processing.
     */

    public void readSecurityXML(Security sec, boolean overwrite) throws CwSecurityException {

        try {
            // Validation failure of any kind is reported with a fixed message; the underlying
            // exception text is not passed on.
            sec.validate();
        } catch (Exception e) {
            throw new CwSecurityException(msg.generateMsg(81016, 6));
        }
        try {
            ReposACL reposAcl = new ReposACL();
            ReposRole role = new ReposRole();
            // Roles are written before access rules, so roles named by the rules are already
            // stored. Both steps share the overwrite flag, and a failure in either is reported
            // with its message.
            role.writeFromXml(sec, overwrite);
            reposAcl.writeFromXml(sec, overwrite);

        } catch (Exception e) {
            Vector v = new Vector(1);
            v.add(e.getMessage());
            throw new CwSecurityException(msg.generateMsg(81018, 6, v));
        }
    }

    /**
     * Helper method to obtain security configurations from server knowledge store (database) and
     * convert them to XML text. The method returns the XML representation of the security
     * configuration as string. Any errors encountered during the execution of this method are
     * reported by throwing a CwSecurityException.
     */

    public String generateSecurityXML() throws CwSecurityException {
        // The 2048 is only the initial buffer size; StringWriter grows as needed.
        StringWriter stringWriter = new StringWriter(2048);
        XmlSerializer serializer = new XmlSerializer();
        try {
            Security entity = new Security();
            entity.setName("security");
            ReposACL reposAcl = new ReposACL();
            ReposRole role = new ReposRole();
            // Roles are added to the entity before access rules, fixing their order in the output.
            // Any failure, including serialization, is reported without the cause's message.
            role.toXml(entity);
            reposAcl.toXml(entity);
            serializer.serialize(entity, stringWriter);
        } catch (Exception e) {
            throw new CwSecurityException(msg.generateMsg(81017, 6));
        } finally {
            try {
                // Closing a StringWriter has no effect, and its content is still read by toString
                // afterwards.
                stringWriter.close();
            } catch (Exception e) {
                throw new CwSecurityException(msg.generateMsg(81017, 6));
            }
        }
        return stringWriter.toString();
    }


    public void readRoleMembershipXML(RolesForMembership rolesForMembership, boolean overwrite) throws CwSecurityException {

        try {
            rolesForMembership.validate();
        } catch (Exception e) {
            throw new CwSecurityException(msg.generateMsg(81016, 6));
        }
        try {
            ReposMembership reposMem = new ReposMembership();
            ReposRole role = new ReposRole();
            // Same order as readSecurityXML: roles first, then memberships, both with the same
            // overwrite flag.
            role.writeFromXml(rolesForMembership, overwrite);
            reposMem.writeFromXml(rolesForMembership, overwrite);

        } catch (Exception e) {
            Vector v = new Vector(1);
            v.add(e.getMessage());
            throw new CwSecurityException(msg.generateMsg(81018, 6, v));
        }

    }


    public String generateRoleMembershipXML() throws CwSecurityException {
        StringWriter stringWriter = new StringWriter(2048);
        XmlSerializer serializer = new XmlSerializer();
        try {
            RolesForMembership entity = new RolesForMembership();
            entity.setName("roles");
            ReposMembership mem = new ReposMembership();
            ReposRole role = new ReposRole();
            // Roles are added before memberships; a failure anywhere yields the fixed generation
            // message without the cause.
            role.toXml(entity);
            mem.toXml(entity);
            serializer.serialize(entity, stringWriter);
        } catch (Exception e) {
            throw new CwSecurityException(msg.generateMsg(81017, 6));
        } finally {
            try {
                stringWriter.close();
            } catch (Exception e) {
                throw new CwSecurityException(msg.generateMsg(81017, 6));
            }
        }
        return stringWriter.toString();
    }

    public void logMsg(String identity, String securityMsg) {
        // When audit logging is off the entry is dropped and a notice goes to the general log
        // instead, once for every suppressed entry.
        if ("false".equals(isLogging)) {
            //Security logging is turned off.
            CxContext.log.logMsg(CxContext.msgs.generateMsg(81091, 6));
            return;
        }

        // Get the current date.
        StringBuffer date = CxLogging.getDate();
        secuirtyAuditTrail.log(date, identity, securityMsg);

    }

    public void logMsg(String identity, CxExceptionObject ceo) {

        // Unlike the string overload, exception objects are audited only when both security and
        // auditing are enabled, and nothing is logged otherwise.
        boolean isSecurityOn = CxContext.getAuthService().getSecurity();
        boolean auditingTurnedOn = isAuditingTurnedOn();
        if (isSecurityOn && auditingTurnedOn) {
            StringBuffer date = CxLogging.getDate();
            secuirtyAuditTrail.log(date, identity, ceo);
        }
    }

    public boolean isAuditingTurnedOn() {

        boolean bAuditingTurnedOn = true;
        String secAuditing = defaultLoggingTurnedOn;
        try {
            // Only the exact lowercase value "false" turns auditing off; "FALSE" or an unset value
            // leaves it on, and a configuration error also leaves it on.
            secAuditing = CxContext.config.getAttrValue("security", "IS_LOGGING_TURNED_ON");
            if ("false".equals(secAuditing)) {
                bAuditingTurnedOn = false;
            }
        } catch (CxConfigException cex) {
            bAuditingTurnedOn = true;
        }

        return bAuditingTurnedOn;
    }

    /**
     * Returns the lowest positive id not in use for the user. Example: ids 1, 2 and 4 sort to
     * 1,2,4; index 2 holds 4, not 3, so 3 is returned. With ids 1, 2, 3 no gap exists and size
     * plus one, 4, is returned. The id is not reserved, so two calls before storeUserContext
     * return the same value.
     */
    public synchronized int generateSessionId(String userName) throws CwSecurityException {
        Vector v;
        int next = 1;

        if (userContextMap.containsKey(userName.toLowerCase())) {
            v = (Vector) userContextMap.get(userName.toLowerCase());
            int size = v.size();
            int[] sessions = new int[size];
            for (int i = 0; i < size; i++) {
                sessions[i] = ((CwSessionContext) v.get(i)).getSessionId();
            }
            Arrays.sort(sessions);
            // reuse the lowest free session id
            for (int i = 0; i < sessions.length; i++) {
                if (sessions[i] != (i + 1)) {
                    return (i + 1);
                }
            }
            // Also covers an emptied list left by deleteUserContext, where size 0 gives 1.
            next = v.size() + 1;
        }
        return next;
    }

    public int getNumberOfAactiveSessions(String userName) throws CwSecurityException {
        Vector v;
        int count = 0;
        // Counts all sessions stored under the lower-cased name; a user never seen gives 0.
        if (userContextMap.containsKey(userName.toLowerCase())) {
            v = (Vector) userContextMap.get(userName.toLowerCase());
            count = v.size();
        }
        return count;
    }

    /**
     * Get a list of all the components of the given component type for which the role has been
     * granted the given operation. returns an array of component names
     * @throws CwSecurityException 
     */
    public  String[] GetAllAccessibleComponents(String roleName, int componentType, int operationID) throws CwSecurityException{
    	if (isTraceEnabled(3)) {
            printTrace("SecurityAdmin:GetAllAccessibleComponents called");
        }

        // Type and operation must be valid and the role must exist before the repository is
        // queried.
        checkComponentType(componentType);
        checkOperationID(componentType, operationID);
        checkRoleName(roleName);
        checkRoleExists(roleName);

              
        ReposACL reposAcl = new ReposACL();
        try {
            // A RepositoryException is reported with the same message as in
            // GetDistinctSecuredComponents.
            return reposAcl.GetAllAccessibleComponents(roleName, componentType, operationID);
        } catch (RepositoryException rex) {
        	Vector vErr = new Vector(1);
        	vErr.addElement(rex.getMessage());
        	throw new CwSecurityException(msg.generateMsg(81137, 6, vErr));
        }
    }
    
    public  String[] GetDistinctSecuredComponents(int securedComponent, int OperationId) throws CwSecurityException {
    	if (isTraceEnabled(3)) {
            printTrace("SecurityAdmin:GetDistinctSecuredComponents called");
        }

        // Only the component and operation are validated, since no role is involved here.
        checkComponentType(securedComponent);
        checkOperationID(securedComponent, OperationId);
              
        ReposACL reposAcl = new ReposACL();
        try {
            return reposAcl.GetDistinctSecuredComponents(securedComponent, OperationId);
        } catch (RepositoryException rex) {
        	Vector vErr = new Vector(1);
        	vErr.addElement(rex.getMessage());
        	throw new CwSecurityException(msg.generateMsg(81137, 6, vErr));
        }
    }
    
	/**
	 * @return the user name invoked the request from thread local context, or "admin" if none
	 */
	private static String getCreatorName() {
		// The identity recorded in audit entries is the user bound to the current request thread;
		// a null or empty value falls back to "admin".
		String retval = SOAPSession.getUserNameFromThreadLocal();
		if ((retval == null) || ("".equals(retval))) {
			retval = "admin";
		}
		return retval; 
	}
    
    /**
     * Exposes the same audit trail object that logMsg writes to.
     */
    public CwSecurityAudit getSecurityAuditTrail() {
        return secuirtyAuditTrail;
    }

}
