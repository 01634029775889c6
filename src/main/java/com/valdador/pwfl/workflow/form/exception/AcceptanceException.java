/*
 * Checked exception for a failed task acceptance, carrying a message and optionally the cause.
 */
package com.valdador.pwfl.workflow.form.exception;

/**
 * Błąd akceptacji zadania
 */
public class AcceptanceException extends Exception {

	private static final long serialVersionUID = 1L;

	public AcceptanceException(String message) {
		super(message);
	}

	public AcceptanceException(String message, Throwable cause) {
		super(message, cause);
	}
}
