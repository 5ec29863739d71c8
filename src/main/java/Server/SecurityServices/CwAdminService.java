/*
 * Declares the security administration operations: checking passwords, looking up roles and access
 * rules, tracking the session contexts of logged-in users, and managing users, roles, memberships
 * and access grants. Every method except logMsg declares CwSecurityException. Access rules are
 * identified by component type, component name, operation id and role name, the same four values a
 * CwSecuredComponents carries.
 */
package Server.SecurityServices;

import PrineVel.CxExceptionObject;
import PrineVel.Exceptions.CwSecurityException;

import java.util.Calendar;
import java.util.Vector;

/** Security administration: users, roles, memberships, access rules and the logged-in sessions. */
public interface CwAdminService {

	public boolean checkPassword(String userName, String password, boolean isHashed) throws CwSecurityException;

	public String[] getRoles(String userName) throws CwSecurityException;

	public int generateSessionId(String userName) throws CwSecurityException;

	/**
	 * The component type and operation id use the numbering of CwConstants; for example, the
	 * server's status check is type SERVER (1) with operation SERVER_STATUS (3).
	 */
	public String[] getRolesWithAccess(int componentType, String componentName, int operationId) throws CwSecurityException;

	/** Writes the message to the security audit trail. */
	public void logMsg(String identity, CxExceptionObject message);

	public int getNumberOfAactiveSessions(String userName) throws CwSecurityException;

	/**
	 * Together with deleteUserContext, this keeps the set of logged-in sessions.
	 * CwEngineInterceptor.logout removes a session only when its id is above 0; a session made
	 * with security off has id 0 (see CwSessionContextProvider) and is not removed there.
	 */
	public void storeUserContext(String userName, CwSessionContext context) throws CwSecurityException;

	/**
	 * Called from CwEngineInterceptor.logout with the session's own user name and id; a failure
	 * there is logged and does not stop the logout.
	 */
	public CwSessionContext deleteUserContext(String userName, int sessionId) throws CwSecurityException;

	public Vector getUserContext(String userName) throws CwSecurityException;

	/**
	 * Looks up one session by both user name and session id, because one user can hold several
	 * sessions.
	 */
	public CwSessionContext getUserContextForSession(String userName, int sessionId) throws CwSecurityException;

	public void createRole(String roleName, String description) throws CwSecurityException;

	public void deleteRole(String roleName) throws CwSecurityException;

	public String getRoleDescription(String roleName) throws CwSecurityException;

	public void updateRoleDescription(String roleName, String description) throws CwSecurityException;

	public String[] getAllRoleNames() throws CwSecurityException;

	public CwRole[] getAllRoles() throws CwSecurityException;

	public void createUser(String userName, String distinguishedName, String commonName, String surName, String password)
			throws CwSecurityException;

	public CwUser getUser(String userName) throws CwSecurityException;

	public void updateUser(CwUser user) throws CwSecurityException;

	public void deleteUser(String userName) throws CwSecurityException;

	public CwUser[] getAllUsers() throws CwSecurityException;

	public String[] getAllUserNames() throws CwSecurityException;

	public boolean hasLoggedIn(String userName) throws CwSecurityException;

	public CwUser[] getAllLoggedInUsers() throws CwSecurityException;

	/**
	 * Like getUserContextForSession, this needs the session id as well as the user name to pick
	 * one session.
	 */
	public Calendar getLoggedInTime(String userName, int sessionId) throws CwSecurityException;

	public void changePassword(String userName, String newPassword) throws CwSecurityException;

	public void addMemberToRole(String roleName, String userName) throws CwSecurityException;

	public void removeMemberFromRole(String roleName, String userName) throws CwSecurityException;

	public String[] getMembers(String roleName) throws CwSecurityException;

	/**
	 * Each CwMembership pairs one role name with one user name, so a user in two roles appears
	 * twice.
	 */
	public CwMembership[] getMembership() throws CwSecurityException;

	/**
	 * GrantAccess, RevokeAccess and QueryAccess take the same four values that identify one access
	 * rule.
	 */
	public void GrantAccess(int componentType, String componentName, int operationId, String roleName) throws CwSecurityException;

	public void RevokeAccess(int componentType, String componentName, int operationId, String roleName) throws CwSecurityException;

	/**
	 * Each CwOperation pairs an operation id with its name for the given component type.
	 */
	public CwOperation[] getSecurableOperations(int componentType) throws CwSecurityException;

	public CwSecureComponent[] getSecurableComponents() throws CwSecurityException;

	public boolean QueryAccess(int componentType, String componentName, int operationId, String roleName) throws CwSecurityException;

	public String[] getSecuredObjectNames(int componentType) throws CwSecurityException;

	/**
	 * Each element is one granted rule: a role allowed one operation on one named component.
	 */
	public CwSecuredComponents[] getSecuredComponents() throws CwSecurityException;
}
