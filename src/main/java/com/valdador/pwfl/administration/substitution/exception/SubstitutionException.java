/*
 * Unchecked exception for substitution errors that carries only a message.
 */
package com.valdador.pwfl.administration.substitution.exception;

public class SubstitutionException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public SubstitutionException(String message) {
		super(message);
	}
}
