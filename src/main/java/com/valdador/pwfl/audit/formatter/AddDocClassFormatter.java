/*
 * Passes rename the docclassName and directoryName pairs and returns its map directly.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Parametry audytu: Dodanie klasy dokumentów.
 */
public class AddDocClassFormatter extends Formatter {

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		// No putDocClass call follows here, unlike the link connection and class protection
		// formatters.
		return rename(map, "docclassName", AuditParamsNames.DOC_CLASS_NAME, "directoryName", AuditParamsNames.DOC_CLASS_DIRECTORY_NAME);
	}
}
