/*
 * Runtime error carrying the key administration.user.alreadyexists; the optional message text is
 * used when that key has no translation.
 */
package com.valdador.pwfl.administration.user.exception;

/**
 * Użytkownik o podanym loginie już istnieje.
 */
public class UserAlreadyExistException extends UserException {

	private static final long serialVersionUID = 1L;

	public UserAlreadyExistException() {
		super("administration.user.alreadyexists", null);
	}

	public UserAlreadyExistException(String message) {
		super("administration.user.alreadyexists", message);
	}
}
