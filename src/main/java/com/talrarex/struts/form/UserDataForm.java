/*
 * Struts form bean that carries user data from the add and edit user forms. Every field is a
 * String copied in by the framework through its setter and read back unchanged, with no checks,
 * trimming or conversion. Some fields come in pairs: password and its confirmation, new name and
 * its confirmation, and old against new values. This class does not compare them.
 */
package com.talrarex.struts.form;

import org.apache.struts.action.ActionForm;

/**
 * Dane użytkownika z formularzy dodawania i edycji użytkownika.
 */
public class UserDataForm extends ActionForm {

	private static final long serialVersionUID = 1L;

	private String userName;
	private String domainName;
	/**
	 * Held as the plain submitted text; nothing in this class masks or clears it.
	 */
	private String userPassword;
	private String userConfPassword;
	private String userOldPassword;
	private String userGroupName;
	private String userFirstName;
	private String userLastName;
	private String userEmail;
	private String userNumber;
	/**
	 * A single string; this class does no splitting or parsing of it.
	 */
	private String userPositionsId;
	/**
	 * Travels alongside userName, so a form carrying both has the current name and the requested
	 * name at once.
	 */
	private String userNewName;
	private String userConfNewName;
	/**
	 * Paired with domainName in the same way that userNewName is paired with userName.
	 */
	private String newDomainName;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public String getUserConfPassword() {
		return userConfPassword;
	}

	public void setUserConfPassword(String userConfPassword) {
		this.userConfPassword = userConfPassword;
	}

	public String getUserOldPassword() {
		return userOldPassword;
	}

	public void setUserOldPassword(String userOldPassword) {
		this.userOldPassword = userOldPassword;
	}

	public String getUserGroupName() {
		return userGroupName;
	}

	public void setUserGroupName(String userGroupName) {
		this.userGroupName = userGroupName;
	}

	public String getUserFirstName() {
		return userFirstName;
	}

	public void setUserFirstName(String userFirstName) {
		this.userFirstName = userFirstName;
	}

	public String getUserLastName() {
		return userLastName;
	}

	public void setUserLastName(String userLastName) {
		this.userLastName = userLastName;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public String getUserNumber() {
		return userNumber;
	}

	public void setUserNumber(String userNumber) {
		this.userNumber = userNumber;
	}

	public String getUserPositionsId() {
		return userPositionsId;
	}

	public void setUserPositionsId(String userPositionsId) {
		this.userPositionsId = userPositionsId;
	}

	public String getUserNewName() {
		return userNewName;
	}

	public void setUserNewName(String userNewName) {
		this.userNewName = userNewName;
	}

	public String getUserConfNewName() {
		return userConfNewName;
	}

	public void setUserConfNewName(String userConfNewName) {
		this.userConfNewName = userConfNewName;
	}

	public String getNewDomainName() {
		return newDomainName;
	}

	public void setNewDomainName(String newDomainName) {
		this.newDomainName = newDomainName;
	}
}
