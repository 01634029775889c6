/*
 * Base for errors about invalid user data, keyed administration.user.invalid; the protected
 * constructor lets a subclass supply its own key, as EmptyUserNameException does.
 */
package com.valdador.pwfl.administration.user.exception;

/**
 * Nieprawidłowe dane użytkownika.
 */
public class InvalidUserException extends UserException {

	private static final long serialVersionUID = 1L;

	public InvalidUserException() {
		super("administration.user.invalid", null);
	}

	public InvalidUserException(String message) {
		super("administration.user.invalid", message);
	}

	protected InvalidUserException(String messageKey, String message) {
		super(messageKey, message);
	}
}
