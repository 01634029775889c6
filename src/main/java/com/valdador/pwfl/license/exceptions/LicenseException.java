/*
 * Checked base exception for license checks; the no-argument form carries a generic Polish
 * message.
 */
package com.valdador.pwfl.license.exceptions;

/**
 * Błąd licencji.
 */
public class LicenseException extends Exception {

	private static final long serialVersionUID = 1L;

	public LicenseException() {
		super("Błąd licencji.");
	}

	public LicenseException(String message) {
		super(message);
	}
}
