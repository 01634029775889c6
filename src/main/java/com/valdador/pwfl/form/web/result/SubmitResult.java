/*
 * Base response bean: success starts false and message starts null, so a result reports failure
 * unless a caller sets success.
 */
package com.valdador.pwfl.form.web.result;

/**
 * Odpowiedź JSON na wysłanie formularza.
 */
public class SubmitResult {

	private boolean success;
	private String message;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
