/*
 * Runtime error carrying the key administration.user.notfound; the optional message is used when
 * that key has no translation.
 */
package com.valdador.pwfl.administration.user.exception;

/**
 * Użytkownik nie istnieje.
 */
public class UserNotFoundException extends UserException {

	private static final long serialVersionUID = 1L;

	public UserNotFoundException() {
		super("administration.user.notfound", null);
	}

	public UserNotFoundException(String message) {
		super("administration.user.notfound", message);
	}
}
