/*
 * Passes rename only the templateId pair and returns its map, whereas AddDocumentTemplateFormatter
 * passes templateName and templatePath.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Parametry audytu: Usunięcie wzorca dokumentu.
 */
public class DeleteDocumentTemplateFormatter extends Formatter {

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		return rename(map, "templateId", AuditParamsNames.DOCUMENT_TEMPLATE_ID);
	}
}
