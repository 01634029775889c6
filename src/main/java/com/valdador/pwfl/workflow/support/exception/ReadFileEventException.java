/*
 * Checked exception a ReadFileEvent throws to fail a file read. The manager also wraps handler
 * creation failures in it.
 */
package com.valdador.pwfl.workflow.support.exception;

/**
 * Błąd zdarzenia odczytu pliku (ReadFileEvent)
 */
public class ReadFileEventException extends Exception {

	private static final long serialVersionUID = 1L;

	public ReadFileEventException(String message) {
		super(message);
	}

	public ReadFileEventException(String message, Throwable cause) {
		super(message, cause);
	}
}
