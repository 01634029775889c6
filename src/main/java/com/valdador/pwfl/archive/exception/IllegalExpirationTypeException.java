/*
 * Checked exception that carries only a message and no cause.
 */
package com.valdador.pwfl.archive.exception;

public class IllegalExpirationTypeException extends Exception {

	private static final long serialVersionUID = 1L;

	public IllegalExpirationTypeException(String message) {
		super(message);
	}
}
