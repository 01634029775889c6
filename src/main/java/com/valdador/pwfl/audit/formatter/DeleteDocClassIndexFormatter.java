/*
 * Records removal of a document class index: the index id is relabelled, then docclassId is
 * resolved to the class name, falling back to the id itself.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Parametry audytu: Usunięcie indeksu klasy dokumentów.
 */
public class DeleteDocClassIndexFormatter extends Formatter {

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		LinkedHashMap<String, String> formatted = rename(map, "indexId", AuditParamsNames.DOC_CLASS_INDEX_ID);
		putDocClass(formatted, first(map, "docclassId"));
		return formatted;
	}
}
