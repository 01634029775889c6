/*
 * Response bean that adds field errors, messages and faulty table cells to the success flag and
 * message from SubmitResult. Unlike ComboBoxesValidation, every collection here starts null until
 * it is set, so readers must expect null for anything not copied in.
 */
package com.valdador.pwfl.form.web.result;

import java.util.List;
import java.util.Map;

/**
 * Odpowiedź na sprawdzenie pól wyboru lub akceptację: błędy pól, komunikaty i błędne komórki tabel.
 */
public class ComboBoxesValidationResult extends SubmitResult {

	private Map<String, String> errors;
	private List<String> messages;
	private List<Map<String, Object>> errorCells;

	public Map<String, String> getErrors() {
		return errors;
	}

	public void setErrors(Map<String, String> errors) {
		this.errors = errors;
	}

	public List<String> getMessages() {
		return messages;
	}

	public void setMessages(List<String> messages) {
		this.messages = messages;
	}

	public List<Map<String, Object>> getErrorCells() {
		return errorCells;
	}

	public void setErrorCells(List<Map<String, Object>> errorCells) {
		this.errorCells = errorCells;
	}
}
