/*
 * Struts form bean for a user's view settings. Every field, including the page size, is kept as a
 * String exactly as submitted, and no defaults are applied here.
 */
package com.talrarex.struts.form;

import org.apache.struts.action.ActionForm;

/**
 * Ustawienia widoku użytkownika.
 */
public class UserViewConfForm extends ActionForm {

	private static final long serialVersionUID = 1L;

	private String language;
	/**
	 * Stored as text, so a blank or non-numeric value passes through unchanged; this class does no
	 * conversion.
	 */
	private String pageSize;
	private String template;
	private String notifs;
	private String emails;
	/**
	 * defaultView and defaultViewName are set independently, and nothing here keeps them
	 * consistent with each other.
	 */
	private String defaultView;
	private String defaultViewName;

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getPageSize() {
		return pageSize;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public String getNotifs() {
		return notifs;
	}

	public void setNotifs(String notifs) {
		this.notifs = notifs;
	}

	public String getEmails() {
		return emails;
	}

	public void setEmails(String emails) {
		this.emails = emails;
	}

	public String getDefaultView() {
		return defaultView;
	}

	public void setDefaultView(String defaultView) {
		this.defaultView = defaultView;
	}

	public String getDefaultViewName() {
		return defaultViewName;
	}

	public void setDefaultViewName(String defaultViewName) {
		this.defaultViewName = defaultViewName;
	}
}
