package com.valdador.pwfl.license.exceptions;

/**
 * Plik licencji jest nieprawidłowy lub nie pochodzi od wydawcy.
 */
public class LicenseInvalidException extends LicenseException {

	private static final long serialVersionUID = 1L;

	public LicenseInvalidException() {
		super("Plik licencji jest nieprawidłowy lub nie pochodzi od wydawcy.");
	}

	public LicenseInvalidException(String message) {
		super(message);
	}
}
