/*
 * Mutable result holder that starts out successful, with empty non-null collections, so callers
 * can add entries without null checks. The setters can replace these collections, including with
 * null.
 */
package com.valdador.pwfl.form.util.object;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wynik sprawdzenia wartości pól wyboru (data chooserów) formularza.
 */
public class ComboBoxesValidation {

	/**
	 * Starts true, and nothing here sets it to false when errors are added, so callers must clear
	 * it themselves.
	 */
	private boolean success = true;
	private Map<String, String> errors = new HashMap<String, String>();
	private List<String> messages = new ArrayList<String>();
	/**
	 * Each entry describes one faulty table cell as a map.
	 */
	private List<Map<String, Object>> errorCells = new ArrayList<Map<String, Object>>();

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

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
