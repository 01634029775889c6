/*
 * Plain mutable bean with no validation; by JavaBeans naming its properties are SUserName,
 * SUserFirstName and SUserLastName.
 */
package com.talrarex.util.workflowData;

/**
 * Użytkownik na liście wyboru formularza (identyfikator, imię, nazwisko).
 */
public class UserDataBean {

	private String sUserName;
	private String sUserFirstName;
	private String sUserLastName;

	public String getSUserName() {
		return sUserName;
	}

	public void setSUserName(String sUserName) {
		this.sUserName = sUserName;
	}

	public String getSUserFirstName() {
		return sUserFirstName;
	}

	public void setSUserFirstName(String sUserFirstName) {
		this.sUserFirstName = sUserFirstName;
	}

	public String getSUserLastName() {
		return sUserLastName;
	}

	public void setSUserLastName(String sUserLastName) {
		this.sUserLastName = sUserLastName;
	}
}
