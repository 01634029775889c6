/*
 * License exception for going over the active-user limit; it carries either a default Polish
 * message or a given one.
 */
package com.valdador.pwfl.license.exceptions;

/**
 * Licencja nie pozwala na kolejnego aktywnego użytkownika.
 */
public class TooManyUsersException extends LicenseException {

	private static final long serialVersionUID = 1L;

	public TooManyUsersException() {
		super("Licencja nie pozwala na kolejnego aktywnego użytkownika.");
	}

	public TooManyUsersException(String message) {
		super(message);
	}
}
