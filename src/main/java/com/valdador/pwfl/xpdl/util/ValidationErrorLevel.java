package com.valdador.pwfl.xpdl.util;

/**
 * Zasięg błędu walidacji pakietu XPDL.
 */
public enum ValidationErrorLevel {
	GLOBAL, PACKAGE, PROCESS, ACTIVITY
}
