/*
 * Holds one row of the advanced search form as string properties plus a column position, either
 * left empty for Struts to fill or copied from a saved search variable.
 */
package com.talrarex.struts.form;

import com.talrarex.database.AdvanceSearchVariableTable;

/**
 * Wiersz formularza wyszukiwania zaawansowanego (pole "variable" formularza dynamicznego):
 * zmienna procesu, jej wartość (od - do), aktywność, sortowanie i pozycja kolumny.
 * Pozycje 0-17 to pola systemowe formularza, dalej zmienne procesu.
 */
public class AdvanceVariableForm {

	/** Liczba wierszy formularza. */
	public static final int CONST_INT_ADVANCE_FORM_SIZE = 100;

	private String name;
	private String viewname;
	private String value;
	private String value2;
	private String active;
	private String sortType;
	private String upperCase;
	/**
	 * Kept as an Integer so that a null copied from a saved variable stays null until it is read.
	 */
	private Integer position;

	public AdvanceVariableForm() {
	}

	/** Wiersz z zapisanej zmiennej widoku wyszukiwania. */
	public AdvanceVariableForm(AdvanceSearchVariableTable variable) {
		// viewname is not copied from the saved variable and stays null.
		name = variable.getName();
		value = variable.getValue();
		value2 = variable.getValue2();
		active = variable.getActive();
		sortType = variable.getSortType();
		upperCase = variable.getUppercase();
		position = variable.getPosition();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getViewname() {
		return viewname;
	}

	public void setViewname(String viewname) {
		this.viewname = viewname;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue2() {
		return value2;
	}

	public void setValue2(String value2) {
		this.value2 = value2;
	}

	public String getActive() {
		return active;
	}

	public void setActive(String active) {
		this.active = active;
	}

	public String getSortType() {
		return sortType;
	}

	public void setSortType(String sortType) {
		this.sortType = sortType;
	}

	public String getUpperCase() {
		return upperCase;
	}

	public void setUpperCase(String upperCase) {
		this.upperCase = upperCase;
	}

	/**
	 * A null position reads as 0, so an unset row and row 0 look the same to callers.
	 */
	public int getPosition() {
		return position == null ? 0 : position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
