/*
 * Plain bean with a name, a view name and an active value for one report view variable. It does
 * not extend ActionForm, and active is kept as a string.
 */
package com.talrarex.struts.form;

/**
 * Zmienna widoku raportu.
 */
public class ReportVariableForm {

	private String name;
	private String viewname;
	private String active;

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

	public String getActive() {
		return active;
	}

	public void setActive(String active) {
		this.active = active;
	}
}
