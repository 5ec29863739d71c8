/*
 * Represents a user account or one logged-in session of a user, and converts either to its IDL
 * struct. Null strings become "" in the IDL forms.
 */
package Server.SecurityServices;

import PrineVel.ConvertDataTypes.DateFormat;

import IdlStubs.User;
import IdlStubs.UserRunTimeInfo;

import java.util.Calendar;

/** A user account (name, DN, CN, SN, stored password hash) or one logged-in session of a user. */
public class CwUser {
	protected String userName;
	protected String distinguishedName;
	protected String commonName;
	protected String surName;
	protected String password;
	/**
	 * Used only by the session form; an account-form object keeps id 0 and a null login time.
	 */
	private int sessionId;
	private Calendar timeLoggedIn;

	/**
	 * Session form: the account fields and password stay null.
	 */
	public CwUser(String userName, int sessionId, Calendar timeLoggedIn) {
		this.userName = userName;
		this.sessionId = sessionId;
		this.timeLoggedIn = timeLoggedIn;
	}

	/**
	 * Account form: no constructor sets password, so it stays null unless a subclass such as
	 * CwDBSecurityUser fills it.
	 */
	public CwUser(String userName, String distinguishedName, String commonName, String surName) {
		this.userName = userName;
		this.distinguishedName = distinguishedName;
		this.commonName = commonName;
		this.surName = surName;
	}

	public String getUserName() {
		return userName;
	}

	public String getDistinguishedName() {
		return distinguishedName;
	}

	public String getCommonName() {
		return commonName;
	}

	public String getSurName() {
		return surName;
	}

	public String getPassword() {
		return password;
	}

	public User toIdlUser() {
		return new User(str(userName), str(distinguishedName), str(commonName), str(surName));
	}

	public UserRunTimeInfo toRuntimeIdlUser() {
		// The IDL record carries only the user name, the session id and the login time converted
		// by DateFormat.
		return new UserRunTimeInfo(str(userName), sessionId, DateFormat.CalendarToDateDef(timeLoggedIn));
	}

	// CORBA strings must not be null
	private static String str(String s) {
		return s == null ? "" : s;
	}
}
