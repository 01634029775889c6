/*
 * Passes rename the templateName and templatePath pairs, each raw key followed by its
 * AuditParamsNames constant, and returns that map.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Parametry audytu: Dodanie wzorca dokumentu.
 */
public class AddDocumentTemplateFormatter extends Formatter {

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		return rename(map, "templateName", AuditParamsNames.DOCUMENT_TEMPLATE_NAME, "templatePath", AuditParamsNames.DOCUMENT_TEMPLATE_PATH);
	}
}
