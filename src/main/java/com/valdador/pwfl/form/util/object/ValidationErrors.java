/*
 * Accumulates validator output in four collections, each created once and returned live by the
 * getters. Field errors and confirmations keep insertion order and keep only the last message for
 * each key. Global errors and cell errors are lists that keep duplicates. Confirmations do not
 * count toward hasErrors, so a form that has only confirmations passes that check.
 */
package com.valdador.pwfl.form.util.object;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Błędy zebrane przez walidatory formularza: błędy globalne, błędy pól, błędy komórek tabel dynamicznych
 * (zestawów zmiennych) oraz potwierdzenia, które użytkownik musi zaakceptować.
 */
public class ValidationErrors {

	private final List<String> globalErrors = new ArrayList<String>();
	private final Map<String, String> formFieldErrors = new LinkedHashMap<String, String>();
	private final List<Map<String, Object>> variableSetFieldErrors = new ArrayList<Map<String, Object>>();
	private final Map<String, String> confirmations = new LinkedHashMap<String, String>();

	public void addGlobalError(String message) {
		globalErrors.add(message);
	}

	public void addFormFieldError(String fieldId, String message) {
		formFieldErrors.put(fieldId, message);
	}

	public void addVariableSetFieldError(String tableId, int row, String columnId, String message) {
		// Each cell error is a map with the keys tableId, row, column and message; for example,
		// table "2", row 0, column amount is stored with row boxed as Integer 0.
		Map<String, Object> cell = new HashMap<String, Object>();
		cell.put("tableId", tableId);
		cell.put("row", row);
		cell.put("column", columnId);
		cell.put("message", message);
		variableSetFieldErrors.add(cell);
	}

	public void addVariableSetFieldError(int tableId, int row, String columnId, String message) {
		// Converts a numeric table id to text, so both overloads store the same tableId string.
		addVariableSetFieldError(String.valueOf(tableId), row, columnId, message);
	}

	public void addConfirmation(String title, String message) {
		confirmations.put(title, message);
	}

	public boolean hasErrors() {
		return !globalErrors.isEmpty() || !formFieldErrors.isEmpty() || !variableSetFieldErrors.isEmpty();
	}

	public boolean hasConfirmations() {
		return !confirmations.isEmpty();
	}

	public List<String> getGlobalErrors() {
		return globalErrors;
	}

	public Map<String, String> getFormFieldErrors() {
		return formFieldErrors;
	}

	public List<Map<String, Object>> getVariableSetFieldErrors() {
		return variableSetFieldErrors;
	}

	public Map<String, String> getConfirmations() {
		return confirmations;
	}
}
