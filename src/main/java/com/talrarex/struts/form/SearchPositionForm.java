/*
 * Holds the position search criteria of name, symbol, higher position and organisational unit.
 * Struts fills them through the setters from request parameters of the same names.
 */
package com.talrarex.struts.form;

import org.apache.struts.action.ActionForm;

/**
 * Kryteria wyszukiwania stanowisk.
 */
public class SearchPositionForm extends ActionForm {

	private static final long serialVersionUID = 1L;

	/**
	 * The four fields start as null, not empty strings, so code reading an unsubmitted criterion
	 * must allow for null.
	 */
	private String searchPositionName;
	private String searchPositionSymbol;
	private String searchPositionHigherPosition;
	private String searchPositionOrganizationalUnit;

	public String getSearchPositionName() {
		return searchPositionName;
	}

	public void setSearchPositionName(String searchPositionName) {
		this.searchPositionName = searchPositionName;
	}

	public String getSearchPositionSymbol() {
		return searchPositionSymbol;
	}

	public void setSearchPositionSymbol(String searchPositionSymbol) {
		this.searchPositionSymbol = searchPositionSymbol;
	}

	public String getSearchPositionHigherPosition() {
		return searchPositionHigherPosition;
	}

	public void setSearchPositionHigherPosition(String searchPositionHigherPosition) {
		this.searchPositionHigherPosition = searchPositionHigherPosition;
	}

	public String getSearchPositionOrganizationalUnit() {
		return searchPositionOrganizationalUnit;
	}

	public void setSearchPositionOrganizationalUnit(String searchPositionOrganizationalUnit) {
		this.searchPositionOrganizationalUnit = searchPositionOrganizationalUnit;
	}
}
