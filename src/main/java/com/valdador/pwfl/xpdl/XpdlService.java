package com.valdador.pwfl.xpdl;

import com.valdador.pwfl.xpdl.exception.XpdlPackageValidationException;

import org.w3c.dom.Document;

public interface XpdlService {

	/**
	 * Sprawdza, czy dokument jest poprawnym pakietem XPDL, który system potrafi wczytać.
	 */
	void validate(Document xpdl) throws XpdlPackageValidationException;
}
