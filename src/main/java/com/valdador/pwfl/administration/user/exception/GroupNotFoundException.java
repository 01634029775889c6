/*
 * Runtime error carrying the key administration.group.notfound; the optional message is used when
 * that key has no translation.
 */
package com.valdador.pwfl.administration.user.exception;

/**
 * Grupa nie istnieje.
 */
public class GroupNotFoundException extends UserException {

	private static final long serialVersionUID = 1L;

	public GroupNotFoundException() {
		super("administration.group.notfound", null);
	}

	public GroupNotFoundException(String message) {
		super("administration.group.notfound", message);
	}
}
