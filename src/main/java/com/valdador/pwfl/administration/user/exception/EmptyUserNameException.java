/*
 * Invalid-user error bound to the message key administration.user.emptyname; the optional message
 * is shown when that key has no translation.
 */
package com.valdador.pwfl.administration.user.exception;

/**
 * Pusta nazwa użytkownika.
 */
public class EmptyUserNameException extends InvalidUserException {

	private static final long serialVersionUID = 1L;

	public EmptyUserNameException() {
		super("administration.user.emptyname", null);
	}

	public EmptyUserNameException(String message) {
		super("administration.user.emptyname", message);
	}
}
