/*
 * Struts form bean shared by adding and searching delegations; it only holds the submitted
 * strings. The dates stay as text, so their format, their parsing and what an empty value means in
 * a search are decided by the code that reads them.
 */
package com.talrarex.struts.form;

import org.apache.struts.action.ActionForm;

/**
 * Dane zastępstwa (dodawanie i wyszukiwanie).
 */
public class UserDelegationForm extends ActionForm {

	private static final long serialVersionUID = 1L;

	private String processName;
	private String participantName;
	private String usernameId;
	/**
	 * Both user fields are kept as sent, with no lookup or check that the user exists.
	 */
	private String delegatedUserName;
	private String startDate;
	private String finishDate;

	public String getProcessName() {
		return processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	public String getParticipantName() {
		return participantName;
	}

	public void setParticipantName(String participantName) {
		this.participantName = participantName;
	}

	public String getUsernameId() {
		return usernameId;
	}

	public void setUsernameId(String usernameId) {
		this.usernameId = usernameId;
	}

	public String getDelegatedUserName() {
		return delegatedUserName;
	}

	public void setDelegatedUserName(String delegatedUserName) {
		this.delegatedUserName = delegatedUserName;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getFinishDate() {
		return finishDate;
	}

	public void setFinishDate(String finishDate) {
		this.finishDate = finishDate;
	}
}
