/*
 * Thrown by LicenseVerificator, with the process id in its message, when a package contains a
 * process the license does not list.
 */
package com.valdador.pwfl.license.exceptions;

/**
 * Licencja nie obejmuje procesów pakietu.
 */
public class WrongProcessesException extends LicenseException {

	private static final long serialVersionUID = 1L;

	public WrongProcessesException() {
		super("Licencja nie obejmuje procesów pakietu.");
	}

	public WrongProcessesException(String message) {
		super(message);
	}
}
