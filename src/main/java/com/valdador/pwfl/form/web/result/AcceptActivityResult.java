/*
 * Response bean that combines the inherited success flag, message, field errors and faulty cells
 * with acceptance data: a flag telling the client to reset the password, pending confirmations and
 * a forward address.
 */
package com.valdador.pwfl.form.web.result;

import java.util.Map;

/**
 * Odpowiedź na akceptację zadania z formularza.
 */
public class AcceptActivityResult extends ComboBoxesValidationResult {

	private boolean resetPassword;
	private Map<String, String> confirmations;
	private String forwardUrl;

	public boolean isResetPassword() {
		return resetPassword;
	}

	public void setResetPassword(boolean resetPassword) {
		this.resetPassword = resetPassword;
	}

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
}
