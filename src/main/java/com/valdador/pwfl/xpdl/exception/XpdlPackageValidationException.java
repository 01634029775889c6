/*
 * Checked exception of XPDL package validation that carries a ValidationErrorLevel telling how
 * wide the error is. The level is GLOBAL unless it is passed to the constructor or set later.
 */
package com.valdador.pwfl.xpdl.exception;

import com.valdador.pwfl.xpdl.util.ValidationErrorLevel;

public class XpdlPackageValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	private ValidationErrorLevel errorLevel = ValidationErrorLevel.GLOBAL;

	public XpdlPackageValidationException(String message) {
		super(message);
	}

	/**
	 * The level is stored as given, so passing null replaces the GLOBAL default.
	 */
	public XpdlPackageValidationException(String message, ValidationErrorLevel errorLevel) {
		super(message);
		this.errorLevel = errorLevel;
	}

	public ValidationErrorLevel getErrorLevel() {
		return errorLevel;
	}

	public void setErrorLevel(ValidationErrorLevel errorLevel) {
		this.errorLevel = errorLevel;
	}
}
