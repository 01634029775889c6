/*
 * Runtime error carrying the key administration.group.alreadyexists; the optional message text is
 * used when that key has no translation.
 */
package com.valdador.pwfl.administration.user.exception;

/**
 * Grupa o podanej nazwie już istnieje.
 */
public class GroupAlreadyExistException extends UserException {

	private static final long serialVersionUID = 1L;

	public GroupAlreadyExistException() {
		super("administration.group.alreadyexists", null);
	}

	public GroupAlreadyExistException(String message) {
		super("administration.group.alreadyexists", message);
	}
}
