/*
 * Records removal of a document class action: the action id is relabelled, and the class named by
 * docclassId is resolved to its name, or kept as the id.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Parametry audytu: Usunięcie akcji klasy dokumentów.
 */
public class DeleteDocClassActionFormatter extends Formatter {

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		LinkedHashMap<String, String> formatted = rename(map, "actionId", AuditParamsNames.DOC_CLASS_ACTION_ID);
		putDocClass(formatted, first(map, "docclassId"));
		return formatted;
	}
}
