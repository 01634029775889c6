/*
 * Checked exception for failed form uploads; the transactional upload methods roll back when it is
 * thrown.
 */
package com.valdador.pwfl.form.exception;

/**
 * Błąd przesyłania dokumentów z formularza zadania.
 */
public class UploadDocumentException extends Exception {

	private static final long serialVersionUID = 1L;

	public UploadDocumentException(String message) {
		super(message);
	}

	public UploadDocumentException(String message, Throwable cause) {
		super(message, cause);
	}
}
