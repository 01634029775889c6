/*
 * Thrown by LicenseVerificator when a package would push the process count past the license limit.
 */
package com.valdador.pwfl.license.exceptions;

/**
 * Licencja nie pozwala na tyle procesów.
 */
public class TooManyProcessesException extends LicenseException {

	private static final long serialVersionUID = 1L;

	public TooManyProcessesException() {
		super("Licencja nie pozwala na tyle procesów.");
	}

	public TooManyProcessesException(String message) {
		super(message);
	}
}
