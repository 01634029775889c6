/*
 * Extends the combo-box check result with the outcome of accepting a task: confirmations still
 * waiting for the user, an optional forward address and an audit flag.
 */
package com.valdador.pwfl.form.util.object;

import java.util.Map;

/**
 * Wynik akceptacji zadania z formularza.
 */
public class ActivityAcceptance extends ComboBoxesValidation {

	private Map<String, String> confirmations;
	private String forwardUrl;
	/**
	 * Stays false until setAuditSuccess is called.
	 */
	private boolean auditSuccess;

	public Map<String, String> getConfirmations() {
		return confirmations;
	}

	public void setConfirmations(Map<String, String> confirmations) {
		this.confirmations = confirmations;
	}

	public String getForwardUrl() {
		return forwardUrl;
	}

	public void setForwardUrl(String forwardUrl) {
		this.forwardUrl = forwardUrl;
	}

	public boolean getAuditSuccess() {
		return auditSuccess;
	}

	public void setAuditSuccess(boolean auditSuccess) {
		this.auditSuccess = auditSuccess;
	}
}
