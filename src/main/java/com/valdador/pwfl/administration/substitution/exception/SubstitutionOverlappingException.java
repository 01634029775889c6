package com.valdador.pwfl.administration.substitution.exception;

/**
 * Zastępstwo pokrywa się w czasie z istniejącym zastępstwem tych samych osób.
 */
public class SubstitutionOverlappingException extends SubstitutionException {

	private static final long serialVersionUID = 1L;

	public SubstitutionOverlappingException(String message) {
		super(message);
	}
}
