/*
 * Holds the user search criteria. The text fields start as empty strings, and onlyInactive limits
 * the search to inactive users. The reset override gives the checkbox a known value before each
 * POST is populated, while GET requests keep the previous criteria.
 */
package com.talrarex.struts.form;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Kryteria wyszukiwania użytkowników.
 */
public class SearchUserForm extends ActionForm {

	private static final long serialVersionUID = 1L;

	/**
	 * Every text criterion starts as an empty string, so the getters return "" rather than null
	 * until a setter stores something else.
	 */
	private String searchUserName = "";
	private String searchUserFirstName = "";
	private String searchUserLastName = "";
	private String searchUserEmail = "";
	private String searchUserNumber = "";
	private String searchUserGroupName = "";
	private String searchUserPosition = "";
	private String searchUserPositionSymbol = "";
	/**
	 * Starts as false, as a boolean field does.
	 */
	private boolean onlyInactive;

	public String getSearchUserName() {
		return searchUserName;
	}

	public void setSearchUserName(String searchUserName) {
		this.searchUserName = searchUserName;
	}

	public String getSearchUserFirstName() {
		return searchUserFirstName;
	}

	public void setSearchUserFirstName(String searchUserFirstName) {
		this.searchUserFirstName = searchUserFirstName;
	}

	public String getSearchUserLastName() {
		return searchUserLastName;
	}

	public void setSearchUserLastName(String searchUserLastName) {
		this.searchUserLastName = searchUserLastName;
	}

	public String getSearchUserEmail() {
		return searchUserEmail;
	}

	public void setSearchUserEmail(String searchUserEmail) {
		this.searchUserEmail = searchUserEmail;
	}

	public String getSearchUserNumber() {
		return searchUserNumber;
	}

	public void setSearchUserNumber(String searchUserNumber) {
		this.searchUserNumber = searchUserNumber;
	}

	public String getSearchUserGroupName() {
		return searchUserGroupName;
	}

	public void setSearchUserGroupName(String searchUserGroupName) {
		this.searchUserGroupName = searchUserGroupName;
	}

	public String getSearchUserPosition() {
		return searchUserPosition;
	}

	public void setSearchUserPosition(String searchUserPosition) {
		this.searchUserPosition = searchUserPosition;
	}

	public String getSearchUserPositionSymbol() {
		return searchUserPositionSymbol;
	}

	public void setSearchUserPositionSymbol(String searchUserPositionSymbol) {
		this.searchUserPositionSymbol = searchUserPositionSymbol;
	}

	public boolean isOnlyInactive() {
		return onlyInactive;
	}

	public void setOnlyInactive(boolean onlyInactive) {
		this.onlyInactive = onlyInactive;
	}

	/** Formularz trzymany w sesji: niezaznaczone pole wyboru nie jest wysyłane, więc wysłanie formularza (POST) zaczyna od false. */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Example: after a search with the box ticked the flag is true. A later POST with the box
		// cleared resets it to false here, and population leaves it false. A GET leaves it true.
		if ("POST".equalsIgnoreCase(request.getMethod())) {
			onlyInactive = false;
		}
	}
}
